/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZShape, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/** A filled / stroked outline (any java.awt Shape) in canvas coordinates. */
public class ZShape extends ZCanvasElement {

    private final GeneralPath _path;
    private final ZStyle _style;
    private boolean _selected;

    /** A null style gives an invisible shape (still hit-tested). */
    public ZShape(String inId, Shape inShape, ZStyle inStyle) {
        super(inId);
        _path = new GeneralPath(inShape);
        _style = inStyle;
    }

    public GeneralPath getPath() {
        return _path;
    }

    public ZStyle getStyle() {
        return _style;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean inSelected) {
        _selected = inSelected;
    }

    @Override
    public boolean intersects(Rectangle2D inRectangle) {
        return _path.intersects(inRectangle);
    }

    @Override
    public void writeSvg(StringBuilder inSvg) {
        String defsId = "d_" + getId().replaceAll("[^A-Za-z0-9_-]", "_");
        String paint = " fill=\"none\" stroke=\"none\"";
        if (_style != null) {
            inSvg.append(_style.toSvgDefs(defsId).isEmpty() ? "" : "<defs>" + _style.toSvgDefs(defsId) + "</defs>");
            paint = _style.toSvgPaint(defsId);
        }
        inSvg.append("<path d=\"").append(toSvgPath(_path)).append('"').append(paint);
        if (_selected) {
            inSvg.append(" stroke-width=\"3\" style=\"stroke:#0000ff\"");
        }
        inSvg.append(" pointer-events=\"all\"/>");
    }

    static String toSvgPath(Shape inShape) {
        StringBuilder d = new StringBuilder();
        double[] c = new double[6];
        for (PathIterator it = inShape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    d.append('M').append(c[0]).append(',').append(c[1]).append(' ');
                    break;
                case PathIterator.SEG_LINETO:
                    d.append('L').append(c[0]).append(',').append(c[1]).append(' ');
                    break;
                case PathIterator.SEG_QUADTO:
                    d.append('Q').append(c[0]).append(',').append(c[1]).append(' ').append(c[2]).append(',').append(c[3]).append(' ');
                    break;
                case PathIterator.SEG_CUBICTO:
                    d.append('C').append(c[0]).append(',').append(c[1]).append(' ').append(c[2]).append(',').append(c[3])
                     .append(' ').append(c[4]).append(',').append(c[5]).append(' ');
                    break;
                default:
                    d.append("Z ");
            }
        }
        return d.toString();
    }
}

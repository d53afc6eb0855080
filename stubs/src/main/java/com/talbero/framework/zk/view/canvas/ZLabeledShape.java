/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZLabeledShape, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/** A shape with a label centred in it, inset by a padding. */
public class ZLabeledShape extends ZShape {

    private final ZLabel _label;
    private final int _padding;

    public ZLabeledShape(String inId, Shape inShape, ZStyle inStyle, ZLabel inLabel, int inPadding) {
        super(inId, inShape, inStyle);
        _label = inLabel;
        _padding = inPadding;
        if (_label != null) {
            Rectangle2D box = getPath().getBounds2D();
            Rectangle2D text = _label.getBounds();
            _label.setX((int) Math.round(box.getCenterX() - text.getWidth() / 2));
            _label.setY((int) Math.round(box.getCenterY() + _label.getFontSize() / 2.0 - _padding));
        }
    }

    public ZLabel getLabel() {
        return _label;
    }

    @Override
    public void writeSvg(StringBuilder inSvg) {
        super.writeSvg(inSvg);
        if (_label != null) {
            _label.writeSvg(inSvg);
        }
    }
}

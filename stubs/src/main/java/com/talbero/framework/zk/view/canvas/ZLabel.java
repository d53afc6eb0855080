/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZLabel, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.geom.Rectangle2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A text drawn with its baseline starting at (x, y) in a CSS font (e.g. "bold 10px Tahoma"). Keeps its own copy of the style. */
public class ZLabel extends ZCanvasElement {

    private static final Pattern FONT_SIZE = Pattern.compile("(\\d+)px");

    private int _x;
    private int _y;
    private final String _text;
    private final ZStyle _style;
    private final String _font;

    public ZLabel(String inId, int inX, int inY, String inText, ZStyle inStyle, String inFont) {
        super(inId);
        _x = inX;
        _y = inY;
        _text = inText;
        _style = inStyle == null ? new ZStyle() : new ZStyle(inStyle);
        _font = inFont;
    }

    /** A label placed later (e.g. by a ZLabeledShape). */
    public ZLabel(String inId, String inText, ZStyle inStyle, String inFont) {
        this(inId, 0, 0, inText, inStyle, inFont);
    }

    public int getX() {
        return _x;
    }

    public void setX(int inX) {
        _x = inX;
    }

    public int getY() {
        return _y;
    }

    public void setY(int inY) {
        _y = inY;
    }

    public String getText() {
        return _text;
    }

    public ZStyle getStyle() {
        return _style;
    }

    public String getFont() {
        return _font;
    }

    /** The font size in pixels (10 when the font names none). */
    public int getFontSize() {
        Matcher m = _font == null ? null : FONT_SIZE.matcher(_font);
        return m != null && m.find() ? Integer.parseInt(m.group(1)) : 10;
    }

    /** Approximate text box: 0.6 em per character, one em high above the baseline. */
    public Rectangle2D getBounds() {
        int size = getFontSize();
        int width = (int) Math.ceil((_text == null ? 0 : _text.length()) * size * 0.6);
        return new Rectangle2D.Double(_x, _y - size, width, size);
    }

    @Override
    public boolean intersects(Rectangle2D inRectangle) {
        return getBounds().intersects(inRectangle);
    }

    @Override
    public void writeSvg(StringBuilder inSvg) {
        inSvg.append("<text x=\"").append(_x).append("\" y=\"").append(_y).append('"').append(_style.toSvgPaint(""))
             .append(" style=\"font:").append(esc(_font)).append("\">").append(esc(_text)).append("</text>");
    }
}

/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZImage, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/** An image (url) drawn at (x, y), at its own size unless a size is given. */
public class ZImage extends ZCanvasElement {

    private static final int DEFAULT_SIZE = 16;

    private final String _src;
    private final int _x;
    private final int _y;
    private final Integer _width;
    private final Integer _height;

    public ZImage(String inId, String inSrc, int inX, int inY) {
        this(inId, inSrc, inX, inY, null, null);
    }

    public ZImage(String inId, String inSrc, int inX, int inY, int inWidth, int inHeight) {
        this(inId, inSrc, inX, inY, Integer.valueOf(inWidth), Integer.valueOf(inHeight));
    }

    private ZImage(String inId, String inSrc, int inX, int inY, Integer inWidth, Integer inHeight) {
        super(inId);
        _src = inSrc;
        _x = inX;
        _y = inY;
        _width = inWidth;
        _height = inHeight;
    }

    public String getSrc() {
        return _src;
    }

    @Override
    public boolean intersects(Rectangle2D inRectangle) {
        return new Rectangle(_x, _y, _width == null ? DEFAULT_SIZE : _width, _height == null ? DEFAULT_SIZE : _height).intersects(inRectangle);
    }

    @Override
    public void writeSvg(StringBuilder inSvg) {
        inSvg.append("<image href=\"").append(esc(_src)).append("\" x=\"").append(_x).append("\" y=\"").append(_y).append('"');
        if (_width != null) {
            inSvg.append(" width=\"").append(_width).append("\" height=\"").append(_height).append('"');
        }
        inSvg.append("/>");
    }
}

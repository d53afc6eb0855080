/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZIcon, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A marker image: url, size and the offset of its top left corner from the marker position. */
public class ZIcon {

    private final String _url;
    private final int _width;
    private final int _height;
    private final int _offsetX;
    private final int _offsetY;

    public ZIcon(String inUrl, int inWidth, int inHeight, int inOffsetX, int inOffsetY) {
        _url = inUrl;
        _width = inWidth;
        _height = inHeight;
        _offsetX = inOffsetX;
        _offsetY = inOffsetY;
    }

    public String getUrl() {
        return _url;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getOffsetX() {
        return _offsetX;
    }

    public int getOffsetY() {
        return _offsetY;
    }
}

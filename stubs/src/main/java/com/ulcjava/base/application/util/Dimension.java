/* Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Dimension, which Maven Central does not serve. */
package com.ulcjava.base.application.util;

/** A width and a height in pixels. */
public class Dimension {

    private final int _width;
    private final int _height;

    public Dimension(int inWidth, int inHeight) {
        _width = inWidth;
        _height = inHeight;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    @Override
    public String toString() {
        return _width + "x" + _height;
    }
}

/* Stand-in for the ULC toolkit's com.ulcjava.base.application.util.Color, which Maven Central does not serve. */
package com.ulcjava.base.application.util;

/** An RGB colour. */
public class Color {

    public static final Color red = new Color(255, 0, 0);

    private final int _red;
    private final int _green;
    private final int _blue;

    public Color(int inRed, int inGreen, int inBlue) {
        _red = inRed;
        _green = inGreen;
        _blue = inBlue;
    }

    public int getRed() {
        return _red;
    }

    public int getGreen() {
        return _green;
    }

    public int getBlue() {
        return _blue;
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof Color)) {
            return false;
        }
        Color other = (Color) inOther;
        return _red == other._red && _green == other._green && _blue == other._blue;
    }

    @Override
    public int hashCode() {
        return (_red << 16) | (_green << 8) | _blue;
    }

    @Override
    public String toString() {
        return String.format("#%02x%02x%02x", _red, _green, _blue);
    }
}

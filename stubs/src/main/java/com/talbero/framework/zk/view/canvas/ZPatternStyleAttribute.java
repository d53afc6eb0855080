/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZPatternStyleAttribute, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

/** An image pattern fill. */
public class ZPatternStyleAttribute {

    /** How the pattern image repeats. */
    public enum RepetitionEnum {
        REPEAT, REPEAT_X, REPEAT_Y, NO_REPEAT
    }

    private static final int TILE = 10;

    private final String _image;
    private final RepetitionEnum _repetition;

    public ZPatternStyleAttribute(String inImage, RepetitionEnum inRepetition) {
        _image = inImage;
        _repetition = inRepetition;
    }

    public String getImage() {
        return _image;
    }

    public RepetitionEnum getRepetition() {
        return _repetition;
    }

    String toSvg(String inId) {
        return "<pattern id=\"" + inId + "\" patternUnits=\"userSpaceOnUse\" width=\"" + TILE + "\" height=\"" + TILE + "\">"
                + "<image href=\"" + ZCanvasElement.esc(_image) + "\" width=\"" + TILE + "\" height=\"" + TILE + "\"/></pattern>";
    }
}

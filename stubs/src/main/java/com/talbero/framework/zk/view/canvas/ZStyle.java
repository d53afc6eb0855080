/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZStyle, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

/** Fill and stroke of a canvas element; the fill is a colour, a linear gradient or an image pattern. */
public class ZStyle {

    private String _fillColor;
    private String _strokeColor;
    private ZLinearGradientStyleAttribute _gradient;
    private ZPatternStyleAttribute _pattern;
    private boolean _shouldFill = true;
    private boolean _shouldStroke = true;

    /** Black fill and stroke. */
    public ZStyle() {
        this("black", "black");
    }

    public ZStyle(String inFillColor, String inStrokeColor) {
        _fillColor = inFillColor;
        _strokeColor = inStrokeColor;
    }

    public ZStyle(ZStyle inOther) {
        _fillColor = inOther._fillColor;
        _strokeColor = inOther._strokeColor;
        _gradient = inOther._gradient;
        _pattern = inOther._pattern;
        _shouldFill = inOther._shouldFill;
        _shouldStroke = inOther._shouldStroke;
    }

    public void setFillStyle(int inRed, int inGreen, int inBlue) {
        _fillColor = "rgb(" + inRed + "," + inGreen + "," + inBlue + ")";
        _gradient = null;
        _pattern = null;
    }

    public void setFillStyle(ZLinearGradientStyleAttribute inGradient) {
        _gradient = inGradient;
        _pattern = null;
    }

    public void setFillStyle(ZPatternStyleAttribute inPattern) {
        _pattern = inPattern;
        _gradient = null;
    }

    public String getFillColor() {
        return _fillColor;
    }

    public String getStrokeColor() {
        return _strokeColor;
    }

    public ZLinearGradientStyleAttribute getGradient() {
        return _gradient;
    }

    public ZPatternStyleAttribute getPattern() {
        return _pattern;
    }

    public boolean isShouldFill() {
        return _shouldFill;
    }

    public void setShouldFill(boolean inShouldFill) {
        _shouldFill = inShouldFill;
    }

    public boolean isShouldStroke() {
        return _shouldStroke;
    }

    public void setShouldStroke(boolean inShouldStroke) {
        _shouldStroke = inShouldStroke;
    }

    /** SVG fill and stroke attributes; gradients and patterns are referenced by the given defs id. */
    String toSvgPaint(String inDefsId) {
        String fill;
        if (!_shouldFill) {
            fill = "none";
        } else if (_gradient != null || _pattern != null) {
            fill = "url(#" + inDefsId + ")";
        } else {
            fill = _fillColor == null ? "none" : _fillColor;
        }
        String stroke = _shouldStroke && _strokeColor != null ? _strokeColor : "none";
        return " fill=\"" + ZCanvasElement.esc(fill) + "\" stroke=\"" + ZCanvasElement.esc(stroke) + "\"";
    }

    /** SVG defs for a gradient or pattern fill, or "". */
    String toSvgDefs(String inDefsId) {
        if (!_shouldFill) {
            return "";
        }
        if (_gradient != null) {
            return _gradient.toSvg(inDefsId);
        }
        if (_pattern != null) {
            return _pattern.toSvg(inDefsId);
        }
        return "";
    }
}

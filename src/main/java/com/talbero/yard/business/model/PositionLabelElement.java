/*
 * Read-only holder for one parsed field of a position label scheme: its format type index, its
 * character width, and the delimiter that follows it, or an empty string.
 */
package com.talbero.yard.business.model;

public class PositionLabelElement {

    private int _labelElemType;
    private short _nChars;
    private String _delimiter;

    public PositionLabelElement(int inLabelElemType, short inNChars, String inDelimiter) {
        _labelElemType = inLabelElemType;
        _nChars = inNChars;
        _delimiter = inDelimiter;
    }

    public int getLabelElemType() {
        return _labelElemType;
    }

    public short getNChars() {
        return _nChars;
    }

    public String getDelimiter() {
        return _delimiter;
    }
}

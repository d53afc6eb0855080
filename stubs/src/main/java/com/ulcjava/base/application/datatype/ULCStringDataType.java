/* Stand-in for the ULC toolkit's com.ulcjava.base.application.datatype.ULCStringDataType, which Maven Central does not serve. */
package com.ulcjava.base.application.datatype;

/** The data type of a text field holding a string of bounded length (0: no bound). */
public class ULCStringDataType {

    private int _maxLength;

    public int getMaxLength() {
        return _maxLength;
    }

    public void setMaxLength(int inMaxLength) {
        _maxLength = inMaxLength;
    }
}

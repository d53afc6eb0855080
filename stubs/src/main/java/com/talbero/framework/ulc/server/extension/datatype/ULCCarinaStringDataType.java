/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.datatype.ULCCarinaStringDataType, which is not in this tree. */
package com.talbero.framework.ulc.server.extension.datatype;

import com.ulcjava.base.application.datatype.ULCStringDataType;

/** A string data type with a maximum and a minimum length. */
public class ULCCarinaStringDataType extends ULCStringDataType {

    private final int _minLength;

    public ULCCarinaStringDataType(int inMaxLength, int inMinLength) {
        setMaxLength(inMaxLength);
        _minLength = inMinLength;
    }

    public int getMinLength() {
        return _minLength;
    }
}

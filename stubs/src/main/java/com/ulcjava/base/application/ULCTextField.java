/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCTextField, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.application.datatype.ULCStringDataType;
import com.ulcjava.base.application.enabler.IEnabler;

/** A one-line text field; as an enabler it enables its dependents while it holds text. */
public class ULCTextField extends ULCComponent implements IEnabler {

    private final int _columns;
    private String _text = "";
    private ULCStringDataType _dataType;

    public ULCTextField() {
        this(0);
    }

    public ULCTextField(int inColumns) {
        _columns = inColumns;
    }

    public int getColumns() {
        return _columns;
    }

    public String getText() {
        return _text;
    }

    /** Sets the text; a data type with a maximum length cuts it to that length. */
    public void setText(String inText) {
        String text = inText == null ? "" : inText;
        if (_dataType != null && _dataType.getMaxLength() > 0 && text.length() > _dataType.getMaxLength()) {
            text = text.substring(0, _dataType.getMaxLength());
        }
        _text = text;
    }

    public ULCStringDataType getDataType() {
        return _dataType;
    }

    public void setDataType(ULCStringDataType inDataType) {
        _dataType = inDataType;
        setText(_text);
    }

    @Override
    public boolean isEnabling() {
        return !_text.trim().isEmpty();
    }
}

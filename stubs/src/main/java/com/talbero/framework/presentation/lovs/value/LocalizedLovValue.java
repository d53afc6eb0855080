/* Stand-in for the platform's com.talbero.framework.presentation.lovs.value.LocalizedLovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs.value;

import com.talbero.framework.presentation.lovs.LovValue;

/** An entry with a ready label. */
public class LocalizedLovValue implements LovValue {

    private final String _label;
    private final String _value;
    private final Object _typedValue;

    public LocalizedLovValue(String inLabel, String inValue) {
        this(inLabel, inValue, inValue);
    }

    /** An entry whose value is handed to the code as inTypedValue (inValue is its text). */
    public LocalizedLovValue(String inLabel, String inValue, Object inTypedValue) {
        _label = inLabel;
        _value = inValue;
        _typedValue = inTypedValue;
    }

    @Override
    public Object getTypedValue() {
        return _typedValue;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public String toString() {
        return _label;
    }
}

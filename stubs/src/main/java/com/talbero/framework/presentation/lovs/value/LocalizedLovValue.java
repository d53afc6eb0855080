/* Stand-in for the platform's com.talbero.framework.presentation.lovs.value.LocalizedLovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs.value;

import com.talbero.framework.presentation.lovs.LovValue;

/** An entry with a ready label. */
public class LocalizedLovValue implements LovValue {

    private final String _label;
    private final String _value;

    public LocalizedLovValue(String inLabel, String inValue) {
        _label = inLabel;
        _value = inValue;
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

/* Stand-in for the platform's com.talbero.framework.presentation.lovs.LovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

/** One entry of a list of values: the value kept and the label shown. */
public interface LovValue {

    String getValue();

    String getLabel();

    /** The value handed to the code when the entry is picked, in its own type (an atom, an entity's key...); the text value by default. */
    default Object getTypedValue() {
        return getValue();
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.table.DefaultValueConverter, which is not in this tree. */
package com.talbero.framework.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;

/** Turns a cell value of a table into what the cell shows: an atom shows its name, other values as they are. */
public class DefaultValueConverter {

    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getName();
        }
        return inValue;
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov, which is not in this tree. */
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;

/** The list of the given fields: the field id is the value, the field's name the label. */
public class MetafieldLongNameLov extends BasicLov {

    public MetafieldLongNameLov(MetafieldIdList inFields) {
        for (MetafieldId field : inFields) {
            addLovEntry(new LocalizedLovValue(field.getFieldId(), field.getFieldId()));
        }
    }
}

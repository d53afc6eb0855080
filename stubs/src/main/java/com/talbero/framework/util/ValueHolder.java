/* Stand-in for the platform's com.talbero.framework.util.ValueHolder, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;

/** Read access to a set of field values of one entity. */
public interface ValueHolder extends ValueSource {
    Serializable getEntityPrimaryKey();

    MetafieldId getPrimaryKeyField();

    MetafieldIdList getFields();

    boolean isFieldPresent(MetafieldId inFieldId);

    <T> T getFieldValue(MetafieldId inFieldId);

    /** The value of the inIndex-th field of {@link #getFields()}. */
    Object getFieldValue(int inIndex);
}

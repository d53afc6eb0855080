/* Stand-in for the platform's com.talbero.framework.persistence.Entity, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/** A persisted object: its name, key and fields. */
public interface Entity {
    String getEntityName();

    Serializable getPrimaryKey();

    Object getFieldValue(MetafieldId inFieldId);

    /** The values of the given fields, with the primary key. */
    ValueObject getValueObject(MetafieldIdList inFieldIds);
}

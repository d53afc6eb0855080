/* Stand-in for the platform's com.talbero.framework.metafields.ValueSource, which is not in this tree. */
package com.talbero.framework.metafields;

/** Something field values are read from (an entity, a row of values). */
public interface ValueSource {
    <T> T getFieldValue(MetafieldId inFieldId);
}

/* Stand-in for the platform's com.talbero.framework.portal.query.PredicateIntf, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;

import java.util.function.Function;

/** A condition on the fields of a row (an entity, or a set of field values). */
public interface PredicateIntf {

    /** Whether a row satisfies the condition; inFieldReader answers the row's field values. */
    boolean isSatisfiedBy(Function<MetafieldId, Object> inFieldReader);

    default boolean isSatisfiedBy(ValueHolder inValues) {
        return isSatisfiedBy(inValues::getFieldValue);
    }
}

/* Stand-in for the platform's com.talbero.framework.portal.Ordering, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.AtomizedEnum;

import java.io.Serializable;
import java.util.Comparator;
import java.util.function.Function;

/** Sorting of query rows on one field, ascending or descending; nulls sort first when ascending. */
public class Ordering implements Serializable {
    private final MetafieldId _fieldId;
    private final boolean _ascending;

    private Ordering(MetafieldId inFieldId, boolean inAscending) {
        _fieldId = inFieldId;
        _ascending = inAscending;
    }

    /** A copy of inOther. */
    public Ordering(Ordering inOther) {
        this(inOther._fieldId, inOther._ascending);
    }

    public static Ordering asc(MetafieldId inFieldId) {
        return new Ordering(inFieldId, true);
    }

    public static Ordering desc(MetafieldId inFieldId) {
        return new Ordering(inFieldId, false);
    }

    /** Compares two rows, each given by the reader of its fields. */
    public Comparator<Function<MetafieldId, Object>> toComparator() {
        Comparator<Function<MetafieldId, Object>> c = (r1, r2) -> compareValues(r1.apply(_fieldId), r2.apply(_fieldId));
        return _ascending ? c : c.reversed();
    }

    /** Orders two field values: numbers by value, entities by key, atoms by key, other values naturally. */
    @SuppressWarnings("unchecked")
    public static int compareValues(Object inValue1, Object inValue2) {
        Object v1 = inValue1 instanceof HibernatingEntity ? ((HibernatingEntity) inValue1).getPrimaryKey() : inValue1;
        Object v2 = inValue2 instanceof HibernatingEntity ? ((HibernatingEntity) inValue2).getPrimaryKey() : inValue2;
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        }
        if (v1 instanceof AtomizedEnum && v2 instanceof AtomizedEnum) {
            return ((AtomizedEnum) v1).getKey().compareTo(((AtomizedEnum) v2).getKey());
        }
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
            return ((Comparable<Object>) v1).compareTo(v2);
        }
        return String.valueOf(v1).compareTo(String.valueOf(v2));
    }

    @Override
    public String toString() {
        return _fieldId + (_ascending ? " asc" : " desc");
    }
}

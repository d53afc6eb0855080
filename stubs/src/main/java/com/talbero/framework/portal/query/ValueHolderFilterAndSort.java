/* Stand-in for the platform's com.talbero.framework.portal.query.ValueHolderFilterAndSort, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.util.ValueHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** Filters value holders by a predicate and sorts them by orderings, in memory. */
public class ValueHolderFilterAndSort {
    private final PredicateIntf _predicate;
    private final List<Ordering> _orderings;

    private ValueHolderFilterAndSort(PredicateIntf inPredicate, List<Ordering> inOrderings) {
        _predicate = inPredicate;
        _orderings = inOrderings;
    }

    public static ValueHolderFilterAndSort create(PredicateIntf inPredicate, Ordering... inOrderings) {
        return new ValueHolderFilterAndSort(inPredicate, Arrays.asList(inOrderings));
    }

    public <T extends ValueHolder> List<T> perform(Collection<T> inValueHolders) {
        List<T> result = new ArrayList<>();
        for (T vh : inValueHolders) {
            if (_predicate == null || _predicate.isSatisfiedBy(vh)) {
                result.add(vh);
            }
        }
        if (!_orderings.isEmpty()) {
            Comparator<Function<MetafieldId, Object>> comparator = null;
            for (Ordering ordering : _orderings) {
                comparator = comparator == null ? ordering.toComparator() : comparator.thenComparing(ordering.toComparator());
            }
            Comparator<Function<MetafieldId, Object>> rowComparator = comparator;
            result.sort((vh1, vh2) -> rowComparator.compare(vh1::getFieldValue, vh2::getFieldValue));
        }
        return result;
    }
}

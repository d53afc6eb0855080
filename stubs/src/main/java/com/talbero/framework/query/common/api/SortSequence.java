/* Stand-in for the platform's com.talbero.framework.query.common.api.SortSequence, which is not in this tree. */
package com.talbero.framework.query.common.api;

import com.talbero.framework.portal.Ordering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The orderings a table is sorted by, first to last. */
public class SortSequence implements Serializable {
    private final List<Ordering> _orderings = new ArrayList<>();

    public SortSequence(Ordering... inOrderings) {
        _orderings.addAll(Arrays.asList(inOrderings));
    }

    public SortSequence append(Ordering inOrdering) {
        _orderings.add(inOrdering);
        return this;
    }

    public List<Ordering> getOrderings() {
        return Collections.unmodifiableList(_orderings);
    }

    @Override
    public String toString() {
        return _orderings.toString();
    }
}

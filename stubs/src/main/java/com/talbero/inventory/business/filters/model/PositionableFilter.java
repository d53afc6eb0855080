/* Stand-in for the platform's com.talbero.inventory.business.filters.model.PositionableFilter, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A saved allocation filter as used to test positionables: its items and predicate.
 */
public class PositionableFilter {

    private final Long _gkey;
    private final String _name;
    private final List<PositionableFilterItem> _items;
    private final PositionablePredicate _predicate;

    public PositionableFilter(Long inGkey, String inName, List<PositionableFilterItem> inItems, PositionablePredicate inPredicate) {
        _gkey = inGkey;
        _name = inName;
        _items = inItems == null ? Collections.<PositionableFilterItem>emptyList() : new ArrayList<>(inItems);
        _predicate = inPredicate;
    }

    public Long getGkey() {
        return _gkey;
    }

    public String getName() {
        return _name;
    }

    public List<PositionableFilterItem> getItems() {
        return Collections.unmodifiableList(_items);
    }

    public PositionablePredicate getPredicate() {
        return _predicate;
    }

    /** The place holder of a filter that was not found: no stored filter, no items, no predicate. */
    public boolean isEmptyPosFilter() {
        return _gkey == null && _items.isEmpty() && _predicate == null;
    }
}

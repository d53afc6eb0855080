/* Stand-in for the platform's com.talbero.inventory.business.filters.model.PositionablePredicate, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A saved predicate of a filter as used to test positionables: its field, child predicates and the predicate to run.
 */
public class PositionablePredicate {

    private final Long _gkey;
    private final MetafieldId _fieldId;
    private final List<PositionablePredicate> _children;
    private final PredicateIntf _executablePredicate;

    public PositionablePredicate(Long inGkey, MetafieldId inFieldId, List<PositionablePredicate> inChildren, PredicateIntf inExecutablePredicate) {
        _gkey = inGkey;
        _fieldId = inFieldId;
        _children = inChildren == null ? Collections.<PositionablePredicate>emptyList() : new ArrayList<>(inChildren);
        _executablePredicate = inExecutablePredicate;
    }

    public Long getGkey() {
        return _gkey;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    public List<PositionablePredicate> getChildren() {
        return Collections.unmodifiableList(_children);
    }

    public PredicateIntf getExecutablePredicate() {
        return _executablePredicate;
    }
}

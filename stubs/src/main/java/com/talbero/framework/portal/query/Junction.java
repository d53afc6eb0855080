/* Stand-in for the platform's com.talbero.framework.portal.query.Junction, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A group of predicates combined by "and" ({@link Conjunction}) or "or" ({@link Disjunction}). */
public abstract class Junction implements PredicateIntf {
    private final List<PredicateIntf> _predicates = new ArrayList<>();
    private final boolean _all;

    Junction(boolean inAll) {
        _all = inAll;
    }

    public Junction add(PredicateIntf inPredicate) {
        _predicates.add(inPredicate);
        return this;
    }

    public int getPredicateCount() {
        return _predicates.size();
    }

    @Override
    public boolean isSatisfiedBy(Function<MetafieldId, Object> inFieldReader) {
        for (PredicateIntf predicate : _predicates) {
            if (predicate.isSatisfiedBy(inFieldReader) != _all) {
                return !_all;
            }
        }
        // An empty conjunction is true, an empty disjunction false.
        return _all;
    }
}

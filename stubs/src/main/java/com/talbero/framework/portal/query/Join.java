/* Stand-in for the platform's com.talbero.framework.portal.query.Join, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

import java.util.ArrayList;
import java.util.List;

/**
 * A join of the elements of a collection (or the object of a reference) field under an alias. Join
 * predicates are evaluated against the joined element; {@link OuterQueryMetafieldId}s read the row joined to.
 */
public class Join {
    private final JoinType _joinType;
    private final MetafieldId _fieldId;
    private final String _alias;
    private final List<PredicateIntf> _predicates = new ArrayList<>();

    Join(JoinType inJoinType, MetafieldId inFieldId, String inAlias) {
        _joinType = inJoinType;
        _fieldId = inFieldId;
        _alias = inAlias;
    }

    public Join addJoinPredicate(PredicateIntf inPredicate) {
        _predicates.add(inPredicate);
        return this;
    }

    public JoinType getJoinType() {
        return _joinType;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    public String getAlias() {
        return _alias;
    }

    public List<PredicateIntf> getJoinPredicates() {
        return _predicates;
    }
}

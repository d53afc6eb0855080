/* Stand-in for the platform's com.talbero.framework.portal.query.DomainQuery, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.util.ValueHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A query over the stored entities of one entity name: fields to fetch, predicates (all must hold), joins,
 * orderings, aggregates and the active/obsolete filter. {@link com.talbero.framework.persistence.HibernateApi} runs it.
 */
public class DomainQuery implements DataQuery {
    private String _entityName;
    private final MetafieldIdList _fields = new MetafieldIdList();
    private final List<PredicateIntf> _predicates = new ArrayList<>();
    private final List<Ordering> _orderings = new ArrayList<>();
    private final List<Join> _joins = new ArrayList<>();
    private final List<Map.Entry<AggregateFunctionType, MetafieldId>> _aggregates = new ArrayList<>();
    private PredicateIntf _filter;
    private boolean _fieldsDistinct;
    private int _maxResults = -1;

    private DomainQuery(String inEntityName) {
        _entityName = inEntityName;
    }

    /** Use {@link com.talbero.framework.portal.QueryUtils#createDomainQuery(String)}. */
    public static DomainQuery create(String inEntityName) {
        return new DomainQuery(inEntityName);
    }

    public String getEntityName() {
        return _entityName;
    }

    public DomainQuery setQueryEntityName(String inEntityName) {
        _entityName = inEntityName;
        return this;
    }

    public DomainQuery addDqField(MetafieldId inFieldId) {
        _fields.add(inFieldId);
        return this;
    }

    public DomainQuery addDqFields(MetafieldIdList inFieldIds) {
        _fields.addAll(inFieldIds);
        return this;
    }

    public MetafieldIdList getMetafieldIds() {
        return new MetafieldIdList(_fields);
    }

    public DomainQuery addDqPredicate(PredicateIntf inPredicate) {
        _predicates.add(inPredicate);
        return this;
    }

    public List<PredicateIntf> getDqPredicates() {
        return Collections.unmodifiableList(_predicates);
    }

    public DomainQuery addDqOrdering(Ordering inOrdering) {
        _orderings.add(inOrdering);
        return this;
    }

    public DomainQuery addDqOrderings(Ordering[] inOrderings) {
        _orderings.addAll(Arrays.asList(inOrderings));
        return this;
    }

    public DomainQuery setOrderings(Ordering[] inOrderings) {
        _orderings.clear();
        return addDqOrderings(inOrderings);
    }

    public DomainQuery setOrderings(List<Ordering> inOrderings) {
        return setOrderings(inOrderings.toArray(new Ordering[0]));
    }

    public List<Ordering> getDqOrderings() {
        return Collections.unmodifiableList(_orderings);
    }

    public DomainQuery addDqJoin(Join inJoin) {
        _joins.add(inJoin);
        return this;
    }

    public List<Join> getDqJoins() {
        return Collections.unmodifiableList(_joins);
    }

    public DomainQuery addDqAggregateField(AggregateFunctionType inFunction, MetafieldId inFieldId) {
        _aggregates.add(new AbstractMap.SimpleImmutableEntry<>(inFunction, inFieldId));
        return this;
    }

    public List<Map.Entry<AggregateFunctionType, MetafieldId>> getDqAggregateFields() {
        return Collections.unmodifiableList(_aggregates);
    }

    /** The active/obsolete filter from {@link ObsoletableFilterFactory}; none means all rows. */
    public DomainQuery setFilter(PredicateIntf inFilter) {
        _filter = inFilter;
        return this;
    }

    public PredicateIntf getFilter() {
        return _filter;
    }

    public DomainQuery setDqFieldsDistinct() {
        return setDqFieldsDistinct(true);
    }

    public DomainQuery setDqFieldsDistinct(boolean inDistinct) {
        _fieldsDistinct = inDistinct;
        return this;
    }

    public boolean isDqFieldsDistinct() {
        return _fieldsDistinct;
    }

    public DomainQuery setDistinctReplacement(boolean inDistinct) {
        return setDqFieldsDistinct(inDistinct);
    }

    public DomainQuery setMaxResults(int inMaxResults) {
        _maxResults = inMaxResults;
        return this;
    }

    public DomainQuery setDqMaxResults(int inMaxResults) {
        return setMaxResults(inMaxResults);
    }

    public int getMaxResults() {
        return _maxResults;
    }

    /** Kept for callers; the in-memory store holds one scope's data, so queries are not scoped. */
    public DomainQuery setScopingEnabled(boolean inScopingEnabled) {
        return this;
    }

    public DomainQuery setEnforceHorizonScoping(boolean inEnforce) {
        return this;
    }

    public DomainQuery setRequireTotalCount(boolean inRequire) {
        return this;
    }

    /** Left outer joins for the references of the fetched fields: the in-memory query reads null through a null reference either way. */
    public DomainQuery setFullLeftOuterJoin(boolean inFullLeftOuterJoin) {
        return this;
    }

    public DomainQuery ignoreHeavyQueryWarning(boolean inIgnore) {
        return this;
    }

    /** Whether the values satisfy all predicates (and the filter) of this query. */
    public boolean isSatisfiedBy(ValueHolder inValues) {
        if (_filter != null && !_filter.isSatisfiedBy(inValues)) {
            return false;
        }
        for (PredicateIntf predicate : _predicates) {
            if (!predicate.isSatisfiedBy(inValues)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "DomainQuery[" + _entityName + " fields=" + _fields + " orderings=" + _orderings + "]";
    }
}

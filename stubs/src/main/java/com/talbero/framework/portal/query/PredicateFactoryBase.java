/* Stand-in for the platform's com.talbero.framework.portal.query.PredicateFactoryBase, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.query.common.api.QueryResult;

import java.util.Objects;

/** Sub-query predicates, and how predicates compare values. */
public class PredicateFactoryBase {

    protected PredicateFactoryBase() {
    }

    /** True when inSubQuery finds a row; the sub-query may read this row through {@link OuterQueryMetafieldId}s. */
    public static PredicateIntf subQueryExists(DomainQuery inSubQuery) {
        return row -> HibernateApi.getInstance().existsByDomainQuery(inSubQuery, row);
    }

    public static PredicateIntf not(PredicateIntf inPredicate) {
        return row -> !inPredicate.isSatisfiedBy(row);
    }

    public static Conjunction conjunction() {
        return new Conjunction();
    }

    public static Disjunction disjunction() {
        return new Disjunction();
    }

    /** True when the row's inFieldId is among the values of the first field the sub-query fetches. */
    public static PredicateIntf subQueryIn(DomainQuery inSubQuery, MetafieldId inFieldId) {
        return row -> {
            Object value = row.apply(inFieldId);
            QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(inSubQuery);
            MetafieldId subField = inSubQuery.getMetafieldIds().isEmpty() ? result.getPrimaryKeyField() : inSubQuery.getMetafieldIds().get(0);
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                if (valuesEqual(value, subField == null ? result.getValueHolder(i).getEntityPrimaryKey() : result.getValue(i, subField))) {
                    return true;
                }
            }
            return false;
        };
    }

    public static PredicateIntf subQueryNotIn(DomainQuery inSubQuery, MetafieldId inFieldId) {
        return not(subQueryIn(inSubQuery, inFieldId));
    }

    /** Equality of field values: an entity equals its primary key, numbers compare by value. */
    static boolean valuesEqual(Object inValue1, Object inValue2) {
        Object v1 = inValue1 instanceof HibernatingEntity && !(inValue2 instanceof HibernatingEntity)
                ? ((HibernatingEntity) inValue1).getPrimaryKey() : inValue1;
        Object v2 = inValue2 instanceof HibernatingEntity && !(inValue1 instanceof HibernatingEntity)
                ? ((HibernatingEntity) inValue2).getPrimaryKey() : inValue2;
        if (v1 instanceof Number && v2 instanceof Number) {
            return Ordering.compareValues(v1, v2) == 0;
        }
        return Objects.equals(v1, v2);
    }
}

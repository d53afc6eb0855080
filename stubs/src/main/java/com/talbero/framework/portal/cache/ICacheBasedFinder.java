/* Stand-in for the platform's com.talbero.framework.portal.cache.ICacheBasedFinder, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** Answers domain queries from cached value holders instead of the store. */
public interface ICacheBasedFinder {
    /** The cached values of the query's entity that satisfy its predicates, in its order (at most its max results). */
    List<ValueHolder> findValuesByDomainQuery(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inDomainQuery);

    /** The values of inCachedValues that satisfy the query's predicates, in the query's order. */
    static List<ValueHolder> findValuesByDomainQuery(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inDomainQuery,
                                                     Collection<ValueHolder> inCachedValues) {
        List<ValueHolder> found = new ArrayList<>();
        try {
            for (ValueHolder values : inCachedValues) {
                boolean satisfied = true;
                for (PredicateIntf predicate : inDomainQuery.getDqPredicates()) {
                    if (!predicate.isSatisfiedBy(values)) {
                        satisfied = false;
                        break;
                    }
                }
                if (satisfied) {
                    found.add(values);
                }
            }
            Comparator<Function<MetafieldId, Object>> order = null;
            for (Ordering ordering : inDomainQuery.getDqOrderings()) {
                order = order == null ? ordering.toComparator() : order.thenComparing(ordering.toComparator());
            }
            if (order != null) {
                Comparator<Function<MetafieldId, Object>> rowOrder = order;
                found.sort((v1, v2) -> rowOrder.compare(v1::getFieldValue, v2::getFieldValue));
            }
            int max = inDomainQuery.getMaxResults();
            return max >= 0 && found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
        } catch (Exception e) {
            handleException(inUserContext, inOutMc, e);
            return new ArrayList<>();
        }
    }

    /** How many of inCachedValues satisfy the query's predicates. */
    static int findCountByDomainQuery(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inDomainQuery,
                                      Collection<ValueHolder> inCachedValues) {
        return findValuesByDomainQuery(inUserContext, inOutMc, inDomainQuery, inCachedValues).size();
    }

    /** Logs inException and registers it in inOutMc. */
    static void handleException(UserContext inUserContext, MessageCollector inOutMc, Exception inException) {
        Logger.getLogger(ICacheBasedFinder.class).error("Cache based query failed for " + inUserContext, inException);
        if (inOutMc != null) {
            inOutMc.registerExceptions(inException);
        }
    }
}

/* Stand-in for the platform's com.talbero.framework.persistence.scope.ScopedQueryUtils, which is not in this tree. */
package com.talbero.framework.persistence.scope;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/** Queries of entities that are scoped by a scope level and a scope key (extensions, settings ...). */
public class ScopedQueryUtils {

    private ScopedQueryUtils() {
    }

    /**
     * A query of the entities the user can see: those of the global scope and those of each scope level of the user's
     * coordinates (operator, complex, facility, yard) scoped to that level's key.
     */
    public static DomainQuery getEntityQueryForBroadestViewableScope(UserContext inUserContext, String inEntityName,
                                                                     MetafieldId inScopeLevelField, MetafieldId inScopeGkeyField) {
        Disjunction viewable = PredicateFactory.disjunction();
        viewable.add(PredicateFactory.eq(inScopeLevelField, (long) ScopeCoordinates.GLOBAL_LEVEL));
        ScopeCoordinates coords = inUserContext == null ? null : inUserContext.getScopeCoordinate();
        for (int level = 1; coords != null && coords.getScopeLevelCoord(level) != null; level++) {
            Serializable key = coords.getScopeLevelCoord(level);
            viewable.add(PredicateFactory.conjunction().add(PredicateFactory.eq(inScopeLevelField, (long) level))
                    .add(PredicateFactory.eq(inScopeGkeyField, key)));
        }
        return QueryUtils.createDomainQuery(inEntityName).addDqPredicate(viewable);
    }
}

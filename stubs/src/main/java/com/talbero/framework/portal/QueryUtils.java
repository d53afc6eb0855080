/* Stand-in for the platform's com.talbero.framework.portal.QueryUtils, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DomainQuery;

/** Makes queries. */
public class QueryUtils {
    private QueryUtils() {
    }

    /** A query over the entities named inEntityName (their class or a superclass has that simple name). */
    public static DomainQuery createDomainQuery(String inEntityName) {
        return DomainQuery.create(inEntityName);
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.lovs.key.LovKeyFactory, which is not in this tree. */
package com.talbero.framework.presentation.lovs.key;

import com.talbero.framework.portal.query.DomainQuery;

/** Makes list-of-value keys. */
public class LovKeyFactory {

    /** Parameter under which a query key keeps its query. */
    public static final String DOMAIN_QUERY_PARAM = "domainQuery";

    private LovKeyFactory() {
    }

    public static LovKey valueOf(String inName) {
        return new LovKey(inName);
    }

    /** A key for the list of the entities the query finds. */
    public static LovKey valueOf(DomainQuery inQuery) {
        LovKey key = new LovKey("dq." + inQuery.getEntityName() + "." + System.identityHashCode(inQuery));
        key.getParameterMap().put(DOMAIN_QUERY_PARAM, inQuery);
        return key;
    }
}

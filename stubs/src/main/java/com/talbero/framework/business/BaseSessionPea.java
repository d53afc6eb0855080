/* Stand-in for the platform's com.talbero.framework.business.BaseSessionPea, which is not in this tree. */
package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;

public class BaseSessionPea {
    protected final HibernateApi _hibernateApi = HibernateApi.getInstance();
}

/* Stand-in for the platform's com.talbero.services.business.rules.ServiceTestUtils, which is not in this tree. */
package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;

/**
 * Test helpers for service events.
 */
public class ServiceTestUtils {

    private ServiceTestUtils() {
    }

    /** Deletes every stored service event (which also clears the alarms raised with them). */
    public static void purgeAllServiceEventsAndAlarms() {
        HibernateApi.getInstance().deleteByDomainQuery(QueryUtils.createDomainQuery("Event"));
        HibernateApi.getInstance().flush();
    }
}

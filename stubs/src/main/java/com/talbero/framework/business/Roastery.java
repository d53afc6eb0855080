/* Stand-in for the platform's com.talbero.framework.business.Roastery, which is not in this tree. */
package com.talbero.framework.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import org.springframework.beans.factory.ListableBeanFactory;

/** Business-tier access to beans and the persistence store. */
public class Roastery {
    private Roastery() {
    }

    public static Object getBean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    public static ListableBeanFactory getBeanFactory() {
        return PortalApplicationContext.getApplicationContext();
    }

    public static HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }
}

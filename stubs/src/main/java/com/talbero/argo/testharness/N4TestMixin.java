/* Stand-in for the platform's com.talbero.argo.testharness.N4TestMixin, which is not in this tree. */
package com.talbero.argo.testharness;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.framework.portal.context.PortalApplicationContext;

import java.io.Serializable;

/** What harness-based tests and their mixins share: the harness, its sessions, the store (N4Resolver) and the beans. */
public interface N4TestMixin extends N4Resolver {
    TestHarness harness();

    default TestHarness.Session session() {
        return harness().session();
    }

    /** The stored entity of class inClass with key inKey; a missing one is an error. */
    default <T> T loadEntity(Class<T> inClass, Serializable inKey) {
        return HibernateApi.getInstance().load(inClass, inKey);
    }

    default <T> T downcast(Object inEntity, Class<T> inClass) {
        return HibernateApi.getInstance().downcast(inEntity, inClass);
    }

    @SuppressWarnings("unchecked")
    default <T> T getPortalBean(String inName) {
        return (T) PortalApplicationContext.getBean(inName);
    }

    @SuppressWarnings("unchecked")
    default <T> T getRoasteryBean(String inName) {
        return (T) Roastery.getBean(inName);
    }
}

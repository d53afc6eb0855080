/* Stand-in for the platform's com.talbero.framework.util.resolver.N4Resolver, which is not in this tree. */
package com.talbero.framework.util.resolver;

import com.talbero.framework.persistence.HibernateApi;

import java.io.Serializable;

/** Finds entities in the store; implementers get the look-ups, SYSTEM is a plain instance. */
public interface N4Resolver {
    N4Resolver SYSTEM = new N4Resolver() {
    };

    default HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }

    /** The stored entity of inClass with key inKey; a missing one is an error. */
    default <T> T loadEntity(Class<T> inClass, Serializable inKey) {
        return getHibernateApi().load(inClass, inKey);
    }

    /** The stored entity of inClass with key inKey, or null. */
    default <T> T getEntity(Class<T> inClass, Serializable inKey) {
        return getHibernateApi().get(inClass, inKey);
    }
}

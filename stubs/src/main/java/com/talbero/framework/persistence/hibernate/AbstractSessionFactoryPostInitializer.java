/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

import org.springframework.beans.factory.ListableBeanFactory;

/** Work run once the persistence layer is up at start-up (the start calls postInitialize on each such bean). */
public abstract class AbstractSessionFactoryPostInitializer {
    public abstract void postInitialize(ListableBeanFactory inBeanFactory);
}

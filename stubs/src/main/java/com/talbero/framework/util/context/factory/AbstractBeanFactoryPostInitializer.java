/* Stand-in for the platform's com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer, which is not in this tree. */
package com.talbero.framework.util.context.factory;

import org.springframework.beans.factory.ListableBeanFactory;

/** Work run once all beans are defined at start-up (the start calls postInitialize on each such bean). */
public abstract class AbstractBeanFactoryPostInitializer {
    public abstract void postInitialize(ListableBeanFactory inBeanFactory);
}

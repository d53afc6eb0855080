/* Stand-in for the platform's com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer, which is not in this tree. */
package com.talbero.framework.util.context.factory;

public class AbstractBeanFactoryPostInitializer {
}

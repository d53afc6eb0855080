/* Stand-in for the platform's com.talbero.argo.util.IPropertyResolverRegistry, which is not in this tree. */
package com.talbero.argo.util;

import com.talbero.argo.business.snx.IPropertyResolver;

/** Resolvers that turn text property values into values of a class, by class. */
public interface IPropertyResolverRegistry {
    void put(Class inClass, IPropertyResolver inResolver);

    IPropertyResolver get(Class inClass);
}

/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractPropertyResolverProvider, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.util.IPropertyResolverRegistry;

/** A module's property resolvers; they are registered when the provider is made (a bean at start-up). */
public abstract class AbstractPropertyResolverProvider {
    protected AbstractPropertyResolverProvider() {
        register(ArgoUtils.getPropertyResolverRegistry());
    }

    public abstract void register(IPropertyResolverRegistry inRegistry);
}

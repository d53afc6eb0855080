/* Stand-in for the platform's com.talbero.argo.util.IPropertyResolverRegistry, which is not in this tree. */
package com.talbero.argo.util;

public interface IPropertyResolverRegistry {
}

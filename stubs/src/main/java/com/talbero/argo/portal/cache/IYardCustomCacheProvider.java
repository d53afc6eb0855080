/* Stand-in for the platform's com.talbero.argo.portal.cache.IYardCustomCacheProvider, which is not in this tree. */
package com.talbero.argo.portal.cache;

public interface IYardCustomCacheProvider {
}

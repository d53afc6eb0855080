/* Stand-in for the platform's com.talbero.argo.portal.cache.IYardCustomCacheProvider, which is not in this tree. */
package com.talbero.argo.portal.cache;

/** Provides the custom (configured) live entity caches of each active yard (bean "yardCustomCacheProvider"). */
public interface IYardCustomCacheProvider extends IYardBasedCacheProvider {
}

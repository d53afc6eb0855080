/* Stand-in for the platform's com.talbero.cache.ICacheManager, which is not in this tree. */
package com.talbero.cache;

/**
 * Holds the caches by name.
 */
public interface ICacheManager {

    /** The cache of that name, created empty when it does not exist yet. */
    <K, V> ICache<K, V> getCache(String inCacheName);

    boolean cacheExists(String inCacheName);
}

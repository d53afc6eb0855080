/* Stand-in for the platform's com.talbero.cache.Caching, which is not in this tree. */
package com.talbero.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point to the caches of this server (in memory).
 */
public final class Caching {

    private static final ICacheManager CACHE_MANAGER = new ICacheManager() {
        private final Map<String, ICache<?, ?>> _caches = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public <K, V> ICache<K, V> getCache(String inCacheName) {
            return (ICache<K, V>) _caches.computeIfAbsent(inCacheName, MapCache::new);
        }

        @Override
        public boolean cacheExists(String inCacheName) {
            return _caches.containsKey(inCacheName);
        }
    };

    private Caching() {
    }

    public static ICacheManager getCacheManager() {
        return CACHE_MANAGER;
    }
}

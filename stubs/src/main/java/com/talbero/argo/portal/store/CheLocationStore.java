/* Stand-in for the platform's com.talbero.argo.portal.store.CheLocationStore, which is not in this tree. */
package com.talbero.argo.portal.store;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talbero.argo.portal.CheLastLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps, per yard, the last location of each CHE by CHE short name (bean "cheLocationStore"). */
public class CheLocationStore implements ICheLocationStore {
    private final Map<Long, Cache<String, CheLastLocation>> _cachesByYard = new ConcurrentHashMap<>();

    /** The yard's cache of last locations by CHE short name (made on first use). */
    public Cache<String, CheLastLocation> getCheLastLocationCache(Long inYardGkey) {
        return _cachesByYard.computeIfAbsent(inYardGkey, k -> CacheBuilder.newBuilder().<String, CheLastLocation>build());
    }

    @Override
    public Collection<CheLastLocation> getCheLastLocations(Long inYardGkey) {
        Cache<String, CheLastLocation> cache = _cachesByYard.get(inYardGkey);
        return cache == null ? new ArrayList<>() : new ArrayList<>(cache.asMap().values());
    }
}

/* Stand-in for the platform's com.talbero.argo.portal.cache.IYardBasedCacheProvider, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.LiveDataCacheStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

/** Provides the live entity caches of each active yard. */
public interface IYardBasedCacheProvider {
    /** The cache of inEntityName for the yard, made (and filled) first when inCreateIfNotPresent. */
    Optional<? extends IEntityCache> getEntityCache(String inEntityName, Long inYardGkey, boolean inCreateIfNotPresent);

    List<IEntityCache> getAllCachesForTheYard(Long inYardGkey, boolean inCreateIfNotPresent);

    /** The keys of the active yards under the scope entity inAncestorEntityName / inAncestorGkey. */
    List<Long> getActiveYardKeys(String inAncestorEntityName, Long inAncestorGkey);

    List<Long> getAllActiveYardKeys();

    Long getFacilityGkey(Long inYardGkey);

    /** Whether live data caching is on for the yard. */
    boolean checkLiveDataCachingSetting(Long inYardGkey);

    void clearCachesForAllYards();

    void clearCachesForYard(Serializable inYardGkey);

    CacheStatus getCacheStatus(Serializable inYardKey, String inEntityName);

    boolean isSystemCache(String inEntityName);

    LiveDataCacheStatus isCacheInitializedForAllYards();

    void markCacheAsInitialized();
}

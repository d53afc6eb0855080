package com.talbero.yard.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

/**
 * This class is used to cache CheZone objects within the yard scope and provide methods to fetch required information.
 */
public class CheZoneCache extends AbstractYardObjectCache implements ICheZoneCache {

    /**
     * All arguments are passed unchanged to the base class, which reads the yard and facility keys
     * from the tuple.
     */
    public CheZoneCache(@NotNull final List<ValueHolder> inValueHolders,
                        @NotNull final IEntityCacheConfiguration inEntityCacheConfiguration,
                        @NotNull final Scheduler inScheduler,
                        @NotNull final ExecutorService inExecutor,
                        @NotNull final Tuple<Long, Long> inYardFacilityKeysTuple,
                        @NotNull final IYardStore inYardStore,
                        @NotNull final CacheMBeanRegistry inCacheMBeanRegistry) {
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inYardFacilityKeysTuple, inYardStore, inCacheMBeanRegistry);
    }

    /**
     * Returns the entity name associated with this cache.
     *
     * @return entity name
     */
    @Override
    @NotNull
    public String getEntityName() {
        // Must match the entity name used for value fetches, or this cache loads nothing.
        return "CheZone";
    }

    @Override
    public long getEstimateObjectSize() {
        // Fixed per-entry size estimate; for example, 500 entries are counted as 1,450,000.
        return 2900;
    }
}

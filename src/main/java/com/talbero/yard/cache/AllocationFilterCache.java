/*
 * Binds the generic yard object cache to the AllocationFilter entity. Construction is delegated
 * unchanged to AbstractYardObjectCache, which unpacks the yard/facility key pair and registers the
 * monitoring bean. The two overrides give the base cache a constant entity name and a per-entry
 * size estimate.
 */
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
 * This class is used to cache AllocationFilter objects within the yard scope and provide methods to fetch required
 * information.
 */
public class AllocationFilterCache extends AbstractYardObjectCache implements IAllocationFilterCache {

    public AllocationFilterCache(final List<ValueHolder> inValueHolders,
                                    final IEntityCacheConfiguration inEntityCacheConfiguration,
                                    final Scheduler inScheduler,
                                    @NotNull final ExecutorService inExecutor,
                                    @NotNull final Tuple<Long, Long> inYardFacilityKeysTuple,
                                    @NotNull final IYardStore inYardStore,
                                    @NotNull final CacheMBeanRegistry inCacheMBeanRegistry) {
        // Arguments pass through in the same order; the tuple must be (yard gkey, facility gkey)
        // because the base class reads it that way.
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inYardFacilityKeysTuple, inYardStore, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "AllocationFilter";
    }

    @Override
    public long getEstimateObjectSize() {
        // Constant estimate of 2900 per cached object, the same figure the filter item and group
        // caches use.
        return 2900;
    }

}

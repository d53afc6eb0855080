/*
 * Ties the yard object cache to the AllocationFilterItem entity. All setup, including splitting
 * the yard/facility keys and registering the monitoring bean with the initial holder count,
 * happens in AbstractYardObjectCache. This class only fixes the entity name and the size estimate.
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
 * This class is used to cache AllocationFilterItem objects within the yard scope and provide methods
 * to fetch required information.
 */
public class AllocationFilterItemCache extends AbstractYardObjectCache implements IAllocationFilterItemCache {

    public AllocationFilterItemCache(@NotNull final List<ValueHolder> inValueHolders,
                                     @NotNull final IEntityCacheConfiguration inEntityCacheConfiguration,
                                     @NotNull final Scheduler inScheduler,
                                     @NotNull final ExecutorService inExecutor,
                                     @NotNull final Tuple<Long, Long> inYardFacilityKeysTuple,
                                     @NotNull final IYardStore inYardStore,
                                     @NotNull final CacheMBeanRegistry inCacheMBeanRegistry) {
        // Forwards every argument unchanged; the key tuple is read by the base class as (yard,
        // facility).
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inYardFacilityKeysTuple, inYardStore, inCacheMBeanRegistry);

    }

    @Override
    @NotNull
    public String getEntityName() {
        return "AllocationFilterItem";
    }

    @Override
    public long getEstimateObjectSize() {
        // Fixed per-object estimate of 2900, matching the filter and group caches rather than the
        // 4200 of the range cache.
        return 2900;
    }

}

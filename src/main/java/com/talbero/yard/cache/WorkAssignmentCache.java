/*
 * Cache for WorkAssignment entities. All construction inputs go straight to the shared yard object
 * cache base; this class supplies only the entity name and a fixed size estimate per object.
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

public class WorkAssignmentCache extends AbstractYardObjectCache implements IWorkAssignmentCache {

    public WorkAssignmentCache(@NotNull List<ValueHolder> inValueHolders,
                               @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                               @NotNull Scheduler inScheduler,
                               @NotNull ExecutorService inExecutor,
                               @NotNull Tuple<Long, Long> inYardFacilityKeysTuple,
                               @NotNull IYardStore inYardStore,
                               @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {

        // The parameters are declared in the same order the base constructor takes them, so they
        // are passed through without reordering.
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor,
                inYardFacilityKeysTuple, inYardStore, inCacheMBeanRegistry);
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "WorkAssignment";
    }

    @Override
    public long getEstimateObjectSize(){
        // A flat per-object figure used for every cached WorkAssignment, no matter how many fields
        // the entry holds; its unit is not set here.
        return 1600;
    }
}

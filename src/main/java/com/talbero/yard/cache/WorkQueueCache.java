/*
 * Caches WorkQueue entities and finds the work instructions of a queue by asking the live
 * positionable cache, not its own entries. The base cache gets the value holders, configuration,
 * scheduler, executor, yard/facility key tuple, store and MBean registry. The live cache is kept
 * in a separate field for those lookups.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

/**
 * WorkQueueCache caches all WorkQueues
 *
 */
public class WorkQueueCache extends AbstractYardObjectCache implements IWorkQueueCache {

    public WorkQueueCache(@NotNull List<ValueHolder> inValueHolders,
                          @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                          @NotNull Tuple<Long, Long> inYardFacilityGkeyTuple,
                          @NotNull IYardStore inYardStore,
                          @NotNull Scheduler inScheduler,
                          @NotNull ExecutorService inExecutor,
                          @NotNull ILivePositionableCache inLivePositionableCache,
                          @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {

        // The base constructor takes the scheduler and executor before the key tuple, but this
        // constructor receives the tuple first, so the arguments are reordered here.
        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inYardFacilityGkeyTuple,
              inYardStore, inCacheMBeanRegistry);

        _livePositionableCache = inLivePositionableCache;
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "WorkQueue";
    }

    @Override
    @NotNull
    public ImmutableCollection<ValueHolder> getWorkInstructionsInSequence(@NotNull Long inWqGkey) {
        // A null key is handled despite the NotNull annotation: it logs a warning and returns an
        // empty immutable list without querying.
        if (inWqGkey == null) {
            LOGGER.warn("Seen null WorkQueue Gkey");
            return ImmutableList.of();
        }
        // Returns the work-instruction entries whose work-queue field equals the key. Any ordering
        // comes from findByField, because this method does not sort.
        return _livePositionableCache.findByField(IPositionable.PositionType.WORK_INSTRUCTION, MovesField.WI_WORK_QUEUE, inWqGkey);
    }

    @Override
    public long getEstimateObjectSize(){
        return 3200;
    }

    private static final Logger LOGGER = Logger.getLogger(WorkQueueCache.class);
    private final ILivePositionableCache _livePositionableCache;

}

/*
 * Caches WorkShift entities and works out a shift's work queues from the work queue cache. It
 * scans that cache's entity map, keeps the queues whose first-related-shift field equals the shift
 * key, and sorts them by queue order. Construction passes the common cache inputs to the base
 * class and keeps the work queue cache reference.
 */
package com.talbero.yard.cache;

import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

/**
 * WorkShiftCache references another cache (WorkQueue) to find the work queues of a shift.
 */
public class WorkShiftCache extends AbstractYardObjectCache implements IWorkShiftCache {

    public WorkShiftCache(@NotNull List<ValueHolder> inValueHolders,
                          @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                          @NotNull Tuple<Long, Long> inYardFacilityGkeysTuple,
                          @NotNull IYardStore inYardStore,
                          @NotNull Scheduler inScheduler,
                          @NotNull ExecutorService inExecutor,
                          @NotNull IWorkQueueCache inWorkQueueCache,
                          CacheMBeanRegistry inCacheMBeanRegistry) {

        super(inValueHolders, inEntityCacheConfiguration, inScheduler, inExecutor, inYardFacilityGkeysTuple,
                inYardStore, inCacheMBeanRegistry);

        _workQueueCache = inWorkQueueCache;
    }

    @Override
    @NotNull
    public String getEntityName() {
        return "WorkShift";
    }

    @Override
    @NotNull
    public List<ValueHolder> getAllWorkQueues(Long inWsGkey) {
        // Each call scans every cached work queue, so the cost grows with the number of queues. If
        // any queue is present, a null shift key throws NullPointerException at equals; an empty
        // cache gives an empty list.
        return _workQueueCache.getCachedEntityMap().values().stream()
                .filter(inVh -> inWsGkey.equals(inVh.getFieldValue(MovesField.WQ_FIRST_RELATED_SHIFT)))
                .sorted(new WqOrderComparator())
                .collect(Collectors.toList());
    }

    @Override
    public long getEstimateObjectSize(){
        return 2600;
    }

    /**
     * WqOrderComparator is a {@link java.util.Comparator} on order of WorkQueue
     */
    private static class WqOrderComparator implements Comparator<ValueHolder> {

        @Override
        public int compare(ValueHolder inVh, ValueHolder inVh1) {
            // A missing order counts as 0, so queues with orders 2.5, none and 1.0 sort as none,
            // 1.0, 2.5. A stored value that is not a Double makes the cast throw.
            Double wqOrder = inVh.getFieldValue(MovesField.WQ_ORDER) != null ? (Double)inVh.getFieldValue(MovesField.WQ_ORDER) : 0D;
            Double wqOrder1 = inVh1.getFieldValue(MovesField.WQ_ORDER) != null ? (Double)inVh1.getFieldValue(MovesField.WQ_ORDER) : 0D;

            return wqOrder.compareTo(wqOrder1);
        }
    }

    private final IWorkQueueCache _workQueueCache;
}

/*
 * Entity cache for the "EventEcAlarm" entity. It mirrors EcEventCache: every constructor argument
 * goes unchanged to AbstractYardObjectCache, and the class adds only a name and a size estimate.
 * Unlike EcEventCache, it implements IEventEcAlarmCache from the argo portal cache package rather
 * than a local interface.
 */
package com.talbero.yard.cache;

import com.talbero.argo.portal.cache.IEventEcAlarmCache;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

public class EventEcAlarmCache extends AbstractYardObjectCache implements IEventEcAlarmCache {
  public EventEcAlarmCache(@NotNull List<ValueHolder> inValueHolders,
                      @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                      @NotNull Scheduler inScheduler,
                      @NotNull ExecutorService inExecutor,
                      @NotNull Tuple<Long, Long> inYardFacilityKeysTuple,
                      @NotNull IYardStore inYardStore,
                      @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {
    // The superclass receives all seven arguments in their original order; this class keeps no
    // state of its own.
    super(inValueHolders,
          inEntityCacheConfiguration,
          inScheduler,
          inExecutor,
          inYardFacilityKeysTuple,
          inYardStore,
          inCacheMBeanRegistry);
  }

  @NotNull
  @Override
  public String getEntityName() {
    // Fixed literal; it differs from EcEventCache's "EcEvent" only in name.
    return "EventEcAlarm";
  }

  @Override
  public long getEstimateObjectSize() {
    // Constant 3200, identical to EcEventCache, regardless of entry content.
    return 3200;
  }
}

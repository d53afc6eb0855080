/*
 * Entity cache for the "EcEvent" entity. It passes every constructor argument unchanged to
 * AbstractYardObjectCache and only adds a fixed entity name and a fixed per-object size estimate.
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

public class EcEventCache extends AbstractYardObjectCache implements IEcEventCache {
  public EcEventCache(@NotNull List<ValueHolder> inValueHolders,
                      @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                      @NotNull Scheduler inScheduler,
                      @NotNull ExecutorService inExecutor,
                      @NotNull Tuple<Long, Long> inYardFacilityKeysTuple,
                      @NotNull IYardStore inYardStore,
                      @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {
    // The arguments are forwarded in the order they were received, and nothing is validated or
    // kept here.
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
    // A constant literal, so every instance reports the same entity name.
    return "EcEvent";
  }

  @Override
  public long getEstimateObjectSize() {
    // A constant, the same 3200 that EventEcAlarmCache returns; it never depends on what is
    // actually cached.
    return 3200;
  }
}

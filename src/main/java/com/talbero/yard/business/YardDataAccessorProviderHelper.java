/*
 * Hands out per-yard live data caches, each one gated by a single shared readiness check. Each
 * three-argument cache getter passes the user context, yard key, an entity name and a UI flag to
 * isCacheReadyAndConfiguredForUse. If that check passes, it fetches the yard cache provider bean
 * and asks it for the cache. A failed check or an empty Optional gives back null, so every caller
 * must handle null and fall back to another data source. The two-argument overloads set the UI
 * flag to false, which puts them under the business-component setting. getYardStore skips the
 * readiness check and instead turns a provider BizFailure into null; the class holds no instance
 * state.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.cache.IEventEcAlarmCache;
import com.talbero.argo.portal.cache.IRailcarCache;
import com.talbero.argo.portal.cache.ITrainVisitCache;
import com.talbero.argo.portal.cache.IVesselVisitCache;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;
import com.talbero.yard.cache.IAllocationGroupCache;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.cache.ICheCache;
import com.talbero.yard.cache.ICheZoneCache;
import com.talbero.yard.cache.ICraneSlotOccupantCache;
import com.talbero.yard.cache.IEcEventCache;
import com.talbero.yard.cache.IPointOfWorkCache;
import com.talbero.yard.cache.IUfvAllocationGroupCache;
import com.talbero.yard.cache.IWorkAssignmentCache;
import com.talbero.yard.cache.IWorkQueueCache;
import com.talbero.yard.cache.IWorkShiftCache;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class with common utility methods to get lib and yard level live data caches.
 *
 * <B>Usage Notes</B>:
 * <ul>
 * <li>Methods which accept a Boolean inIsForUi argument should be used when invoking from UI hence will allow access to ldc irrespective
 * of the setting - USE_LDC_FOR_BUSINESS_COMPONENTS. The methods without the Boolean argument will return null if the
 * setting - USE_LDC_FOR_BUSINESS_COMPONENTS is OFF.</li>
 * <li>The cache getters return null when the cache is not ready or the provider returns an empty optional.</li>
 * </ul>
 */
public class YardDataAccessorProviderHelper {

  public static final String BEAN_ID = "yardDataAccessorProviderHelper";

  /**
   * Entity names passed to getCacheStatus to choose whose readiness is checked; getters without a
   * constant pass literal names such as "CheZone" in the same position.
   */
  private static final String VESSEL_VISIT_DETAILS_ENTITY = "VesselVisitDetails";
  private static final String RAILCAR_ENTITY = "Railcar";
  private static final String TRAIN_VISIT_DETAILS_ENTITY = "TrainVisitDetails";

  /**
   * Reads the user context bound to the current thread; it may be null, and every cache getter
   * below then returns null through the readiness check.
   */
  @Nullable
  public UserContext getThreadUserContext() {
    return ContextHelper.getThreadUserContext();
  }

  /**
   * Casts the thread's yard key to Long; a null key passes through the cast unchanged, while a key
   * of any other type throws ClassCastException.
   */
  @Nullable
  public Long getThreadYardKey() {
    return (Long) ContextHelper.getThreadYardKey();
  }

  /**
   * Returns the live positionable cache, or null when it is not ready or not configured for use.
   */
  @Nullable
  public ILivePositionableCache getLivePositionableCache(UserContext inUserContext, Long inYardKey) {
    // Sets inIsForUi to false, so this overload returns null whenever
    // USE_LDC_FOR_BUSINESS_COMPONENTS is off for the context, even if the cache itself is loaded.
    return getLivePositionableCache(inUserContext, inYardKey, false);
  }

  /**
   * A failed readiness check returns null here without a warning of its own, so only the check's
   * debug or info line records why.
   */
  @Nullable
  public ILivePositionableCache getLivePositionableCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "LivePositionable", inIsForUi);
    if (!isCacheReady) {
      return null;
    }
    // The provider is looked up only after readiness passes; each cache getter in this class
    // passes false as the provider's second argument.
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<ILivePositionableCache> livePositionableCacheOpt = yardCacheProvider.getLivePositionableCache(inYardKey, false);
    // An empty Optional after a passing status check is logged as a warning, so it can be told
    // apart from the quieter not-ready path.
    if (!livePositionableCacheOpt.isPresent()) {
      LOGGER.warn("getLivePositionableCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return livePositionableCacheOpt.get();
  }

  @Nullable
  public IYardStore getYardStore(UserContext inUserContext, Long inYardKey) {
    return getYardStore(inUserContext, inYardKey, false);
  }

  /**
   * Does its own null checks instead of calling isCacheReadyAndConfiguredForUse, so neither the
   * business-component setting nor the cache status is consulted before the provider call.
   */
  @Nullable
  public IYardStore getYardStore(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    if (inUserContext == null) {
      LOGGER.warn("getYardStore: User context is null");
      return null;
    }
    if (inYardKey == null) {
      LOGGER.warn("getYardStore: Yard key is null for user context " + inUserContext);
      return null;
    }

    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    try {
      return yardCacheProvider.getYardStore(inYardKey);
    } catch (BizFailure inBizFailure) {
      // A BizFailure becomes null. It is logged only when live data caching is enabled for the
      // yard, so with caching off the failure passes without any log line.
      if (yardCacheProvider.checkLiveDataCachingSetting(inYardKey)) {
        LOGGER.warn(inBizFailure.getLocalizedMessage(), inBizFailure);
      }
      return null;
    }
  }

  @Nullable
  public IVesselVisitCache getVesselVisitCache(UserContext inUserContext, Long inYardKey) {
    return getVesselVisitCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public IVesselVisitCache getVesselVisitCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Uses the VESSEL_VISIT_DETAILS_ENTITY name for the status lookup, and like the live
    // positionable getter it returns null on a failed check without adding its own warning.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, VESSEL_VISIT_DETAILS_ENTITY, inIsForUi);
    if (!isCacheReady) {
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IVesselVisitCache> vesselVisitCacheOpt = yardCacheProvider.getVesselVisitCache(inYardKey, false);
    if (!vesselVisitCacheOpt.isPresent()) {
      LOGGER.warn("getVesselVisitCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return vesselVisitCacheOpt.get();
  }

  @Nullable
  public IRailcarCache getRailcarCache(UserContext inUserContext, Long inYardKey) {
    return getRailcarCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public IRailcarCache getRailcarCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Same flow keyed by the Railcar entity. For example, with inIsForUi false and the setting
    // off, the check returns false and null comes back before the provider bean is even fetched.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, RAILCAR_ENTITY, inIsForUi);
    if (!isCacheReady) {
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IRailcarCache> railcarCacheOpt = yardCacheProvider.getRailcarCache(inYardKey, false);
    if (!railcarCacheOpt.isPresent()) {
      LOGGER.warn("getRailcarCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return railcarCacheOpt.get();
  }

  @Nullable
  public ITrainVisitCache getTrainVisitCache(UserContext inUserContext, Long inYardKey) {
    return getTrainVisitCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public ITrainVisitCache getTrainVisitCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Train visit readiness is checked under TRAIN_VISIT_DETAILS_ENTITY; a not-ready result is
    // silent here, like the vessel visit and railcar getters.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, TRAIN_VISIT_DETAILS_ENTITY, inIsForUi);
    if (!isCacheReady) {
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<ITrainVisitCache> trainVisitCacheOpt = yardCacheProvider.getTrainVisitCache(inYardKey, false);
    if (!trainVisitCacheOpt.isPresent()) {
      LOGGER.warn("getTrainVisitCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return trainVisitCacheOpt.get();
  }


  @Nullable
  public ICheZoneCache getCheZoneCache(UserContext inUserContext, Long inYardKey) {
    return getCheZoneCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public ICheZoneCache getCheZoneCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Unlike the getters above, this one also warns on a failed check. A cache that is not ready
    // then shows up both in the check's own log and as a warning naming the getter.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "CheZone", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getCheZoneCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<ICheZoneCache> cheZoneCacheOpt = yardCacheProvider.getCheZoneCache(inYardKey, false);
    if (!cheZoneCacheOpt.isPresent()) {
      LOGGER.warn("getCheZoneCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return cheZoneCacheOpt.get();
  }

  @Nullable
  public ICraneSlotOccupantCache getCraneSlotOccupantCache(UserContext inUserContext, Long inYardKey) {
    return getCraneSlotOccupantCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public ICraneSlotOccupantCache getCraneSlotOccupantCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Returns null quietly on a failed check, like the visit and railcar getters, and warns only
    // when the provider's Optional is empty.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "CraneSlotOccupant", inIsForUi);
    if (!isCacheReady) {
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<ICraneSlotOccupantCache> craneSlotOccupantCacheOpt = yardCacheProvider.getCraneSlotOccupantCache(inYardKey, false);
    if (!craneSlotOccupantCacheOpt.isPresent()) {
      LOGGER.warn("getCraneSlotOccupantCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return craneSlotOccupantCacheOpt.get();
  }

  public IAllocationRangeCache getAllocationRangeCache(UserContext inUserContext, Long inYardKey) {
    return getAllocationRangeCache(inUserContext, inYardKey, false);
  }

  public IAllocationRangeCache getAllocationRangeCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Readiness is tracked under "AllocationRange"; a false result is warned and null returned, so
    // callers must null-check before using the cache.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "AllocationRange", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getAllocationRangeCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IAllocationRangeCache> allocationRangeCacheOptional = yardCacheProvider.getAllocationRangeCache(inYardKey, false);
    if (!allocationRangeCacheOptional.isPresent()) {
      LOGGER.warn("getAllocationRangeCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return allocationRangeCacheOptional.get();
  }

  public IAllocationGroupCache getAllocationGroupCache(UserContext inUserContext, Long inYardKey) {
    return getAllocationGroupCache(inUserContext, inYardKey, false);
  }

  public IAllocationGroupCache getAllocationGroupCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Same guard for allocation groups under "AllocationGroup"; the two-argument form above still
    // forces the business-component setting to apply.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "AllocationGroup", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getAllocationGroupCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IAllocationGroupCache> allocationGroupCacheOptional = yardCacheProvider.getAllocationGroupCache(inYardKey, false);
    if (!allocationGroupCacheOptional.isPresent()) {
      LOGGER.warn("getAllocationGroupCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return allocationGroupCacheOptional.get();
  }

  public IUfvAllocationGroupCache getUfvAllocationGroupCache(UserContext inUserContext, Long inYardKey) {
    return getUfvAllocationGroupCache(inUserContext, inYardKey, false);
  }

  public IUfvAllocationGroupCache getUfvAllocationGroupCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Keyed by "UfvAllocationGroup", a status entry separate from "AllocationGroup", so one of
    // these caches can be ready while the other is not.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "UfvAllocationGroup", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getUfvAllocationGroupCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IUfvAllocationGroupCache> ufvAllocationGroupCacheOptional = yardCacheProvider.getUfvAllocationGroupCache(inYardKey, false);
    if (!ufvAllocationGroupCacheOptional.isPresent()) {
      LOGGER.warn("getUfvAllocationGroupCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return ufvAllocationGroupCacheOptional.get();
  }

  public IAllocationFilterCache getAllocationFilterCache(UserContext inUserContext, Long inYardKey) {
    return getAllocationFilterCache(inUserContext, inYardKey, false);
  }

  public IAllocationFilterCache getAllocationFilterCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Allocation filters are checked under "AllocationFilter"; filter items use their own
    // "AllocationFilterItem" status in the next getter.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "AllocationFilter", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getAllocationFilterCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IAllocationFilterCache> allocationFilterCacheOptional = yardCacheProvider.getAllocationFilterCache(inYardKey, false);
    if (!allocationFilterCacheOptional.isPresent()) {
      LOGGER.warn("getAllocationFilterCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return allocationFilterCacheOptional.get();
  }

  public IAllocationFilterItemCache getAllocationFilterItemCache(UserContext inUserContext, Long inYardKey) {
    return getAllocationFilterItemCache(inUserContext, inYardKey, false);
  }

  public IAllocationFilterItemCache getAllocationFilterItemCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Filter item readiness is independent of the filter cache's status, so getting a filter cache
    // does not mean this call succeeds.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "AllocationFilterItem", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getAllocationFilterItemCache: live data cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IAllocationFilterItemCache> allocationFilterItemCacheOptional = yardCacheProvider.getAllocationFilterItemCache(inYardKey, false);
    if (!allocationFilterItemCacheOptional.isPresent()) {
      LOGGER.warn("getAllocationFilterItemCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return allocationFilterItemCacheOptional.get();
  }

  /**
   * Checks whether the live data cache for the given entity may be used and is initialized for the yard.
   */
  private static boolean isCacheReadyAndConfiguredForUse(UserContext inUserContext, Long inYardKey, String inEntityName, boolean inIsForUi) {

    // The null checks come first because the setting lookup needs the user context and the
    // provider calls need the yard key; either null gives false with a warning.
    if (inUserContext == null) {
      LOGGER.warn("isCacheReadyAndConfiguredForUse: User context is null");
      return false;
    }
    if (inYardKey == null) {
      LOGGER.warn("isCacheReadyAndConfiguredForUse: Yard key is null for thread user context " + inUserContext);
      return false;
    }

    //Do not use Live Data Cache if UI is not involved and USE_LDC_FOR_BUSINESS_COMPONENTS setting is OFF
    if (!inIsForUi && !FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS.isOn(inUserContext)) {
      // Worked case: inIsForUi false with the setting off ends here with false. If inIsForUi is
      // true, short-circuit evaluation skips the setting lookup and goes on to the yard-level
      // check.
      LOGGER.debug("isCacheReadyAndConfiguredForUse: Setting USE_LDC_FOR_BUSINESS_COMPONENTS is OFF, using DB data accessor");
      return false;
    }

    // This yard-level check also applies to UI callers, so a UI request still gets false when the
    // provider reports live data caching off for the yard.
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    if (!yardCacheProvider.checkLiveDataCachingSetting(inYardKey)) {
      LOGGER.debug("isCacheReadyAndConfiguredForUse: Either it is a center node or the ENABLE_LIVE_DATA_CACHING is not on for yard key = " + inYardKey);
      return false;
    }
    // Only a not-initialized status blocks use, and any other status falls through to true. The
    // entity name selects which cache's status is read.
    CacheStatus cacheStatus = yardCacheProvider.getCacheStatus(inYardKey, inEntityName);
    if(cacheStatus.isNotInitialized()) {
      LogUtils.forceLogAtInfo(LOGGER, "isCacheReadyAndConfiguredForUse: The Cache for"+ inEntityName+" is not yet initialized for yard key = " + inYardKey);
      return false;
    }
    return true;
  }

  @Nullable
  public IEventEcAlarmCache getEventEcAlarmCache (UserContext inUserContext,Long inYardKey){
    return getEventEcAlarmCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public IEventEcAlarmCache getEventEcAlarmCache (UserContext inUserContext,Long inYardKey,boolean inIsForUi){
    // Alarm cache readiness is checked under "EventEcAlarm"; both the not-ready and empty-Optional
    // paths warn and return null.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext,inYardKey, "EventEcAlarm",inIsForUi);
    if(!isCacheReady){
      LOGGER.warn("getEventEcAlarmCache: ec alarm cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IEventEcAlarmCache> ecAlarmCache = yardCacheProvider.getEventEcAlarmCache(inYardKey,false);
    if(!ecAlarmCache.isPresent()) {
      LOGGER.warn("getEventEcAlarmCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return ecAlarmCache.get();
  }

  @Nullable
  public ICheCache getCheCache(UserContext inUserContext,Long inYardKey){
    return getCheCache(inUserContext,inYardKey,false);
  }

  @Nullable
  public ICheCache getCheCache(UserContext inUserContext,Long inYardKey,boolean inIsForUi){
    // Checked under "Che". A not-ready cache gets a warning here as well as the check's own log
    // line.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext,inYardKey,"Che",inIsForUi);
    if(!isCacheReady){
      LOGGER.warn("getCheCache: che cache not ready for yard key = " +inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<ICheCache> cheCache = yardCacheProvider.getCheCache(inYardKey,false);
    if(!cheCache.isPresent()){
      LOGGER.warn("getCheCache: Empty optional returned by yardCacheProvider for yard key = "+inYardKey);
      return null;
    }
    return cheCache.get();
  }

  @Nullable
  public IWorkQueueCache getWorkQueueCache(UserContext inUserContext,Long inYardKey){
    return getWorkQueueCache(inUserContext,inYardKey,false);
  }

  @Nullable
  public IWorkQueueCache getWorkQueueCache(UserContext inUserContext,Long inYardKey,boolean inIsForUi){
    // Warnings from this method carry the prefix getWorkQueue rather than the full method name, so
    // search logs by that prefix.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext,inYardKey,"WorkQueue",inIsForUi);
    if(!isCacheReady){
      LOGGER.warn("getWorkQueue: work queue cache not ready for yard key = " + inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IWorkQueueCache> wqCache = yardCacheProvider.getWorkQueueCache(inYardKey,false);
    if(!wqCache.isPresent()){
      LOGGER.warn("getWorkQueue: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return wqCache.get();
  }


  @Nullable
  public IWorkShiftCache getWorkShiftCache(UserContext inUserContext,Long inYardKey){
    return getWorkShiftCache(inUserContext,inYardKey,false);
  }

  @Nullable
  public IWorkShiftCache getWorkShiftCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Checked under "WorkShift"; its warnings use the prefix getWorkShift.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "WorkShift",inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getWorkShift: work shift cache not ready for yard key = "+inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IWorkShiftCache> workShiftCache = yardCacheProvider.getWorkShiftCache(inYardKey,false);
    if (!workShiftCache.isPresent()) {
      LOGGER.warn("getWorkShift: Empty optional returned by yardCacheProvider for yard key = "+inYardKey);
      return null;
    }
    return workShiftCache.get();
  }


   @Nullable
  public IPointOfWorkCache getPointOfWorkCache (UserContext inUserContext,Long inYardKey){
    return getPointOfWorkCache(inUserContext,inYardKey,false);
  }

  @Nullable
  public IPointOfWorkCache getPointOfWorkCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Checked under "PointOfWork"; its warnings use the prefix getPointOfWork.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "PointOfWork",inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getPointOfWork: Point of Work cache not ready for yard key = "+inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IPointOfWorkCache> pointOfWorkCache = yardCacheProvider.getPointOfWorkCache(inYardKey,false);
    if (!pointOfWorkCache.isPresent()) {
      LOGGER.warn("getPointOfWork: Empty optional returned by yardCacheProvider for yard key = "+inYardKey);
      return null;
    }
    return pointOfWorkCache.get();
  }


  @Nullable
  public IEcEventCache getEcEventCache(@NotNull UserContext inUserContext, @NotNull Long inYardKey) {
    return getEcEventCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public IEcEventCache getEcEventCache(@NotNull UserContext inUserContext, @NotNull Long inYardKey, boolean inIsForUi) {

    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "EcEvent",inIsForUi);
    if (!isCacheReady) {
      // Unlike the other getters, this not-ready warning has no method-name prefix and says yard
      // gkey.
      LOGGER.warn("IEcEventCache not ready for yard gkey : " +inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IEcEventCache> ecEventCacheOpt = yardCacheProvider.getEcEventCache(inYardKey, false);
    if (!ecEventCacheOpt.isPresent()) {
      LOGGER.warn("getEcEventCache: Empty optional returned by yardCacheProvider for yard key = " + inYardKey);
      return null;
    }
    return ecEventCacheOpt.get();
  }

    @Nullable
  public IWorkAssignmentCache getWorkAssignmentCache(UserContext inUserContext, Long inYardKey) {
    return getWorkAssignmentCache(inUserContext, inYardKey, false);
  }

  @Nullable
  public IWorkAssignmentCache getWorkAssignmentCache(UserContext inUserContext, Long inYardKey, boolean inIsForUi) {
    // Checked under "WorkAssignment"; both failure paths warn and return null, matching the other
    // logging getters.
    boolean isCacheReady = isCacheReadyAndConfiguredForUse(inUserContext, inYardKey, "WorkAssignment", inIsForUi);
    if (!isCacheReady) {
      LOGGER.warn("getWorkAssignmentCache: WorkAssignment cache not ready for yard key = "+inYardKey);
      return null;
    }
    IYardCacheProvider yardCacheProvider = getYardCacheProvider();
    Optional<IWorkAssignmentCache> waCacheOptional = yardCacheProvider.getWorkAssignmentCache(inYardKey, false);
    if (!waCacheOptional.isPresent()) {
      LOGGER.warn("getWorkAssignmentCache: Empty optional returned by yardCacheProvider for yard key = "+ inYardKey);
      return null;
    }
    return waCacheOptional.get();
  }

  /**
   * Package-private and static so the static readiness check can use it. It looks up the bean
   * named "yardCacheProvider" on every call and casts it, so a bean of another type would throw
   * ClassCastException.
   */
  static IYardCacheProvider getYardCacheProvider(){
    return (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
  }


  /**
   * Logger shared by every method. It is declared last, but static initialization finishes before
   * any of these methods can run, so it is set before they log.
   */
  private static final Logger LOGGER = Logger.getLogger(YardDataAccessorProviderHelper.class);

}

package com.talbero.yard.cache;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.portal.query.ValueHolderFilterAndSort;
import com.talbero.framework.portal.rx.AbstractCarinaObserver;
import com.talbero.framework.portal.rx.ICarinaObserver;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.portal.IWorkFinderQueryProvider;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Scheduler;

/**
 * A cache of POWs with additional data like current and next queue, all work shifts, job status, etc.
 */
public class PointOfWorkCache extends AbstractYardObjectCache implements IPointOfWorkCache {

  private final IWorkShiftCache _workShiftCache;
  private final IWorkQueueCache _workQueueCache;
  private final ILivePositionableCache _livePositionableCache;
  private final IWorkFinderQueryProvider _workFinderQueryProvider;
  @NotNull
  private final Scheduler _observersScheduler;

  protected RxMap<Tuple<Long, PowMonitorJobStatusTypeEnum>, PowJobStatus> _powJobStausMap;
  // Map of POW key and WqGkeyAndOrder of its current and next work queues
  protected RxMap<Long, PowCurrentAndNextWq> _powCurrentAndNextWorkQueueMap;
  private final Observable<Tuple<PowJobStatus, PowJobStatus>> _powJobStatusObservable;
  private final Function<Tuple<Long, PowMonitorJobStatusTypeEnum>, DomainQuery> _jobStatusDqProvider;

  // System user context
  private UserContext _systemUserContext;
  private final Observable<Tuple<PowCurrentAndNextWq, PowCurrentAndNextWq>> _powCurrentAndNextWqObservable;
  private List<PowMonitorJobStatusTypeEnum> _powMonitorJobStatusTypeEnumList;
  private final Supplier<MessageCollector> _messageCollectorSupplier;

  public static final String ENTITY_NAME = "PointOfWork";
  private static final Logger LOGGER = Logger.getLogger(PointOfWorkCache.class);

  public PointOfWorkCache(@NotNull List<ValueHolder> inValueHolders,
                          @NotNull IEntityCacheConfiguration inEntityCacheConfiguration,
                          @NotNull Tuple<Long, Long> inYardFacilityGkeyTuple,
                          @NotNull IYardStore inYardStore,
                          @NotNull Scheduler inObservablesScheduler,
                          @NotNull Scheduler inObserversScheduler,
                          @NotNull ExecutorService inExecutor,
                          @NotNull IWorkShiftCache inWorkShiftCache,
                          @NotNull IWorkQueueCache inWorkQueueCache,
                          @NotNull ILivePositionableCache inLivePositionableCache,
                          @NotNull IWorkFinderQueryProvider inWorkFinderQueryProvider,
                          @NotNull UserContext inSystemUserContext,
                          @NotNull Supplier<MessageCollector> inMessageCollectorSupplier,
                          @NotNull Function<String, RxMap> inStringRxMapProvider,
                          @NotNull CacheMBeanRegistry inCacheMBeanRegistry) {
    super(inValueHolders, inEntityCacheConfiguration, inObservablesScheduler, inExecutor, inYardFacilityGkeyTuple, inYardStore, inCacheMBeanRegistry);
    _observersScheduler = inObserversScheduler;
    _powJobStausMap = inStringRxMapProvider.apply("POW Job Status");
    _powCurrentAndNextWorkQueueMap = inStringRxMapProvider.apply("POW Current and Next Work Queue");
    _workShiftCache = inWorkShiftCache;
    _workQueueCache = inWorkQueueCache;
    _livePositionableCache = inLivePositionableCache;
    _workFinderQueryProvider = inWorkFinderQueryProvider;
    // doOnError disposes both maps and drops every subscription, so an error in one stream stops
    // all index maintenance for this cache. share() lets all subscribers use a single upstream
    // subscription that is observed on _scheduler.
    _powJobStatusObservable = _powJobStausMap.getUpdateObservable()
        .doOnError(inThrowable -> terminateIndexes(inThrowable))
        .observeOn(_scheduler)
        .share();

    _powCurrentAndNextWqObservable = _powCurrentAndNextWorkQueueMap.getUpdateObservable()
        .doOnError(inThrowable -> terminateIndexes(inThrowable))
        .observeOn(_scheduler)
        .share();
    _jobStatusDqProvider = inTuple -> _workFinderQueryProvider.getPowMonitorJobStatusTypeQuery(inTuple.getSecond(), inTuple.getFirst());
    _systemUserContext = inSystemUserContext;
    _messageCollectorSupplier = inMessageCollectorSupplier;

    final CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
    final MessageCollector mc = _messageCollectorSupplier.get();

    // Without a parallel buffer block, AT_PARALLEL_BUFFER statuses are never built or updated for
    // any POW, because every loop over all statuses uses this list.
    if (doesYardContainsParallelBufferBlock()) {
      _powMonitorJobStatusTypeEnumList = PowMonitorJobStatusTypeEnum.getEnumList();
    } else {
      List<PowMonitorJobStatusTypeEnum> enumList = PowMonitorJobStatusTypeEnum.getEnumList();
      //Filtering out  PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER from PowMonitorJobStatusTypeEnum enum list
      _powMonitorJobStatusTypeEnumList = enumList.stream().filter((inPowMonitorJobStatusTypeEnum)
          -> inPowMonitorJobStatusTypeEnum != PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER).collect(Collectors.toList());
    }
    //Initializing the cache entries. Only computing for the POWs given at instantiation, later additions to caches
    // will be handled by the add subscriptions
    for (Map.Entry<Long, ValueHolder> powEntry : _cachedEntityMap.entrySet()) {
      ValueHolder powVh = powEntry.getValue();

      if (!isPowQcOrRailPow(powVh)) {
        continue;
      }

      // The current and next queue must be stored before the job statuses are built, because TO_GO
      // and COMPLETED read the current queue from the map.
      final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(mc, powEntry.getKey());
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("PointOfWorkCache constructor: Putting the current and next queue " + powCurrentAndNextWq);
      }
      _powCurrentAndNextWorkQueueMap.put(powEntry.getKey(), powCurrentAndNextWq);

      createAndAddPowJobStatusData(powEntry.getKey(), _powMonitorJobStatusTypeEnumList);
      ct.reportInterval("Cache:Time taken to calculate Job Status fields for POW["
          + powEntry.getKey() + "]", true);
    }

    _subscriptions.add(getEntityCreationObservable()
        .observeOn(inObserversScheduler)
        .filter(inVh -> isPowQcOrRailPow(inVh))
        .subscribe(new AbstractCarinaObserver<ValueHolder>("New POW") {
          @Override
          public void safeOnNext(ValueHolder inValueHolder) {
            final Long powGkey = (Long) inValueHolder.getEntityPrimaryKey();

            final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(mc, powGkey);
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("PointOfWorkCache, New POW added: Putting the current and next queue " + powCurrentAndNextWq);
            }
            _powCurrentAndNextWorkQueueMap.put(powGkey, powCurrentAndNextWq);
            createAndAddPowJobStatusData(powGkey, getPowMonitorJobStatusTypeEnumList());
          }

          @Override
          public void onError(Throwable inThrowable) {
            super.onError(inThrowable);
            terminateIndexes(inThrowable);
          }
        }));

    // Removal events reach the filter with the new value set to null, and creation events with the
    // previous value set to null. This matches the argument order of
    // shouldCurrentOrNextQueueBeUpdated.
    _subscriptions.add(_workQueueCache.getEntityRemovalObservable()
        .observeOn(inObserversScheduler)
        .filter(inVh -> doesWqBelongToQcOrRailPow(inVh))
        .filter(inVh -> shouldCurrentOrNextQueueBeUpdated(null, inVh))
        .map(inVh -> (Long) inVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW))
        .subscribe(getCurrentWqAddRemoveObserver(mc)));

    _subscriptions.add(_workQueueCache.getEntityCreationObservable()
        .observeOn(inObserversScheduler)
        .filter(inVh -> doesWqBelongToQcOrRailPow(inVh))
        .filter(inVh -> shouldCurrentOrNextQueueBeUpdated(inVh, null))
        .map(inVh -> (Long) inVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW))
        .subscribe(getCurrentWqAddRemoveObserver(mc)));

    _subscriptions.add(_workQueueCache.getEntityUpdateObservable()
        .observeOn(inObserversScheduler)
        .filter(inTuple -> doesWqBelongToQcOrRailPow(inTuple.getFirst()) ||
            doesWqBelongToQcOrRailPow(inTuple.getSecond()))
        .filter(inTuple -> shouldCurrentOrNextQueueBeUpdated(inTuple.getFirst(), inTuple.getSecond()))
        .subscribe(getCurrentWqUpdateObserver(mc)));

    _subscriptions.add(_livePositionableCache.getEntityRemovalObservable()
        .observeOn(inObserversScheduler)
        .filter(inVh -> inVh.isWorkInstruction())
        .map(inVh -> ((LivePositionable) inVh).getValueObject())
        .filter(inVh -> doesWiBelongToQcOrRailPow(inVh))
        .subscribe(createWiAddOrRemoveObserver("onLiveDelete")));

    _subscriptions.add(_livePositionableCache.getEntityCreationObservable()
        .observeOn(inObserversScheduler)
        .filter(inVh -> inVh.isWorkInstruction())
        .map(inVh -> ((LivePositionable) inVh).getValueObject())
        .filter(inVh -> doesWiBelongToQcOrRailPow((ValueHolder) inVh))
        .subscribe(createWiAddOrRemoveObserver("onLiveAdd")));

    _subscriptions.add(_livePositionableCache.getEntityUpdateObservable().observeOn(inObserversScheduler)
        .filter(inTuple -> inTuple.getFirst().isWorkInstruction())
        .filter(inTuple -> doesWiBelongToQcOrRailPow(inTuple.getFirst().getValueObject()) ||
            doesWiBelongToQcOrRailPow(inTuple.getSecond().getValueObject()))
        .filter(inTuple -> shouldJobStatusBeUpdated(inTuple.getFirst().getValueObject()))
        .subscribe(createWiUpdateObserver()));
  }

  /**
   * This is called from every observer's onError. Once it runs, both maps no longer receive
   * updates until the cache is rebuilt.
   */
  protected void terminateIndexes(Throwable inThrowable) {
    _subscriptions.unsubscribe();
    _powJobStausMap.dispose(inThrowable);
    _powCurrentAndNextWorkQueueMap.dispose(inThrowable);
    LOGGER.warn("Index updating subscribers have been unsubscribed due to an error", inThrowable);
  }

  /**
   * @return true if yard contains parallel buffer block, false otherwise
   */
  protected boolean doesYardContainsParallelBufferBlock() {
    YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
    return yardStoreHelper.hasParallelBufferBlock(_yardStore);
  }

  /**
   * @return the list of PowMonitorJobStatusTypeEnum
   */
  private List<PowMonitorJobStatusTypeEnum> getPowMonitorJobStatusTypeEnumList() {
    return _powMonitorJobStatusTypeEnumList;
  }

  /**
   * Gets {@link PowCurrentAndNextWq} object of the given POW gkey
   *
   * @param inMc      {@link MessageCollector}
   * @param inPowGkey POW gkey
   * @return {@link PowCurrentAndNextWq}
   */
  @NotNull
  public final PowCurrentAndNextWq getPowCurrentAndNextWq(MessageCollector inMc, Long inPowGkey) {
    // The current queue is the first active WQ, in WQ order, that still has remaining WIs. The
    // next queue is the first active WQ with a higher order than the current one, whether or not
    // it has WIs left.
    final ValueHolder currentWorkQueue = findCurrentWorkQueue(_systemUserContext, inMc, inPowGkey);
    if (null == currentWorkQueue) {
      // A POW with no current queue still gets an entry with all fields null, so containsKey later
      // shows that the POW is tracked.
      return PowCurrentAndNextWq.create(inPowGkey);
    }

    final Long currentWqGkey = (Long) currentWorkQueue.getEntityPrimaryKey();
    final Double currentWqOrder = (Double) currentWorkQueue.getFieldValue(MovesField.WQ_ORDER);

    Long nextWqGkey = null;
    Double nextWqOrder = null;

    // A null primary key here leaves the next queue null as well, so the entry holds a current
    // order with no gkey.
    if (currentWqGkey != null) {
      final ValueHolder nextWorkQueue = getNextWorkQueue(_systemUserContext, inMc, currentWqGkey, true);

      if (nextWorkQueue != null) {
        nextWqGkey = (Long) nextWorkQueue.getEntityPrimaryKey();
        nextWqOrder = (Double) nextWorkQueue.getFieldValue(MovesField.WQ_ORDER);
      }
    }
    return PowCurrentAndNextWq.create(inPowGkey, WqGkeyAndOrder.create(currentWqGkey, currentWqOrder),
        WqGkeyAndOrder.create(nextWqGkey, nextWqOrder));
  }

  /**
   * Creates {@link ICarinaObserver} for current work queue, on which current queue might have updated or a new work queue
   * or not active anymore  added for POW. Strictly for updates of existing work queue. New work queue or work queue delete
   * is not added here
   *
   * @param inMc {@link MessageCollector}
   * @return {@link ICarinaObserver}
   */
  @NotNull
  private ICarinaObserver<Tuple<ValueHolder, ValueHolder>> getCurrentWqUpdateObserver(MessageCollector inMc) {
    return new AbstractCarinaObserver<Tuple<ValueHolder, ValueHolder>>("Current Wq Update") {
      @Override
      public void safeOnNext(Tuple<ValueHolder, ValueHolder> inValueHolderTuple) {
        // The first element of the tuple is the new WQ value and the second is the previous one.
        // If a WQ moved to another POW, both POWs are recomputed. If the POW is unchanged, only
        // one recompute is done.
        final Long newPowGkey = (Long) inValueHolderTuple.getFirst().getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
        final MessageCollector messageCollector = _messageCollectorSupplier.get();

        if (newPowGkey != null) {
          final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(messageCollector, newPowGkey);
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("onNext: Current or next Work queue updated. Updating the current and next queue for POW. " + powCurrentAndNextWq);
          }
          _powCurrentAndNextWorkQueueMap.put(newPowGkey, powCurrentAndNextWq);
          // Add new POW job status metric and update the existing POW job status metric for this POW
          createAndAddPowJobStatusData(newPowGkey, ImmutableList.of(PowMonitorJobStatusTypeEnum.TO_GO, PowMonitorJobStatusTypeEnum.COMPLETED));
        }

        final Long previousPowGkey = (Long) inValueHolderTuple.getSecond().getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
        // Update the existing POW job status metric and optionally update the Current and next queue cache for this POW
        if ((previousPowGkey != null) && !previousPowGkey.equals(newPowGkey)) {
          final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(messageCollector, previousPowGkey);
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("onNext: Current or next Work queue updated. Updating the current and next queue for previous POW. " + powCurrentAndNextWq);
          }
          _powCurrentAndNextWorkQueueMap.put(previousPowGkey, powCurrentAndNextWq);
          createAndAddPowJobStatusData(previousPowGkey, ImmutableList.of(PowMonitorJobStatusTypeEnum.TO_GO,
              PowMonitorJobStatusTypeEnum.COMPLETED));
        }
      }

      @Override
      public void onError(Throwable inThrowable) {
        super.onError(inThrowable);
        terminateIndexes(inThrowable);
      }
    };
  }

  /**
   * Creates {@link ICarinaObserver} for current work queue or next work queue removal or addition for POW.
   *
   * @param inMc {@link MessageCollector}
   * @return {@link ICarinaObserver}
   */
  @NotNull
  private ICarinaObserver<Long> getCurrentWqAddRemoveObserver(MessageCollector inMc) {
    return new AbstractCarinaObserver<Long>("Current Wq Add/Remove") {
      @Override
      public void safeOnNext(Long inPowGkey) {
        final MessageCollector messageCollector = _messageCollectorSupplier.get();
        final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(messageCollector, inPowGkey);

        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("onNext: Current or next Work queue added or removed. Updating the current and next queue. " + powCurrentAndNextWq);
        }

        _powCurrentAndNextWorkQueueMap.put(inPowGkey, powCurrentAndNextWq);
        createAndAddPowJobStatusData(inPowGkey, ImmutableList.of(PowMonitorJobStatusTypeEnum.TO_GO,
            PowMonitorJobStatusTypeEnum.COMPLETED));
      }

      @Override
      public void onError(Throwable inThrowable) {
        super.onError(inThrowable);
        terminateIndexes(inThrowable);
      }
    };
  }

  /**
   * Checks if current or next queue should be updated for POW
   *
   * @param inNewVh      New Work queue {@link ValueHolder} which has been either added,updated or removed,
   * @param inPreviousVh Previous Work queue {@link ValueHolder} on update of WQ and null on addition
   * @return true if either the newly added, removed or updated Wq affects the current or next Wq for its POW. False otherwise.
   */
  private boolean shouldCurrentOrNextQueueBeUpdated(@Nullable final ValueHolder inNewVh, @Nullable final ValueHolder inPreviousVh) {

    // Queue add and removal events reach this method with one side null, and updates with both
    // sides set. The return value decides whether the POW's current and next queues are
    // recomputed.
    if ((inNewVh == null) && (inPreviousVh == null)) {
      return false;
    }

    if (inNewVh == null) {

      /*
        The Wq is being removed. If the Wq is the current or next queue for a POW then POW needs to be updated in Live cache
        Else nothing to be done
       */
      final Long previousPowGkey = inPreviousVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
      if (previousPowGkey == null) {
        return false;
      } else {
        // This only works while the removed WQ is still readable from the cache. A POW with no
        // entry is not QC or rail, or has not been loaded yet.
        if (_powCurrentAndNextWorkQueueMap.containsKey(previousPowGkey)) {
          final Long currentWqGkey = _powCurrentAndNextWorkQueueMap.get(previousPowGkey).getCurrentWqGkey();
          final boolean isCurrentQueueUpdate = inPreviousVh.getEntityPrimaryKey().equals(currentWqGkey);
          if (isCurrentQueueUpdate) {
            return true;
          } else {
            final MessageCollector messageCollector = _messageCollectorSupplier.get();
            // The next queue is looked up after the removal, so this only matches if the removed
            // WQ is still in the work queue cache when the event arrives.
            final ValueHolder nextWorkQueue = getNextWorkQueue(_systemUserContext, messageCollector, currentWqGkey, true);
            boolean isNextQueueUpdate = false;
            if (nextWorkQueue != null) {
              isNextQueueUpdate = nextWorkQueue.getEntityPrimaryKey().equals(inPreviousVh.getEntityPrimaryKey());
            }
            return isNextQueueUpdate;
          }
        }
        return false;
      }
    }

    // WQ is added or updated
    /*
      Fields from new Wq
      1. Gkey
      2. POW - can be null if WQ is being detached
      3. Order
      4. Active status
     */
    final Long newWqGkey = (Long) inNewVh.getEntityPrimaryKey();
    final Long newPowGkey = inNewVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
    final Double newWqOrder = inNewVh.getFieldValue(MovesField.WQ_ORDER);
    final Boolean newWqActive = inNewVh.getFieldValue(MovesField.WQ_IS_BLUE);

    if (inPreviousVh == null) {
      // WQ is being attached to POW
      return shouldUpdateWqs(newWqGkey, newPowGkey, newWqOrder, newWqActive);
    }

    // An update with no change set is a full refresh, so it is treated as possibly changing both
    // queues.
    if (!inNewVh.isFieldPresent(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY)) {
      // Work queue has been fully refreshed in cache(changed many fields).
      // And as it is a full refresh the current and next queues could have changed
      // Will update Live POW cache.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("shouldCurrentQueueBeUpdated: Updating the current and next queues as it is a full refresh of cached WQ[gkey"
            + inNewVh.getEntityPrimaryKey() + "]");
      }
      return true;
    }
    final ValueHolder changes = (ValueHolder) inNewVh.getFieldValue(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY);

    if (changes == null) {
      LOGGER.warn("shouldCurrentQueueBeUpdated: MOST_RECENT_UPDATE_FOR_CACHED_ENTITY field is null for WQ update[gkey=" +
          inNewVh.getEntityPrimaryKey() + "], trying to continue. Updating the current and next queues");
      return true;
    }

    // The POW is reached through the shift, so a change in the shift owner or the first related
    // shift counts as a POW change.
    final boolean powChanged = changes.isFieldPresent(ArgoField.WORKSHIFT_OWNER_POW) ||
        changes.isFieldPresent(MovesField.WQ_FIRST_RELATED_SHIFT);

    if (!powChanged && !changes.isFieldPresent(MovesField.WQ_ORDER) && !changes.isFieldPresent(MovesField.WQ_IS_BLUE)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("shouldCurrentOrNextQueueBeUpdated: No fields of interest changed for WQ[gkey=" +
            inNewVh.getEntityPrimaryKey() + "]");
      }
      return false;
    }

    final Long previousPowGkey = inPreviousVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW);

    if ((previousPowGkey == null) && (newPowGkey == null)) {
      return false;
    }

    // When a WQ moves between POWs, the new POW is checked first. The old POW is then checked
    // using the WQ's previous values.
    if (newPowGkey != null) {
      if (shouldUpdateWqs(newWqGkey, newPowGkey, newWqOrder, newWqActive)) {
        return true;
      }
    }

    final Long previousWqGkey = (Long) inPreviousVh.getEntityPrimaryKey();
    final Double previousWqOrder = inPreviousVh.getFieldValue(MovesField.WQ_ORDER);
    final Boolean previousWqActive = inPreviousVh.getFieldValue(MovesField.WQ_IS_BLUE);

    if (previousPowGkey != null && !previousPowGkey.equals(newPowGkey)) {
      return shouldUpdateWqs(previousWqGkey, previousPowGkey, previousWqOrder, previousWqActive);
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("shouldCurrentOrNextQueueBeUpdated: Returning true for WQ[gkey=" +
          inNewVh.getEntityPrimaryKey() + "]" + changes);
    }
    // Here the POW is unchanged, and the order or the active flag changed. This is always treated
    // as relevant, even when the WQ is not near the current or next queue.
    return true;

  }

  /**
   * Checks if the {@link PowCurrentAndNextWq} for POW needs to be updated with the new value for current and/or next queue
   *
   * @param inNewWqGkey gkey of the new work queue which has been either added,updated or removed
   * @param inPowGkey   gkey of POW
   * @param inWqOrder   WQ order of new work queue
   * @param inWqActive  WQ active value of new work queue
   * @return true if either the newly added, or updated Wq affects the current or next Wq for its POW
   * and might affect its position relative to current and/or next queue. False otherwise.
   */
  private boolean shouldUpdateWqs(@Nullable final Long inNewWqGkey,
                                  @Nullable final Long inPowGkey,
                                  @Nullable final Double inWqOrder,
                                  @Nullable final Boolean inWqActive) {
    if (inNewWqGkey == null) {
      // Wq is null, nothing to do
      return false;
    }

    if (inPowGkey == null) {
      // POW is null, nothing to do
      return false;
    }

    final Long currentWqGkey = getCurrentWqGkey(inPowGkey);
    final ValueHolder currentWqForPow = getWorkQueueVh(currentWqGkey);

    // With no current queue, the WQ can become current only if its active flag is TRUE. Its order
    // does not matter.
    if ((null == currentWqGkey) || (null == currentWqForPow)) {
      // There is no current queue. Should become current if it is active and active field in Wq is not null
      return (inWqActive != null) && Boolean.TRUE.equals(inWqActive);
    }

    if (currentWqGkey.equals(inNewWqGkey)) {
      return true;
    } else {
      // There is a current queue and is different from WQ being added
      // Check if inWq is the new Next queue
      final MessageCollector messageCollector = _messageCollectorSupplier.get();
      final ValueHolder nextWorkQueue = getNextWorkQueue(_systemUserContext, messageCollector, currentWqGkey, true);
      boolean isNextQueueUpdate = false;
      Double nextWqOrder = null;

      if (nextWorkQueue != null) {
        isNextQueueUpdate = inNewWqGkey.equals(nextWorkQueue.getEntityPrimaryKey());
        nextWqOrder = nextWorkQueue.getFieldValue(MovesField.WQ_ORDER);
      }

      if (isNextQueueUpdate) {
        // Yes the Wq being updated is the new Next queue of POW
        return true;
      }

      // Checking if the Wq being added/updated can become new current queue
      // Can be new current queue if it is active
      if ((inWqActive == null) || Boolean.FALSE.equals(inWqActive)) {
        return false;
      } else {
        // Check if it has less order than current queue
        if (nextWorkQueue == null) {
          return true;
        }

        if (inWqOrder == null) {
          return false;
        }

        final Double currentWqOrder = currentWqForPow.getFieldValue(MovesField.WQ_ORDER);

        // For example, with a current order of 4.0 and a next order of 7.0, an active WQ of order
        // 3.0 may become current, 5.0 may become next, and 9.0 changes nothing.
        if ((currentWqOrder != null) && (inWqOrder < currentWqOrder)) {
          return true;
        }

        return (nextWqOrder != null) && (inWqOrder < nextWqOrder);
      }
    }
  }

  /**
   * Checks if the job status for POW should be updated or not
   *
   * @param inNewVh Updated WI {@link ValueHolder} passed in from the Update observable of live positionable cache
   * @return true incase the following fields are updated for the newly updated WI:
   * - Move Stage
   * - Work Queue
   * - Alarm presence
   * - POW
   * - Job Step State
   * <p>
   * Will also return true in case of full refresh of WI
   * <p>
   * If this method returns false, then the job status should not be updated for POW
   */
  private boolean shouldJobStatusBeUpdated(@NotNull final ValueHolder inNewVh) {
    if (!inNewVh.isFieldPresent(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY)) {
      // the entire WI has been refreshed in the cache
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("shouldJobStatusBeUpdated: Updating the job status as it is a full refresh of cached WI[gkey"
            + inNewVh.getEntityPrimaryKey()  + "]");
      }
      return true;
    }
    final ValueHolder changes = (ValueHolder) inNewVh.getFieldValue(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY);

    if (changes == null) {
      LOGGER.warn("shouldJobStatusBeUpdated: MOST_RECENT_UPDATE_FOR_CACHED_ENTITY field is null, trying to continue Updating the job status");
      return true;
    }

    boolean powChanged = changes.isFieldPresent(ArgoField.WORKSHIFT_OWNER_POW) ||
        changes.isFieldPresent(MovesField.WQ_FIRST_RELATED_SHIFT);

    // Only these WI fields feed into the job status queries. Any other change is ignored here,
    // apart from the unit-attribute check below.
    if (!powChanged && !changes.isFieldPresent(MovesField.WI_WORK_QUEUE) &&
        !changes.isFieldPresent(MovesField.WI_MOVE_STAGE) &&
        !changes.isFieldPresent(MovesField.WI_HAS_ACTIVE_ALARM) &&
        !changes.isFieldPresent(ArgoField.CHE_JOB_STEP_STATE_ENUM)) {

      // Current or next work queue might have changed and hence job status of POW will have changed
      if ((changes.isFieldPresent(MovesCompoundField.WI_UYV_UFV_UNIT_IS_REEFER))
          || (changes.isFieldPresent(MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS))
          || (changes.isFieldPresent(MovesCompoundField.WI_UYV_UFV_UNIT_IS_OOG))
          ) {
        // Changes to the reefer, hazardous or OOG attributes of the unit leave the job status
        // unchanged. They do trigger a recompute of the POW's queues and of TO_GO and COMPLETED,
        // using the POW gkey read from the WI.
        recomputeCurrentAndNextWqUsingCache((Long) inNewVh.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW));
      }

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("shouldJobStatusBeUpdated: No field of interest changed for WI[gkey="
            + inNewVh.getEntityPrimaryKey() + "]");
      }
      return false;
    }

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("shouldJobStatusBeUpdated: At least one field of interest changed for WI[gkey="
          + inNewVh.getEntityPrimaryKey() + "]");
    }
    return true;
  }

  /**
   * Creates the {@link PowJobStatus} entries for the given POW key and each of the given
   * {@link PowMonitorJobStatusTypeEnum}
   *
   * @param inPowGkey             POW key
   * @param inPowJobStatusEnumList List of {@link PowMonitorJobStatusTypeEnum}
   */
  private void createAndAddPowJobStatusData(Long inPowGkey, List<PowMonitorJobStatusTypeEnum> inPowJobStatusEnumList) {
    final MessageCollector mc = _messageCollectorSupplier.get();
    final Long currentWqGkey = getCurrentWqGkey(inPowGkey);

    // Creating PowJobStatus data for all PowMonitorJobStatusTypeEnum
    for (PowMonitorJobStatusTypeEnum jobStatusTypeEnum : inPowJobStatusEnumList) {

      Tuple<Long, PowMonitorJobStatusTypeEnum> powGkeyJobStatusTypeTuple = Tuple.create(inPowGkey, jobStatusTypeEnum);

      final DomainQuery dq = _jobStatusDqProvider.apply(powGkeyJobStatusTypeTuple);

      // TO_GO and COMPLETED are restricted to the current queue. A POW with no current queue gets
      // an empty entry rather than no entry, so later lookups in the status map do not log a null
      // warning.
      if ((jobStatusTypeEnum == PowMonitorJobStatusTypeEnum.TO_GO) ||
          (jobStatusTypeEnum == PowMonitorJobStatusTypeEnum.COMPLETED)) {
        if (currentWqGkey == null) {

          addPowJobStatus(inPowGkey, jobStatusTypeEnum, ImmutableList.of());
          continue;
        } else {
          dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, currentWqGkey));
        }
      }

      // The query runs against the live WI cache, not the database, so the result reflects
      // whatever the live cache holds at this moment.
      final List<ValueHolder> wiValueHolders = ICacheBasedFinder.findValuesByDomainQuery(_systemUserContext, mc, dq, _livePositionableCache.getWiMap().values());
      addPowJobStatus(inPowGkey, jobStatusTypeEnum, wiValueHolders);
    }
  }

  /**
   * Gets {@link PowJobStatus} updates {@link Observable}.
   *
   * @return {@link Observable}
   */
  @Override
  public Observable<Tuple<PowJobStatus, PowJobStatus>> getPowJobStatusObservable() {
    return _powJobStatusObservable;
  }

  /**
   * Gets {@link PowCurrentAndNextWq} updates {@link Observable}.
   *
   * @return {@link Observable}
   */
  @Override
  public Observable<Tuple<PowCurrentAndNextWq, PowCurrentAndNextWq>> getPowCurrentAndNextWqObservable() {
    return _powCurrentAndNextWqObservable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String getEntityName() {
    return ENTITY_NAME;
  }

  /**
   * Returns the list of cached all work shifts in active and in active state for the given POW gkey
   *
   * @param inPowGkey POW gkey
   * @return List of {@link ValueHolder}
   */
  @NotNull
  @Override
  public List<ValueHolder> getAllWorkShifts(Long inPowGkey) {
    return ValueHolderFilterAndSort.create(
        PredicateFactory.eq(ArgoField.WORKSHIFT_OWNER_POW, inPowGkey),
        Ordering.desc(ArgoField.WORKSHIFT_START_TIME))
        .perform(_workShiftCache.getCachedEntityMap().values());
  }

  /**
   * The current work queue of a POW
   *
   * @param inUserContext context on which the request is being made
   * @param inOutMc       {@link MessageCollector} to be updated with exceptions during method execution.
   * @param inPowGkey     gkey of POW for which current work queue has to be retrieved
   * @return returns current work queue of POW
   */
  @Nullable
  @Override
  public final ValueHolder getCurrentWorkQueue(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc, @NotNull Serializable inPowGkey) {
    // Only QC and rail POWs have entries, so other POWs log an error and return null here. This
    // differs from findCurrentWorkQueue, which computes the answer from the work queues.
    PowCurrentAndNextWq currentAndNextWq = _powCurrentAndNextWorkQueueMap.get((Long) inPowGkey);

    if (currentAndNextWq != null) {
      return getWorkQueueVh(currentAndNextWq.getCurrentWqGkey());
    }

    LOGGER.error("getCurrentWorkQueue: No current Work Queue found for POW[gkey=" +
        inPowGkey + "]. Possible reason is that POW is not a QC or Rail POW or POW key is null");
    return null;
  }

  /**
   * Useful when POW has an empty cache entry and current queue needs to be fetched from any active WQs of the POW. Scans
   * the WIs of the active WQs in the cache as needed.
   * <p>
   * This method does not use {@link #getPowCurrentAndNextWorkQueueMap} to get the current queue.
   *
   * @param inUserContext context on which the request is being made
   * @param inOutMc       {@link MessageCollector} to be updated with exceptions during method execution.
   * @param inPowGkey     gkey of POW for which current work queue has to be retrieved
   * @return returns current work queue of POW
   */
  @Nullable
  private ValueHolder findCurrentWorkQueue(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc, @NotNull Serializable inPowGkey) {
    // The WQs of this POW are scanned in ascending order, and the first WQ whose WIs match the
    // remaining-WIs query is returned. A POW with no active WQ returns null without running the
    // query.
    final CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
    ValueHolder wqVh = null;
    final List<ValueHolder> workQueuesForPow = getWorkQueuesForPow(inUserContext, inOutMc, inPowGkey, true);

    if (workQueuesForPow.isEmpty()) {
      return null;
    }

    final List<Serializable> activeWqGkeys = workQueuesForPow.stream().map(ValueHolder::getEntityPrimaryKey).collect(Collectors.toList());
    final DomainQuery dq = _workFinderQueryProvider.getRemainingWisQueryForQc();

    for (Serializable activeWqGkey : activeWqGkeys) {
      final Collection<ValueHolder> allWorkInstructions = _workQueueCache.getWorkInstructionsInSequence((Long) activeWqGkey);
      final List<ValueHolder> wiListForWq = ICacheBasedFinder.findValuesByDomainQuery(inUserContext, inOutMc, dq, allWorkInstructions);

      if (!wiListForWq.isEmpty()) {
        wqVh = getWorkQueueVh((Long) activeWqGkey);
        break;
      }
    }
    ct.reportInterval("onNext:Time taken to find the current work queue for POW[" +
        inPowGkey + "]", true);

    return wqVh;
  }

  @Nullable
  private ValueHolder getWorkQueueVh(Long inWqGkey) {
    if (inWqGkey == null) {
      return null;
    }

    ValueHolder wqVh = null;
    Optional<ValueHolder> wqVhOpt = _workQueueCache.get(inWqGkey);
    if (wqVhOpt.isPresent()) {
      wqVh = wqVhOpt.get();
    }
    return wqVh;
  }

  /**
   * The next work queue for current work queue of a POW
   *
   * @param inUserContext context on which the request is being made
   * @param inOutMc       {@link MessageCollector} to be updated with exceptions during method execution.
   * @param inWqGkey      gkey of WQ for which next work queue has to be retrieved
   * @param inActiveOnly  when this flag is set to true, then this method will filter out inactive WQs and only search for the
   *                      next WQ among active WQs. Otherwise active as well as inactive WQs are considered for next WQ
   * @return returns next work queue of POW. Returns null if POW does not have any more work queues after the given WQ
   * <p>
   * NOTE: inWqGkey is actually the gkey of a WQ which belongs to a POW and should be ACTIVE if inActiveOnly is true
   */
  @Nullable
  @Override
  public final ValueHolder getNextWorkQueue(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc, @Nullable Serializable inWqGkey, boolean inActiveOnly) {
    if (inWqGkey == null) {
      return null;
    }

    ValueHolder nextVh = null;

    try {
      Optional<ValueHolder> wqVhOpt = _workQueueCache.get((Long) inWqGkey);
      if (wqVhOpt.isPresent()) {
        ValueHolder wqVh = wqVhOpt.get();
        final Long powGkey = (Long) wqVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
        final Double wqOrder = wqVh.getFieldValue(MovesField.WQ_ORDER);

        if (powGkey != null && wqOrder != null) {
          final List<ValueHolder> wqsForPow = getWorkQueuesForPow(inUserContext, inOutMc, powGkey, inActiveOnly);

          // Find the first WQ that has order bigger than order of "inWqGkey"
          // The list wqsForPow is already sorted by order, so just find the first one that has bigger order
          for (ValueHolder valueHolder : wqsForPow) {
            Double order = valueHolder.getFieldValue(MovesField.WQ_ORDER);
            // Order should be non-null. Just in case it is null report an error
            if (order == null) {
              String wqName = valueHolder.getFieldValue(MovesField.WQ_NAME);
              // A WQ with a null order fails here. The catch below passes that failure to the
              // message collector, and the method returns null as though there were no next queue.
              throw BizFailure.create("The work order for work queue [" + wqName + "] is null");
            }
            if (order > wqOrder) {
              nextVh = valueHolder;
              break;
            }
          }
        }
      }
    } catch (Exception inE) {
      ICacheBasedFinder.handleException(inUserContext, inOutMc, inE);
    }

    return nextVh;
  }

  /**
   * Returns work queues belonging to POW sorted by work queue order
   *
   * @param inUserContext context on which the request is being made
   * @param inOutMc       {@link MessageCollector} to be updated with exceptions during method execution.
   * @param inPowGkey     POW Gkey
   * @param inActiveOnly  when this flag is set to true, then this method will filter out
   *                      inactive WQs. Otherwise active as well as inactive WQs are returned
   * @return Return list of WQs for this POW sorted by work queue order. When inActiveOnly is true
   * inactive WQs will be filtered out from the list.
   */
  @NotNull
  @Override
  public final List<ValueHolder> getWorkQueuesForPow(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMc,
                                                     @NotNull Serializable inPowGkey, boolean inActiveOnly) {
    // This check runs even though the parameter is marked @NotNull, so a null key gives an empty
    // list instead of a query on null.
    if (inPowGkey == null) {
      return Collections.emptyList();
    }

    PredicateIntf predicate;

    if (inActiveOnly) {
      predicate = PredicateFactoryBase.conjunction()
          .add(PredicateFactory.eq(MovesCompoundField.WQ_SHIFT_POW, inPowGkey))
          .add(PredicateFactory.eq(MovesCompoundField.WQ_IS_BLUE, Boolean.TRUE));
    } else { // include both active as well as inactive WQs
      predicate = PredicateFactory.eq(MovesCompoundField.WQ_SHIFT_POW, inPowGkey);
    }

    // This filters and sorts the cached WQs in memory. Active-only means WQ_IS_BLUE is exactly
    // TRUE, so a null flag counts as inactive.
    return ValueHolderFilterAndSort.create(predicate, Ordering.asc(MovesField.WQ_ORDER)).perform(_workQueueCache.getCachedEntityMap().values());
  }

  /**
   * Returns the current POW job status map
   *
   * @return POW job status map
   */
  @Override
  public Map<Tuple<Long, PowMonitorJobStatusTypeEnum>, PowJobStatus> getPowJobStatusMap() {
    return Collections.unmodifiableMap(_powJobStausMap);
  }

  /**
   * Returns the current POW and current/next work queue map
   *
   * @return POW and current/next work queue map
   */
  @Override
  public Map<Long, PowCurrentAndNextWq> getPowCurrentAndNextWorkQueueMap() {
    return Collections.unmodifiableMap(_powCurrentAndNextWorkQueueMap);
  }

  /**
   * Creates an observer to handle Live WI cache entity update
   *
   * @return {@link ICarinaObserver} on which the update of a WI is considered
   */
  @SuppressWarnings("unchecked")
  private ICarinaObserver<? super Tuple<LivePositionable, LivePositionable>> createWiUpdateObserver() {
    return new AbstractCarinaObserver<Tuple<LivePositionable, LivePositionable>>("WI Update") {
      @Override
      public void safeOnNext(Tuple<LivePositionable, LivePositionable> inLivePositionableTuple) {
        handleWiUpdate(inLivePositionableTuple);
      }

      @Override
      public void onError(Throwable inThrowable) {
        super.onError(inThrowable);
        terminateIndexes(inThrowable);
      }
    };
  }

  /**
   * Recompute Job Status for POW based on live cache of WI
   *
   * @param inLivePositionableTuple new and previous WI {@link LivePositionable}.
   */
  private void handleWiUpdate(Tuple<LivePositionable, LivePositionable> inLivePositionableTuple) {
    final CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
    final ValueObject newWiVao = inLivePositionableTuple.getFirst().getValueObject();
    final ValueObject previousWiVao = inLivePositionableTuple.getSecond().getValueObject();
    final Long powGkeyForNewVao = (Long) newWiVao.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW);
    final Long powGkeyForPreviousVao = (Long) previousWiVao.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW);
    final Long wqGkeyForNewVao = (Long) newWiVao.getFieldValue(MovesField.WI_WORK_QUEUE);
    final Long wqGkeyForPreviousVao = (Long) previousWiVao.getFieldValue(MovesField.WI_WORK_QUEUE);
    final WiMoveStageEnum moveStageForNewVao = (WiMoveStageEnum) newWiVao.getFieldValue(MovesField.WI_MOVE_STAGE);
    final WiMoveStageEnum moveStageForPreviousVao = (WiMoveStageEnum) previousWiVao.getFieldValue(MovesField.WI_MOVE_STAGE);

    if ((powGkeyForNewVao == null) && (powGkeyForPreviousVao == null)) {
      return; // null POW key, no point assigning this to a POW
    }

    if ((wqGkeyForNewVao == null) && (wqGkeyForPreviousVao == null)) {
      return; // null work queue
    }

    boolean wqChanged = false;
    // In this flag we will note if a WI has been bumped i.e from current or next WQ of a POW to some
    // other WQ of same pow
    boolean wiBumpedFromCurrentOrNextWqInSamePow = false;
    if ((wqGkeyForNewVao == null) || (wqGkeyForPreviousVao == null)
        || !wqGkeyForNewVao.equals(wqGkeyForPreviousVao)) {
      wqChanged = true;
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("handleWiUpdate: WorkInstruction WQ changed[oldWqGkey=" +
            wqGkeyForPreviousVao + ", newWqGkey=" + wqGkeyForNewVao);
      }

      if ((powGkeyForNewVao != null) && (powGkeyForNewVao.equals(powGkeyForPreviousVao))) {
        PowCurrentAndNextWq powCurrentAndNextWq = _powCurrentAndNextWorkQueueMap.get(powGkeyForPreviousVao);
        if ((wqGkeyForPreviousVao != null) && (powCurrentAndNextWq != null)
            && ((wqGkeyForPreviousVao.equals(powCurrentAndNextWq.getCurrentWqGkey())) ||
            (wqGkeyForPreviousVao.equals(powCurrentAndNextWq.getNextWqGkey())))) {
          wiBumpedFromCurrentOrNextWqInSamePow = true;
          LOGGER.trace("handleWiUpdate: WorkInstruction bumped from current/next WQ in the same POW[gkey=" +
              powGkeyForNewVao + "]");
        }
      }

    }

    if ((powGkeyForNewVao == null) || (powGkeyForPreviousVao == null)
        || !powGkeyForNewVao.equals(powGkeyForPreviousVao)) {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("handleWiUpdate: WorkInstruction POW changed [oldPowGkey=" +
            powGkeyForPreviousVao + ", newPowGkey=" + powGkeyForNewVao);
      }
    }

    boolean moveStageOrJobStepStateChanged = false;
    if (moveStageForNewVao == null && moveStageForPreviousVao == null) {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("handleWiUpdate: WorkInstruction move stage is null for both previous and current values");
      }
    } else if ((moveStageForNewVao == null) || (moveStageForPreviousVao == null)
        || !moveStageForNewVao.equals(moveStageForPreviousVao)) {
      moveStageOrJobStepStateChanged = true;

      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("handleWiUpdate: WorkInstruction move stage Updated [oldMoveStage=" +
            moveStageForPreviousVao + ", newMoveStage=" + moveStageForNewVao);
      }
    }

    // The ITV job step state and the ITV gkey are compared only when the move stage is unchanged
    // and the previous stage is not COMPLETE, so a completed WI never reports a change from these
    // fields alone.
    if (!moveStageOrJobStepStateChanged && WiMoveStageEnum.COMPLETE != moveStageForPreviousVao) {
      CheJobStepStateEnum itvJobStepStateForNewVao = (CheJobStepStateEnum) newWiVao.getFieldValue(MovesCompoundField.WI_ITV_JOB_STEP_STATE);
      CheJobStepStateEnum itvJobStepStateForPreviousVao = (CheJobStepStateEnum) previousWiVao.getFieldValue(MovesCompoundField.WI_ITV_JOB_STEP_STATE);
      if (itvJobStepStateForNewVao == null && itvJobStepStateForPreviousVao == null) {
        if (LOGGER.isTraceEnabled()) {
          LOGGER.trace("handleWiUpdate: WorkInstruction ITV job step state is null for both previous and current values");
        }
      } else if ((itvJobStepStateForNewVao == null) || (itvJobStepStateForPreviousVao == null)
          || !itvJobStepStateForNewVao.equals(itvJobStepStateForPreviousVao)) {
        moveStageOrJobStepStateChanged = true;

        if (LOGGER.isTraceEnabled()) {
          LOGGER.trace("handleWiUpdate: WorkInstruction ITV job step state Updated [oldItvJobStepState=" +
              itvJobStepStateForPreviousVao + ", newItvJobStepState=" + itvJobStepStateForNewVao);
        }
      }

      if (!moveStageOrJobStepStateChanged){
          Long itvGkeyForNewVao = (Long) newWiVao.getFieldValue(MovesField.WI_ITV);
          Long itvGkeyForPreviousVao = (Long) previousWiVao.getFieldValue(MovesField.WI_ITV);
          if (itvGkeyForNewVao == null && itvGkeyForPreviousVao == null) {
              if (LOGGER.isTraceEnabled()) {
                  LOGGER.trace("handleWiUpdate: WorkInstruction ITV is null for both previous and current values");
              }
          } else if ((itvGkeyForNewVao == null) || (itvGkeyForPreviousVao == null)
                  || !itvGkeyForNewVao.equals(itvGkeyForPreviousVao)) {
              moveStageOrJobStepStateChanged = true;

              if (LOGGER.isTraceEnabled()) {
                  LOGGER.trace("handleWiUpdate: WorkInstruction ITV Updated [oldItvGkey=" +
                          itvGkeyForPreviousVao + ", newItvGkey=" + itvGkeyForNewVao);
              }
          }
      }
    }

    final Long wiGkey = (Long) newWiVao.getEntityPrimaryKey();

    // Stale entries are cleared from the previous POW first, only when the move stage, job step
    // state, ITV or POW changed, or the WI left the current or next queue of the same POW. The new
    // POW is updated after this block.
    if ((powGkeyForPreviousVao != null) &&
        (moveStageOrJobStepStateChanged || !powGkeyForPreviousVao.equals(powGkeyForNewVao) || wiBumpedFromCurrentOrNextWqInSamePow)) {
      final List<PowMonitorJobStatusTypeEnum> enumList = getPowMonitorJobStatusTypeEnumList();
      Long currentWqGkey = getCurrentWqGkey(powGkeyForPreviousVao);
      for (PowMonitorJobStatusTypeEnum jobStatusTypeEnum : enumList) {
        final Tuple<Long, PowMonitorJobStatusTypeEnum> previousPowStatusTuple = Tuple.create(powGkeyForPreviousVao, jobStatusTypeEnum);

        final PowJobStatus powJobStatus = _powJobStausMap.get(previousPowStatusTuple);
        if (powJobStatus == null) {
          LOGGER.warn("handleWiUpdate: PowJobStatus null for [PowGkey=" + powGkeyForPreviousVao + " and jobStatus[" + jobStatusTypeEnum + "]. Not " +
              "updating the PowJobStatus for this combination");
          continue;
        }

        final DomainQuery dq = _jobStatusDqProvider.apply(previousPowStatusTuple);

        if ((jobStatusTypeEnum == PowMonitorJobStatusTypeEnum.TO_GO) || (jobStatusTypeEnum ==
          PowMonitorJobStatusTypeEnum.COMPLETED)) {
          if (currentWqGkey == null) {
            if (LOGGER.isTraceEnabled()) {
              LOGGER.trace("handleWiUpdate: Current WQ is null for " +
                  " [powGkey=" + powGkeyForPreviousVao + ", wiGkey=" + wiGkey + " for jobStatus=" + previousPowStatusTuple.getSecond()
                  + "} for " + powJobStatus);
            }

            continue;
          } else {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, currentWqGkey));
          }
        }

        // A WI is dropped from a status only when it matched the query before the update and no
        // longer matches. A WI that matches the new values is added later by updatePowJobStatuses,
        // under the new POW.
        if (dq.isSatisfiedBy(previousWiVao) && (!dq.isSatisfiedBy(newWiVao))) {
          if (powJobStatus.getWiAlarmMap().containsKey(wiGkey)) {
            if (LOGGER.isTraceEnabled()) {
              LOGGER.trace("handleWiUpdate: Removing WI from job status" +
                  " [powGkey=" + powGkeyForPreviousVao + ", wiGkey=" + wiGkey + ", jobStatus=" +
                  previousPowStatusTuple.getSecond() + "for " + powJobStatus);
            }
            updateJobStatusMapAfterRemoval(wiGkey, previousPowStatusTuple, powJobStatus);
          } else {
            if (LOGGER.isTraceEnabled()) {
              LOGGER.trace("handleWiUpdate: The dq is satisfied by previous values and not by new values but " +
                  "the jobStatus entry does not contain the WI[powGkey=" + powGkeyForPreviousVao + ", wiGkey=" + wiGkey + " for jobStatus=" +
                  previousPowStatusTuple.getSecond() + "} for " + powJobStatus);
            }
          }
        } else {
          if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("handleWiUpdate: The condition (dq satisfied by previous values" +
                " and not by new values) is false " +
                "  for [powGkey=" + powGkeyForPreviousVao + ", wiGkey=" + wiGkey + " for jobStatus=" +
                previousPowStatusTuple.getSecond() + "} for " + powJobStatus);
          }
        }
      }

      // Will update the current and next queue for POW
      if (wqChanged) {
        PowCurrentAndNextWq powCurrentAndNextWq = _powCurrentAndNextWorkQueueMap.get(powGkeyForPreviousVao);

        if ((wqGkeyForPreviousVao != null) && (powCurrentAndNextWq != null) &&
            ((wqGkeyForPreviousVao.equals(powCurrentAndNextWq.getCurrentWqGkey())) ||
                (wqGkeyForPreviousVao.equals(powCurrentAndNextWq.getNextWqGkey())))) {
          recomputeCurrentAndNextWqUsingCache(powGkeyForPreviousVao);
        }
      }
    }

    if (powGkeyForNewVao != null) {
      boolean isCurrentWqComplete = updatePowJobStatuses(newWiVao, "onLiveUpdate");

      if (!isCurrentWqComplete) {
        if (moveStageOrJobStepStateChanged || wqChanged) {
          PowCurrentAndNextWq powCurrentAndNextWq = _powCurrentAndNextWorkQueueMap.get(powGkeyForNewVao);
          if ((wqGkeyForNewVao != null) && (powCurrentAndNextWq != null) &&
              ((wqGkeyForNewVao.equals(powCurrentAndNextWq.getCurrentWqGkey())) ||
                  (wqGkeyForNewVao.equals(powCurrentAndNextWq.getNextWqGkey())))) {
            // Replacing the entry with an equal copy still emits an update on the map's
            // observable, so subscribers to the current/next queue stream are told that a WI in
            // the current or next queue changed, even though the gkeys and orders are unchanged.
            _powCurrentAndNextWorkQueueMap.put(powGkeyForNewVao, powCurrentAndNextWq.clone());
          } else if ((wqGkeyForNewVao != null) && wqChanged) {
            boolean computeCurrentAndNextWq = false;
            if (powCurrentAndNextWq == null) {
              computeCurrentAndNextWq = true;
            } else {
              ValueHolder workQueueVh = getWorkQueueVh(wqGkeyForNewVao);
              Boolean isActive = (workQueueVh != null) ? (Boolean) workQueueVh.getFieldValue(MovesField.WQ_IS_BLUE) : null;
              Double wqOrder = (workQueueVh != null) ? (Double) workQueueVh.getFieldValue(MovesField.WQ_ORDER) : null;

              if ((wqOrder != null) && (Boolean.TRUE.equals(isActive))) {
                // Recompute only when the active WQ the WI moved into sorts before the cached
                // current or next queue. For example, with a cached current order of 5.0 and next
                // order of 8.0, a WQ of order 6.0 triggers a recompute and one of 9.0 does not.
                if (((powCurrentAndNextWq.getCurrentWqOrder() != null) && (wqOrder <
                    powCurrentAndNextWq.getCurrentWqOrder())) ||
                    ((powCurrentAndNextWq.getNextWqGkey() != null)
                &&
                    (wqOrder < (powCurrentAndNextWq.getNextWqOrder() != null ? powCurrentAndNextWq.getNextWqOrder() : 0.0)))) {
                  computeCurrentAndNextWq = true;
                }
              }
            }

            if (computeCurrentAndNextWq) {
              recomputeCurrentAndNextWqUsingCache(powGkeyForNewVao);
            }
          }
        }
      }
    }

    ct.reportInterval("handleWiUpdate:Time taken to process Job Status fields for updates to WI[" + wiGkey + "]", true);
  }

  /**
   * Recomputes the current and next work queue of the given POW from the cache and rebuilds its TO_GO and COMPLETED
   * job statuses.
   *
   * @param inPowGkey POW Gkey for which current and next queue has to be recomputed
   */
  private void recomputeCurrentAndNextWqUsingCache(Long inPowGkey) {
    final MessageCollector messageCollector = _messageCollectorSupplier.get();
    PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(messageCollector, inPowGkey);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("handleWiUpdate, Adding WI to new WQ might have changed current/next Queue: Replacing the current and next queue " + powCurrentAndNextWq);
    }
    _powCurrentAndNextWorkQueueMap.put(inPowGkey, powCurrentAndNextWq);
    createAndAddPowJobStatusData(inPowGkey, ImmutableList.of(PowMonitorJobStatusTypeEnum.TO_GO,
        PowMonitorJobStatusTypeEnum.COMPLETED));
  }

  /**
   * Creates an observer to handle removal or addition of a WI to POW
   *
   * @param inAction action on which the observer is getting triggered, onLiveDelete or onLiveAdd
   * @return {@link ICarinaObserver}
   */
  private ICarinaObserver<? super ValueObject> createWiAddOrRemoveObserver(String inAction) {
    return new AbstractCarinaObserver<ValueObject>("WI Add/Remove") {
      @Override
      public void safeOnNext(ValueObject inValueObject) {
        updateJobStatusAndWqMapsIfNeeded(inValueObject, inAction);
      }

      @Override
      public void onError(Throwable inThrowable) {
        super.onError(inThrowable);
        terminateIndexes(inThrowable);
      }
    };
  }

  /**
   * Updates the PowJobStatus map and the Pow current and next work queue map for the given ValueObject if needed
   *
   * @param inValueObject {@link ValueObject}
   * @param inAction      either onLiveAdd or onLiveDelete which is the action for which POW metrics need to be updated
   */
  private void updateJobStatusAndWqMapsIfNeeded(ValueObject inValueObject, String inAction) {
    Long powGkey = inValueObject.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW);
    if (powGkey == null) {
      return;
    }

    boolean isCurrentWqComplete = updatePowJobStatuses(inValueObject, inAction);

    if (!isCurrentWqComplete) {
      Long wqGkey = inValueObject.getFieldValue(MovesField.WI_WORK_QUEUE);
      PowCurrentAndNextWq powCurrentAndNextWq = _powCurrentAndNextWorkQueueMap.get(powGkey);
      if ((wqGkey != null) && (powCurrentAndNextWq != null) &&
          ((wqGkey.equals(powCurrentAndNextWq.getCurrentWqGkey())) ||
              (wqGkey.equals(powCurrentAndNextWq.getNextWqGkey())))) {
        // The put stores a clone with unchanged values on purpose: the map emits an update, so
        // listeners re-read the current or next queue after a WI was added to or removed from one
        // of them.
        _powCurrentAndNextWorkQueueMap.put(powGkey, powCurrentAndNextWq.clone());
      }
    }
  }

  /**
   * Updates the Pow job status for given gkey
   *
   * @param inValueObject {@link ValueObject}
   * @param inAction      onLiveAdd, onLiveUpdate or onLiveDelete which is the action for which POW metrics need to be updated
   * @return true if the TO_GO count of the POW has become zero and the POW is a QC or Rail POW
   */
  private boolean updatePowJobStatuses(ValueObject inValueObject, String inAction) {
    final Long powGkey = (Long) inValueObject.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW);
    if ((powGkey != null) && (doesWiBelongToQcOrRailPow(inValueObject))) {
      final Long wiGkey = (Long) inValueObject.getEntityPrimaryKey();
      final List<PowMonitorJobStatusTypeEnum> enumList = getPowMonitorJobStatusTypeEnumList();
      final Long currentWqGkey = getCurrentWqGkey(powGkey);
      for (PowMonitorJobStatusTypeEnum jobStatusTypeEnum : enumList) {
        final Tuple<Long, PowMonitorJobStatusTypeEnum> powGkeyJobStatusTypeTuple = Tuple.create(powGkey, jobStatusTypeEnum);
        final PowJobStatus powJobStatus = _powJobStausMap.get(powGkeyJobStatusTypeTuple);
        if (powJobStatus == null) {
          LOGGER.warn("onNext: PowJobStatus null for [PowGkey=" + powGkey + " and jobStatus[" + jobStatusTypeEnum + "]. Not" +
              "updating the PowJobStatus for this combination");
          continue;
        }
        final DomainQuery dq = _jobStatusDqProvider.apply(powGkeyJobStatusTypeTuple);

        // For adds and updates, TO_GO and COMPLETED count only WIs of the current queue and are
        // skipped when there is none. Deletes use the plain query, so a WI that has moved queue
        // can still be removed.
        if (("onLiveUpdate".equals(inAction) || "onLiveAdd".equals(inAction)) && ((jobStatusTypeEnum == PowMonitorJobStatusTypeEnum.TO_GO) ||
            (jobStatusTypeEnum == PowMonitorJobStatusTypeEnum.COMPLETED))) {
          if (currentWqGkey == null) {
            continue;
          } else {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, currentWqGkey));
          }
        }


        if (dq.isSatisfiedBy(inValueObject)) {
          if ("onLiveUpdate".equals(inAction) || "onLiveAdd".equals(inAction)) {
            boolean wiHasAnActiveAlarm = doesWiHasAnActiveAlarm(inValueObject);
            // A new PowJobStatus replaces the old one instead of mutating it, because the RxMap
            // emits an update only on put. Nothing is put when the WI is already present with the
            // same alarm flag.
            if (powJobStatus.willChangeState(wiGkey, wiHasAnActiveAlarm)) {
              PowJobStatus newPowJobStatus = new PowJobStatus(powGkey, jobStatusTypeEnum, powJobStatus.getWiAlarmMap());
              newPowJobStatus.putWiKeyAndAlarm(wiGkey, wiHasAnActiveAlarm);
              // The POW-level alarm flag is recomputed from the whole map after each change, so it
              // stays true while any WI has an active alarm.
              newPowJobStatus.setHasActiveAlarm(newPowJobStatus.getWiAlarmMap().values().contains(Boolean.TRUE));
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updatePowJobStatuses: Putting POW job status entry. Update/Add satisfies the criteria " + newPowJobStatus);
              }
              _powJobStausMap.put(powGkeyJobStatusTypeTuple, newPowJobStatus);
            }
          } else if ("onLiveDelete".equals(inAction)) {
            if (powJobStatus.getWiAlarmMap().containsKey(wiGkey)) {
              updateJobStatusMapAfterRemoval(wiGkey, powGkeyJobStatusTypeTuple, powJobStatus);
            }
          }
        }
      }

      PowJobStatus powWqToGoStatus = _powJobStausMap.get(Tuple.create(powGkey, PowMonitorJobStatusTypeEnum.TO_GO));

      // When no WI is left to go in the current queue, the current queue is treated as finished.
      // Both queues are recomputed and TO_GO and COMPLETED are rebuilt from the WI cache, which is
      // why callers skip their own queue refresh when this returns true.
      if ((powWqToGoStatus != null) && (powWqToGoStatus.getWiCount() == 0)) {

        final MessageCollector messageCollector = _messageCollectorSupplier.get();
        final PowCurrentAndNextWq powCurrentAndNextWq = getPowCurrentAndNextWq(messageCollector, powGkey);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("updatePowJobStatuses, To Go count has become zero: Replacing the current and next queue " + powCurrentAndNextWq);
        }
        _powCurrentAndNextWorkQueueMap.put(powGkey, powCurrentAndNextWq);
        createAndAddPowJobStatusData(powGkey, ImmutableList.of(PowMonitorJobStatusTypeEnum.TO_GO,
              PowMonitorJobStatusTypeEnum.COMPLETED));
        return true;
      }
    }
    return false;
  }

  /**
   * Checks whether a WI belongs to QC POW or rail POW
   *
   * @param inWiVh WI ValueHolder
   * @return true, if WI belongs to QC or rail POW, false otherwise
   */
  private boolean doesWiBelongToQcOrRailPow(@NotNull ValueHolder inWiVh) {
    final Long powGkey = (Long) inWiVh.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW);
    if (powGkey == null) {
      return false;
    }

    final Long powCheId = (Long) inWiVh.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW_CHE_ID);
    // A non-zero crane CHE id marks a QC POW, and 0 counts as no crane. Otherwise the POW must be
    // in this cache with the rail flag set to TRUE.
    if ((powCheId != null) && !powCheId.equals(0L)) {
      return true;
    }

    Optional<ValueHolder> powVh = get(powGkey);

    if (powVh.isPresent()) {
      final Boolean isRailPow = (Boolean) powVh.get().getFieldValue(ArgoField.POINTOFWORK_IS_RAIL_POW);
      if ((isRailPow != null) && isRailPow) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether a work queue belongs to QC POW or rail POW
   *
   * @param inWqVh Work queue ValueHolder
   * @return true, if work queue belongs to QC or rail POW, false otherwise
   */
  private boolean doesWqBelongToQcOrRailPow(@NotNull ValueHolder inWqVh) {
    final Long powGkey = (Long) inWqVh.getFieldValue(MovesCompoundField.WQ_SHIFT_POW);
    if (powGkey == null) {
      return false;
    }

    final Long powCheId = (Long) inWqVh.getFieldValue(MovesCompoundField.WQ_CRANE_ID);
    // This uses the same rule as the WI check, but reads the crane id from the WQ's own compound
    // field.
    if ((powCheId != null) && !powCheId.equals(0L)) {
      return true;
    }

    Optional<ValueHolder> powVh = get(powGkey);

    if (powVh.isPresent()) {
      final Boolean isRailPow = (Boolean) powVh.get().getFieldValue(ArgoField.POINTOFWORK_IS_RAIL_POW);
      if ((isRailPow != null) && isRailPow) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether a POW is a QC or rail POW
   *
   * @param inPowVh POW ValueHolder
   * @return true, if POW is a QC or rail POW, false otherwise
   */
  private static boolean isPowQcOrRailPow(@NotNull ValueHolder inPowVh) {
    final Long powGkey = (Long) inPowVh.getEntityPrimaryKey();
    if (powGkey == null) {
      return false;
    }

    final Long powCheId = (Long) inPowVh.getFieldValue(ArgoField.POINTOFWORK_CHE_ID);
    if ((powCheId != null) && !powCheId.equals(0L)) {
      return true;
    }

    final Boolean isRailPow = (Boolean) inPowVh.getFieldValue(ArgoField.POINTOFWORK_IS_RAIL_POW);
    // This POW check reads the fields directly, without a cache lookup, so it also works for POWs
    // that are not cached yet.
    if (Boolean.TRUE.equals(isRailPow)) {
      return true;
    }

    return false;
  }

  /**
   * Gets the current work queue gkey of a POW
   *
   * @param inPowGkey POW gkey
   * @return Current work queue gkey, or null if the POW has no current work queue entry
   */
  @Nullable
  private Long getCurrentWqGkey(Long inPowGkey) {
    Long currentWqGkey = null;
    // containsKey is checked before get, so a POW with no entry yields null instead of a
    // NullPointerException.
    if (_powCurrentAndNextWorkQueueMap.containsKey(inPowGkey)) {
      currentWqGkey = _powCurrentAndNextWorkQueueMap.get(inPowGkey).getCurrentWqGkey();
    }
    return currentWqGkey;
  }

  /**
   * Updates {@link PowJobStatus} by removing given WI and putting new entry into the map
   *
   * @param inWiGkey                    WI key to be removed
   * @param inPreviousPowStatusTuple    PowStatus tuple containing POW key and {@link PowMonitorJobStatusTypeEnum}
   * @param inPowJobStatus              Old {@link PowJobStatus} from the cache
   */
  private void updateJobStatusMapAfterRemoval(Long inWiGkey,
                                              Tuple<Long, PowMonitorJobStatusTypeEnum> inPreviousPowStatusTuple,
                                              PowJobStatus inPowJobStatus) {
    final PowJobStatus newPowJobStatus = new PowJobStatus(inPreviousPowStatusTuple.getFirst(),
        inPreviousPowStatusTuple.getSecond(), inPowJobStatus.getWiAlarmMap());
    // The status is copied before the WI is removed. The cached instance stays unchanged, so the
    // previous value in the update tuple still shows the old contents.
    newPowJobStatus.remove(inWiGkey);
    newPowJobStatus.setHasActiveAlarm(newPowJobStatus.getWiAlarmMap().values().contains(Boolean.TRUE));
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("updateJobStatusMapAfterRemoval: Putting POW job status entry " + newPowJobStatus);
    }
    _powJobStausMap.put(inPreviousPowStatusTuple, newPowJobStatus);
  }

  /**
   * Checks if a WI has an active alarm
   *
   * @param inWiValueHolder WI ValueHolder
   * @return true, if WI has an active alarm
   */
  private static boolean doesWiHasAnActiveAlarm(ValueHolder inWiValueHolder) {
    Boolean hasActiveAlarm = inWiValueHolder.getFieldValue(MovesField.WI_HAS_ACTIVE_ALARM);
    // The WI's own alarm flag takes priority. The unit's flag is used only when the WI's flag is
    // null, and a missing value counts as no alarm.
    if ((hasActiveAlarm == null) && (inWiValueHolder.isFieldPresent(MovesCompoundField.WI_UFV_HAS_ACTIVE_ALARM))) {
      hasActiveAlarm = inWiValueHolder.getFieldValue(MovesCompoundField.WI_UFV_HAS_ACTIVE_ALARM);
    }

    if (hasActiveAlarm == null) {
      hasActiveAlarm = false;
    }
    return hasActiveAlarm;
  }

  /**
   * Creates new {@link PowJobStatus} and adds to the existing Pow job status map
   *
   * @param inPowGkey            POW gkey
   * @param inJobStatusTypeEnum  {@link PowMonitorJobStatusTypeEnum}
   * @param inWiValueHolders     List of {@link ValueHolder}
   */
  private void addPowJobStatus(Long inPowGkey,
                               PowMonitorJobStatusTypeEnum inJobStatusTypeEnum,
                               List<ValueHolder> inWiValueHolders) {
    final PowJobStatus powJobStatus = new PowJobStatus(inPowGkey, inJobStatusTypeEnum);
    for (ValueHolder wiValueHolder : inWiValueHolders) {
      boolean hasActiveAlarm = doesWiHasAnActiveAlarm(wiValueHolder);
      powJobStatus.putWiKeyAndAlarm((Long) wiValueHolder.getEntityPrimaryKey(), hasActiveAlarm);
    }
    // The status is built in full before the put, so listeners never see a partly filled entry.
    // Each put replaces the previous entry for that POW and status.
    powJobStatus.setHasActiveAlarm(powJobStatus.getWiAlarmMap().values().contains(Boolean.TRUE));
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("addPowJobStatus: Putting POW job status entry " + powJobStatus);
    }
    _powJobStausMap.put(Tuple.create(inPowGkey, inJobStatusTypeEnum), powJobStatus);
  }

  public long getEstimateObjectSize() {
    // This is a fixed size estimate per cached object, and it does not depend on the contents.
    return 2300;
  }

  /**
   * The method will dispose the cache when called
   */
  public void dispose(){
    // Both maps are disposed before the base cache, which also owns the subscriptions that write
    // to them.
    _powJobStausMap.dispose();
    _powCurrentAndNextWorkQueueMap.dispose();
    super.dispose();
  }

  /**
   * This class represents a pair, containing a nullable work queue gkey and the order of the work queue
   */
  public static class WqGkeyAndOrder implements Serializable, Cloneable {

    private final Long _wqGkey;
    private final Double _wqOrder;

    private WqGkeyAndOrder(@Nullable Long inWqGkey, @Nullable Double inWqOrder) {
      _wqGkey = inWqGkey;
      _wqOrder = inWqOrder;
    }

    /**
     * Create a {@link WqGkeyAndOrder} object
     *
     * @param inWqGkey {@link Long}
     * @param inWqOrder {@link Double}
     * @return {@link WqGkeyAndOrder} object
     */
    public static WqGkeyAndOrder create(@Nullable Long inWqGkey, @Nullable Double inWqOrder) {
      return new WqGkeyAndOrder(inWqGkey, inWqOrder);
    }

    /**
     * Creates a new {@link WqGkeyAndOrder} with wq gkey and wq Order null
     * @return {@link WqGkeyAndOrder}
     */
    public static WqGkeyAndOrder create() {
      return create(null, null);
    }

    @Nullable
    public Long getWqGkey() {
      return _wqGkey;
    }

    @Nullable
    public Double getWqOrder() {
      return _wqOrder;
    }

    /**
     * This returns a new instance with the same immutable values. It does not call Object.clone.
     */
    public final WqGkeyAndOrder clone() {
      return new WqGkeyAndOrder(_wqGkey, _wqOrder);
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("WqGkeyAndOrder{");
      sb.append("_wqGkey=").append(_wqGkey);
      sb.append(", _wqOrder=").append(_wqOrder);
      sb.append('}');
      return sb.toString();
    }
  }

  /**
   * This class represents the current and next work queue gkeys and orders of a POW
   */
  public static class PowCurrentAndNextWq implements Serializable, Cloneable {

    private final Long _powGkey;
    private final Long _currentWqGkey;
    private final Long _nextWqGkey;
    private final Double _currentWqOrder;
    private final Double _nextWqOrder;

    private PowCurrentAndNextWq(@NotNull Long inPowGkey, @Nullable Long inCurrentWqGkey, @Nullable Long inNextWqGkey,
                                @Nullable Double inCurrentWqOrder, @Nullable Double inNextWqOrder) {
      _powGkey = inPowGkey;
      _currentWqGkey = inCurrentWqGkey;
      _nextWqGkey = inNextWqGkey;
      _currentWqOrder = inCurrentWqOrder;
      _nextWqOrder = inNextWqOrder;
    }

    public static PowCurrentAndNextWq create(Long inPowGkey) {
      return new PowCurrentAndNextWq(inPowGkey, null, null, null, null);
    }

    /**
     * Create a {@link PowCurrentAndNextWq} object using POW Key, current and
     * next work queue gkeys and orders
     *
     * @param inPowGkey {@link Long}
     * @param inCurrentWqGkeyAndOrder {@link WqGkeyAndOrder}
     * @param inNextWqGkeyAndOrder {@link WqGkeyAndOrder}
     *
     * @return {@link PowCurrentAndNextWq} object containing POW gkey
     */
    public static PowCurrentAndNextWq create(Long inPowGkey,
                                             @NotNull WqGkeyAndOrder inCurrentWqGkeyAndOrder,
                                             @NotNull WqGkeyAndOrder inNextWqGkeyAndOrder) {
      return new PowCurrentAndNextWq(inPowGkey, inCurrentWqGkeyAndOrder.getWqGkey(), inNextWqGkeyAndOrder.getWqGkey(),
          inCurrentWqGkeyAndOrder.getWqOrder(), inNextWqGkeyAndOrder.getWqOrder());
    }

    public Long getPowGkey() {
      return _powGkey;
    }

    @Nullable
    public Long getCurrentWqGkey() {
      return _currentWqGkey;
    }

    /**
     * Next work queue gkey
     *
     * @return Next WQ gkey
     */
    @Nullable
    public Long getNextWqGkey() {
      return _nextWqGkey;
    }

    @Nullable
    public Double getCurrentWqOrder() {
      return _currentWqOrder;
    }

    @Nullable
    public Double getNextWqOrder() {
      return _nextWqOrder;
    }

    /**
     * All fields are final, so the copy is equal in value but is a distinct instance.
     */
    public final PowCurrentAndNextWq clone() {

      return new PowCurrentAndNextWq(_powGkey, _currentWqGkey, _nextWqGkey, _currentWqOrder, _nextWqOrder);
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("PowCurrentAndNextWq{");
      sb.append("_powGkey=").append(_powGkey);
      sb.append(", _currentWqGkey=").append(_currentWqGkey);
      sb.append(", _nextWqGkey=").append(_nextWqGkey);
      sb.append(", _currentWqOrder=").append(_currentWqOrder);
      sb.append(", _nextWqOrder=").append(_nextWqOrder);
      sb.append('}');
      return sb.toString();
    }
  }

  /**
   * This class represents the job status of a POW for a particular {@link PowMonitorJobStatusTypeEnum}.
   * Job status describes the WIs on the POW for the given {@link PowMonitorJobStatusTypeEnum} and
   * whether any of the WIs of POW for the {@link PowMonitorJobStatusTypeEnum} has an active alarm.
   * A POW can have more than one job status for different {@link PowMonitorJobStatusTypeEnum} s
   */
  public static class PowJobStatus implements Serializable {

    private final Long _powGkey;
    private final PowMonitorJobStatusTypeEnum _jobStatusTypeEnum;
    /**
     * This map is changed only by code that builds a new PowJobStatus. Callers receive a read-only
     * view through getWiAlarmMap.
     */
    private final Map<Long, Boolean> _wiAlarmMap = new HashMap<>();
    private boolean _hasActiveAlarm;

    private PowJobStatus(Long inPowGkey, PowMonitorJobStatusTypeEnum inJobStatusTypeEnum) {
      _powGkey = inPowGkey;
      _jobStatusTypeEnum = inJobStatusTypeEnum;
    }

    private PowJobStatus(Long inPowGkey, PowMonitorJobStatusTypeEnum inJobStatusTypeEnum, Map<Long, Boolean> inWiAlarmMap) {
      _powGkey = inPowGkey;
      _jobStatusTypeEnum = inJobStatusTypeEnum;
      _wiAlarmMap.putAll(inWiAlarmMap);
    }

    public Long getPowGkey() {
      return _powGkey;
    }

    /**
     * POW has atleast one WI which has an active Alarm for a given {@link PowMonitorJobStatusTypeEnum}
     *
     * @return true, if has atlease one active alarm WI, false otherwise
     */
    public boolean isHasActiveAlarm() {
      return _hasActiveAlarm;
    }

    public PowMonitorJobStatusTypeEnum getJobStatusTypeEnum() {
      return _jobStatusTypeEnum;
    }

    /**
     * Returns a map containing WI gkey as keys and values denoting which of the WI has an active alarm
     *
     * @return {@link Map} of Wi gkey and alarm value
     */
    public Map<Long, Boolean> getWiAlarmMap() {
      return Collections.unmodifiableMap(_wiAlarmMap);
    }

    /**
     * Sets if any of the WI of POW for the given {@link PowMonitorJobStatusTypeEnum}  has an Active alarm
     *
     * @param inHasActiveAlarm true, if POW for the {@link PowMonitorJobStatusTypeEnum} has active alarms
     */
    public void setHasActiveAlarm(boolean inHasActiveAlarm) {
      this._hasActiveAlarm = inHasActiveAlarm;
    }

    /**
     * Puts new WI gkey and active alarm into the WI alarm map.
     * In case the old value is different from new value or
     * the Wi Gky did not exist, then returns "true". Else returns "false"
     *
     * @param inWiGkey         WI Gkey
     * @param inHasActiveAlarm {@link Boolean} for active WI alarm status
     * @return true, if wi gkey was not already present or if the {@link Boolean} value differs,
     * false otherwise
     */
    public boolean putWiKeyAndAlarm(@NotNull Long inWiGkey, @NotNull Boolean inHasActiveAlarm) {
      if (_wiAlarmMap.containsKey(inWiGkey)) {
        Boolean currentHasAlarm = _wiAlarmMap.get(inWiGkey);
        // A null alarm value stored for an existing key would throw here. The callers shown in
        // this file store only values from doesWiHasAnActiveAlarm, which are never null.
        if (!currentHasAlarm.equals(inHasActiveAlarm)) {
          _wiAlarmMap.put(inWiGkey, inHasActiveAlarm);
          return true;
        }
        return false;
      } else {
        _wiAlarmMap.put(inWiGkey, inHasActiveAlarm);
        return true;
      }
    }

    /**
     * Decides if any change needs to be propogated into the map after adding or updating
     * a WI entry
     *
     * @param inWiGkey         WI Gkey
     * @param inHasActiveAlarm true, if the WI has an active alarm, false otherwise
     * @return True if there is a change in the WI state. Example there is a new WI or old WI has a different
     * alarm state. Otherwise, returns false
     */
    public boolean willChangeState(@NotNull Long inWiGkey, @NotNull Boolean inHasActiveAlarm) {
      // This makes the same comparison as putWiKeyAndAlarm without changing the map, so callers
      // can avoid copying the status when nothing would change.
      if (_wiAlarmMap.containsKey(inWiGkey)) {
        Boolean currentHasAlarm = _wiAlarmMap.get(inWiGkey);
        return !currentHasAlarm.equals(inHasActiveAlarm);
      } else {
        return true;
      }
    }

    /**
     * Removes the WI gkey and associated alarm from the map
     *
     * @param inWiGkey WI Gkey
     * @return true, if wi gkey was present in the map and was removed, false otherwise
     */
    public boolean remove(@NotNull Long inWiGkey) {
      if (_wiAlarmMap.containsKey(inWiGkey)) {
        _wiAlarmMap.remove(inWiGkey);
        return true;
      }

      return false;
    }

    /**
     * Number of WIs in the WI Alarm map
     *
     * @return size of the {@link Map}
     */
    public int getWiCount() {
      return _wiAlarmMap.size();
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("PowJobStatus{");
      sb.append("_powGkey=").append(_powGkey);
      sb.append(", _jobStatusTypeEnum=").append(_jobStatusTypeEnum);
      sb.append(", _wiAlarmMap count=").append(_wiAlarmMap.size());
      sb.append(": First ten if more ");
      // Only the first ten WI keys are logged, so very large statuses stay readable. The order
      // follows HashMap iteration.
      sb.append(Joiner.on(",").join(Iterables.limit(_wiAlarmMap.keySet(), 10)));
      sb.append(", _hasActiveAlarm=").append(_hasActiveAlarm);
      sb.append('}');
      return sb.toString();
    }
  }
}

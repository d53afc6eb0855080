package com.talbero.yard.presentation.view;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.portal.query.ValueHolderFilterAndSort;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.table.ILiveTableController;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.presentation.view.ILiveSharedUiTableManager;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.UnitQuerySharedUiTableManager;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Table manager for the live unit view: builds rows from the yard's live positionable cache
 * instead of a query, and keeps them current by subscribing to cache events. Rows are UFV or WI
 * value objects, at most one per unit.
 */
public class UnitLiveViewSharedUiTableManager extends UnitQuerySharedUiTableManager implements ILiveSharedUiTableManager {
  /**
   * Rejects empty lists; it is never used in this class, which filters empty buffers inline
   * instead.
   */
  private static final Func1<List<LivePositionable>, Boolean> NON_EMPTY = new Func1<List<LivePositionable>, Boolean>() {

    @Override
    public Boolean call(List<LivePositionable> inPositionables) {
      return !inPositionables.isEmpty();
    }
  };

  private IStoreBin _storeBin;
  private TimeFrame _timeFrame;
  private IYardStore _yardStore;
  private ILivePositionableCache _livePositionableCache;
  /**
   * A single-thread executor, so the buffered batches of one table are emitted one after another
   * and never overlap.
   */
  private final ExecutorService _executor = Executors.newSingleThreadExecutor();
  private Scheduler _scheduler = Schedulers.from(_executor);
  private PredicateIntf _predicate;

  /**
   * LivePositionableCache will be used to do the lookups to get the cached table data.
   * That cache stores WorkInstruction positionables the reference their parent UFV position.
   * The latest WIs have the newest position in the bin. So in some cases, the WI positionable should be returned.
   * Therfore this map is used to keep track of what UFVs are being replaced and prevent them from being removed
   * out of this table.
   */
  private final Map<Serializable, LivePositionable> _wiReplacementsForUfvs = new ConcurrentHashMap<>();

  /**
   * Cache events are batched over 100 ms windows, so a burst of changes reaches the table as one
   * list per window rather than one call per entity.
   */
  private static final long BUFFER_TIMESPAN = 100L;

  private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(UnitLiveViewSharedUiTableManager.class);
  @Override
  protected void init() {
    super.init();
    // A live view needs a yard-scoped cache and yard store, so scopes above the yard level are
    // refused outright.
    if(YardPresentationUtils.getCurrentYardKey() == null) {
      throw BizFailure.create("Current User not logged in at the yard level");
    }
    _yardStore = YardPresentationUtils.getYardStore();
  }

  @Nullable
  @Override
  public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    // We need to fetch the ISB, predicate and timeframe from the attributes map into argData.
    // Calls going from notifier update will pass a map otherwise use attributes map.
    Map<String, Object> args = inArgs == null ? new HashMap<>() : inArgs;
    // Values held in the attributes map win over the same keys in the passed map.
    if (getAttributes().containsKey("iStoreBin")) {
      args.put("iStoreBin", getAttribute("iStoreBin"));
    }
    if (getAttributes().containsKey("predicate")) {
      args.put("predicate", getAttribute("predicate"));
    }
    if (getAttributes().containsKey("timeframe")) {
      args.put("timeframe", getAttribute("timeframe"));
    }
    return getLiveUnitsModel(args);
  }

  private List<? extends ValueHolder> getLiveUnitsModel(@Nullable Map inArgData) {
    // Rows are always sorted by unit id ascending, whatever ordering was set before.
    setOrderings(new SortSequence(Ordering.asc(UnitField.UFV_UNIT_ID)));
    Serializable yardKey = YardPresentationUtils.getCurrentYardKey();
    Optional<ILivePositionableCache> livePositionableCacheOptional = YardPresentationUtils.getYardInventory(yardKey);
    if (inArgData != null && livePositionableCacheOptional.isPresent()) {
      _livePositionableCache = livePositionableCacheOptional.get();
      // A missing key keeps the previous bin and time frame, but a missing predicate clears it to
      // null.
      _storeBin = inArgData.containsKey("iStoreBin") ? (IStoreBin) inArgData.get("iStoreBin") : _storeBin;
      // If a view has both a predicate and iStoreBin, iStoreBin takes priority.
      _predicate = inArgData.containsKey("predicate") ? (PredicateIntf) inArgData.get("predicate") : inArgData.containsKey("filterPredicateForInMemoryTableModel")
          ? (PredicateIntf) inArgData.get("filterPredicateForInMemoryTableModel") : null;
      _timeFrame = inArgData.containsKey("timeframe") ? (TimeFrame) inArgData.get("timeframe") : _timeFrame;
      // If the cache is absent or the args are null, the fields keep their old values and an empty
      // model is returned.
      return getUnitValueHoldersFromCache();
    } else {
      LOGGER.error("Could not create an instance of map[gkey=" + yardKey + "]. This is an error if setting FrameworkConfig.ENABLE_LIVE_DATA_CACHING is enabled");
      return new ArrayList<>();
    }
  }

  private List<ValueHolder> getUnitValueHoldersFromCache() {
    // With no bin, the whole cache is the source and the predicate filters it in memory; with a
    // bin, the predicate is ignored.
    if (_storeBin == null) {
      CodeTimer codeTimer = new CodeTimer(LOGGER);
      Collection<LivePositionable> livePositionables = _livePositionableCache.getCachedEntityMap().values();
      List<ValueHolder> posValueHolders = getValueHolders(livePositionables.parallelStream().collect(Collectors.toSet()));
      if (_predicate != null) {
        posValueHolders = ValueHolderFilterAndSort.create(_predicate).perform(posValueHolders);
      }
      codeTimer.report(Level.INFO, "Getting Pos ValueHolders took", true);
      return posValueHolders;
    } else {
      Set<IPositionable> positionables;
      if (_timeFrame == null) {
        positionables = new HashSet<>(_livePositionableCache.get(_storeBin));
        // Bin entries with no specific slot are added to the slotted ones, so both appear in the
        // table.
        positionables.addAll(_livePositionableCache.getNonSpecific((IYardStoreBin) _storeBin));
      } else {
        positionables = new HashSet<>();
        Map<YardSlot, Collection<IPositionable>> yardSlotCollectionMap = _livePositionableCache.get(_storeBin, _timeFrame);
        yardSlotCollectionMap.values().stream()
            .flatMap(c -> c.stream())
            .forEach(p -> positionables.add(getPositionableForView(p)));
        positionables.addAll(_livePositionableCache.getNonSpecific((IYardStoreBin) _storeBin, _timeFrame));
      }
      return getValueHolders(positionables);
    }
  }

  /**
   * For the UFV positionable, we will decide which position we want to show on the UI.
   * If in current TimeFrame, and if the UFV time frame schedule also includes the FUTURE, then we'll return UFV any ways.
   * Else if there is a replacement WI positionable for the given UFV positionable, then return the WI positionable.
   * If no WI positionable found, just return the UFV positionable.
   * @param inBinPositionable - UFV or WI positionable
   * @return UFV or WI positionable
   */
  @NotNull
  private IPositionable getPositionableForView(@NotNull final IPositionable inBinPositionable) {
    // Only a current-frame UFV that is not also in the future frame is replaced, meaning its unit
    // is being moved by a WI.
    if (TimeFrame.CURRENT == _timeFrame
      && inBinPositionable.isUfv()
      && !inBinPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE)) {
      final Long nextWiGkey = inBinPositionable.getValueObject() != null
        ? (Long) inBinPositionable.getValueObject().getFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY) : null;
      if (nextWiGkey != null) {
        Optional<LivePositionable> wiPositionableOpt = _livePositionableCache.get(
          Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, nextWiGkey)
        );
        if (wiPositionableOpt.isPresent()) {
          final LivePositionable wiPositionable = wiPositionableOpt.get();
          // Recording the WI keeps later spatial events from dropping it, even when it falls
          // outside the bin or time frame.
          _wiReplacementsForUfvs.put(wiPositionable.getKey(), wiPositionable);
          return wiPositionable;
        } else {
          LOGGER.error("getUnitValueHoldersFromCache: Could not find LivePositionable for WI[gkey="
            + nextWiGkey + "] in cache");
        }
      } else {
        LOGGER.error("getUnitValueHoldersFromCache: The nextWiGkey for UFV positionable is null even though it is not visible in the current timeframe["
          + inBinPositionable + "]");
      }
    }
    return inBinPositionable;
  }

  /*
   * Right now the ValueHolders are returned from WorkInstruction when a WI is present; or
   * UnitFacilityVisit when no WI. These objects are later matched with ValueHolders in the
   * in memory cache which might contain a DelegatingValueHolder with a WI inside and since
   * the default key for both UFV and WI is the same, they get treated as the same object
   * where as they shouldn't
   *
   * This method returns the value holders of active WIs and of those UFVs that have no such WI,
   * such that duplicate cache entries are not present for the same units in the table
   */
  private static List<ValueHolder> getValueHolders(Set<IPositionable> inPositionables) {
    // Only active WIs are kept: not complete, or a UFV-typed entry with no next WI. Every WI-typed
    // element is cast to LivePositionable.
    List<IPositionable> wiPositionables = inPositionables.stream().parallel()
      .filter((IPositionable inPositionable) ->
        IPositionable.PositionType.WORK_INSTRUCTION == inPositionable.getType()
          && isLivePositionableAnActiveWorkInstruction((LivePositionable) inPositionable))
      .collect(Collectors.toList());
    Set<Serializable> ufvGkeysForWis = wiPositionables.stream().parallel()
             .map(IPositionable::getUfvGkey)
             .collect(Collectors.toSet());
    // A UFV is dropped when an active WI for the same UFV gkey is already present, so each unit
    // yields one row. Example: UFV 7 with active WI on UFV 7 gives one row, the WI.
    List<IPositionable> ufvPositionables = inPositionables.stream().parallel()
              .filter((IPositionable inPositionable) ->
                  IPositionable.PositionType.UNIT_FACILITY_VISIT == inPositionable.getType()
                    && !ufvGkeysForWis.contains(inPositionable.getUfvGkey()))
              .collect(Collectors.toList());
    List<IPositionable> allPositionables = new ArrayList<>(wiPositionables);
    allPositionables.addAll(ufvPositionables);
    return allPositionables.stream().map(IPositionable::getValueObject).parallel()
      .collect(Collectors.toList());
  }

  @Override
  public void subscribeToLiveUpdates() {
    // The yard key is read from the request context here, but from YardPresentationUtils when the
    // model is built.
    Serializable yardKey = ContextHelper.getYardKey(PresentationContextUtils.getRequestContext());
    Optional<ILivePositionableCache> yardInvOptional = YardPresentationUtils.getYardInventory(yardKey);
    if (!yardInvOptional.isPresent()) {
      LOGGER.error("Could not create an instance of map[gkey=" + yardKey + "]. This is an error if setting FrameworkConfig.ENABLE_LIVE_DATA_CACHING is enabled");
      return;
    }
    ILivePositionableCache yardInv = yardInvOptional.get();

    ILiveTableController controller = (ILiveTableController) getTableController();
    // Entity streams cover the whole yard; spatial streams are used whenever a bin or predicate
    // narrows the view.
    if (_storeBin == null && _predicate == null) {
      subscribeToEntityObservables(yardInv, controller);
    } else {
      subscribeToSpatialObservables(yardInv, controller);
    }
  }

  private void subscribeToEntityObservables(@NotNull final ILivePositionableCache inYardInv,
                                            @NotNull final ILiveTableController inController) {

    inController.addSubscription(
      inYardInv.getEntityRemovalObservable()
        .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
        .filter(inItem -> !inItem.isEmpty())
        .map(inItem -> inItem.stream()
          .map(inLivePositionable -> inLivePositionable.getValueObject())
          .collect(Collectors.toList()))
        .subscribe(inController.createObserver("onLiveDelete"))
    );
    inController.addSubscription(
      inYardInv.getEntityCreationObservable()
       .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
       .filter(inItem -> !inItem.isEmpty())
       .map(inItem -> inItem.stream()
         .filter(inLivePositionable -> isLivePositionableAnActiveWorkInstruction(inLivePositionable))
         .map(inLivePositionable -> inLivePositionable.getValueObject())
         .collect(Collectors.toList()))
        .subscribe(inController.createObserver("onLiveAdd"))
    );
    // Updates of completed WIs are not passed on to the table.
    inController.addSubscription(
      inYardInv.getEntityUpdateObservable()
       .buffer(BUFFER_TIMESPAN, TimeUnit.MILLISECONDS, _scheduler)
       .filter(inItem -> !inItem.isEmpty())
       .map(inItem -> inItem.stream()
         .map(inTuple -> inTuple.getFirst())
         .filter(inLivePositionable -> isLivePositionableAnActiveWorkInstruction(inLivePositionable))
         .map(inLivePositionable -> inLivePositionable.getValueObject())
         .collect(Collectors.toList()))
       .subscribe(inController.createObserver("onLiveUpdate"))
    );
  }

  private void subscribeToSpatialObservables(@NotNull final ILivePositionableCache inYardInv,
                                            @NotNull final ILiveTableController inController) {
    inController.addSubscription(
        inYardInv.getLivePositionableSpatialRemovalObservable()
            .filter(inItem -> doesPositionaleSatisfiesFilter((LivePositionable) inItem))
            .filter(inItem -> isPositionableForCorrectTimeFrame((LivePositionable) inItem))
            .map(inItem -> {
              // Clean up the replacement items when the WI positionable has been removed from the cache.
              if (((LivePositionable) inItem).isWorkInstruction()) {
                _wiReplacementsForUfvs.remove(((LivePositionable) inItem).getKey());
              }
              return Collections.singletonList(((LivePositionable) inItem).getValueObject());
            })
            .subscribe(inController.createObserver("onLiveDelete"))
    );

    inController.addSubscription(
        inYardInv.getLivePositionableSpatialPutObservable()
            .filter(inItem -> doesPositionaleSatisfiesFilter((LivePositionable) inItem))
            .filter(inItem -> isPositionableForCorrectTimeFrame((LivePositionable) inItem))
            .map(inItem -> Collections.singletonList(getPositionableForView((LivePositionable) inItem).getValueObject()))
            .subscribe(inController.createObserver("onLiveUpdate"))
    );
  }

  private static boolean isLivePositionableAnActiveWorkInstruction(@NotNull LivePositionable inLivePositionable) {
    // A WI counts while its move stage is not COMPLETE. A UFV counts only while it has no next WI.
    return (inLivePositionable.isWorkInstruction() && !WiMoveStageEnum.COMPLETE.equals(inLivePositionable.getValueObject().getFieldValue(MovesField.WI_MOVE_STAGE))) ||  //for WI creations and updates don't include completed wis.
           (inLivePositionable.isUfv() && inLivePositionable.getValueObject().getFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY) == null);  //for ISO position moves for ufvs only null'd out wi gkeys.

  }

  private boolean doesPositionaleSatisfiesFilter(LivePositionable inLivePositionable) {
    if (_storeBin != null) {
      // The time-frame check runs here and again in the caller; the second pass is redundant but
      // harmless.
      return isPositionableForCurrentBin(inLivePositionable) && isPositionableForCorrectTimeFrame(inLivePositionable);
    }
    if (_predicate != null) {
      return _predicate.isSatisfiedBy(inLivePositionable.getValueObject());
    }
    // With neither a bin nor a predicate, spatial events are never accepted.
    return false;
  }

  private boolean isPositionableForCurrentBin(LivePositionable inLivePositionable) {
    //once a wi positionable is registered as a replacement for a UFV, it stays displayed in the UI.
    if (inLivePositionable.isWorkInstruction() && _wiReplacementsForUfvs.containsKey(inLivePositionable.getKey())) {
      return true;
    }
    YardSlot yardSlot = inLivePositionable.getYardSlot(_yardStore); // TODO Do we need to optimize on how we query YardSlot ?
    boolean isYardSlotInBin = isYardSlotInBin(yardSlot);
    if (isYardSlotInBin) {
      return true;
    }
    // An active WI whose target lies elsewhere is still shown in the bin of its last known slot.
    if (isWorkInstructionLastKnownPositionForCorrectBin(inLivePositionable)) {
      return true;
    }
    //Check to see if the positional store binis the bin we are looking for or a parent of it.
    IStoreBin positionableStoreBin = inLivePositionable.getStoreBin(_yardStore);
    // A positionable passes if its bin is the viewed bin itself or lies somewhere beneath it.
    return (positionableStoreBin != null && (positionableStoreBin.equals(_storeBin) || positionableStoreBin.getAncestorBins().contains(_storeBin)));
  }

  /**
   * This handles the case when a WORK_INSTRUCTION is not visible in current timeframe such as when the destination
   * is in a different bin. But if the move is still active, it would be in the current bin. In this case return
   * true if the WI_UFV_POS_SLOT matches the _storeBin. This is the last known position.
   * @param inLivePositionable WORK_INSTRUCTION that is not visible in current timeframe
   * @return true if WI_UFV_POS_SLOT matches the _storeBin for an active move
   */
  private Boolean isWorkInstructionLastKnownPositionForCorrectBin(LivePositionable inLivePositionable) {
    if (inLivePositionable.isWorkInstruction() && !inLivePositionable.isVisibleInTimeFrame(_timeFrame)) {
      boolean isNotWICompletionUpdate = !WiMoveStageEnum.COMPLETE.equals(inLivePositionable.getValueObject().getFieldValue(MovesField.WI_MOVE_STAGE));
      if (isNotWICompletionUpdate) {
        Object lastKnownPositionObj = inLivePositionable.getValueObject().getFieldValue(UnitField.WI_UFV_POS_SLOT);
        if (lastKnownPositionObj != null) {
          // The slot name in WI_UFV_POS_SLOT is resolved against the yard store; an unknown name
          // yields null and fails the bin test.
          YardSlot lastKnowPositionYardSlot = _yardStore.findYardSlot((String) lastKnownPositionObj);
          return isYardSlotInBin(lastKnowPositionYardSlot);
        }
      }
    }
    return Boolean.FALSE;
  }

  /**
   * yardSlot is child bin of current bin (_storeBin)
   */
  private boolean isYardSlotInBin(YardSlot inYardSlot) {
    return inYardSlot != null && (inYardSlot.equals(_storeBin) || inYardSlot.getAncestorBins().contains(_storeBin));
  }

  private boolean isPositionableForCorrectTimeFrame(LivePositionable inLivePositionable) {
    //once a wi positionable is registered as a replacement for a UFV, it stays displayed in the UI.
    if (inLivePositionable.isWorkInstruction() && _wiReplacementsForUfvs.containsKey(inLivePositionable.getKey())) {
      return true;
    }
    // A null time frame fails unless the entry's time-frame set holds null.
    return inLivePositionable.getTimeFrames().contains(getTimeFrame());
  }

  /**
   * Returns a tuple of the entity name and primary key for UFV and WI value objects.
   *
   * @param inValueHolder value holder
   * @return entity key
   */
  @Nullable
  @Override
  public Serializable getKeyForValueHolder(@NotNull final ValueHolder inValueHolder) {
    ValueObject vao = null;
    if (inValueHolder instanceof DelegatingValueHolder) {
      // A delegating holder is keyed by its inner value object, so wrappers and plain objects
      // match.
      vao = (ValueObject) ((DelegatingValueHolder) inValueHolder).getInnerValueHolder();
    } else if (inValueHolder instanceof ValueObject) {
      vao = (ValueObject) inValueHolder;
    }
    if (vao != null && "UnitFacilityVisit".equals(vao.getEntityClassName())) {
      // The entity name goes into the key, so a UFV and a WI with the same primary key stay apart.
      return Tuple.create("UnitFacilityVisit", vao.getEntityPrimaryKey());
    }
    if (vao != null && "WorkInstruction".equals(vao.getEntityClassName())) {
      return Tuple.create("WorkInstruction", vao.getEntityPrimaryKey());
    }
    String entity = (vao == null ? null : vao.getEntityClassName());
    throw BizFailure.create("Entity[" + entity +
        "] for UnitLiveTableController is not supported. Currently supported entities are UNIT_FACILITY_VISIT and WORK_INSTRUCTION");
  }

  public PredicateIntf getPredicate() {
    return _predicate;
  }

  public IStoreBin getStoreBin() {
    return _storeBin;
  }

  public TimeFrame getTimeFrame() {
    return _timeFrame;
  }


  /**
   * Used to get current bin and timeframe in rendering the UI and that should be updated only when bin and time frame changed
   */
  public String getBinAndTimeFrame() {
    // Renders as "binName:timeFrame"; the cast assumes every bin set here is an IYardStoreBin.
    return getStoreBin() != null ? ((IYardStoreBin) getStoreBin()).getBinName() + ":" + getTimeFrame() : "None : None";
  }

  @Override
  public void dispose() {
    // The references are cleared and the single-thread executor behind the scheduler is shut
    // down.
    super.dispose();
    if (_scheduler != null) {
      _scheduler = null;
    }
    _executor.shutdown();
    if (_livePositionableCache != null) {
      _livePositionableCache = null;
    }
    if (_yardStore != null) {
      _yardStore = null;
    }
  }
}

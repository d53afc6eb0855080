package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.portal.store.ICarrierBinModel;
import com.talbero.argo.portal.store.ICarrierBinStore;
import com.talbero.argo.portal.store.ICarrierStoreHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.IInventoryKey;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.ILivePositionableCacheConfiguration;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class YardInventory implements IInventoryKey, ILivePositionableCache {

    protected final Long _yardGkey;

    private final ILivePositionableCache _livePositionableCache;
    private IYardStore _yardStore;
    protected CompositeSubscription _subscriptions = Subscriptions.from();

    protected Scheduler _scheduler;
    private Observable<LivePositionable> _livePositionableSpatialRemovalObservable;

    private Observable<LivePositionable> _livePositionableSpatialPutObservable;

    private BlockInventoryMap _blockInventoryMap;
    private final Map<IStoreBin, SynchronizedBinInventory> _floaters;

    /**
     * Decides whether an update must evict the old entry from its bin. Bins are compared by
     * reference, so a different but equal bin instance still counts as a move. When both old and
     * new bins are null nothing is indexed, so the answer is false even for a completed work
     * instruction.
     */
    private Func1<Tuple<LivePositionable, LivePositionable>, Boolean> _removalOnUpdatePredicate = inTuple -> {
        LivePositionable newLivePositionable = (LivePositionable) inTuple.getFirst();
        LivePositionable oldLivePositionable = (LivePositionable) inTuple.getSecond();

        IStoreBin newStoreBin = newLivePositionable.getStoreBin(_yardStore);
        IStoreBin oldStoreBin = oldLivePositionable.getStoreBin(_yardStore);

        if (newStoreBin == null && oldStoreBin == null) {
            return false;
        }

        boolean positionOrTimeFrameChanged = newStoreBin != oldStoreBin ||
                !newLivePositionable.getTimeFrames().equals(oldLivePositionable.getTimeFrames());

        // A completed work instruction is evicted even if its bin and time frames are unchanged;
        // indexPositionableOnUpdate then re-indexes it from the new value.
        return positionOrTimeFrameChanged ||
                (newLivePositionable.isWorkInstruction() && WiMoveStageEnum.COMPLETE == newLivePositionable.getValueObject().getFieldValue(MovesField.WI_MOVE_STAGE));
    };

    private static final Logger LOGGER = Logger.getLogger(YardInventory.class);

    /**
     * Calculates all map data within this constructor, indexes the cached positionables and initializes the
     * observables used by this cache.
     *
     * @param inYardGkey             yard gkey
     * @param inYardStore            Yard Store
     * @param inLivePositionableCache the live positionable cache this class will delegate to for most of its methods
     */
    public YardInventory(@NotNull Long inYardGkey,
                         @NotNull IYardStore inYardStore,
                         ILivePositionableCache inLivePositionableCache) {
        this._scheduler = inLivePositionableCache.getScheduler();
        _yardGkey = inYardGkey;
        _yardStore = inYardStore;
        _livePositionableCache = inLivePositionableCache;

        Tuple<ConcurrentHashMap<IStoreBin, SynchronizedBinInventory>, BlockInventoryMap> inventory = createBlockIndexMap();
        _floaters = inventory.getFirst();
        _blockInventoryMap = inventory.getSecond();
        indexYardInventory();

        initObservables();
    }

    private void indexYardInventory() {
        for (LivePositionable livePositionable : _livePositionableCache.getCachedEntityMap().values()) {
            indexPositionable(livePositionable);
        }
    }

    /**
     * Based on the storage location of the input Live Positionable, it is added to the corresponding indexed inventory.
     * @param inLivePositionable
     */
    private void indexPositionable(LivePositionable inLivePositionable) {
        final IStoreBin storeBin = inLivePositionable.getStoreBin(_yardStore);
        if (storeBin != null) {
            storeBin.put(this, (Long) inLivePositionable.getValueObject().getEntityPrimaryKey(), inLivePositionable.getTimeFrames(), inLivePositionable);
        }
    }

    @NotNull
    @Override
    public Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> getCachedEntityMap() {
        return _livePositionableCache.getCachedEntityMap();
    }

    @Override
    public Observable<LivePositionable> getLivePositionableSpatialRemovalObservable() {
        // Each subscriber gets its own buffer on top of the shared one, and detaches on
        // termination.
        return _livePositionableSpatialRemovalObservable.onBackpressureBuffer(CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY)
                .onTerminateDetach();
    }

    private void initObservables() {
        // If a Live Positionable has been updated, it has to be removed from its old position when its position or
        // time frames changed, or when its work instruction is complete. This is decided by a predicate.
        _livePositionableSpatialRemovalObservable = _livePositionableCache.getEntityRemovalObservable()
                .mergeWith(_livePositionableCache.getEntityUpdateObservable()
                        .filter(_removalOnUpdatePredicate)
                        .map(inTuple -> inTuple.getSecond()))
                .onBackpressureBuffer(CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY)
                .share();

        _livePositionableSpatialPutObservable = _livePositionableCache.getEntityCreationObservable()
                .mergeWith(_livePositionableCache.getEntityUpdateObservable()
                        .map(inTuple -> inTuple.getFirst()))
                .onBackpressureBuffer(CACHE_UPDATES_SHARED_BACK_PRESSURE_BUFFER_CAPACITY)
                .share();
    }

    /**
     * Iterates all of the levels of the {@link IStoreBin} hierarchy and builds a map containing
     * an inventory for each separate branch.
     *
     * @return Tuple of the floater inventories keyed by block, section and stack, and the {@link BlockInventoryMap}
     * of each block to its {@link BlockInventory}. A BlockInventory is a Table whose rowKey is a section,
     * columnKey is a stack, and value is a map of slots to their bin inventory.
     */
    @NotNull
    private Tuple<ConcurrentHashMap<IStoreBin, SynchronizedBinInventory>, BlockInventoryMap> createBlockIndexMap() {

        final Map<YardStoreBlock, BlockInventory> blockInventoryMapDelegate = new ConcurrentHashMap<>();
        final ImmutableMap.Builder<IStoreBin, SynchronizedBinInventory> floatersBuilder = new ImmutableMap.Builder();

        final List<YardStoreBlock> yardStoreBlocks = new ArrayList(_yardStore.getBlocks().values());

        // Vessel blocks are only added when the configuration asks for vessel positionables to be
        // indexed. A missing bin store or an empty model set is logged and yard blocks are still
        // indexed.
        if (getEntityCacheConfiguration() instanceof ILivePositionableCacheConfiguration && ((ILivePositionableCacheConfiguration) getEntityCacheConfiguration()).shouldVesselPositionablesBeIndexed()) {
            // Add Carrier Bin Models to Yard Store if they exist.
            final ICarrierStoreHelper carrierStoreHelper = (ICarrierStoreHelper) PortalApplicationContext.getBean("carrierStoreHelper");
            final ICarrierBinStore vesselBinStore = carrierStoreHelper.getCarrierBinStore(CarrierModeEnum.VESSEL);
            if (vesselBinStore != null) {
                Collection<ICarrierBinModel> vesselModels = vesselBinStore.getAllCarrierModelsInStore().values();
                if (!vesselModels.isEmpty()) {
                    for (ICarrierBinModel vesselModel : vesselModels) {
                        Collection<Object> blocks = vesselModel.getBlocks();
                        for (Object block : blocks) {
                            // Only blocks that are YardStoreBlock instances are indexed; other
                            // block objects from a carrier model are skipped.
                            if (block instanceof YardStoreBlock) {
                                yardStoreBlocks.add((YardStoreBlock) block);
                            }
                        }
                    }
                } else {
                    LOGGER.error("createBlockIndexMap: No vessel models found in the Vessel Bin Store");
                }
            } else {
                LOGGER.error("createBlockIndexMap: No Vessel Bin Store bean is found");
            }
        }

        // Every block, section and stack gets its own floater inventory, and every slot gets an
        // inventory inside its stack. The ImmutableMap builder throws on build if the same bin is
        // put twice, for example when a vessel block duplicates a yard block.
        for (@NotNull final YardStoreBlock yardStoreBlock : yardStoreBlocks) {
            floatersBuilder.put(yardStoreBlock, new SynchronizedBinInventory());

            final ImmutableTable.Builder<IYardStoreSection, IYardStoreStack, StackInventory> blockTableBuilder = new ImmutableTable.Builder();
            for (@NotNull final IYardStoreSection section : yardStoreBlock.getChildrenBins()) {
                floatersBuilder.put(section, new SynchronizedBinInventory());
                for (final IYardStoreStack stack : section.getChildrenBins()) {
                    floatersBuilder.put(stack, new SynchronizedBinInventory());

                    // Slots are kept in natural order so stack queries list slots in a stable
                    // order.
                    final ImmutableSortedMap.Builder<YardSlot, SynchronizedBinInventory> stackBuilder = ImmutableSortedMap.naturalOrder();

                    for (@NotNull final YardSlot slot : stack.getChildSlots()) {
                        final SynchronizedBinInventory binInventory = new SynchronizedBinInventory();
                        stackBuilder.put(slot, binInventory);
                    }
                    blockTableBuilder.put(section, stack, new StackInventory(stackBuilder.build()));
                }
            }
            final BlockInventory blockInventory = new BlockInventory(blockTableBuilder.build());

            blockInventoryMapDelegate.put(yardStoreBlock, blockInventory);
        }

        ImmutableMap<IStoreBin, SynchronizedBinInventory> floaters = floatersBuilder.build();
        BlockInventoryMap blockInventoryMap = new BlockInventoryMap(blockInventoryMapDelegate);
        // The floaters map is copied into a ConcurrentHashMap so blocks can later be added or
        // removed at runtime.
        return Tuple.create(new ConcurrentHashMap<IStoreBin, SynchronizedBinInventory>(floaters), blockInventoryMap);
    }

    @Override
    public Map<YardSlot, Collection<IPositionable>> get(@NotNull IStoreBin inStoreBin, @NotNull TimeFrame inTimeFrame) {
        return inStoreBin.get(this, inTimeFrame);
    }

    /**
     * Gathers all non-time-framed positionables within and under this hierarchical IYardStoreBin.
     * If this bin has children then each positionable is counted exactly once.<br>
     * The positionables are taken from a copy of each bin inventory, so concurrent operations on the
     * backing inventories have no effect on the result set.
     * <p>
     * <b>
     * WARNING: This can be a very computationally and memory intensive operation.
     * </b>
     *
     * @param inYardStoreBin   the bin at which this query operation should start.
     * @return A {@link Set} of Positionables copied from backing bins in the internal map.
     */
    @Override
    public Set<IPositionable> getNonSpecific(IYardStoreBin<? extends IStoreBin> inYardStoreBin) {
        return doGetNonSpecific(inYardStoreBin, inBinInventory -> inBinInventory.valuesCopy());
    }

    /**
     * Gathers all positionables of the given time frame within and under this hierarchical IYardStoreBin.
     * If this bin has children then each positionable is counted exactly once.<br>
     * The positionables are taken from a copy of each bin inventory's row for the time frame, so concurrent
     * operations on the backing inventories have no effect on the result set.
     * <p>
     * <b>
     * WARNING: This can be a very computationally and memory intensive operation.
     * </b>
     *
     * @param inYardStoreBin   the bin at which this query operation should start.
     * @param inTimeFrame
     * @return A {@link Set} of Positionables copied from backing bins in the internal map.
     */
    @Override
    public Set<IPositionable> getNonSpecific(@NotNull IYardStoreBin<?> inYardStoreBin, @NotNull TimeFrame inTimeFrame) {
        return doGetNonSpecific(inYardStoreBin, inBinInventory ->
                inBinInventory.rowCopy(inTimeFrame).values());
    }

    @Override
    public void addNewBlocksToBlockIndexMap(@NotNull List<YardStoreBlock> inYardStoreBlocks) {
        // putIfAbsent keeps any existing inventories, so re-adding a known block does not discard
        // what is already indexed; the freshly built BlockInventory is then thrown away.
        for (@NotNull final YardStoreBlock yardStoreBlock : inYardStoreBlocks) {
            _floaters.putIfAbsent(yardStoreBlock, new SynchronizedBinInventory());

            final ImmutableTable.Builder<IYardStoreSection, IYardStoreStack, StackInventory> blockTableBuilder = new ImmutableTable.Builder();
            for (IYardStoreSection section : yardStoreBlock.getChildrenBins()) {
                _floaters.putIfAbsent(section, new SynchronizedBinInventory());
                for (IYardStoreStack stack : section.getChildrenBins()) {
                    _floaters.putIfAbsent(stack, new SynchronizedBinInventory());

                    ImmutableSortedMap.Builder<YardSlot, SynchronizedBinInventory> stackBuilder = ImmutableSortedMap.naturalOrder();

                    for (@NotNull final YardSlot slot : stack.getChildSlots()) {
                        final SynchronizedBinInventory binInventory = new SynchronizedBinInventory();
                        stackBuilder.put(slot, binInventory);
                    }
                    blockTableBuilder.put(section, stack, new StackInventory(stackBuilder.build()));
                }
            }
            final BlockInventory blockInventory = new BlockInventory(blockTableBuilder.build());

            _blockInventoryMap.putIfAbsent(yardStoreBlock, blockInventory);
        }
    }

    @Override
    public void removeBlocksFromBlockIndexMap(@NotNull List<YardStoreBlock> inYardStoreBlocks) {
        // Removing a block drops its floater inventories and its slot inventories, with whatever
        // positionables they held.
        for (YardStoreBlock yardStoreBlock : inYardStoreBlocks) {
            _floaters.remove(yardStoreBlock);
            for (IYardStoreSection yardStoreSection : yardStoreBlock.getChildrenBins()) {
                _floaters.remove(yardStoreSection);
                for (IYardStoreStack yardStoreStack : yardStoreSection.getChildrenBins()) {
                    _floaters.remove(yardStoreStack);
                }
            }
            _blockInventoryMap.remove(yardStoreBlock);
        }
    }


    private Set<IPositionable> doGetNonSpecific(final IYardStoreBin<? extends IStoreBin> inYardStoreBin,
                                                Function<SynchronizedBinInventory, Collection<IPositionable>> inBinPositionablesFn) {
        // A bin without a floater inventory yields an empty set and its children are not visited,
        // even if they have inventories.
        SynchronizedBinInventory binInventory = _floaters.get(inYardStoreBin);
        if (null == binInventory) {
            return ImmutableSet.of();
        } else {
            // The set builder collapses a positionable found at more than one level so it appears
            // once.
            final ImmutableSet.Builder<IPositionable> builder = new ImmutableSet.Builder();
            builder.addAll(inBinPositionablesFn.apply(binInventory));
            for (IStoreBin iStoreBin : inYardStoreBin.getChildrenBins()) {
                builder.addAll(doGetNonSpecific((IYardStoreBin<?>) iStoreBin, inBinPositionablesFn));
            }
            return builder.build();
        }
    }

    @Override
    public Set<IPositionable> get(IStoreBin inStoreBin) {
        return inStoreBin.get(this);
    }

    /**
     * Copies the non-time-framed positionables from the Inventory for this slot so that external concurrent forks
     * can't change the data that was used to generate the response.
     *
     * @param inYardSlot the slot for which to generate the copy
     * @return an ImmutableSet<IPositionable>
     * @see SynchronizedBinInventory#valuesCopy()
     */
    @Override
    public ImmutableSet<IPositionable> getSlotInventory(YardSlot inYardSlot) {
        // Throws NullPointerException if the slot's block, section, stack or slot is not indexed.
        return _blockInventoryMap.get(inYardSlot.getBlock()).row(inYardSlot.getSection()).get(inYardSlot.getStack()).get(inYardSlot).valuesCopy();
    }

    @Override
    public ImmutableSet<IPositionable> getStackInventory(IYardStoreStack inYardStoreStack) {
        final BlockInventory blockInventory = _blockInventoryMap.get(inYardStoreStack.getBlock());
        // Only the given stack's slots are used here.
        final StackInventory stackInventory = blockInventory.get(inYardStoreStack.getSection(), inYardStoreStack);
        return stackInventory.values()
                .stream()
                .flatMap(slot -> slot.valuesCopy().stream())
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Copies the non-time-framed positionables from the Inventory for this section so that external concurrent forks
     * can't change the data that was used to generate the response.
     *
     * @param inSection the section for which to generate the copy
     * @return an ImmutableSet<IPositionable>
     * @see SynchronizedBinInventory#valuesCopy()
     */
    @Override
    public ImmutableSet<IPositionable> getSectionInventory(@NotNull IYardStoreSection inSection) {
        return _blockInventoryMap.get(inSection.getBlock())
                .row(inSection).values()
                .stream()
                .flatMap(inStackInventory -> inStackInventory.values().stream()
                        .flatMap(inBinInventory -> inBinInventory.valuesCopy().stream()))
                .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public ImmutableSet<IPositionable> getBlockInventory(@NotNull YardStoreBlock inYardBlock) {
        return _blockInventoryMap.get(inYardBlock)
                .values()
                .stream()
                .flatMap(stack -> stack.values().stream()
                        .flatMap(slot -> slot.valuesCopy().stream()))
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Copies the time-framed positionables from the Inventory for this slot so that external concurrent forks
     * can't change the data that was used to generate the response.
     *
     * @param inYardSlot the slot for which to generate the copy
     * @return an ImmutableMap<YardSlot, Collection < IPositionable>>, empty if the slot has no positionables
     */
    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> getSlotInventory(@NotNull final YardSlot inYardSlot, @NotNull TimeFrame inTimeFrame) {
        final Collection<IPositionable> positionables = _blockInventoryMap.get(inYardSlot.getBlock())
                .get(inYardSlot.getSection(), inYardSlot.getStack(), inYardSlot, inTimeFrame)
                .values();

        // An empty slot gives an empty map rather than a map with an empty collection.
        return positionables.isEmpty() ? ImmutableMap.of() : ImmutableMap.of(inYardSlot, positionables);
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> getStackInventory(@NotNull IYardStoreStack inYardStoreStack, @NotNull TimeFrame inTimeFrame) {
        final StackInventory stack = _blockInventoryMap.get(inYardStoreStack.getBlock()).get(inYardStoreStack.getSection(), inYardStoreStack);
        return doGetStackInventory(stack, inTimeFrame);
    }

    private static ImmutableMap<YardSlot, Collection<IPositionable>> doGetStackInventory(@NotNull StackInventory inStack, @NotNull TimeFrame inTimeFrame) {

        ImmutableMap.Builder<YardSlot, Collection<IPositionable>> mapBuilder = new ImmutableMap.Builder<>();
        inStack.forEach((inKey, inValue) -> {
            ImmutableMap<Serializable, IPositionable> rowCopy = inValue.rowCopy(inTimeFrame);
            // Slots with nothing in the time frame are left out of the result.
            if (!rowCopy.isEmpty()) {
                mapBuilder.put(inKey, rowCopy.values());
            }
        });
        return mapBuilder.build();
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> getSectionInventory(@NotNull IYardStoreSection inYardStoreSection, @NotNull TimeFrame inTimeFrame) {
        Collection<StackInventory> stacks = _blockInventoryMap.get(inYardStoreSection.getBlock()).row(inYardStoreSection).values();
        return concatStackInventories(stacks, inTimeFrame);
    }

    public BlockInventoryMap getBlockInventoryMap() {
        return _blockInventoryMap;
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> getBlockInventory(@NotNull YardStoreBlock inYardStoreBlock, @NotNull TimeFrame inTimeFrame) {
        Collection<StackInventory> stacks = _blockInventoryMap.get(inYardStoreBlock).values();
        return concatStackInventories(stacks, inTimeFrame);
    }


    @Nullable
    public IPositionable getSingle(@NotNull YardSlot inYardSlot, @NotNull TimeFrame inTimeFrame) {
        Collection<Collection<IPositionable>> allPositionables = get(inYardSlot, inTimeFrame).values();
        // Returns the first positionable of the first slot in the result, or null when the slot is
        // empty.
        return Iterables.getFirst(Iterables.getFirst(allPositionables, ImmutableList.of()), null);
    }

    /**
     * Removes the positionable with the given key from the slot for the given time frames.
     *
     * @param inYardSlot            the slot to search
     * @param inEntityPrimaryKey the primary key to evict
     * @param inTimeFrames the time frames to evict it from
     */
    @Override
    public void removeSlotInventory(
            YardSlot inYardSlot,
            Long inEntityPrimaryKey,
            Set<TimeFrame> inTimeFrames
    ) {
        _blockInventoryMap.remove(inYardSlot.getBlock(), inYardSlot.getSection(), inYardSlot.getStack(), inYardSlot, inTimeFrames, inEntityPrimaryKey);
    }

    @Override
    public void addSlotInventory(YardSlot inYardSlot, Long inKey, IPositionable inLivePositionable, Set<TimeFrame> inTimeFrames) {
        _blockInventoryMap.put(inYardSlot.getBlock(), inYardSlot.getSection(), inYardSlot.getStack(), inYardSlot, inTimeFrames, inKey, inLivePositionable);
    }

    @Override
    public IPositionable removeBlockInventory(YardStoreBlock inYardStoreBlock, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        return removeFromInventory(inEntityPrimaryKey, inTimeFrames, inYardStoreBlock);
    }

    @Override
    public Map<Serializable, ValueHolder> getUfvMap() {
        return _livePositionableCache.getUfvMap();
    }

    @Override
    public Map<Serializable, ValueHolder> getWiMap() {
        return _livePositionableCache.getWiMap();
    }

    @Override
    public ImmutableCollection<ValueHolder> findByField(@NotNull IPositionable.PositionType inPositionType, @NotNull MetafieldId inMetafieldId, @NotNull Long inGkey) {
        return _livePositionableCache.findByField(inPositionType, inMetafieldId, inGkey);
    }

    @Nullable
    private IPositionable removeFromInventory(@NotNull Long inEntityPrimaryKey, @NotNull Set<TimeFrame> inTimeFrames, @NotNull IStoreBin inStoreBin) {
        // Throws NullPointerException when the bin has no floater inventory, for example after its
        // block was removed.
        return _floaters.get(inStoreBin).remove(inTimeFrames, inEntityPrimaryKey);
    }

    @Override
    public void removeSectionInventory(YardStoreSection inYardStoreSection, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        removeFromInventory(inEntityPrimaryKey, inTimeFrames, inYardStoreSection);
    }

    @Override
    public void addSectionInventory(YardStoreSection inYardStoreSection, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        addToInventory(inKey, inTimeFrames, inLivePositionable, inYardStoreSection);
    }

    private void addToInventory(Long inPrimaryKey,
                                Set<TimeFrame> inTimeFrames,
                                IPositionable inLivePositionable,
                                IStoreBin inStoreBin) {
        // Throws NullPointerException when the bin has no floater inventory.
        _floaters.get(inStoreBin).putInTimeFrames(inTimeFrames, inPrimaryKey, inLivePositionable);
    }

    @Override
    public void addBlockInventory(YardStoreBlock inYardStoreBlock, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        addToInventory(inKey, inTimeFrames, inLivePositionable, inYardStoreBlock);
    }

    @Override
    public void removeStackInventory(YardStoreStack inYardStoreStack, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        removeFromInventory(inEntityPrimaryKey, inTimeFrames, inYardStoreStack);
    }

    @Override
    public void addStackInventory(YardStoreStack inYardStoreStack, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        addToInventory(inKey, inTimeFrames, inLivePositionable, inYardStoreStack);
    }

    private static ImmutableMap<YardSlot, Collection<IPositionable>> concatStackInventories(@NotNull Collection<StackInventory> inStacks, @NotNull TimeFrame inTimeFrame) {
        ImmutableMap.Builder<YardSlot, Collection<IPositionable>> builder = new ImmutableMap.Builder<>();

        for (StackInventory stack : inStacks) {
            final ImmutableMap<YardSlot, Collection<IPositionable>> transformed
                    = doGetStackInventory(stack, inTimeFrame);

            // putAll throws on build if two stacks share a slot key.
            builder.putAll(transformed);
        }

        return builder.build();
    }

    @Override
    public Scheduler getScheduler() {
        return _scheduler;
    }

    @Override
    public IEntityCacheConfiguration getEntityCacheConfiguration() {
        return _livePositionableCache.getEntityCacheConfiguration();
    }

    @Override
    public Optional<LivePositionable> get(Tuple<IPositionable.PositionType, Long> inKey) {
        return _livePositionableCache.get(inKey);
    }

    @Override
    public Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> get(@NotNull final Set<Tuple<IPositionable.PositionType, Long>> inKeys) {
        return _livePositionableCache.get(inKeys);
    }

    @Override
    public Optional<LivePositionable> remove(@NotNull final Tuple<IPositionable.PositionType, Long> inKey) {
        final Optional<LivePositionable> removed
                = ((LivePositionableCache) _livePositionableCache).remove(inKey, this::indexPositionableOnUpdate);

        if (removed.isPresent()) {
            final LivePositionable livePositionable = removed.get();
            final IStoreBin storeBin = livePositionable.getStoreBin(_yardStore);
            //Remove the Positionable from the indexed inventory.
            if (storeBin != null) {
                storeBin.remove(this, (Long) livePositionable.getValueObject().getEntityPrimaryKey(), livePositionable.getTimeFrames());
            }
        }
        return removed;
    }

    @Override
    public void dispose() {
        LOGGER.info(String.format("Disposing %s", getEntityName()));
        disposeSubscribers();
    }

    @Override
    public void disposeSubscribers() {
        // Unsubscribing twice is avoided; the delegate cache's subscribers are disposed as well.
        if (!_subscriptions.isUnsubscribed()) {
            _subscriptions.unsubscribe();
        }

        if (_livePositionableCache != null) {
            _livePositionableCache.disposeSubscribers();
        }
    }

    @Override
    public Date getLastBuiltTime() {
        // A clone is returned so callers cannot change the delegate's build time.
        return (Date) _livePositionableCache.getLastBuiltTime().clone();
    }

    @NotNull
    @Override
    public String getEntityName() {
        return _livePositionableCache.getEntityName();
    }

    @Nullable
    @Override
    public Optional<LivePositionable> put(@NotNull final Tuple<IPositionable.PositionType, Long> inKey,
                                          @NotNull final ValueHolder inEntity) {
        final Optional<LivePositionable> previousLivePositionable =
                ((LivePositionableCache) _livePositionableCache).put(inKey, inEntity, this::indexPositionableOnUpdate);

        // The value is read back from the cache after the put so that the instance actually stored
        // is what gets indexed.
        _livePositionableCache.get(inKey).ifPresent(this::indexPositionable);

        return previousLivePositionable;
    }

    /**
     * If a LivePositionable moves, it must be removed from its previous position inventory.
     * The new LivePositionable is then added to the inventory of its position.
     *
     * @param inNewLivePositionable          the new LivePositionable
     * @param inPreviousLivePositionable the previous LivePositionable (as it was in the cache at the time this method is called)
     */
    private void indexPositionableOnUpdate(@NotNull LivePositionable inNewLivePositionable,
                                           @NotNull LivePositionable inPreviousLivePositionable) {

        // Removal uses the previous value's bin, key and time frames, because those are what it
        // was indexed under; the new value may point elsewhere.
        if (_removalOnUpdatePredicate.call(Tuple.create(inNewLivePositionable, inPreviousLivePositionable))) {
            final IStoreBin storeBin = inPreviousLivePositionable.getStoreBin(_yardStore);

            if (storeBin != null) {
                storeBin.remove(this, (Long) inPreviousLivePositionable.getValueObject().getEntityPrimaryKey(), inPreviousLivePositionable.getTimeFrames());
            }
        }

        // Re-indexing always happens, whether or not the old entry was removed, so an unchanged
        // position is simply put again under the same key.
        indexPositionable(inNewLivePositionable);
    }

    @Override
    public void merge(@NotNull final String inEntityName,
                      @NotNull final ValueHolder inRelatedEntityValueHolder) {
        ((LivePositionableCache) _livePositionableCache).merge(inEntityName, inRelatedEntityValueHolder, this::indexPositionableOnUpdate);
    }

    /**
     * Delegates to the underlying live positionable cache.
     *
     * @param inUfvGkeys UFVs to look for in the cache
     * @return List of WI gkeys found for the given UFV gkeys.
     */
    @Override
    public List<Long> findWiGkeysForUfvGkeys(@NotNull final Collection<Long> inUfvGkeys) {
        return _livePositionableCache.findWiGkeysForUfvGkeys(inUfvGkeys);
    }

    @Override
    public Observable<LivePositionable> getEntityCreationObservable() {
        return _livePositionableCache.getEntityCreationObservable();
    }

    @Override
    public Observable<LivePositionable> getLivePositionableSpatialPutObservable() {
        return _livePositionableSpatialPutObservable.onBackpressureBuffer(CACHE_UPDATES_DEDICATED_BACK_PRESSURE_BUFFER_CAPACITY)
                .onTerminateDetach();
    }

    @Override
    public Observable<Tuple<LivePositionable, LivePositionable>> getEntityUpdateObservable() {
        return _livePositionableCache.getEntityUpdateObservable();
    }

    @Override
    public Observable<LivePositionable> getEntityRemovalObservable() {
        return _livePositionableCache.getEntityRemovalObservable();
    }

    @Override
    public Optional<LivePositionable> getNextWiPositionable(@NotNull final LivePositionable inLivePositionable) {
        return _livePositionableCache.getNextWiPositionable(inLivePositionable);
    }

    @Override
    public Optional<LivePositionable> getPreviousWiPositionable(@NotNull final LivePositionable inLivePositionable) {
        return _livePositionableCache.getPreviousWiPositionable(inLivePositionable);
    }

    @NotNull
    @Override
    public List<LivePositionable> getWiPositionableChain(@NotNull final LivePositionable inLivePositionable) {
        return _livePositionableCache.getWiPositionableChain(inLivePositionable);
    }


    @Override
    public List<Tuple<IPositionable.PositionType, Long>> findKeysOfCachedEntitiesForRelatedEntity(@NotNull final String inRelatedEntityClassName,
                                                                                                  @NotNull final Collection<Long> inRelatedEntityGkeys) {
        return _livePositionableCache.findKeysOfCachedEntitiesForRelatedEntity(inRelatedEntityClassName, inRelatedEntityGkeys);
    }

}

/*
 * Answers block-impact-minimizer queries from in-memory caches of live positionables, CHE zones,
 * CHEs and a yard store model, rather than building database queries. Most methods follow one
 * chain: a positionable key is looked up in the live positionable cache, its position slot string
 * is read from its value object, and the yard store turns that string into a slot with its stack,
 * section and block. Rehandle counts, stack info and the men-working check all build on that
 * chain. The planned-WI queries walk each block's cached positionables, filter by move kind and a
 * time window, and sort by move time. findWiMoveTime gets that time by loading the work
 * instruction through Hibernate and asking a provider bean.
 */
package com.talbero.yard.data.access;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.cache.ICheCache;
import com.talbero.yard.cache.ICheZoneCache;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockImpactMinimizerCacheDataAccessor extends AbstractYardCacheDataAccessor implements IBlockImpactMinimizerDataAccessor {
    private final ILivePositionableCache _livePosCache;
    private final ICheZoneCache _cheZoneCache;
    private final ICheCache _cheCache;
    private final IYardStore _yardStore;

    /**
     * Threshold handed to every CodeTimer created here; the timers report at DEBUG level.
     */
    private static final long CODE_TIMER_THRESHOLD = 100;

    public BlockImpactMinimizerCacheDataAccessor(ILivePositionableCache inLivePosCache, ICheZoneCache inCheZoneCache,
                                                 ICheCache inCheCache, IYardStore inYardStore) {
        // The parent gets nulls; this class exposes its yard store through the getYardStore
        // override instead.
        super(null, null);

        _livePosCache = inLivePosCache;
        _cheZoneCache = inCheZoneCache;
        _cheCache = inCheCache;
        _yardStore = inYardStore;
    }

    /**
     * Runs the CHE zone domain query against the cached zone values, not the database, for zones
     * whose selected block is in inBlockNames and whose yard is the thread's yard. It then keeps
     * only zones whose CHE is found in the CHE cache with status WORKING. Returns an empty list
     * when the zone cache is null.
     */
    @Override
    public List<ValueHolder> getActiveCheZones(@NotNull List<String> inBlockNames) {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
        ct.report("CT: Cache DataAccessor::getActiveCheZones - Getting ActiveCheZones start");

        DomainQuery domainQuery = QueryUtils.createDomainQuery("CheZone")
            .addDqField(ArgoField.CHEZONE_CHE_ID)
            .addDqPredicate(PredicateFactory.in(ArgoField.CHEZONE_SEL_BLOCK, inBlockNames))
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, ContextHelper.getThreadYardKey()));

        if (_cheZoneCache != null) {
            List<ValueHolder> cheZoneVhList = ICacheBasedFinder.findValuesByDomainQuery(
                ContextHelper.getThreadUserContext(),
                messageCollector,
                domainQuery,
                _cheZoneCache.getCachedEntityMap().values());
            // An explicit iterator is used so zones can be removed from the result list while it
            // is walked.
            for (Iterator<ValueHolder> vhIter = cheZoneVhList.iterator(); vhIter.hasNext();) {
                ValueHolder vhCheZone = vhIter.next();
                boolean cheIsWorking = false;
                Long cheZoneCheId = (Long) vhCheZone.getFieldValue(ArgoField.CHEZONE_CHE_ID);
                // With no CHE cache, no status filtering happens and every zone the query found is
                // returned.
                if (_cheCache != null) {
                    Collection<ValueHolder> entrySet = _cheCache.getCachedEntityMap().values();
                    // Each zone scans all cached CHEs linearly until one with the same id turns
                    // up.
                    for (ValueHolder vhChe : entrySet) {
                        Long cheId = (Long) vhChe.getFieldValue(ArgoField.CHE_ID);
                        // A null id on either side never matches, so a zone with a null CHE id
                        // ends up removed.
                        if (cheZoneCheId == null || cheId == null || cheZoneCheId.longValue() != cheId.longValue()) {
                            continue;
                        }
                        CheStatusEnum cheStatus = (CheStatusEnum) vhChe.getFieldValue(ArgoField.CHE_STATUS_ENUM);
                        if (CheStatusEnum.WORKING.equals(cheStatus)) {
                            cheIsWorking = true;
                        }
                        // The first CHE with a matching id decides the outcome, working or not;
                        // later entries are not examined.
                        break;
                    }
                    if (!cheIsWorking) {
                        vhIter.remove();
                    }
                }
            }

            ct.report("CT: Cache - DataAccessor::getActiveCheZones - Getting ActiveCheZones end");
            return cheZoneVhList;
        }

        return Collections.emptyList();
    }

    /**
     * Maps each key to a pair {rehandles, tier}, where rehandles is the number of slot entries the
     * cache reports for the key's stack minus the key's tier. For example, a stack map with 4
     * slots and a tier of 2 gives {2, 2}. Keys that cannot be resolved to a slot, stack or
     * positive tier are logged and skipped, so the map can hold fewer entries than inPosKeys. Any
     * position type other than WI or UFV yields an empty map.
     */
    @NotNull
    @Override
    public Map<Serializable, Integer[]> getMapOfWiToRehandlesAndTier(@NotNull Set<Serializable> inPosKeys,
                                                                    IPositionable.PositionType inPositionType) {
        Map<Serializable, Integer[]> posToNumberRehandles = new HashMap<>();

        if (inPositionType != IPositionable.PositionType.WORK_INSTRUCTION &&
                inPositionType != IPositionable.PositionType.UNIT_FACILITY_VISIT) {
            LOGGER.error("getMapOfWiToRehandlesAndTier: Invalid Position type " + inPositionType);
            return posToNumberRehandles;
        }

        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
        ct.report("CT: Cache DataAccessor::getMapOfWiToRehandlesAndTier - Getting MapOfWiToRehandlesAndTier start");

        UserContext uc = ContextHelper.getThreadUserContext();
        if (uc == null) {
            LOGGER.error("Could not find user context (null) and therefor unable to BIM sort WIs by # or rehandles");
            return posToNumberRehandles;
        }

        for (Serializable posKey : inPosKeys) {
            // Every key must be a Long; any other Serializable fails the cast.
            Tuple<IPositionable.PositionType, Long> posTuple = Tuple.create(inPositionType, (Long) posKey);
            Optional<LivePositionable> livePositionableOpt = _livePosCache.get(posTuple);

            if (!livePositionableOpt.isPresent()) {
                LOGGER.error(String.format("Unable to find live positionable for %s %s",
                        posTuple.getFirst(), posTuple.getSecond()));
                continue;
            }

            LivePositionable livePositionable = livePositionableOpt.get();
            final String ufvPosSlot;
            // WIs carry their slot in WI_UYV_POS_SLOT and UFVs in UFV_POS_SLOT.
            if (inPositionType == IPositionable.PositionType.WORK_INSTRUCTION) {
                ufvPosSlot = (String) livePositionable.getValueObject().getFieldValue(MovesCompoundField.WI_UYV_POS_SLOT);
            } else {
                ufvPosSlot = (String) livePositionable.getValueObject().getFieldValue(UnitField.UFV_POS_SLOT);
            }

            if (ufvPosSlot == null) {
                LOGGER.trace(String.format("Pos slot is null for UFV %s", livePositionable.getUfvGkey()));
                continue;
            }

            YardSlot yardSlot = _yardStore.findYardSlot(ufvPosSlot);

            if (yardSlot == null) {
                LOGGER.trace(String.format("Unable to find yard slot for UFV %s", livePositionable.getUfvGkey()));
                continue;
            }

            IYardStoreStack yardStoreStack = yardSlot.getStack();

            if (yardStoreStack == null) {
                LOGGER.error(String.format("From Yard Slot %s unable to find yardStoreStack for %s %s",
                        yardSlot, posTuple.getFirst(), posTuple.getSecond()));
                continue;
            }

            // The size counts the slots present in the map for the current time frame, not the
            // positionables held in each slot's collection.
            Map<YardSlot, Collection<IPositionable>> positionables = _livePosCache.get(yardStoreStack, TimeFrame.CURRENT);
            Long thisPositionableTier = yardSlot.getTier();

            // A null or non-positive tier produces no entry, so the subtraction below always uses
            // a tier of at least 1.
            if (thisPositionableTier != null && thisPositionableTier > 0) {
                int numPositionablesInStack = positionables.size();
                int numberRehandles = numPositionablesInStack - thisPositionableTier.intValue();
                int tierPosition = yardSlot.getTier().intValue();
                Integer[] rehandleAndTier = new Integer[] {numberRehandles, tierPosition};
                posToNumberRehandles.put(posKey, rehandleAndTier);
            } else {
                LOGGER.error(String.format("Unable to find this positionable tier for ufv %d",
                        livePositionable.getUfvGkey()));
            }
        }

        ct.report("CT: Cache DataAccessor::getMapOfWiToRehandlesAndTier - Getting MapOfWiToRehandlesAndTier end");
        return posToNumberRehandles;
    }

    /**
     * For each block, takes the UFV positionables the cache holds there and swaps each for its
     * next WI. It keeps vessel-load WIs whose move time falls within now plus the two offsets in
     * seconds, both ends inclusive. For example, offsets 0 and 3600 keep loads due in the next
     * hour. Each block's list is sorted by move time and the lists are appended in block order, so
     * the result is ordered within a block but not across blocks.
     */
    @NotNull
    @Override
    public List<ValueHolder> getWiValuesPlannedFromYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
                                                             long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
        List<IPositionable> allBlocksWiPositionables = new ArrayList<>();

        for (AbstractYardBlock block : inBlocks) {
            YardStoreBlock yardStoreBlock = _yardStore.findBlockFromStore(block.getAbnGkey());
            // Copied into a new list before streaming.
            List<IPositionable> blockPositionables = new ArrayList<>(_livePosCache.get(yardStoreBlock));

            List<IPositionable> wiPosList = blockPositionables.stream()
                    .filter(aPos -> IPositionable.PositionType.UNIT_FACILITY_VISIT.equals(aPos.getType()))
                    .map(aPos -> getNextWiPositionable(aPos))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .filter(wiPos -> WiMoveKindEnum.VeslLoad.equals(
                            wiPos.getValueObject().getFieldValue(MovesField.WI_MOVE_KIND)))
                    .filter(wiPos -> isTimeBetween(findWiMoveTime(wiPos), inStartOffsetFromNowSecs, inEndOffsetFromNowSecs))
                    .sorted(new WiPositionableMoveTimeComparator())
                    .collect(Collectors.toList());

            allBlocksWiPositionables.addAll(wiPosList);
        }
        return allBlocksWiPositionables.stream()
                .map(wiPos -> wiPos.getValueObject())
                .collect(Collectors.toList());
    }

    /**
     * Same window and per-block sort as getWiValuesPlannedFromYardBlocks, but takes the block's WI
     * positionables directly and keeps vessel discharges, i.e. WIs whose slot lies in the block.
     */
    @NotNull
    @Override
    public List<ValueHolder> getWiValuesPlannedToYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
                                                           long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
        List<IPositionable> allBlocksWiPositionables = new ArrayList<>();

        for (AbstractYardBlock block : inBlocks) {
            YardStoreBlock yardStoreBlock = _yardStore.findBlockFromStore(block.getAbnGkey());
            List<IPositionable> blockPositionables = new ArrayList<>(_livePosCache.get(yardStoreBlock));

            List<IPositionable> filteredWIs = blockPositionables.stream()
                    .filter(wiPos -> IPositionable.PositionType.WORK_INSTRUCTION.equals(wiPos.getType()))
                    .filter(wiPos -> WiMoveKindEnum.VeslDisch.equals(
                            wiPos.getValueObject().getFieldValue(MovesField.WI_MOVE_KIND)))
                    .filter(wiPos -> isTimeBetween(findWiMoveTime(wiPos), inStartOffsetFromNowSecs, inEndOffsetFromNowSecs))
                    .sorted(new WiPositionableMoveTimeComparator())
                    .collect(Collectors.toList());
            allBlocksWiPositionables.addAll(filteredWIs);
        }

        return allBlocksWiPositionables.stream()
                .map(wiPos -> wiPos.getValueObject())
                .collect(Collectors.toList());
    }

    /**
     * Resolves the key to its yard slot and requires the slot's stack, section and block. If any
     * link is missing it logs and returns null. The StackInfo takes its row index from the
     * section, its column index, gkey and name from the stack, and its block name from the block.
     */
    @Nullable
    @Override
    public StackInfo getUnitStackInfo(@NotNull Long inPosKey, IPositionable.PositionType inPosType) {
        Tuple<IPositionable.PositionType, Long> positionableTuple = Tuple.create(inPosType, inPosKey);

        Optional<LivePositionable> livePositionable = _livePosCache.get(positionableTuple);

        if (!livePositionable.isPresent()) {
            LOGGER.error(String.format(
                "getUnitStackInfo: Could not find livePositionable for %s %s - unable to do che range " +
                    "calculations",
                positionableTuple.getFirst(), positionableTuple.getSecond()));
            return null;
        }

        // The position type is checked only after the cache lookup, so an unsupported type still
        // costs a lookup and may be reported as not found first.
        MetafieldId mfId;
        if (IPositionable.PositionType.UNIT_FACILITY_VISIT.equals(inPosType)) {
            mfId = UnitField.UFV_POS_SLOT;
        } else if (IPositionable.PositionType.WORK_INSTRUCTION.equals(inPosType)) {
            mfId = MovesCompoundField.WI_UYV_POS_SLOT;
        } else {
            LOGGER.error("getUnitStackInfo: Wrong PositionType or null" + inPosType);
            return null;
        }

        String ufvPosSlot = (String) livePositionable.get().getValueObject().getFieldValue(mfId);

        YardSlot yardSlot = _yardStore.findYardSlot(ufvPosSlot);

        if (yardSlot == null) {
            LOGGER.error(String.format(
                "getUnitStackInfo: Could not find yard store slot for >%s< %s key %s",
                ufvPosSlot, positionableTuple.getFirst(), positionableTuple.getSecond()));
            return null;
        }

        IYardStoreStack storeStack = yardSlot.getStack();

        if (storeStack == null) {
            LOGGER.error(String.format(
                "getUnitStackInfo: Could not find yard store stack for >%s< %s key %s",
                ufvPosSlot, positionableTuple.getFirst(), positionableTuple.getSecond()));
            return null;
        }

        IYardStoreSection storeSection = yardSlot.getSection();

        if (storeSection == null) {
            LOGGER.error(String.format(
                "getUnitStackInfo: Could not find yard store section for >%s< %s key %s",
                ufvPosSlot, positionableTuple.getFirst(), positionableTuple.getSecond()));
            return null;
        }

        YardStoreBlock storeBlock = yardSlot.getBlock();

        if (storeBlock == null) {
            LOGGER.error(String.format(
                "getUnitStackInfo: Could not find yard store block for >%s< %s key %s",
                ufvPosSlot, positionableTuple.getFirst(), positionableTuple.getSecond()));
            return null;
        }

        StackInfo stackInfo = new StackInfo();

        stackInfo.setBlockName(storeBlock.getBinName());
        stackInfo.setGKey(storeStack.getBinGKey());
        stackInfo.setRowIndex(storeSection.getRowIndex());
        stackInfo.setColumnIndex(storeStack.getColumnIndex());
        stackInfo.setName(storeStack.getBinName());

        return stackInfo;
    }


    /**
     * Never returns null: a stack the store has no status for yields an empty string, which
     * areMenWorkingBetweenStackAndWaterside passes to StackStatusUtils.
     */
    @NotNull
    @Override
    public String findStackStatusString(Long inStackGkey) {
        String stackStatusString = _yardStore.findStackStatus(inStackGkey);
        return stackStatusString != null ? stackStatusString : "";
    }

    /**
     * Collects every stack of the given stack's block whose row lies between the given row and the
     * waterside, including that row itself and so the given stack. It returns true as soon as one
     * of their status strings counts as men working. For example, with low rows at the waterside
     * and a given row of 5, stacks in rows 5 and below are checked.
     */
    @Override
    public boolean areMenWorkingBetweenStackAndWaterside(@NotNull StackInfo inStackInfo) {
        // The stack and its block must be in the store, since both are dereferenced without
        // checks; the GKey must be a Long.
        IYardStoreStack storeStack = _yardStore.findStackFromStore((Long) inStackInfo.getGKey());
        YardStoreBlock storeBlock = storeStack.getBlock();
        List<IYardStoreStack> blockStackList = _yardStore.findAllStacksForBlock(storeBlock.getBinGKey());
        DeckingBlockTzLocation tzLocation = getBlockTzLocation(storeBlock.getBinGKey());
        // The block's transfer-zone location decides which row direction faces the waterside.
        List<IYardStoreStack> stacksToWsList = blockStackList.stream()
            .filter(aStack -> isStackBetweenRowAndWs(aStack, inStackInfo.getRowIndex(), tzLocation.isLowRowAtWs()))
            .collect(Collectors.toList());

        List<String> stackStatusStrings = stacksToWsList.stream()
                .map(s -> findStackStatusString(s.getBinGKey()))
                .collect(Collectors.toList());

        for (String stackStatusString : stackStatusStrings) {
            if (StackStatusUtils.isMenWorking(stackStatusString)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Both ends of the window are inclusive, and a null time is never inside it. The bounds are
     * taken from the current clock on every call, so across a long stream the window shifts
     * slightly.
     */
    private static boolean isTimeBetween(@Nullable Date inTime, long inStartOffsetFromNowSecs, long inEndOffsetFromNowSecs) {
        Date startTime = DateUtil.getDateSecondsFromNow(inStartOffsetFromNowSecs);
        Date endTime = DateUtil.getDateSecondsFromNow(inEndOffsetFromNowSecs);
        return inTime != null && !inTime.before(startTime) && !inTime.after(endTime);
    }

    /**
     * Orders positionables by ascending WI move time, with null times first. Each comparison calls
     * findWiMoveTime twice, which means two bean lookups and two Hibernate loads per compare
     * during a sort.
     */
    private static class WiPositionableMoveTimeComparator implements Comparator<IPositionable> {

        @Override
        public int compare(IPositionable inPos1, IPositionable inPos2) {
            Date date1 = findWiMoveTime(inPos1);
            Date date2 = findWiMoveTime(inPos2);

            // Two null times compare equal; a single null sorts before any real date.
            if (date1 == null) {
                return (date2 == null) ? 0 : -1;
            }

            if (date2 == null) {
                return 1;
            }

            if (date1.before(date2)) {
                return -1;
            }

            return (date1.after(date2)) ? 1 : 0;
        }
    }

    /**
     * Reads the WI gkey from the positionable's value object, loads the WorkInstruction through
     * Hibernate and asks the wiMoveTimeProvider bean for its move time. It returns null if the
     * positionable, its value object or the gkey is null.
     */
    @Nullable
    private static Date findWiMoveTime(@Nullable IPositionable inPos) {
        // The provider bean is fetched on every call, even when the input is null.
        IWiMoveTimeProvider wiMoveTimeProvider = (IWiMoveTimeProvider) Roastery.getBean("wiMoveTimeProvider");
        if (null == inPos) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Cannot find wiMoveTime from null");
            }
            return null;
        }

        ValueObject vo = inPos.getValueObject();
        if (vo == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Cannot find ValueObject from inPos");
            }
            return null;
        }

        // In the planned-from-blocks path the positionable passed in is the next WI, so this field
        // is read from a WI value object, not from the UFV.
        final Long wiGKey = vo.getFieldLong(MovesCompoundField.WI_GKEY);
        if (wiGKey == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Cannot find wiGKey from ValueObject");
            }
            return null;
        }
        WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class,wiGKey);
        return wiMoveTimeProvider.getWiMoveTime(wi);
    }

    /**
     * Looks up the UFV cache entry using the UFV gkey of whatever positionable is given, then asks
     * the cache for that UFV's next WI. It returns empty if either step finds nothing.
     */
    private Optional<LivePositionable> getNextWiPositionable(IPositionable inPos) {
        Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(
                IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long) inPos.getUfvGkey());
        Optional<LivePositionable> ufvLivePos = _livePosCache.get(ufvPosTuple);

        if (ufvLivePos.isPresent()) {
            Optional<LivePositionable> nextWiPos = _livePosCache.getNextWiPositionable(ufvLivePos.get());
            if (nextWiPos.isPresent()) {
                return nextWiPos;
            }
        }
        return Optional.empty();
    }


    /**
     * A stack is on the waterside of inRow when its row is at or below inRow if low rows face the
     * water, or at or above inRow otherwise. Stacks with no section or no row index are treated as
     * outside.
     */
    private static boolean isStackBetweenRowAndWs(@NotNull IYardStoreStack inStoreStack, long inRow, boolean inLowRowAtWs) {
        IYardStoreSection storeSection = inStoreStack.getSection();

        if (storeSection == null) {
            return false;
        }

        Long stackRow = storeSection.getRowIndex();
        if (stackRow == null) {
            return false;
        }

        if (inLowRowAtWs) {
            return stackRow <= inRow;
        }

        return stackRow >= inRow;
    }

    /**
     * Hands the parent class the yard store given at construction, in place of the nulls passed to
     * its constructor.
     */
    @Override
    protected IYardStore getYardStore() {
        return _yardStore;
    }

    /**
     * Declared last but static, so it is initialised when the class loads, before any method can
     * log.
     */
    private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerCacheDataAccessor.class);
}

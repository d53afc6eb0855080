/*
 * Answers the decking engine's questions about yard geometry, allocations and container moves from
 * in-memory caches instead of database queries. Geometry comes from the yard store: blocks,
 * sections, stacks, tiers and transfer-zone associations. Live unit positions and their
 * work-instruction chains come from the live positionable cache. Allocation groups, per-UFV group
 * links and allocation ranges come from their entity caches, filtered by domain queries run
 * against the cached values, and carrier visit times come from the vessel visit cache. Many
 * lookups chain: a UFV key finds its live positionable, that finds its next or last work
 * instruction, and the instruction's fields give planned positions or move times.
 */
package com.talbero.yard.data.access;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.portal.cache.IVesselVisitCache;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.ICacheBasedFinder;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.ContainerMoveTimeData;
import com.talbero.yard.business.decking.RowColumnRange;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.stow2.model.StackLengthAllowedAdapter;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;
import com.talbero.yard.cache.IAllocationGroupCache;
import com.talbero.yard.cache.IAllocationRangeCache;
import com.talbero.yard.cache.IUfvAllocationGroupCache;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.DeckingPositionablesData;
import com.talbero.yard.data.DeckingStacksAndSectionData;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingAllocationRange;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreTzAssociation;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No field is reassigned after construction, so every answer is read from the injected caches at
 * call time and reflects whatever they hold when the method runs.
 */
public class YardCacheDeckingDataAccessor extends AbstractYardCacheDataAccessor implements IYardDeckingDataAccessor {

	/**
	 * Live positions of units keyed by position type and gkey; it also supplies each unit's
	 * work-instruction chain and next planned instruction.
	 */
	private final ILivePositionableCache _livePosCache;
	/**
	 * Allocation ranges, scanned in full for each stack to choose that stack's ED strategy.
	 */
	private final IAllocationRangeCache _allocationRangeCache;
	private final IAllocationGroupCache _allocationGroupCache;
	/**
	 * Links between unit facility visits and allocation groups, queried by UFV gkey in
	 * getDeckingAllocationGroupsFor.
	 */
	private final IUfvAllocationGroupCache _ufvAgCache;
	/**
	 * Vessel visit details keyed by carrier visit detail gkey; the source of ETA, ETD and
	 * start-of-work times.
	 */
	private final IVesselVisitCache _vesselVisitCache;
	/**
	 * Yard geometry store, also exposed to the superclass through getYardStore.
	 */
	private final IYardStore _yardStore;

	/**
	 * Threshold handed to the CodeTimer created in getPositionables.
	 */
	private static final long CODE_TIMER_THRESHOLD = 100L;

	/**
	 * Leaves every collaborator null. Of the methods here, only getOrderedAllocationGroupList and
	 * stackInBlockOrAssociatedTz check for a missing collaborator.
	 */
	public YardCacheDeckingDataAccessor() {
		super(null, null);
		_livePosCache = null;
		_allocationRangeCache = null;
		_allocationGroupCache = null;
		_ufvAgCache = null;
		_vesselVisitCache = null;
		_yardStore = null;
	}

	/**
	 * Collaborators are stored as given, with no null checks; the two allocation filter caches go
	 * to the superclass constructor.
	 */
	public YardCacheDeckingDataAccessor(final ILivePositionableCache inLivePosCache, final IAllocationRangeCache inAllocationRangeCache,
										final IAllocationGroupCache inAllocationGroupCache, final IUfvAllocationGroupCache inUfvAgCache,
										final IVesselVisitCache inVesselVisitCache, final IYardStore inYardStore,
										final IAllocationFilterCache inIAllocationFilterCache,
										final IAllocationFilterItemCache inIAllocationFilterItemCache) {
		super(inIAllocationFilterCache, inIAllocationFilterItemCache);
		_livePosCache = inLivePosCache;
		_allocationRangeCache = inAllocationRangeCache;
		_allocationGroupCache = inAllocationGroupCache;
		_ufvAgCache = inUfvAgCache;
		_vesselVisitCache = inVesselVisitCache;
		_yardStore = inYardStore;
	}

	/**
	 * Four separate yard-store lookups give the block's row and column bounds;
	 * populateStacksAndSectionsData uses only the column bounds and takes its rows from its own
	 * caller.
	 */
	@Override
	public RowColumnRange getBlockRowColumnRange(final Long inBlockGkey) {
		final long minRow = _yardStore.findMinRowForBlock(inBlockGkey);
		final long maxRow = _yardStore.findMaxRowForBlock(inBlockGkey);
		final long minColumn = _yardStore.findMinColumnForBlock(inBlockGkey);
		final long maxColumn = _yardStore.findMaxColumnForBlock(inBlockGkey);
		return new RowColumnRange(minRow, maxRow, minColumn, maxColumn);
	}

	/**
	 * Sorts the given positionables into three results: those that have a next work instruction;
	 * the subset whose instruction is dispatched, imminent, almost imminent or executable; and,
	 * for vessel-load instructions only, a move time keyed by the position type's string form and
	 * the positionable key.
	 */
	@Override
	@Nullable
	public DeckingPositionablesData populatePositionablesWiData(final List<Serializable> inStackKeys, final List<IPositionable> inPositionablesList) {

		Set<IPositionable> positionablesForFetchWIs = new HashSet<>();
		Set<IPositionable> positionablesForFetchYardTrafficWIs = new HashSet<>();
		Map<Tuple, Date> positionablesForFetchWiMoveTimes = new HashMap<>();
		for(final IPositionable pos : inPositionablesList) {
			// Each positionable must be a LivePositionable, because it is cast to one for the
			// next-instruction lookup.
			Optional<LivePositionable> nextWiPos = _livePosCache.getNextWiPositionable((LivePositionable)pos);
			if (nextWiPos.isPresent()) {
				positionablesForFetchWIs.add(pos);
				final ValueObject valueObject = nextWiPos.get().getValueObject();
				Date moveTime = (Date) valueObject.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME);
				// Without an estimated move time, the time falls back to the ETA of the unit's
				// intended outbound carrier visit, which can itself be null.
				if (moveTime == null) {
					moveTime = getPositionableMoveTimeFromVesselETA(pos);
				}
				WiMoveKindEnum moveKind = (WiMoveKindEnum) valueObject.getFieldValue(MovesField.WI_MOVE_KIND);
				// Only vessel loads record a time, so the map can hold fewer entries than the
				// first set; a null time is stored as is, which HashMap allows.
				if (WiMoveKindEnum.VeslLoad.equals(moveKind)) {
					Serializable posGkey = pos.getKey();

					String posType = pos.getType().toString();
					positionablesForFetchWiMoveTimes.put(
							Tuple.create(posType, posGkey),
							moveTime);
				}
				Boolean isEcStateDispatch = (Boolean) valueObject.getFieldValue(MovesField.WI_EC_STATE_DISPATCH);
				Boolean isImminentMove = (Boolean) valueObject.getFieldValue(MovesField.WI_IS_IMMINENT_MOVE);
				Boolean isAlmostImminent = (Boolean) valueObject.getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT);
				Boolean isExecutable = (Boolean) valueObject.getFieldValue(MovesField.WI_IS_EXECUTABLE);
				// All four flags must be present. A single missing flag on any instruction makes
				// the whole call return null, discarding what was gathered for earlier
				// positionables.
				if (isEcStateDispatch != null && isImminentMove != null &&
						isAlmostImminent != null && isExecutable != null) {
					// Any one true flag is enough; for example, dispatch false, imminent false,
					// almost imminent true and executable false puts the positionable in the
					// yard-traffic set.
					if (isEcStateDispatch || isImminentMove || isAlmostImminent || isExecutable) {
						positionablesForFetchYardTrafficWIs.add(pos);
					}
				} else {
					LOGGER.error("populatePositionablesWiData positionalle does not contain necessary WI attributes");
					return null;
				}
			}
		}
		return new DeckingPositionablesData(positionablesForFetchWIs, positionablesForFetchYardTrafficWIs,
				positionablesForFetchWiMoveTimes);
	}

	/**
	 * The bounds come from the yard store's tier finders, unlike getMaxTierForBlock, which reads
	 * the block's z-index field and defaults to 0.
	 */
	@Override
	public Tuple<Long, Long> getMinMaxTierForBlock(final Serializable inBlockGkey) {
		final long minTier = _yardStore.findMinTierForBlock(inBlockGkey);
		final long maxTier = _yardStore.findMaxTierForBlock(inBlockGkey);
		return Tuple.create(minTier, maxTier);
	}

	/**
	 * Returns every cached allocation group, ordered by ascending priority and carrying the fields
	 * in AG_QUERY_FIELDS. Without an allocation group cache it returns an empty immutable list.
	 */
	@Override
	@NotNull
	public List<ValueHolder> getOrderedAllocationGroupList() {
		final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		final DomainQuery agQuery = QueryUtils.createDomainQuery("AllocationGroup").
				addDqOrdering(Ordering.asc(InventoryField.AG_PRIORITY)).
				addDqFields(AG_QUERY_FIELDS);

		return _allocationGroupCache == null ? ImmutableList.of() : ICacheBasedFinder.findValuesByDomainQuery(
				getUserContext(), messageCollector, agQuery, _allocationGroupCache.getCachedEntityMap().values());
	}

	/**
	 * True when any active allocation group linked to the UFV has a range covering the given tier
	 * of the stack. A stack with no store entry, no section or no block gives false before any
	 * allocation lookup is made.
	 */
	@Override
	public boolean doesSlotFitAllocations(@NotNull final Long inStackKey, final long inTier,
										  @NotNull final Long inUfvGkey) {

		final IYardStoreStack yardStoreStack = _yardStore.findStackFromStore(inStackKey);
		if (yardStoreStack == null) {
			return false;
		}
		final IYardStoreSection yardStoreSection = yardStoreStack.getSection();
		if (yardStoreSection == null) {
			return false;
		}

		final YardStoreBlock yardStoreBlock = yardStoreStack.getBlock();
		if (yardStoreBlock == null) {
			return false;
		}
		// Only the key, block name, row and column are filled in; this minimal StackInfo is what
		// each range tests coverage against.
		final StackInfo stackInfo = new StackInfo();
		stackInfo.setGKey(inStackKey);
		stackInfo.setBlockName(yardStoreBlock.getBinName());
		stackInfo.setRowIndex(yardStoreSection.getRowIndex());
		stackInfo.setColumnIndex(yardStoreStack.getColumnIndex());
		List<DeckingAllocationGroup> dagList = getDeckingAllocationGroupsFor(inUfvGkey, Collections.singletonList(stackInfo));

		// Returns on the first covering range. Inactive groups are skipped even when one of their
		// ranges would cover the slot.
		for(DeckingAllocationGroup dag : dagList) {
			if (!dag.getActive()) {
				continue; // not relevant
			}
			for(DeckingAllocationRange dar : dag.getDarList()) {
				if (dar.isSlotInStackCovered(stackInfo, inTier)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Works in two steps. It first finds the UFV's links to allocation groups, ignoring links
	 * without a group. It then resolves the linked group keys through the cached groups, using one
	 * message collector for both queries. Because the IN predicate is tested once per cached
	 * group, a key listed twice still yields that group once.
	 */
	@Override
	public List<DeckingAllocationGroup> getDeckingAllocationGroupsFor(@NotNull final Long inUfvGkey, @NotNull final List<StackInfo> inStackInfos) {
		DomainQuery ufvAgQuery = QueryUtils.createDomainQuery("UfvAllocationGroup")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFVAG_UFV, inUfvGkey))
				.addDqPredicate(PredicateFactory.isNotNull(InventoryField.UFVAG_AG));

		final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		List<ValueHolder> ufvAgVhList = ICacheBasedFinder.findValuesByDomainQuery(getUserContext(), messageCollector, ufvAgQuery, _ufvAgCache.getCachedEntityMap().values());
		List<Long> agGkeys = ufvAgVhList.stream().map(vh -> (Long) vh.getFieldValue(InventoryField.UFVAG_AG)).collect(Collectors.toList());
		return getDeckingAllocationGroupListFromAGgkeys(agGkeys, inStackInfos, messageCollector);
	}

	/**
	 * Overload that supplies a fresh message collector.
	 */
	@Override
	public List<DeckingAllocationGroup> getDeckingAllocationGroupListFromAGgkeys(@NotNull final List<Long> inAGgkeysList, @NotNull final List<StackInfo> inStackInfos) {
		final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		return getDeckingAllocationGroupListFromAGgkeys(inAGgkeysList, inStackInfos, messageCollector);
	}

	/**
	 * Builds one DeckingAllocationGroup for each cached group whose gkey is in the list. Each one
	 * shares the given stack infos and carries the group's active flag. Keys with no cached group
	 * produce no entry.
	 */
	public List<DeckingAllocationGroup> getDeckingAllocationGroupListFromAGgkeys(@NotNull final List<Long> inAGgkeysList, @NotNull final List<StackInfo> inStackInfos, @NotNull final MessageCollector inMessageCollector) {
		DomainQuery agQuery = QueryUtils.createDomainQuery("AllocationGroup")
				.addDqPredicate(PredicateFactory.in(InventoryField.AG_GKEY, inAGgkeysList));
		List<ValueHolder> agVhList = ICacheBasedFinder.findValuesByDomainQuery(getUserContext(),
				inMessageCollector, agQuery, _allocationGroupCache.getCachedEntityMap().values());

		List<DeckingAllocationGroup> dagList = new ArrayList<>();
		for (ValueHolder agValueHolder : agVhList) {
			Long agGkey = (Long) agValueHolder.getFieldValue(InventoryField.AG_GKEY);
			Long agPkey = (Long) agValueHolder.getFieldValue(InventoryField.AG_PKEY);
			Boolean agActive = (Boolean) agValueHolder.getFieldValue(InventoryField.AG_ACTIVE);
			DeckingAllocationGroup dag = new DeckingAllocationGroup(null, agGkey, agPkey, inStackInfos, agActive, true);

			Long agOwnerRef = (Long) agValueHolder.getFieldValue(InventoryField.AG_OWNER_REF);
			// Shown when the group has no owner reference or when no filter name is found for that
			// owner.
			String filterName = "Not available";
			if (agOwnerRef != null) {
				String agFilterName = getAllocationFilterNameFromPkey(agOwnerRef);
				if (agFilterName != null) {
					filterName = agFilterName;
				}
			}
			dag.setFilterName(filterName);
			// The display name is category/vesselRef/dischargePort/filterName. StringBuilder
			// writes a null part as the text null, so category EXPORT with no vessel, port X and
			// no filter gives EXPORT/null/X/Not available.
			final StringBuilder sb = new StringBuilder();
			String categoryString = (String) agValueHolder.getFieldValue(InventoryField.AG_CATEGORY);
			sb.append(categoryString).append("/");

			String vesselRefString = (String) agValueHolder.getFieldValue(InventoryField.AG_VESSEL_REF);
			sb.append(vesselRefString).append("/");

			String dischPortString = (String) agValueHolder.getFieldValue(InventoryField.AG_DISCHARGE_PORT);
			sb.append(dischPortString).append("/");
			sb.append(filterName);

			dag.setAgName(sb.toString());
			dagList.add(dag);
		}

		return dagList;
	}

	/**
	 * Read from the current thread on each call, so cache queries run under the caller's user
	 * context.
	 */
	private static UserContext getUserContext() {
		return ContextHelper.getThreadUserContext();
	}

	/**
	 * Name of the position targeted by the unit's next work instruction. Null when the UFV has no
	 * live positionable or no next instruction.
	 */
	@Override
	public String getNextPlanPosName(Long inUfvGkey) {
		String deckingUfvNextPlanPosName = null;
		Optional<LivePositionable> nextWiPos = getNextWiPosFromLivePos(inUfvGkey);
		if (nextWiPos.isPresent()) {
			ValueObject valueObject = nextWiPos.get().getValueObject();
			deckingUfvNextPlanPosName = (String) valueObject.getFieldValue(UnitField.WI_POS_NAME);
		}
		return deckingUfvNextPlanPosName;
	}

	/**
	 * Bin key of the next instruction's target position; getEffectiveStackGkeyForDeckingContainer
	 * treats it as a stack key.
	 */
	@Override
	@Nullable
	public Long getNextPlanStackKey(Long inUfvGkey) {
		Long plannedStackKey = null;
		Optional<LivePositionable> nextWiPos = getNextWiPosFromLivePos(inUfvGkey);
		if (nextWiPos.isPresent()) {
			ValueObject valueObject = nextWiPos.get().getValueObject();
			plannedStackKey = (Long) valueObject.getFieldValue(UnitField.WI_POS_BIN);
		}
		return plannedStackKey;
	}

	/**
	 * Point-of-work name taken through the next instruction's work-queue shift; null when there is
	 * no next instruction.
	 */
	@Override
	@Nullable
	public String getPointOfWorkName(final Long inUfvGKey) {
		String powName = null;
		Optional<LivePositionable> nextWiPos = getNextWiPosFromLivePos(inUfvGKey);
		if (nextWiPos.isPresent()) {
			ValueObject valueObject = nextWiPos.get().getValueObject();
			powName = (String) valueObject.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW_NAME);
		}
		return powName;
	}

	/**
	 * Collects the positionables in the given stacks for the time frame. The live cache returns a
	 * map whose values are collections, and these are flattened into one set, so a positionable
	 * reached through several entries or stacks appears once. Stack keys must be Longs; unknown
	 * stacks are logged and skipped.
	 */
	@Override
	public Collection<IPositionable> getPositionables(final List<Serializable> inStackGkeys, final TimeFrame inTimeFrame) {

		LOGGER.debug("Data Provider retrieves positionables from yard cache");
		CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
		ct.report("CT: getPositionablesInStacksFromYardCache Getting yardScore");

		Set<IPositionable> allPositionables = new HashSet<>();
		for (Serializable stackKey : inStackGkeys) {
			final IYardStoreStack yardStoreStack = _yardStore.findStackFromStore((Long) stackKey);
			if (yardStoreStack == null) {
				LOGGER.error("yard store stack not found for gkey " + stackKey);
				continue;
			}
			Set<IPositionable> flattenedSet = _livePosCache.get(yardStoreStack, inTimeFrame)
					.values()
					.stream()
					.flatMap(Collection::stream)
					.collect(Collectors.toSet());
			allPositionables.addAll(flattenedSet);
		}

		LOGGER.debug("stacks count " + inStackGkeys.size() + " all positionables count " + allPositionables.size());
		ct.report("CT: getPositionablesInStacksFromYardCache end");
		return allPositionables;
	}

	@Override
	@Nullable
	public DeckingBlockTzLocation getDeckingBlockTzLocation(@NotNull final Long inBlockGkey) {
		return getBlockTzLocation(inBlockGkey);
	}

	/**
	 * Builds StackInfo and SectionInfo objects for stacks in rows inStartRow to inEndRow across
	 * every column of the block. It also fills two caller-owned collections: each stack's gkey is
	 * appended to inStackGKeys, and each StackInfo is put into inStacksMap. Returns null when the
	 * block or its stack list is missing.
	 */
	@Override
	@Nullable
	public DeckingStacksAndSectionData populateStacksAndSectionsData(final Serializable inBlockGkey, final long inStartRow,
																	 final long inEndRow,
																	 final List<Serializable> inStackGKeys, final Map<String, StackInfo> inStacksMap,
																	 final boolean inDoes45OverhangExtraRow) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("populateStacksAndSectionsData: storeBlock == null, block key " + inBlockGkey);
			return null;
		}
		final RowColumnRange range = getBlockRowColumnRange((Long) inBlockGkey);
		final List<IYardStoreStack> storeStackList = _yardStore.findAllStacksForBlockRange((Long) inBlockGkey, inStartRow, inEndRow, range.getMinColumn(), range.getMaxColumn());
		if (storeStackList == null) {
			LOGGER.error("populateStacksAndSectionsData: storeStackList == null");
			return null;
		}
		final List<StackInfo> stackInfoList = new ArrayList<>();
		// Computed once per block and shared by every StackInfo built below.
		final Map theTierMap = createTierNameMap(inBlockGkey);

		// sections indexes SectionInfo by section name so a stack can find its section;
		// sectionInfoData is the map returned to the caller. Within this method, both maps are
		// written only by YardUtils.createAndPopulateSectionInfo.
		final Map<String, SectionInfo> sections = new HashMap<>();
		final Map<Long, SectionInfo> sectionInfoData = new HashMap<>();

		for (final IYardStoreStack storeStack : storeStackList) {
			inStackGKeys.add(storeStack.getBinGKey());

			final IYardStoreSection storeSection = storeStack.getSection();
			final Long row = storeSection.getRowIndex();
			final Long column = storeStack.getColumnIndex();
			final String name = storeStack.getBinName();
			final String altName = (String) storeStack.getFieldValue(BinField.ABN_NAME_ALT);
			final Boolean extendOpposesBlock20s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);
			final Boolean extendOpposesBlock24s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);
			final Boolean extendOpposesBlock30s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);
			final Boolean extendOpposesBlock35s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
			final Boolean extendOpposesBlock40s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);
			final Boolean extendOpposesBlock45s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);
			final Boolean extendOpposesBlock48s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);
			final Boolean extendOpposesBlock53s = (Boolean) storeSection.getFieldValue(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);
			// The extension direction is read from the section's block, not from the section
			// itself.
			final Boolean extendAscending = (Boolean) storeSection.getBlock().getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
			final Double sectionLengthCm = (Double) storeSection.getFieldValue(YardField.YRDSCTN_SECTION_LENGTH_CM);
			final SectionLengthsAllowedEnum lengthsAllowed = (SectionLengthsAllowedEnum) storeSection.getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED);
			final SectionDoorDirectionEnum doorDir = (SectionDoorDirectionEnum) storeSection.getFieldValue(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS);

			final SectionInfo.ExtendData extendData = new SectionInfo.ExtendData(extendOpposesBlock20s, extendOpposesBlock24s,
					extendOpposesBlock30s, extendOpposesBlock35s, extendOpposesBlock40s, extendOpposesBlock45s,
					extendOpposesBlock48s, extendOpposesBlock53s, extendAscending);

			final StackInfo stackInfo = new StackInfo();
			stackInfo.setColumnIndex(column);
			stackInfo.setRowIndex(row);
			stackInfo.setName(name);
			stackInfo.setAltName(altName);

			stackInfo.setGKey(storeStack.getBinGKey());
			stackInfo.setExtendData(extendData);
			stackInfo.setTierNameMap(theTierMap);
			stackInfo.setBlockName(storeBlock.getBinName());
			stackInfo.setYard45OverhangsExtraRow(inDoes45OverhangExtraRow);
			// Unboxing the stack's z-index bounds requires both of them to be set.
			stackInfo.setMinAndMaxTier(storeStack.getAbnZIndexMin().intValue(), storeStack.getAbnZIndexMax().intValue());
			stackInfo.setStackLengthAllowed(new StackLengthAllowedAdapter(storeStack));

			// The StackInfo is stored under both its name and its alternate name. A key shared by
			// two stacks keeps only the later stack.
			inStacksMap.put(name, stackInfo);
			inStacksMap.put(altName, stackInfo);

			final String sectionName = storeSection.getBinName();
			SectionInfo sectionInfoForStack = sections.get(sectionName);
			// A section's SectionInfo is created from the first stack seen in it, using that
			// stack's row, column and section settings; later stacks only widen its column range.
			if (sectionInfoForStack == null) {
				YardUtils.createAndPopulateSectionInfo(sectionInfoData, sectionName, row, column, sectionLengthCm, lengthsAllowed, doorDir, extendData, sections);
			}
			final SectionInfo theSectionInfo = sections.get(sectionName);
			if (theSectionInfo != null) {
				// For example, a range of 3..3 followed by stacks at columns 1 and 5 becomes 1..5.
				if (column < theSectionInfo.getMinColumn()) {
					theSectionInfo.setMinColumn(column);
				}
				if (column > theSectionInfo.getMaxColumn()) {
					theSectionInfo.setMaxColumn(column);
				}
				theSectionInfo.addStack(stackInfo);
				stackInfo.setSectionInfo(theSectionInfo);
			}
			// All cached allocation ranges are fetched again for each stack and scanned to choose
			// that stack's ED strategy.
			final Collection<ValueHolder> entrySet = _allocationRangeCache.getCachedEntityMap().values();
			final String strategy = getEdStrategyForStack(stackInfo, entrySet);
			stackInfo.setEDStrategy(strategy);
			LOGGER.log(Level.TRACE, "Stack row " + stackInfo.getRowIndex() + " column " + stackInfo.getColumnIndex() + " ED strategy: " + stackInfo.getEdStrategy());
			// The status string comes from the yard store for each stack's gkey.
			stackInfo.setStackStatusString(_yardStore.findStackStatus(storeStack.getBinGKey()));
			stackInfoList.add(stackInfo);
		}

		final StackInfo[] stackInfoArray = new StackInfo[stackInfoList.size()];
		stackInfoList.toArray(stackInfoArray);

		return new DeckingStacksAndSectionData(stackInfoArray, sectionInfoData);
	}

	/**
	 * Applies only when the unit's last work instruction is an unfinished vessel load. The result
	 * pairs that instruction's estimated move time with the outbound visit's ETD, which may be
	 * null. Returns null when there is no such instruction or it has no estimated time.
	 */
	@Override
	@Nullable
	public ContainerMoveTimeData getCntrVesselMoveTimeData(final Long inUfvGkey, final Long inYardKey, final Long inCvCvdGKey) {

		final Optional<LivePositionable> lastWiPos = getLastWiPos(inUfvGkey, inYardKey);

		if (lastWiPos.isPresent() && !WiMoveStageEnum.COMPLETE.equals(lastWiPos.get().getValueObject().getFieldValue(MovesField.WI_MOVE_STAGE)) &&
				WiMoveKindEnum.VeslLoad.equals(lastWiPos.get().getValueObject().getFieldValue(MovesField.WI_MOVE_KIND))) {
			Date estimatedMoveTime = (Date) lastWiPos.get().getValueObject().getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME);
			// inCvCvdGKey is looked up in the vessel visit cache, so it must be a carrier visit
			// detail key.
			Date obCvETD = getCarrierVisitETD(inCvCvdGKey);
			if (estimatedMoveTime != null) {
				return new ContainerMoveTimeData(estimatedMoveTime, obCvETD, false);
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * A stack's parent bin is its section.
	 */
	@Override
	@Nullable
	public Long getSectionGkeyFromStackGkey(@NotNull final Long inStackGkey) {
		final IYardStoreStack stack = _yardStore.findStackFromStore(inStackGkey);
		if (stack == null) {
			LOGGER.error(":getSectionGkeyFromStackGkey stack == null, block key " + inStackGkey);
			return null;
		}
		return stack.getParentBinGKey();
	}

	/**
	 * The row comes from the section and the column from the stack. Null means the key is not a
	 * yard stack or the stack has no section; both cases are logged at debug level only.
	 */
	@Override
	public Tuple<Long, Long> getStackRowColumn(final Long inStackGkey) {
		final IYardStoreStack storeStack = _yardStore.findStackFromStore(inStackGkey);
		if (storeStack == null) {
			LOGGER.debug("getStackRowColumn: stack == null, stack key " + inStackGkey + " maybe not a yard stack");
			return null;
		}
		final IYardStoreSection storeSection = storeStack.getSection();
		if (storeSection == null) {
			LOGGER.debug("getStackRowColumn: no Yard Section found for stack key " + inStackGkey);
			return null;
		}
		return Tuple.create(storeSection.getRowIndex(), storeStack.getColumnIndex());
	}

	/**
	 * Walks two levels up: from the stack to its parent section, then from the section to its
	 * parent block.
	 */
	@Override
	@Nullable
	public Long getBlockGkeyFromStackGkey(@NotNull final Long inStackGkey) {
		final IYardStoreStack storeStack = _yardStore.findStackFromStore(inStackGkey);
		if (storeStack == null) {
			LOGGER.error("getBlockGkeyFromStackGkey: null storeStack " + inStackGkey);
			return null;
		}
		final Long sectionGkey = storeStack.getParentBinGKey();
		final IYardStoreSection storeSection = _yardStore.findSectionFromStore(sectionGkey);
		if (storeSection == null) {
			LOGGER.error("getBlockGkeyFromStackGkey: null storeSection " + inStackGkey);
			return null;
		}
		return storeSection.getParentBinGKey();
	}

	/**
	 * Reads the block's z-index maximum directly; 0 stands for both a missing block and an unset
	 * field.
	 */
	@Override
	public long getMaxTierForBlock(final Serializable inBlockGkey) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("getMaxTierForBlock: storeBlock == null, block key " + inBlockGkey);
			return 0L;
		}
		final Long maxTier = (Long) storeBlock.getFieldValue(BinField.ABN_Z_INDEX_MAX);
		if (maxTier == null) {
			return 0L;
		}
		return maxTier;
	}

	@Override
	@Nullable
	public String getBlockName(final Serializable inBlockGkey) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("getBlockName: storeBlock == null, block key " + inBlockGkey);
			return null;
		}
		return storeBlock.getBinName();
	}

	@Override
	@Nullable
	public YardBlockTypeEnum getBlockType(final Serializable inBlockGkey) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("getBlockType: storeBlock == null, block key " + inBlockGkey);
			return null;
		}
		return (YardBlockTypeEnum) storeBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
	}

	@Override
	@Nullable
	public CompassDirectionEnum getBlockDoorDirection(final Serializable inBlockGkey) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("getBlockDoorDirection: storeBlock == null, block key " + inBlockGkey);
			return null;
		}
		return (CompassDirectionEnum) storeBlock.getFieldValue(YardField.STKBLK_DIRECTION);
	}

	/**
	 * Maps every tier from the block's minimum to its maximum, inclusive, to a display label;
	 * tiers 1 to 4, for example, give keys 1, 2, 3 and 4. Labels come from the block's bin-name
	 * label map, keyed by the tier naming convention id and the tier index. When the block has no
	 * tier convention, every key maps to null.
	 */
	@Override
	public Map createTierNameMap(final Serializable inBlockGkey) {
		final YardStoreBlock storeBlock = _yardStore.findBlockFromStore((Long) inBlockGkey);
		if (storeBlock == null) {
			LOGGER.error("createTierNameMap: storeBlock == null, block key " + inBlockGkey);
			return null;
		}
		final Map<Long, String> tierNameMap = new HashMap<>();
		final Tuple<Long, Long> minMaxTier = getMinMaxTierForBlock(inBlockGkey);
		final long minTier = minMaxTier.getFirst();
		final long maxTier = minMaxTier.getSecond();
		// Fetched from the portal application context by bean name on each call rather than
		// injected.
		final YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
		final MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap((Long) inBlockGkey);
		final Long tierBnt = (Long) storeBlock.getFieldValue(BlockField.ABL_CONV_ID_TIER);
		for (long tierIndex = minTier; tierIndex < maxTier + 1; tierIndex++) {
			final String tierName = tierBnt == null ? null : (String) userNamePositionMap.get(tierBnt, tierIndex);
			tierNameMap.put(tierIndex, tierName);
		}
		return tierNameMap;
	}

	/**
	 * Finds the row of the stack the unit sits in. The path runs from the UFV's live positionable
	 * to its position bin, then to that bin's stack, then to the stack's section row. Returns null
	 * at the first step that misses.
	 */
	@Override
	@Nullable
	public Long getUfvLastKnownRow(final Serializable inUfvGkey) {
		IPositionable ufvPos = null;
		// Use the UFV's LivePositionable, not an independent call for the UFV
		final Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long) inUfvGkey);
		Optional<LivePositionable> ufvLivePos = _livePosCache.get(ufvPosTuple);
		if (ufvLivePos.isPresent()) {
			ufvPos = ufvLivePos.get();
		}
		if (ufvPos == null) {
			LOGGER.error("getUfvLastKnownRow: ufvPos == null for " + inUfvGkey);
			return null;
		}
		final Long ufvBinGkey = (Long) ufvPos.getValueObject().getFieldValue(UnitField.UFV_POS_BIN);
		if (ufvBinGkey == null) {
			LOGGER.debug("getUfvLastKnownRow: no Bin found for UFV key " + inUfvGkey);
			return null;
		}
		final IYardStoreStack storeStack = _yardStore.findStackFromStore(ufvBinGkey);
		if (storeStack == null) {
			LOGGER.debug("getUfvLastKnownRow: no Yard Stack found for UFV key " + inUfvGkey + " bin gkey " + ufvBinGkey);
			return null;
		}
		final IYardStoreSection storeSection = storeStack.getSection();
		if (storeSection == null) {
			LOGGER.debug("getUfvLastKnownRow: no Yard Section found for UFV key " + inUfvGkey + " bin gkey " + ufvBinGkey);
			return null;
		}
		return storeSection.getRowIndex();
	}

	@Override
	@Nullable
	public String getStackName(@Nullable final Long inStackGkey) {
		if (inStackGkey == null) {
			LOGGER.debug("getStackName: inStackGkey == null");
			return null;
		}
		final IYardStoreStack storeStack = _yardStore.findStackFromStore(inStackGkey);
		if (storeStack == null) {
			LOGGER.debug("getStackName: storeStack == null, stack key " + inStackGkey);
			return null;
		}
		return storeStack.getBinName();
	}

	/**
	 * Uses the same live-cache lookup as getUfvLastKnownRow; an absent entry is logged as an error
	 * and null is returned.
	 */
	@Override
	@Nullable
	public IPositionable getUfvPositionable(final Long inUfvGkey) {
		IPositionable ufvPos = null;
		// Use the UFV's LivePositionable, not an independent call for the UFV
		final Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, inUfvGkey);
		Optional<LivePositionable> ufvLivePos = _livePosCache.get(ufvPosTuple);
		if (ufvLivePos.isPresent()) {
			ufvPos = ufvLivePos.get();
		}
		if (ufvPos == null) {
			LOGGER.error("getUfvPositionable ufvPos == null gkey " + inUfvGkey);
		}
		return ufvPos;
	}

	/**
	 * The start-of-work time uses the metafield VVD_TIME_START_WORK, created from its name, rather
	 * than an ArgoField constant.
	 */
	@Override
	@Nullable
	public Date getCarrierVisitStartWorkTime(final Long inCvCvdGkey) {
		final ValueHolder vesselDetailsVH = (ValueHolder) _vesselVisitCache.getCachedEntityMap().get(inCvCvdGkey);
		if (vesselDetailsVH == null) {
			LOGGER.warn("Null vesselVH in getCarrierVisitStartWorkTime for gkey " + inCvCvdGkey);
			return null;
		}
		return (Date) vesselDetailsVH.getFieldValue(VVD_TIME_START_WORK);
	}

	/**
	 * Null when the visit is not in the cache or has no ETA.
	 */
	@Override
	@Nullable
	public Date getCarrierVisitETA(final Long inCvCvdGkey) {
		final ValueHolder vesselDetailsVH = (ValueHolder) _vesselVisitCache.getCachedEntityMap().get(inCvCvdGkey);
		if (vesselDetailsVH == null) {
			LOGGER.warn("Null vesselDetailsVH in getCarrierVisitETA for gkey " + inCvCvdGkey);
			return null;
		}
		return (Date) vesselDetailsVH.getFieldValue(ArgoField.CVD_E_T_A);
	}

	/**
	 * Null when the visit is not in the cache or has no ETD.
	 */
	@Override
	@Nullable
	public Date getCarrierVisitETD(final Long inCvCvdGkey) {
		final ValueHolder vesselDetailsVH = (ValueHolder) _vesselVisitCache.getCachedEntityMap().get(inCvCvdGkey);
		if (vesselDetailsVH == null) {
			LOGGER.warn("Null vesselDetailsVH in getCarrierVisitETD for gkey " + inCvCvdGkey);
			return null;
		}
		return (Date) vesselDetailsVH.getFieldValue(ArgoField.CVD_E_T_D);
	}

	/**
	 * True only when the stack's block is the TZ side of a transfer-zone association in the yard
	 * store. A null key or an unresolvable block gives false.
	 */
	@Override
	public boolean isStackInTz(final Long inStackGkey) {
		if (inStackGkey == null) {
			LOGGER.debug("isStackInTz: inStackGkey == null");
			return false;
		}
		final Long blockGkey = getBlockGkeyFromStackGkey(inStackGkey);
		if (blockGkey == null) {
			LOGGER.debug("isStackInTz: blockGkey == null");
			return false;
		}
		final IYardStoreTzAssociation tZa = _yardStore.findTzAssociationForTzBlock(blockGkey);
		if (tZa == null) {
			return false;
		}
		return true;
	}

	/**
	 * For a stack in a TZ block, finds the stack in the associated stowage block whose polygon
	 * lies nearest to this stack's polygon. Returns null when any step along the way is missing.
	 */
	@Override
	public Long getClosestStackInStowageBlock(final Long inStackGkey) {
		if (inStackGkey == null) {
			LOGGER.debug("getClosestStackInStowageBlock: inStackGkey == null");
			return null;
		}
		final IYardStoreStack curStack = _yardStore.findStackFromStore(inStackGkey);
		if (curStack == null) {
			LOGGER.debug("getClosestStackInStowageBlock: curStack == null");
			return null;
		}
		final Polygon ownPolygon = (Polygon) curStack.getFieldValue(BinField.ABN_POLYGON);
		if (ownPolygon == null) {
			LOGGER.debug("getClosestStackInStowageBlock: ownPolygon == null");
			return null;
		}
		final Long blockGkey = getBlockGkeyFromStackGkey(inStackGkey);
		if (blockGkey == null) {
			LOGGER.debug("getClosestStackInStowageBlock: blockGkey == null");
			return null;
		}
		// The stack's block must be the TZ side of an association; otherwise there is no stowage
		// block to search.
		final IYardStoreTzAssociation tZa = _yardStore.findTzAssociationForTzBlock(blockGkey);
		if (tZa == null) {
			return null;
		}
		final Long stowageBlockKey = (Long) tZa.getStowBlockGKey();
		if (stowageBlockKey == null) {
			LOGGER.debug("getClosestStackInStowageBlock: stowageBlockKey == null");
			return null;
		}
		final List<IYardStoreStack> storeStacks = _yardStore.findAllStacksForBlock(stowageBlockKey);
		// -1 marks that no distance has been recorded yet, since polygon distances are never
		// negative. For example, distances of 3.0, then 1.5, then 1.5 keep the second stack,
		// because a tie does not replace the current choice.
		double minDistance = -1;
		IYardStoreStack closestStack = null;
		for (final IYardStoreStack storeStack : storeStacks) {
			final Polygon stowStackPolygon = (Polygon) storeStack.getFieldValue(BinField.ABN_POLYGON);
			if (stowStackPolygon == null) {
				continue;
			}
			final double dist = ownPolygon.distance(stowStackPolygon);
			if (minDistance < 0 || dist < minDistance) {
				minDistance = dist;
				closestStack = storeStack;
			}
		}
		// Reached when the stowage block has no stacks or none of them has a polygon.
		if (closestStack == null) {
			LOGGER.error("getClosestStackInStowageBlock: could not find closest stack");
			return null;
		}
		return closestStack.getBinGKey();
	}

	/**
	 * Null when neither the current stack nor the planned stack qualifies, including when the unit
	 * has no next planned position.
	 */
	@Override
	@Nullable
	public Long getEffectiveStackGkeyForDeckingContainer(@NotNull final Long inDeckingContainerGkey, @NotNull final Long inContainerStackGkey, @NotNull final Long inBlockGkey) {
		// If the container's current stack is already in the tz or its associated operating block,
		// then we want to use the container's current stack as the effective Stack
		if (stackInBlockOrAssociatedTz(inContainerStackGkey, inBlockGkey)) {
			return inContainerStackGkey;
		}

		// If the container's current stack is not in the tz or its associated operating block,
		// then we want to use the container's planned stack as long as that is in the tz or its associated
		// operating block.
		final Long wiPosGkey = getNextPlanStackKey(inDeckingContainerGkey);

		if (wiPosGkey == null || !stackInBlockOrAssociatedTz(wiPosGkey, inBlockGkey)) {
			return null;
		}
		return wiPosGkey;
	}

	/**
	 * Exposes the yard store to the superclass.
	 */
	@Override
	protected IYardStore getYardStore() {
		return _yardStore;
	}

	/**
	 * Fallback move time: the ETA of the unit's intended outbound carrier visit. Null when none is
	 * set or the visit is not cached.
	 */
	@Nullable
	private Date getPositionableMoveTimeFromVesselETA(@Nullable final IPositionable inPos) {
		Long cvCvdKey = (Long) inPos.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CVD);
		if (cvCvdKey == null) {
			LOGGER.warn("Null cvCvdKey in getPositionableMoveTimeFromVesselETA for gkey " + inPos.getKey());
			return null;
		}
		return getCarrierVisitETA(cvCvdKey);
	}

	/**
	 * Shared by the next-plan lookups: it finds the unit's live positionable, then asks the cache
	 * for the next work-instruction positionable after it.
	 */
	private Optional<LivePositionable> getNextWiPosFromLivePos(final Long inUfvGkey) {
		final Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, inUfvGkey);
		Optional<LivePositionable> ufvLivePos = _livePosCache.get(ufvPosTuple);
		if (ufvLivePos.isPresent()) {
			return _livePosCache.getNextWiPositionable(ufvLivePos.get());
		}
		return Optional.empty();
	}

	/**
	 * Takes the final element of the unit's work-instruction chain, such as index 2 of a
	 * three-element chain; inYardKey only appears in the debug message.
	 */
	private Optional<LivePositionable> getLastWiPos(final Long inUfvGkey, Long inYardKey) {
		final Tuple<IPositionable.PositionType, Long> ufvPosTuple = Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, inUfvGkey);
		Optional<LivePositionable> ufvLivePos = _livePosCache.get(ufvPosTuple);
		if (ufvLivePos.isPresent()) {
			List<LivePositionable> wiChain = _livePosCache.getWiPositionableChain(ufvLivePos.get());
			if (!wiChain.isEmpty()) {
				return Optional.ofNullable(wiChain.get(wiChain.size() - 1));
			} else {
				LOGGER.debug("Work Instruction chain is empty for Yard Key" + inYardKey);
			}
		}
		return Optional.empty();
	}

	/**
	 * True when the stack belongs to the block itself or to any TZ block associated with it as the
	 * stowage block. Membership is tested with List.contains on the store's stack lists, so it
	 * relies on equals. Without a yard store the method returns false.
	 */
	@Override
	public boolean stackInBlockOrAssociatedTz(@NotNull Long inContainerStackGkey, @NotNull Long inBlockGkey) {
		if (_yardStore != null) {
			IYardStoreStack stack = _yardStore.findStackFromStore(inContainerStackGkey);
			List<IYardStoreStack> stacks = _yardStore.findAllStacksForBlock(inBlockGkey);
			if (stacks.contains(stack)) {
				return true;
			}
			// How about a tz that is associated to the block?
			List<IYardStoreTzAssociation> tzAssocs = _yardStore.findTzAssociationsForStowBlock(inBlockGkey);
			for (IYardStoreTzAssociation tzAssoc : tzAssocs) {
				Serializable tzKey = tzAssoc.getTzBlockGKey();
				List<IYardStoreStack> tzs = _yardStore.findAllStacksForBlock((Long) tzKey);
				if (tzs.contains(stack)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------------
	// Private variables
	// ---------------------------------------------------------------------

	private static Logger LOGGER = Logger.getLogger(YardCacheDeckingDataAccessor.class);

	/**
	 * Metafield id resolved by name and used only by getCarrierVisitStartWorkTime.
	 */
	private static final MetafieldId VVD_TIME_START_WORK = MetafieldIdFactory.valueOf("vvdTimeStartWork");
}

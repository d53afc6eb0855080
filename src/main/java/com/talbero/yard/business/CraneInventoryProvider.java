/*
 * Answers questions about what occupies a crane's positions (backreach lanes, platform sides,
 * portal and main trolleys) for points of work keyed by gkey. Every query fetches occupants
 * through the crane slot occupant accessor, optionally filtered by slot type, and then reduces
 * each key's list to a count or flag. Backreach counting all goes through countLanes, which groups
 * occupants by bin and decides per lane whether it is occupied, optionally treating a twin
 * position with only one occupied half as free. Availability can be raised by one lane when the
 * main trolley holds a lifted unit with no unit id, capped at the number of distinct backreach
 * lanes. Platform sides are told apart by whether the ops position id contains the waterside or
 * landside marker.
 */
package com.talbero.yard.business;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.yard.business.api.ICraneInventoryProvider;
import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.business.craneinventory.ICraneInventoryDataAccessorProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CraneInventoryProvider implements ICraneInventoryProvider {

	/**
	 * Source of the occupant accessor; the accessor is fetched again on every call and no occupant
	 * data is kept in this class.
	 */
	private ICraneInventoryDataAccessorProvider _dataAccessorProvider;

	public CraneInventoryProvider(@NotNull ICraneInventoryDataAccessorProvider inCraneInventoryDataAccessorProvider){
		_dataAccessorProvider = inCraneInventoryDataAccessorProvider;
	}
	
	@Override
	public Map<Long, List<ICranePositionOccupant>> findOccupants(@NotNull List<Long> inPowGkeys) {
		 // Passes null as the slot-type list; what a null filter selects is up to the accessor.
		 return _dataAccessorProvider
				 .getCraneSlotOccupantDataAccessor().findOccupants(inPowGkeys, null);
	}

	@Override
	public Map<Long, List<ICranePositionOccupant>> findOccupants(@NotNull List<Long> inPowGkeys, @NotNull List<CraneSlotTypeEnum> inCraneSlotTypeEnums) {
		return _dataAccessorProvider
				.getCraneSlotOccupantDataAccessor().findOccupants(inPowGkeys, inCraneSlotTypeEnums);
	}

	@Override
	public Long getOccupiedBackreachLaneCount(@NotNull Long inPoWGkey, boolean inTreatPartialTwinOccupancyAsUnoccupied) {
		// Wraps the single key in a list and reuses the batch occupancy count. An empty result
		// gives 0, but a non-empty map without this key gives null from get.
		Map<Long, Long> occupancyMap = findBackreachLaneOccupancy(ImmutableList.of(inPoWGkey), inTreatPartialTwinOccupancyAsUnoccupied);
		if (occupancyMap == null || occupancyMap.isEmpty()) {
			return 0L;
		}
		return occupancyMap.get(inPoWGkey);
	}

	@Override
	public Map<Long, Integer> getBackreachLanesWithIdentifiedContainers(@NotNull List<Long> inPowGkeys) {
		// Only keys that the accessor returns appear in the result, so a requested gkey with no
		// backreach occupants has no entry.
		Map<Long, Integer> occupancyMap = new HashMap<>(inPowGkeys.size());

		Map<Long, List<ICranePositionOccupant>> csoMap = findOccupants(inPowGkeys, ImmutableList.of(CraneSlotTypeEnum.Backreach));
		for (Map.Entry<Long, List<ICranePositionOccupant>> entry : csoMap.entrySet()) {
			Integer laneCount = countLanesWithIdentifiedContainers(entry.getValue());
			occupancyMap.put(entry.getKey(), laneCount);
		}
		return occupancyMap;
	}

	@Override
	public Long getAvailableBackreachLaneCount(@NotNull Long inPoWGkey, boolean inTreatPartialTwinOccupancyAsUnoccupied, boolean inAdjustBackreachAvailabilityForLiftedContainers) {
		// Single-key form of the availability lookup; an empty map yields 0.
		Map<Long, Long> availabilityMap = findBackreachLaneAvailability(ImmutableList.of(inPoWGkey), inTreatPartialTwinOccupancyAsUnoccupied, inAdjustBackreachAvailabilityForLiftedContainers);
		if (availabilityMap == null || availabilityMap.isEmpty()) {
			return 0L;
		}
		return availabilityMap.get(inPoWGkey);
	}

    @Override
    public Map<Long,Long> getAvailableBackreachLaneCount(@NotNull List<Long> inPowGkeys, boolean inTreatPartialTwinOccupancyAsUnoccupied, boolean inAdjustBackreachAvailabilityForLiftedContainers) {
		return findBackreachLaneAvailability(inPowGkeys, inTreatPartialTwinOccupancyAsUnoccupied, inAdjustBackreachAvailabilityForLiftedContainers);
    }

    @Override
	public boolean isContainerAtBackreach(@NotNull String inCtrId) {
		return _dataAccessorProvider.getCraneSlotOccupantDataAccessor().isContainerAtBackreach(inCtrId);
	}

	@Override
	public boolean hasUnIdentifiedContainerInLane(@NotNull Long inLaneBinGkey) {
		// Returns true at the first occupant of the bin that reports an unidentified container,
		// and false for an empty list.
		List<ICranePositionOccupant> occupantList = _dataAccessorProvider.getCraneSlotOccupantDataAccessor().findOccupantsByBin(inLaneBinGkey);
		for (ICranePositionOccupant occupant : occupantList) {
			if (occupant.isPositionOccupiedWithUnIdentifiedCtr()) {
				return true;
			}
		}
		return false;
	}

	@Override
	@NotNull
	public Map<Long, Integer> getPowAvailablePlatformPosCountMap(@NotNull Map<Long, List<ICranePositionOccupant>> inPowOccupantMap) {
		// One entry per key of the input map; each list is reduced on its own by
		// getAvailablePlatformPosCount.
		Map<Long, Integer> availablePlatformMap = new HashMap<Long, Integer>(inPowOccupantMap.size());

		for (Map.Entry<Long, List<ICranePositionOccupant>> powOccupants : inPowOccupantMap.entrySet()) {
			availablePlatformMap.put(powOccupants.getKey(), getAvailablePlatformPosCount(powOccupants.getValue()));
		}

		return availablePlatformMap;
	}

	/**
	 * Returns the count of platform positions that are available
	 * @param inPositions list of pos slots
	 * @return count of platform positions that are available
	 */
	protected int getAvailablePlatformPosCount(@NotNull List<ICranePositionOccupant> inPositions) {
		// A slot belongs to a side only if it is a platform slot and its ops position id contains
		// that side's marker. For example, WS slots that are all empty and LS slots with one
		// occupied give 1.
		Predicate<ICranePositionOccupant> platformWsPredicate = Predicates.and(PLATFORM, WATERSIDE);
		Predicate<ICranePositionOccupant> platformLsPredicate = Predicates.and(PLATFORM, LANDSIDE);

		List<ICranePositionOccupant> platformWsSlots = filterCraneSlotOccupants(inPositions, platformWsPredicate);
		List<ICranePositionOccupant> platformLsSlots = filterCraneSlotOccupants(inPositions, platformLsPredicate);

		// Each side counts as one available position when it has slots and none of them is
		// occupied, so the result is 0, 1 or 2.
		int platformSlotsAvailable = 0;
		if (!platformWsSlots.isEmpty() && !isAnySlotOccupied(platformWsSlots)) {
			platformSlotsAvailable++;
		}
		if (!platformLsSlots.isEmpty() && !isAnySlotOccupied(platformLsSlots)) {
			platformSlotsAvailable++;
		}

		return platformSlotsAvailable;
	}

	/**
	 * Counts lanes that have at least one occupied slot where every occupied slot holds an
	 * identified container; lanes whose slots are all empty are never counted. For example, bin A
	 * with one identified and one unidentified occupant and bin B with one identified occupant
	 * give 1.
	 */
	protected Integer countLanesWithIdentifiedContainers(@NotNull List<ICranePositionOccupant> inOccupants) {
		Map<Long, Boolean> ctrIdentificationStatusByLaneMap = new HashMap<Long, Boolean>();
		for (ICranePositionOccupant cso : inOccupants) {
			if (!cso.isOccupied()) {
				continue;
			}
			Long laneGkey = cso.getPosBin();
			// Defaults to TRUE so the lane's first occupied slot decides the value, and any later
			// unidentified one turns it false for good.
			Boolean prevValue = ctrIdentificationStatusByLaneMap.getOrDefault(laneGkey, Boolean.TRUE);
			Boolean curValue = prevValue && cso.isOccupantContainerIdentified();
			ctrIdentificationStatusByLaneMap.put(laneGkey, curValue);
		}
		int result = 0;
		for (Boolean identificationStatusByLane : ctrIdentificationStatusByLaneMap.values()) {
			if (identificationStatusByLane) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Counts occupied lanes (inCountingEmptyLanes false) per point of work, with no trolley
	 * adjustment and no cap.
	 */
	protected Map<Long, Long> findBackreachLaneOccupancy(List<Long> inPowGkeys, boolean inTreatPartialTwinOccupancyAsUnoccupied) {
		Map<Long, Long> occupancyMap = new HashMap<Long, Long>(inPowGkeys.size());

		Map<Long, List<ICranePositionOccupant>> csoMap = findOccupants(inPowGkeys, ImmutableList.of(CraneSlotTypeEnum.Backreach));
		for (Map.Entry<Long, List<ICranePositionOccupant>> entry : csoMap.entrySet()) {
			Long laneCount = countLanes(entry.getValue(), false, inTreatPartialTwinOccupancyAsUnoccupied);
			occupancyMap.put(entry.getKey(), laneCount);
		}
		return occupancyMap;
	}

	protected Map<Long, Long> findBackreachLaneAvailability( List<Long> inPowGkeys, boolean inTreatPartialTwinOccupancyAsUnoccupied, boolean inAdjustBackreachAvailabilityForLiftedContainers) {
		// The lifted-container flag selects between the adjusted and the plain availability map;
		// both count empty lanes.
		if (inAdjustBackreachAvailabilityForLiftedContainers) {
			return createBackreachLaneAvailabilityMapAdjustedForLiftedContainers(inPowGkeys, inTreatPartialTwinOccupancyAsUnoccupied);
		}
		return createBackreachLaneAvailabilityMap(inPowGkeys, inTreatPartialTwinOccupancyAsUnoccupied);
	}

	/**
	 * Counts empty backreach lanes per point of work and adds one when the main trolley holds an
	 * occupied slot with no unit id. The backreach and trolley occupants come from two separate
	 * accessor calls.
	 */
	private Map<Long,Long> createBackreachLaneAvailabilityMapAdjustedForLiftedContainers(List<Long> inPowGkeys, boolean inTreatPartialTwinOccupancyAsUnoccupied) {
		Map<Long, Long> occupancyMap = new HashMap<Long, Long>(inPowGkeys.size());

		Map<Long, List<ICranePositionOccupant>> csoBackreachMap = findOccupants(inPowGkeys, ImmutableList.of(CraneSlotTypeEnum.Backreach));
		Map<Long, List<ICranePositionOccupant>> csoTrolleyMap = findOccupants(inPowGkeys, ImmutableList.of(CraneSlotTypeEnum.MainTrolley));
		for (Map.Entry<Long, List<ICranePositionOccupant>> entry : csoBackreachMap.entrySet()) {
			//Get the scenario where container is lifted from the chassis or platform and is not marked identified yet. In this case we may have undercounted in our calculation
			boolean needAdjustment = false;
			String trolleyOpsPosId = null;
			// Stops at the first occupied main-trolley slot without a unit id; its ops position id
			// is kept only for the log message.
			for(ICranePositionOccupant trolleyOccupant:csoTrolleyMap.get(entry.getKey())) {
				if(trolleyOccupant.isOccupied() && trolleyOccupant.getUnitId() == null) {
					needAdjustment = true;
					trolleyOpsPosId = trolleyOccupant.getOpsPosId();
					break;
				}
			}

			List<ICranePositionOccupant> backreachOccupants = entry.getValue();
			long adjustmentForLiftedAndUnidentifiedUnits = needAdjustment ? 1 : 0;
			long originalCalculatedLaneCount = countLanes(backreachOccupants, true, inTreatPartialTwinOccupancyAsUnoccupied);
			// For example, 2 empty lanes plus an adjustment of 1 gives 3; with 3 distinct bins 3
			// is stored, with only 2 bins the value is capped at 2.
			long adjustedLaneCount = originalCalculatedLaneCount + adjustmentForLiftedAndUnidentifiedUnits;
			// Distinct bins across all backreach occupants, occupied or not, form the upper bound
			// on lanes.
			long numOfLanesInBackreach = backreachOccupants.stream().map(getBinGkeyFunction()).distinct().count();
			if(adjustedLaneCount > numOfLanesInBackreach) {
				LOGGER.debug("CraneInventory: Original calculated lane count for pow " + entry.getKey() +
						" from CraneInventory: " + originalCalculatedLaneCount + " and adjusted lane count: " + adjustedLaneCount +
						". Maximum number of occupied lanes can be " + numOfLanesInBackreach);
				occupancyMap.put(entry.getKey(), numOfLanesInBackreach);
			} else {
				if(originalCalculatedLaneCount != adjustedLaneCount) {
					LOGGER.debug("CraneInventory: Original calculated lane count for pow " + entry.getKey() +
							" from CraneInventory: " + originalCalculatedLaneCount +
							" and adjusted lane count after considering unidentified lift in: " + trolleyOpsPosId + " is " + adjustedLaneCount);
				}
				occupancyMap.put(entry.getKey(), adjustedLaneCount);
			}
		}
		return occupancyMap;
	}

	/**
	 * A java.util.function.Function so it can be passed to Stream.map; it maps an occupant to its
	 * bin gkey.
	 */
	private Function<ICranePositionOccupant, Long> getBinGkeyFunction() {
		return new Function<ICranePositionOccupant, Long>() {
			@Override
			public Long apply(ICranePositionOccupant inOccupant) {
				return inOccupant.getPosBin();
			}
		};
	}

	/**
	 * Counts empty backreach lanes per point of work and caps the count at the number of distinct
	 * bins, logging a warning when the cap applies.
	 */
	private Map<Long, Long> createBackreachLaneAvailabilityMap(List<Long> inPowGkeys, boolean inTreatPartialTwinOccupancyAsUnoccupied) {
		Map<Long,Long> occupancyMap = new HashMap<>(inPowGkeys.size());

		Map<Long, List<ICranePositionOccupant>> csoBackreachMap = findOccupants(inPowGkeys, ImmutableList.of(CraneSlotTypeEnum.Backreach));
		for (Map.Entry<Long, List<ICranePositionOccupant>> entry : csoBackreachMap.entrySet()) {
			List<ICranePositionOccupant> backreachOccupants = entry.getValue();
			long laneCount = countLanes(backreachOccupants, true, inTreatPartialTwinOccupancyAsUnoccupied);
			long numOfLanesInBackreach = backreachOccupants.stream().map(getBinGkeyFunction()).distinct().count();
			if(laneCount > numOfLanesInBackreach) {
				LOGGER.warn("CraneInventory: Calculated lane count for pow " + entry.getKey() +
						" was " + laneCount +
						" but maximum number of occupied lanes can be " + numOfLanesInBackreach);
			}
			occupancyMap.put(entry.getKey(), Math.min(laneCount, numOfLanesInBackreach));
		}
		return occupancyMap;
	}

	/**
	 * Groups occupants by bin and marks a lane occupied when any counted occupant is a UFV or
	 * blocked, not when isOccupied alone is true. Returns the number of false lanes when counting
	 * empty ones, or of true lanes otherwise. With the twin option, the first occupied half of a
	 * twin position is skipped; a later occupied half in the same lane clears that record and is
	 * counted.
	 */
	protected Long countLanes(@NotNull List<ICranePositionOccupant> inOccupants, boolean inCountingEmptyLanes, boolean inTreatPartialTwinOccupancyAsUnoccupied) {

		Map<Long, Boolean> laneOccupancyMap = new HashMap<>();
		Map<Long, String> partialTwinOccupancyMap = new HashMap<Long, String>(3);

		for (ICranePositionOccupant cso : inOccupants) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Counting " + (inCountingEmptyLanes ? "empty" : "occupied") + " lanes. Processing occupant " + cso);
			}
			Long laneGkey = cso.getPosBin();
			// Pre-seeding is needed because a skipped twin half never reaches the put below;
			// without it a lane whose only occupant was skipped would be missing from the count.
			if (inTreatPartialTwinOccupancyAsUnoccupied && !laneOccupancyMap.containsKey(laneGkey)) {
				//Presume that all lanes are empty:
				laneOccupancyMap.put(laneGkey, Boolean.FALSE);
			}
			// Example: in one lane ".H" is occupied and ".L" is empty. The occupied half is
			// skipped, the empty half adds false, so the lane counts as empty. If both are
			// occupied, only the second half's UFV and blocked flags are used.
			if (inTreatPartialTwinOccupancyAsUnoccupied && isTwinPositionOpsPosId(cso.getOpsPosId())) {
				if (!partialTwinOccupancyMap.containsKey(laneGkey)) {
					if (cso.isOccupied()) {
						//Potential partial Occupancy
						LOGGER.debug("Marking lane represented by bin " + laneGkey + " as partially occupied.");
						partialTwinOccupancyMap.put(laneGkey, cso.getOpsPosId());
						continue; //Skip for now
					}
				} else {
					//we are looking at the mate half of the position and it is occupied now
					if (cso.isOccupied()) {
						//No partial occupancy
						LOGGER.debug("Resolving partial occupancy of lane represented by bin " + laneGkey);
						partialTwinOccupancyMap.remove(laneGkey);
					}
				}
			}
			Boolean prevValue = laneOccupancyMap.getOrDefault(laneGkey, Boolean.FALSE);
			// OR accumulation, so once any counted occupant marks the lane it stays occupied
			// whatever the order.
			Boolean curValue = prevValue || cso.isUfv() || cso.isBlocked();
			laneOccupancyMap.put(laneGkey, curValue);
			LOGGER.trace("Lane represented by bin " + laneGkey + " is considered " + (inCountingEmptyLanes ? "empty" : "occupied") + "? " + curValue);
		}

		Long lanesToBeConsidered = 0L;
		LOGGER.debug("Number of lanes in backreach is " + laneOccupancyMap.size());
		// Each lane adds to exactly one of the two counts, depending on its flag and the mode.
		for (Boolean occupied : laneOccupancyMap.values()) {
			if (inCountingEmptyLanes && !occupied) {
				lanesToBeConsidered++;
			} else if ((!inCountingEmptyLanes) && occupied) {
				lanesToBeConsidered++;
			}
		}

		LOGGER.debug("Number of " +
				(inCountingEmptyLanes ? "empty" : "occupied") +
				" lanes found " + lanesToBeConsidered);
		return lanesToBeConsidered;
	}
	
	/**
	 * Returns the sum of occupied portal trolleys and occupied platform positions, at most 3
	 * @param inPowGkey pow gkey
	 * @return sum of occupied portal trolleys and occupied platform positions
	 */
	@Override
	public int getPlatformAndPortalTrolleyOccupancy(@NotNull Long inPowGkey) {
		// The two slot types are fetched together in one call and split up later by predicates.
		Map<Long, List<ICranePositionOccupant>> powOccupants = getPlatformAndPortalSlotPositions(inPowGkey);
		List<ICranePositionOccupant> occupants = powOccupants.get(inPowGkey);

		int portalOccupancyCount = getPortalOccupantCount(occupants);
		int platformOccupancyCount = getPlatformOccupantCount(occupants);

		// The portal trolleys add 0 or 1 and the platform adds 0 to 2, and the sum is capped at 3.
		return Math.min(portalOccupancyCount + platformOccupancyCount, 3);	
	}

	private Map<Long, List<ICranePositionOccupant>> getPlatformAndPortalSlotPositions(@NotNull Long inPowGkey) {
		List<CraneSlotTypeEnum> platformPortalTrolleySlotTypes = ImmutableList.of(
				CraneSlotTypeEnum.Platform,
				CraneSlotTypeEnum.PortalTrolley);
		Map<Long, List<ICranePositionOccupant>> powOccupants = findOccupants(Collections.singletonList(inPowGkey), platformPortalTrolleySlotTypes);
		return powOccupants;
	}

	/**
	 * Returns the portal trolley occupied count
	 * @param inCraneSlotOccupants list of cso
	 * @return portal trolley occupied count
	 */
	private static int  getPortalOccupantCount(@NotNull List<ICranePositionOccupant> inCraneSlotOccupants) {
		// Any number of occupied portal trolley slots counts as a single 1.
		List<ICranePositionOccupant> portalSlots = filterCraneSlotOccupants(inCraneSlotOccupants, PORTAL_TROLLEY);

		if (portalSlots.isEmpty()) {
			return 0;//no portal trolley
		} else if (isAnySlotOccupied(portalSlots)) {
			return 1;//one of the trolley is occupied
		}
		return 0;
	}

	/**
	 * Each platform side with at least one occupied slot adds 1, so the result is 0, 1 or 2.
	 */
	private static int getPlatformOccupantCount(@NotNull List<ICranePositionOccupant> inCraneSlotOccupants) {
		Predicate<ICranePositionOccupant> platformWsPredicate = Predicates.and(PLATFORM, WATERSIDE);
		Predicate<ICranePositionOccupant> platformLsPredicate = Predicates.and(PLATFORM, LANDSIDE);

		List<ICranePositionOccupant> platformWsSlots = filterCraneSlotOccupants(inCraneSlotOccupants, platformWsPredicate);
		List<ICranePositionOccupant> platformLsSlots = filterCraneSlotOccupants(inCraneSlotOccupants, platformLsPredicate);

		if (platformWsSlots.isEmpty() && platformLsSlots.isEmpty()) {
			return 0; //No platform pos
		}

		int platformSlotsOccupied = 0;
		if (isAnySlotOccupied(platformWsSlots)) {
			platformSlotsOccupied++;
		}
		if (isAnySlotOccupied(platformLsSlots)) {
			platformSlotsOccupied++;
		}

		return platformSlotsOccupied;
	}

	/**
	 * Stops and logs at the first occupied slot; an empty list gives false.
	 */
	private static boolean isAnySlotOccupied(@NotNull List<ICranePositionOccupant> inOccupants) {
		for (ICranePositionOccupant occupant : inOccupants) {
			if (occupant.isOccupied()) {
				LOGGER.debug(occupant + " is occupied ");
				return true;
			}
		}
		return false;
	}

	private static List<ICranePositionOccupant> filterCraneSlotOccupants(@NotNull List<ICranePositionOccupant> inCraneSlotOccupants, @NotNull Predicate<ICranePositionOccupant> inPredicate) {
		// Collections2.filter returns a live view over the input, so the matches are copied into a
		// new list.
		return Lists.newArrayList(Collections2.filter(inCraneSlotOccupants, inPredicate));
	}
	
	/**
	 * Matches ids ending in the separator followed by the high or low bollard letter, so an id
	 * ending in ".H" matches but one ending in plain "H" does not.
	 */
	private boolean isTwinPositionOpsPosId(String inOpsPosId) {
		return inOpsPosId != null &&
				(inOpsPosId.endsWith(QC_POSITION_COMPONENT_SEPARATOR + QC_SPREADER_POSITION_HIGHBOLLARD) ||
				 inOpsPosId.endsWith(QC_POSITION_COMPONENT_SEPARATOR + QC_SPREADER_POSITION_LOWBOLLARD));
	}
	
	/**
	 * Shared, stateless Guava predicates that the filter helpers combine with Predicates.and.
	 */
	private static Predicate<ICranePositionOccupant> PORTAL_TROLLEY = new Predicate<ICranePositionOccupant>() {
		@Override
		public boolean apply(ICranePositionOccupant inSlot) {
			return inSlot.isPortalTrolley();
		}
	};
	
	private static Predicate<ICranePositionOccupant> PLATFORM = new Predicate<ICranePositionOccupant>() {
		@Override
		public boolean apply(ICranePositionOccupant inSlot) {
			return inSlot.isPlatform();
		}
	};
	private static Predicate<ICranePositionOccupant> WATERSIDE = new Predicate<ICranePositionOccupant>() {
		@Override
		public boolean apply(ICranePositionOccupant inSlot) {
			// Uses contains, so the marker may appear anywhere in the ops position id; a null id
			// never matches.
			return inSlot.getOpsPosId() != null && inSlot.getOpsPosId().contains(ORIENTATION_WATERSIDE);
		}
	};
	private static Predicate<ICranePositionOccupant> LANDSIDE = new Predicate<ICranePositionOccupant>() {
		@Override
		public boolean apply(ICranePositionOccupant inSlot) {
			return inSlot.getOpsPosId() != null && inSlot.getOpsPosId().contains(ORIENTATION_LANDSIDE);
		}
	};

	/**
	 * Joined with the bollard letters to form the suffixes that isTwinPositionOpsPosId checks for.
	 */
	private static final String QC_POSITION_COMPONENT_SEPARATOR = ".";
	private static final String QC_SPREADER_POSITION_HIGHBOLLARD = "H";
	private static final String QC_SPREADER_POSITION_LOWBOLLARD = "L";

	/**
	 * Side marker searched for inside ops position ids by the WATERSIDE predicate.
	 */
	public static final String ORIENTATION_WATERSIDE = "WS";

	/**
	 * Side marker searched for inside ops position ids by the LANDSIDE predicate.
	 */
	public static final String ORIENTATION_LANDSIDE = "LS";

	private static final Logger LOGGER = LogManager.getLogger(CraneInventoryProvider.class);
}

package com.talbero.yard.business.api;

import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only queries on crane slot occupancy, grouped by POW gkey.
 */
public interface ICraneInventoryProvider {
    String BEAN_ID = "craneInventoryProvider";

    /**
     * Find all available Crane occupants for given Power gkeys for all slot types.
     *
     * @param powGkeys Power gkeys to get all available crane occupants for
     * @return Map object, where
     * key - pow gkey
     * value - list of all available crane occupants
     */
    Map<Long, List<ICranePositionOccupant>> findOccupants(@NotNull List<Long> powGkeys);

    /**
     * Find all available Crane occupants for given Power gkeys for specified crane slot types.
     *
     * @param powGkeys  Power gkeys to get all available crane occupants for
     * @param slotTypes list of crane slot types to find occupants on
     * @return Map object, where
     * key - pow gkey
     * value - list of all available crane occupants
     */
    Map<Long, List<ICranePositionOccupant>> findOccupants(@NotNull List<Long> powGkeys, @NotNull List<CraneSlotTypeEnum> slotTypes);

    /**
     * Return number of occupied backreach crane lanes for given Power
     *
     * @param powGkey Power gkey
     * @return backreach lanes count
     */
    Long getOccupiedBackreachLaneCount(@NotNull Long powGkey, boolean inIgnoreBlockedStatus);

    /**
     * Returns number of backreach crane lanes that doesn't have occupants
     *
     * @param powGkey Power gkey
     * @return backreach lanes count
     */
    Long getAvailableBackreachLaneCount(@NotNull Long powGkey, boolean inIgnoreBlockedStatus, boolean inTreatImpliedLaneOccupied);

    /**
     * Find number of unoccpied backreach lanes for list of pows at once
     *
     * @param powGkeys pow entities to find number of unoccupied backreach lanes
     * @param inIgnoreBlockedStatus need to ignore backreach lane occupaned status
     * @return backreach lanes count
     */
    Map<Long, Long> getAvailableBackreachLaneCount(@NotNull List<Long> powGkeys, boolean inIgnoreBlockedStatus, boolean inTreatImpliedLaneOccupied);

    /**
     * Get Number of occupied backreach lanes plus available and blocked implied lanes
     * -1 mean its already assigned at some WI
     * -2 mean it can be used at transfer
     */
    Map<Long, Integer> getBackreachLanesWithIdentifiedContainers(@NotNull List<Long> powGkeys);

    /**
     * Looks the unit up by unit id only, not by UFV gkey.
     */
    boolean isContainerAtBackreach(@NotNull String unitId);

    /**
     * True when the lane holds a container known only by its unit reference.
     */
    boolean hasUnIdentifiedContainerInLane(@NotNull Long laneGkey);

    /**
     * Return the occupancy in Platform and Portal trolley positions for given pow id.
     *
     * @param inPowGkey pow gkey on which Platform and Portal trolley occupancy is required.
     * @return added Occupancy of Platform and Portal trolley positions.
     */
    int getPlatformAndPortalTrolleyOccupancy(@NotNull Long inPowGkey);

    /**
     * Returns Map<Long, Integer> where long value is Pow Gkey and Integer value is spare Platform PositionCount.
     * Total Count = Total no. of available Platform Positions in Pow(Position Locations) - Sum of List<ICranePositionOccupant>(CranePositionOccupant has Plateform SlotType).
     */
    @NotNull
    Map<Long, Integer> getPowAvailablePlatformPosCountMap(@NotNull Map<Long, List<ICranePositionOccupant>> powVsOccupants);

}

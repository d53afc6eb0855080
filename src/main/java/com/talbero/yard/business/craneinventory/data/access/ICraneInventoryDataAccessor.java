package com.talbero.yard.business.craneinventory.data.access;

import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Interface for accessing and retrieving crane slot occupant data
 * </p>
 */
public interface ICraneInventoryDataAccessor {

	/**
	 * Gets all current crane slot occupants of the given points of work
	 *
	 * @param inPowGkeys gkeys of the points of work
	 * @param inCraneSlotTypeEnums slot types to filter by; all slot types when null or empty
	 * @return map of point of work gkey to its crane slot occupants
	 */
	Map<Long, List<ICranePositionOccupant>> findOccupants(List<Long> inPowGkeys, List<CraneSlotTypeEnum> inCraneSlotTypeEnums);

	/**
	 * True when the container id occupies a Backreach slot of any crane.
	 */
	boolean isContainerAtBackreach(@NotNull String inCtrId);

	/**
	 * Returns the occupants whose position bin equals the given gkey, and an empty list when none
	 * match.
	 */
	List<ICranePositionOccupant> findOccupantsByBin(@NotNull Long inBinGkey);
}

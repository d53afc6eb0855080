package com.talbero.yard.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.business.model.CraneSlotOccupant;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps crane slot occupant records in step with yard and equipment events.
 */
public interface ICraneInventoryManager {
    String BEAN_ID = "craneInventoryManager";

    /**
     * Find or create slot occupant for given Power and crane operational position id
     *
     * @param powGkey  Power gkey
     * @param opsPosId Crane operational position
     * @param slotType crane position slot type
     * @param position Slot LocPosition
     * @param isOverStwd ufv is over stowed
     * @return occupant for given operational position
     */
    @Nullable
    CraneSlotOccupant findOrCreate(@NotNull Serializable powGkey,
                                   @NotNull String opsPosId,
                                   @NotNull CraneSlotTypeEnum slotType,
                                   @Nullable LocPosition position,
                                   @Nullable String isOverStwd);

    /**
     * Find occupant of crane position
     *
     * @param opsPosId crane position id
     * @return occupant if found, null if not
     */
    @Nullable
    CraneSlotOccupant findByOpsPosId(@NotNull String opsPosId);

    /**
     * Find occupant of crane position
     *
     * @param unitRef crane position unit reference
     * @return occupant if found, null if not
     */
    @Nullable
    CraneSlotOccupant findByUnitRef(@NotNull String unitRef);

    /**
     * Find occupant of crane position
     *
     * @param unitId crane position unit id
     * @return occupant if found, null if not
     */
    @Nullable
    CraneSlotOccupant findByUnitId(@NotNull String unitId);

    /**
     * Find occupant of crane position
     *
     * @param ufvGkey crane position ufv gkey
     * @return occupant if found, null if not
     */
    @Nullable
    CraneSlotOccupant findByUfvGkey(@NotNull Serializable ufvGkey);

    /**
     * Find all crane slot occupants for given position (bin)
     *
     * @param binGkey bin gkey to find slot occupants for
     * @return All crane slot occupants within bin
     */
    @NotNull
    List<CraneSlotOccupant> findByBin(@NotNull Serializable binGkey);

    /**
     * Find crane slot occupants for given Power
     *
     * @param powGkey  Power gkey
     * @param slotType Optional parameter to filter occupants by crane position slot type. Can be null if not needed.
     * @return occupants for given Power
     */
    @NotNull
    List<CraneSlotOccupant> findByPowAndSlotType(@NotNull Long powGkey,
                                                 @Nullable CraneSlotTypeEnum slotType);

    /**
     * Update occupants because general YardLocationUpdate have been detected for given UFV.
     * Contract:
     * - If no occupant for given ufvGkey could be found, throw exception
     * - If occupant exist, but found occupant crane position is not the same - throw exception
     * - If occupant is confirmed, but passed unitId is null - throw exception
     *
     * @param ufvGkey Ufv gkey to find occupants for.
     * @param opsPosId Position id to confirm slot occupancy before actual update.
     * @return false if update could be made, true if current update should be skipped (only when occupant status is confirmed)
     */
    boolean updateForUfvPos(@NotNull Long ufvGkey,
                            @NotNull String opsPosId);

    /**
     * Update occupancy of all crane position to new blocking status that can be
     * retrieved form position provider based on position id:
     *
     * @param inUfvGkey to find related occupants to update its status
     * @return false if update could be made, true if current update should be skipped (only when occupant status is confirmed)
     */
    boolean updateForBlockedStatus(@NotNull Serializable inUfvGkey);

    /**
     * Update occupancy of all crane position to new blocking status that can be
     * retrieved form position provider based on position id:
     *
     * @param inPowGkey business entity gkey to find related occupants
     */
    void updateForEcEvent(@NotNull final Serializable inPowGkey);

    /**
     * Update occupancy of all crane position to new blocking status that can be
     * retrieved form position provider based on position id:
     *
     * @param inPowGkey business entity gkey to find related occupants
     */
    void updateForChecktool(@NotNull final Long inPowGkey);

}

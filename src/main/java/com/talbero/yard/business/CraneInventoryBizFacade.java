/*
 * Implements the portal crane inventory facade by forwarding each update to the manager bean
 * registered as "craneInventoryManager". Only the gkey, or the gkey and user id, reach the
 * manager, and any Boolean it returns is passed back unchanged. The position lookup searches by
 * unit id first and falls back to the unit reference, returning the operational position id of the
 * first slot it finds.
 */
package com.talbero.yard.business;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.business.api.ICraneInventoryManager;
import com.talbero.yard.business.model.CraneSlotOccupant;
import com.talbero.yard.portal.ICraneInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CraneInventoryBizFacade implements ICraneInventoryBizFacade {


    @Override
    public void updateForChecktool(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Long inEventGkey) {
        getCraneInventoryManager().updateForChecktool(inEventGkey);
    }

    @Override
    public Boolean updateForUfvPos(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Long inUfvGkey, @NotNull String inUserId) {
        return getCraneInventoryManager().updateForUfvPos(inUfvGkey, inUserId);
    }

    @Override
    public Boolean updateForBlockedStatus(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inStackStatusGkey) {
        return getCraneInventoryManager().updateForBlockedStatus(inStackStatusGkey);
    }

    @Override
    public void updateForEcEvent(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inEcEventGkey) {
       getCraneInventoryManager().updateForEcEvent(inEcEventGkey);
    }

    @Nullable
    @Override
    public String findOpsPosIdOfUnitSlotInCraneInventory(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @Nullable String inUnitId, @Nullable String inUnitRef) {
        // Fetches the bean directly instead of calling getCraneInventoryManager, so a subclass
        // override of that method does not change this lookup.
        ICraneInventoryManager craneInventoryManager = (ICraneInventoryManager) Roastery.getBean("craneInventoryManager");

        // A null unit id skips the id search, and a match by id wins even when inUnitRef would
        // find a different slot.
        CraneSlotOccupant unitIdSlot = inUnitId != null ? craneInventoryManager.findByUnitId(inUnitId) : null;
        if (unitIdSlot != null) {
            // Returns here even when the slot's operational position id is null, without trying
            // the unit reference.
            return unitIdSlot.getCsoOperationalPosId();
        }

        CraneSlotOccupant unitRefSlot = inUnitRef != null ? craneInventoryManager.findByUnitRef(inUnitRef) : null;
        if (unitRefSlot != null) {
            return unitRefSlot.getCsoOperationalPosId();
        }

        // Reached when both keys are null or neither search finds a slot.
        return null;
    }

    @NotNull
    protected ICraneInventoryManager getCraneInventoryManager() {
        // Looked up by name on each call; subclasses can override this method to supply a
        // different manager for the update methods.
        return (ICraneInventoryManager) Roastery.getBean("craneInventoryManager");
    }
}

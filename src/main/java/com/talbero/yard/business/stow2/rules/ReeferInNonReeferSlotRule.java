/*
 * Flags stow requests that place a unit needing power on stacks that are not reefer slots at the
 * request's tier. validate counts the covered stacks that are reefer slots: when all of them are,
 * the request passes; when none is, one violation is added; a partial count falls through to
 * doDoorDirectionCheck. That check uses the unit's door direction and the owning block's compass
 * direction to choose the low or high coordinate's stack as the plug stack, and flags it when that
 * stack is not a reefer slot. The door check runs only while _doorDirectionEnabled is true.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import org.apache.log4j.Logger;

import static com.talbero.framework.util.internationalization.BasicUserMessage.create;
import static com.talbero.yard.YardPropertyKeys.YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT;
import static com.talbero.yard.YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN;

/**
 * Rule to validate a properly stowed reefer stow unit.
 */
@SuppressWarnings("WeakerAccess")
public class ReeferInNonReeferSlotRule extends AbstractSingleRule {

    /**
     * Defaults to true, so a partial reefer count leads to the door check unless
     * setDoorDirectionEnabled turns it off.
     */
    protected boolean _doorDirectionEnabled = true;

    /**
     * STOW_ACTION: Check if Reefer Container is stowed only on slots marked for Reefers
     * <BR>
     * STOW_ACTION: Reefer container orientation will be checked
     */
    @Override
    protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
        IStowUnit stowUnit = inRequest.getStowUnit();
        // Units that don't need power pass without any stack being read.
        if (!stowUnit.isRequirePower()) {
            return;
        }
        // With no covered stacks both the count and the size are 0, so the next check returns and
        // the request passes.
        int reeferSlotCount = countReeferSlots(inRequest);
        //If all coverstacks are marked as REEFERS then it is valid.
        if (reeferSlotCount == inRequest.getCoveredStacks().size()) {
            return;
        }
        if (reeferSlotCount == 0) {
            // if no reefer slot then flag all stacks
            inRequest.addViolation(create(YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT, inRequest.getStowUnit(), inRequest.getStowStack(), inRequest.getStowStack()));
        } else {
            // Mixed case, e.g. 1 of 3 covered stacks a reefer slot: 1 ≠ 3 and 1 ≠ 0, so the
            // outcome rests on the door check alone.
            doDoorDirectionCheck(inRequest);
        }
    }

    public void setDoorDirectionEnabled(final boolean inDoorDirectionEnabled) {
        _doorDirectionEnabled = inDoorDirectionEnabled;
    }

    protected void doDoorDirectionCheck(IYardStowRequest inRequest) {
        if (!_doorDirectionEnabled) {
            return;
        }
        DoorDirectionEnum unitDoorDirection = inRequest.getStowUnit().getDoorDirection();
        // A missing or UNKNOWN door direction leaves the plug end undecided, so it is reported and
        // the plug check is skipped.
        if (unitDoorDirection == null || DoorDirectionEnum.UNKNOWN.equals(unitDoorDirection)) {
            inRequest.addViolation(
                    create(YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN,
                            inRequest.getStowUnit(),
                            unitDoorDirection,
                            inRequest.getStowStack()));
            return;
        }
        // ANY accepts either end; when reached from validate at least one covered stack is already
        // a reefer slot.
        if (DoorDirectionEnum.ANY.equals(unitDoorDirection)) {
            return;
        }

        IOverhangData overhangData = inRequest.getOverhangData();
        CompassDirectionEnum blockCompassDirection = overhangData.getOwningBlock().getCompassDirection();
        boolean isCtrDoorFwd = isCtrDoorFwd(unitDoorDirection, blockCompassDirection);
        // Doors forward puts the plug at the low coordinate's bin, otherwise at the high one; the
        // bin gkey is then matched against each covered stack's gkey.
        Long reeferPlugStackGKey = isCtrDoorFwd ? overhangData.getLowCoordinate().getBinGkey() : overhangData.getHighCoordinate().getBinGkey();
         // The plug stack must be among the covered stacks; if no gkey matches, an
         // IllegalStateException naming the gkey is thrown instead of a violation.
         IStowStack plugStack = inRequest.getCoveredStacks().stream()
                 .filter(inIStowStack -> inIStowStack.getStackGkey().equals(reeferPlugStackGKey))
                 .findFirst()
                 .orElseThrow(() -> new IllegalStateException("Unknown stack for " + reeferPlugStackGKey));
        // Uses the request's tier, the same one countReeferSlots used.
        if(!isReeferStackStatus(plugStack, inRequest.getTier())) {
            inRequest.addViolation(create(YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT,
                    inRequest.getStowUnit(),
                    inRequest.getStowStack(),
                    plugStack));
        }
    }

    /**
     * Counts the covered stacks that are reefer slots at the request's tier.
     */
    protected int countReeferSlots(IYardStowRequest inRequest) {
        int count = 0;
        // Each stack is tested once at the same tier, so the count runs from 0 to the covered
        // stack count that validate compares it with.
        for (IStowStack stack : inRequest.getCoveredStacks()) {
            if (isReeferStackStatus(stack, inRequest.getTier())) {
                count++;
            }

        }
        return count;

    }


    /**
     * Shared by the count and the plug check, so an override changes both.
     */
    protected boolean isReeferStackStatus(IStowStack inStowStack, int inTier) {
        return StackStatusUtils.isReeferSlot(inStowStack.getStackStatus(), inTier);
    }

    /**
     * Note that doorsFacingFwd takes the block direction first and the unit direction second.
     */
    protected boolean isCtrDoorFwd(DoorDirectionEnum inUnitDirection, CompassDirectionEnum inBlockCompassDirection) {
        return UnitFacilityVisit.doorsFacingFwd(inBlockCompassDirection, inUnitDirection);
    }

    protected static final Logger LOGGER = Logger.getLogger(ReeferInNonReeferSlotRule.class);

}

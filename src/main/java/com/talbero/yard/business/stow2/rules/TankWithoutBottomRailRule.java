package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

/**
 * Rejects a tank without a bottom rail unless it sits on the ground tier of every stack it covers.
 */
public class TankWithoutBottomRailRule extends AbstractSingleRule {


    @Override
    protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

        // Only validate tanks
        IStowUnit stowUnit = inRequest.getStowUnit();

        // Any unit that is not a tank passes at once.
        if (!isEquipTypeTank(stowUnit.getEquipIsoGroup())) {
            return;
        }

        // Tanks that have a bottom rail are fine. Returning early
        final TankRailTypeEnum railType = stowUnit.getTankRailType();
        // Rail types NONE and TOP, and any other value, carry on to the tier check.
        if (railType == TankRailTypeEnum.BOTH || railType == TankRailTypeEnum.BOTTOM) {
            return;
        }

        // Validation passes only if tank is placed on the ground tier of every covered stack
        int targetTier = inRequest.getTier();

        // For every stack where tank is covering
        for (IStowStack testStack : inRequest.getCoveredStacks()) {

            // If tank is not placed at ground on current stack, add violation
            if (!testStack.isGroundTier(targetTier)) {
                // Adds one violation for each covered stack where the tier is not ground, so a
                // unit spanning several stacks can add several identical messages.
                inRequest.addViolation(BasicUserMessage.create(
                    YardPropertyKeys.YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL,
                    stowUnit, inRequest.getSlotDescription()));
            }
        }
    }

}

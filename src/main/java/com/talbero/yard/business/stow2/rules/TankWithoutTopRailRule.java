/*
 * Flags a stow that would put the unit on top of a tank without a top rail. For each covered stack
 * above ground it reads the units at the tier just below the target. It ignores non-tanks and
 * tanks with TOP or BOTH rails, and adds a violation for every remaining tank. The hanger-stack
 * key is used when that stack is not the request's stow stack.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;

public class TankWithoutTopRailRule extends AbstractSingleRule {


    @Override
    protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

        int targetTier = inRequest.getTier();
        // Example: a target tier of 3 checks the occupants at tier 2 of each covered stack.
        int tierBelow = targetTier - 1;

        // For every stack where tank is covering
        for (IStowStack testStack : inRequest.getCoveredStacks()) {

            // Nothing lies below a unit placed on the ground tier
            if (testStack.isGroundTier(targetTier)) {
                continue;
            }

            // A tier of a stack can hold several units, so each is checked, and each offending
            // tank adds its own violation.
            final Collection<IStowUnit> unitsBelow = testStack.getOccupantsAtTier(tierBelow);

            for (IStowUnit testUnit : unitsBelow) {

                // Only validate tanks
                if (isEquipTypeTank(testUnit.getEquipIsoGroup())) {

                    // Tanks that have a top rail are fine. Skipping
                    if (testUnit.getTankRailType() == TankRailTypeEnum.TOP || testUnit.getTankRailType() == TankRailTypeEnum.BOTH) {
                        continue;
                    }

                    // If here, then a tank with no top rail is under consideration
                    boolean isHangerStack = !testStack.equals(inRequest.getStowStack());
                    if (isHangerStack) {
                        inRequest.addViolation(BasicUserMessage.create(
                            YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK,
                            inRequest.getStowUnit(), inRequest.getSlotDescription()));
                    } else {
                        inRequest.addViolation(BasicUserMessage.create(
                            YardPropertyKeys.YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL,
                            inRequest.getStowUnit(), inRequest.getSlotDescription()));
                    }
                }
            }


        }
    }

}

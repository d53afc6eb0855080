/*
 * For every stack the unit would cover, checks that the target tier is that stack's ground tier or
 * rests on another unit one tier lower. It adds one violation per unsupported stack, so a unit
 * that spans several stacks can get several.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;

/**
 * This class ensures containers are not left floating.  They are
 * allowed to be on the ground tier or on top of another container.
 */
public class FloatingContainerRule extends AbstractSingleRule {
  @Override
  protected void validate(IYardStowRequest inRequest,
                          IYardStowModel inModel) {

    IStowUnit stowUnit = inRequest.getStowUnit();
    int targetTier = inRequest.getTier();
    int tierBelow = targetTier - 1;

    for (IStowStack testStack : inRequest.getCoveredStacks()) {

      if (testStack.isGroundTier(targetTier)) {
        continue;
      }

      Collection<IStowUnit> unitsBelow = testStack.getOccupantsAtTier(tierBelow);

      // supported by some other unit below
      if (!unitsBelow.isEmpty() && !unitsBelow.stream().allMatch(stowUnit::isSameUnit)) {
        continue;
      }

      // The request's own stow stack gets the none-below message, and any other covered stack gets
      // the hanger-stack message.
      boolean isHangerStack = !testStack.equals(inRequest.getStowStack());

      if (isHangerStack) {
        inRequest.addViolation(BasicUserMessage.create(
            YardPropertyKeys.YARD_STOW_CTR_FLOATS_IN_HANGER_STACK,
            inRequest.getStowUnit(),
            inRequest.getSlotDescription()));
      } else {
        inRequest.addViolation(BasicUserMessage.create(
            YardPropertyKeys.YARD_STOW_CONTAINER_FLOATS_NONE_BELOW,
            inRequest.getStowUnit(),
            inRequest.getSlotDescription()));
      }
    }
  }
}

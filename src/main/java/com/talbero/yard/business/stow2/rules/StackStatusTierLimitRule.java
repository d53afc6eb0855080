/*
 * Rejects stows whose tier is above the tier limit of any covered stack. The limit is read from
 * each stack's status as a number, and a limit of 0 means no limit applies. The stow stack and the
 * adjacent stacks get different message keys and different arguments.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class StackStatusTierLimitRule extends AbstractSingleRule {

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

    int stowTier = inRequest.getTier();

    for (IStowStack testStack : inRequest.getCoveredStacks()) {

      int stackTierLimit = getTierLimit(testStack);

      // With a limit of 3, a stow at tier 4 is a violation and one at tier 3 passes; a limit of 0
      // skips the check entirely.
      if (isLimitEnforced(stackTierLimit)) {

        if (stowTier > stackTierLimit) {

          if (testStack.equals(inRequest.getStowStack())) {
            inRequest.addViolation(BasicUserMessage.create(
                YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT,
                testStack, stackTierLimit, stowTier
            ));

          } else {
            // An adjacent stack's message names the unit and the slot description instead of the
            // stack, and it leaves out the stow tier.
            inRequest.addViolation(BasicUserMessage.create(
                YardPropertyKeys.YARD_STOW_EXCEEDS_ADJACENT_STACK_TIER_LIMIT,
                inRequest.getStowUnit(), inRequest.getSlotDescription(), stackTierLimit
            ));

          }
        }

      }

    }

  }

  /**
   * Zero is the value that means no tier limit; a subclass can override this check together with
   * getTierLimit.
   */
  protected boolean isLimitEnforced(int inTierLimit) {
    return inTierLimit != 0;
  }

  protected int getTierLimit(IStowStack inStack) {
    return StackStatusUtils.getTierLimitStatusAsNumeric(inStack.getStackStatus());
  }

}

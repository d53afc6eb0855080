/*
 * Flags a stow whose target tier is below the minimum tier of any stack the unit covers, adding
 * one violation for each such stack.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class BelowMinTierRule extends AbstractSingleRule {

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    int targetTier = inRequest.getTier();

    for(IStowStack testStack : inRequest.getCoveredStacks()) {
      if(targetTier < testStack.getMinTier()) {
        // A covered stack other than the request's own stow stack is one the unit hangs over. For
        // example, a 40-foot unit aimed at A3 tier 1 that also covers A2 with min tier 2 gets the
        // adjacent-stack message, which names A2's min tier.
        boolean isHangerStack = !testStack.equals(inRequest.getStowStack());
        if(isHangerStack) {
          inRequest.addViolation(BasicUserMessage.create(
            YardPropertyKeys.YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK,
            inRequest.getSlotDescription(),
            inRequest.getStowUnit(),
            testStack.getMinTier()));
        } else {
          // Reached when the unit's own stack is the one below its min tier.
          inRequest.addViolation(BasicUserMessage.create(
            YardPropertyKeys.YARD_STOW_NOT_AT_MIN_TIER,
            inRequest.getSlotDescription(),
            inRequest.getStowUnit()));
        }
      }
    }
  }

}

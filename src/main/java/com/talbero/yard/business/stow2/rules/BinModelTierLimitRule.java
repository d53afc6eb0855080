/*
 * Flags a stow whose target tier is above the maximum tier of any covered stack; each such stack
 * gets its own violation naming the stack and its limit.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class BinModelTierLimitRule extends AbstractSingleRule {

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    int targetTier = inRequest.getTier();

    for(IStowStack stack : inRequest.getCoveredStacks()) {
      // Equal values pass: tier 2 against max tier 2 is allowed, but against max 1 it is not. On a
      // failure getMaxTier is read twice, once for this test and once as a message argument.
      if(targetTier > stack.getMaxTier()) {
        inRequest.addViolation(BasicUserMessage.create(
          YardPropertyKeys.YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT, stack, stack.getMaxTier(),
          inRequest.getStowUnit(), inRequest.getTier()));
      }
    }
  }

}

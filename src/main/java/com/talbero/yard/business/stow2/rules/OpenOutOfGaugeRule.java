/*
 * Rejects a stow that would land on a container that is both open-top and out-of-gauge, checking
 * every stack the stow covers at the tier directly below the target.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;

public class OpenOutOfGaugeRule extends AbstractSingleRule {
  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

    int targetTier = inRequest.getTier();
    int tierBelow = targetTier - 1;
    for (IStowStack testStack : inRequest.getCoveredStacks()) {
      // A stack at its ground tier has nothing beneath it, so it is skipped.
      if (testStack.isGroundTier(targetTier)) {
        continue;
      }
      Collection<IStowUnit> unitsBelow = testStack.getOccupantsAtTier(tierBelow);
      for(IStowUnit testUnit : unitsBelow) {
        // One violation is added per offending unit found in each covered stack. A single open OOG
        // 40 under a 40 stow therefore yields two violations.
        if (testUnit.isUnitOOG() && testUnit.isUnitOpen()) {
          inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_ON_OPEN_TOP_CTR, inRequest.getStowUnit(), inRequest.getSlotDescription()));
        }
      }
    }
  }
}

/*
 * Flags a 45 stowed over stacks not marked 45-preferred, but only when the designate-preferred-45
 * setting is on. Each covered stack that fails the check adds its own violation.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class Preferred45SlotRule extends AbstractSingleRule {
  /**
   * Caches the config value; null means it has not been read yet. Once set, this instance keeps
   * the value and does not reread it.
   */
  protected Boolean _is45Preferred;

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    // Length is tested first, so the config is read only when the unit is a 45.
    if (inRequest.getStowUnit().getNominalLength() == EquipNominalLengthEnum.NOM45 && isDesignatePreferredSlots45()) {
      for (IStowStack testStack : inRequest.getCoveredStacks()) {
        if (!StackStatusUtils.isFortyFivePreferred(StackStatusUtils.getSegregationStatus(testStack.getStackStatus()))) {
          // The target stack gets the in-non-preferred key, and every other covered stack gets the
          // extends-to key.
          if (testStack.equals(inRequest.getStowStack())) {
            inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK, inRequest.getStowUnit(), testStack));
          } else {
            inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK, inRequest.getStowUnit(), testStack));
          }
        }
      }
    }
  }


  protected boolean isDesignatePreferredSlots45() {
    if (_is45Preferred == null) {
      _is45Preferred = YardConfig.DESIGNATE_PREFERRED_SLOTS_45.isOn(ContextHelper.getThreadUserContext());
    }
    return _is45Preferred;
  }
}

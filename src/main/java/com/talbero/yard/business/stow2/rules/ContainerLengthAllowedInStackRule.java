/*
 * Compares the stow unit's nominal length with the lengths the target stack accepts, and records
 * one violation naming the unit, the slot description and the length when the stack refuses it.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

/**
 * This class ensures that the candidate stack allows the nominal length of
 * the container being stowed.
 */
public class ContainerLengthAllowedInStackRule extends AbstractSingleRule {

  @Override
  protected void validate(IYardStowRequest inRequest,
                          IYardStowModel inModel) {
    EquipNominalLengthEnum containerLength = inRequest.getStowUnit().getNominalLength();

    // A NOM40 unit sent to a stack that allows only NOM20 fails this check, and the added
    // violation is the only outcome.
    if (!inRequest.getStowStack().isLengthAllowedForStack(containerLength)) {
      inRequest.addViolation(BasicUserMessage.create(
          YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED,
          inRequest.getStowUnit(),
          inRequest.getSlotDescription(),
          containerLength));
    }
  }
}

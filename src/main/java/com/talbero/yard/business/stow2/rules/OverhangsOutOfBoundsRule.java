/*
 * Rejects a stow whose overhang data says the container would extend past the block, reporting the
 * unit, the slot description and the unit's nominal length.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class OverhangsOutOfBoundsRule extends AbstractSingleRule {
  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    if (inRequest.getOverhangData().isOverhangOutsideBlock()) {
        inRequest.addViolation(BasicUserMessage.create(
            YardPropertyKeys.YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE,
            inRequest.getStowUnit(),
            inRequest.getSlotDescription(),
            inRequest.getStowUnit().getNominalLength()));
    }
  }
}

/*
 * Rejects a stow whose overhang range, taken from the request's overhang data, is not contained in
 * the block range given at construction; each request gets at most one violation.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class BlockRangeRule extends AbstractSingleRule {

  final IBlockRange _range;

  public BlockRangeRule(IBlockRange inRange) {
    _range = inRange;
  }

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
    // The overhang range is checked rather than the target stack alone, so the check also takes in
    // the stacks the unit hangs over.
    if(!_range.contains(inRequest.getOverhangData().getOverhangRange())) {
      inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_EXTENDS_OUTSIDE_RANGE,
        inRequest.getSlotDescription(), _range, inRequest.getStowUnit()));
    }
  }

}

/*
 * Appends a business violation to each stow request for which the inherited
 * isAscWorkInstructionDispatchedForStack returns true. The violation names the request's slot with
 * tier and the thread's default yard id. The loop is the same as in the sibling no-check
 * validator, and the only difference is that shouldCheckOverhangees answers true here.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.YardPropertyKeys;

import java.util.List;

import org.apache.log4j.Logger;

public class AscBlockStowageValidatorCheckOverhangees extends BaseAscBlockStowageValidator {

	@Override
	public void validateStowPositions(final UnitFacilityVisit inUfv, final List<StowValidationRequest> inRequestList,
									  final TimeFrame inTimeFrame) {
		for (final StowValidationRequest request : inRequestList) {
			if (isAscWorkInstructionDispatchedForStack(request, request.getUfvGKey())) {
				LOGGER.debug("Business violation for [" + request + "]: there are moves, dispatched to the stack or adjaent stacks");
				// The violation is appended to the request rather than thrown, so the loop goes on
				// to check the remaining requests.
				BizViolation bv = BizViolation.create(YardPropertyKeys.YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK, null, request.getSvrPosSlotWithTier(),
													  ContextHelper.getThreadDefaultYard().getYrdId());
				request.appendMessage(bv);
			}

		}
	}

	@Override
	protected boolean shouldCheckOverhangees() {
		return true;
	}

	protected static final Logger LOGGER = Logger.getLogger(AscBlockStowageValidatorCheckOverhangees.class);
}

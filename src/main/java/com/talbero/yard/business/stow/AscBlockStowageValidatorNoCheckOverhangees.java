/*
 * Mirrors the overhang-checking validator. For each stow request where the inherited
 * isAscWorkInstructionDispatchedForStack returns true, it appends a violation naming the request's
 * slot with tier and the thread's default yard id. The per-request loop is the same in both
 * classes, and shouldCheckOverhangees answering false is the only difference between them.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.YardPropertyKeys;

import java.util.List;

import org.apache.log4j.Logger;

public class AscBlockStowageValidatorNoCheckOverhangees extends BaseAscBlockStowageValidator {

	@Override
	public void validateStowPositions(final UnitFacilityVisit inUfv,
									  final List<StowValidationRequest> inRequestList,
									  final TimeFrame inTimeFrame) {
		for (final StowValidationRequest request : inRequestList) {
			if (isAscWorkInstructionDispatchedForStack(request, request.getUfvGKey())) {
				LOGGER.debug("Business violation for [" + request + "]: there are moves, dispatched to the stack or adjaent stacks");
				// Appending instead of throwing lets every remaining request in the list still be
				// checked.
				BizViolation bv = BizViolation.create(YardPropertyKeys.YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK, null, request.getSvrPosSlotWithTier(),
													  ContextHelper.getThreadDefaultYard().getYrdId());
				request.appendMessage(bv);
			}

		}
	}

	@Override
	protected boolean shouldCheckOverhangees() {
		return false;
	}

	protected static final Logger LOGGER = Logger.getLogger(AscBlockStowageValidatorNoCheckOverhangees.class);

}

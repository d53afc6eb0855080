/*
 * Combines two yard stow validators behind one interface. Single-position checks run both the
 * general stow validator and the hazardous-material validator, then merge their violations.
 * List-based suitability checks also run both validators, general first. Position validation and
 * the suitable-position search use only the general validator.
 */
package com.talbero.yard.business.stow;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.List;

public class YardStowMetaValidatorImpl implements IYardStowValidator {

	private final YardStowValidatorImpl _yardStowValidator = new YardStowValidatorImpl();
	private final YardHazMatValidator _yardHazMatValidator = new YardHazMatValidator();

	@Override
	public BizViolation validateYardStow(UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame) {
		BizViolation bvYSV = _yardStowValidator.validateYardStow(inUfv, inPosSlotWithTier, inTimeFrame);
		// Both validators always run, even when the first one already reports a violation.
		BizViolation bvYHMV = _yardHazMatValidator.validateYardStow(inUfv, inPosSlotWithTier, inTimeFrame);

		//going to join them and return one.
		BizViolation result = null;
		// If both report violations, the hazmat one is chained onto the general one. If only one
		// reports, that one is returned. Null means both passed.
		if (bvYSV != null && bvYHMV != null) {
			result = bvYSV.appendToChain(bvYHMV);
		} else if (bvYSV != null) {
			result = bvYSV;
		} else {
			result = bvYHMV;
		}
		return result;
	}

	@Override
	public void validateStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
		// Hazmat rules are not applied here.
		_yardStowValidator.validateStowPositions(inUfv, inRequestList, inTimeFrame);
	}

	@Override
	public List<StowValidationRequest> findSuitableStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
		return _yardStowValidator.findSuitableStowPositions(inUfv, inRequestList, inTimeFrame);
	}

	@Override
	public void validateContainerAndPositionSuitability(List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {
		_yardStowValidator.validateContainerAndPositionSuitability(inRequestList, inTimeFrame);
		// Runs after the general validator on the same request list.
		_yardHazMatValidator.validateContainerAndPositionSuitability(inRequestList, inTimeFrame);
	}
}

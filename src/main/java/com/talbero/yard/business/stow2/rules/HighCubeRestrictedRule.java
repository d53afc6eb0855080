/*
 * Flags high-cube containers placed where a stack's status says to avoid them. validate first
 * compares the unit's nominal height with the NOM96 threshold, then checks every stack the request
 * covers and adds one violation for each stack that StackStatusUtils.avoidHighCube rejects. The
 * message key depends on whether that stack is the stow stack or a hanger stack.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class HighCubeRestrictedRule extends AbstractSingleRule {

	/**
	 * Computed once at class load; isHighCube treats any nominal height at or above NOM96, in
	 * millimetres, as high cube.
	 */
	static final double THRESHOLD_HEIGHT_MM = EquipNominalHeightEnum.NOM96.getValueInUnits(LengthUnitEnum.MILLIMETERS);

	@Override
	protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
		// Units that are not high cube, including those with no nominal height, leave the request
		// unchanged and never read the covered stacks.
		if (!isHighCube(inRequest.getStowUnit())) {
			return;
		}

		for (IStowStack testStack : inRequest.getCoveredStacks()) {
			if (StackStatusUtils.avoidHighCube(testStack.getStackStatus())) {
				// Equality with the stow stack selects the primary-stack key; any other covered
				// stack gets the hanger key.
				if (testStack.equals(inRequest.getStowStack())) {
					inRequest.addViolation(BasicUserMessage.create(
							YardPropertyKeys.YARD_STOW_HIGH_CUBE_PROHIBITED,
							inRequest.getStowUnit(), testStack));
				} else {
					inRequest.addViolation(BasicUserMessage.create(
							YardPropertyKeys.YARD_STOW_HANGER_STACK_RESTRICTS_HIGH_CUBE,
							inRequest.getStowUnit(), testStack));
				}
			}
		}
	}

	protected boolean isHighCube(IStowUnit inUnit) {
		EquipNominalHeightEnum height = inUnit.getNominalHeight();
		// A missing nominal height counts as not high cube instead of failing.
		if (height == null) {
			return false;
		}

		return height.getValueInUnits(LengthUnitEnum.MILLIMETERS) >= THRESHOLD_HEIGHT_MM;

	}

}

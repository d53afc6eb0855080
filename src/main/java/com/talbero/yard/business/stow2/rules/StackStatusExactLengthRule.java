/*
 * Flags a stow whose covered stacks carry a length restriction that the unit does not meet.
 * validate reads the unit's nominal length once. It then reads the impediment character from the
 * status of every stack in getCoveredStacks: '2' rejects anything but NOM20, and '5' rejects
 * anything but NOM45. Each failing stack adds its own violation, so a unit covering two restricted
 * stacks gets two messages.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class StackStatusExactLengthRule extends AbstractSingleRule {

	@Override
	protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
		EquipNominalLengthEnum stowLength = inRequest.getStowUnit().getNominalLength();
		for(IStowStack testStack : inRequest.getCoveredStacks()) {
			char impediment = StackStatusUtils.getImpedimentStatus(testStack.getStackStatus());

			if('2' == impediment && EquipNominalLengthEnum.NOM20 != stowLength) {
			   // Comparing with getStowStack picks the message. The stack being stowed into gets
			   // the plain restriction key. Any other covered stack gets the extends-to key, whose
			   // arguments name the unit and the stow stack rather than the restricted stack.
			   if ( testStack.equals(inRequest.getStowStack())) {
				   inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_20_ONLY_STACK,
						   testStack, inRequest.getStowUnit(), stowLength));
			   } else {
				   inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_CTR_EXTENDS_TO_20_ONLY_STACK,
						   inRequest.getStowUnit(),
						   inRequest.getStowStack()));
			    }
		    } else if ('5' == impediment  && EquipNominalLengthEnum.NOM45 != stowLength) {
			   if ( testStack.equals(inRequest.getStowStack())) {
				   inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_45_ONLY_STACK,
						   testStack, inRequest.getStowUnit(), stowLength.getName()));
			   } else {
				   inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_CTR_EXTENDS_TO_45_ONLY_STACK,
						   inRequest.getStowUnit(),
						   inRequest.getStowStack()));
			   }
		   }
		}
	}
}

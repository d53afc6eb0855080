/*
 * Rejects stows whose covered stacks are marked with a physical impediment. validate walks
 * getCoveredStacks and switches on each stack's impediment character. The six handled characters
 * 'A', 'B', 'R', 'H', 'P' and 'T' each map to a pair of message keys: one for the stow stack
 * itself and one for any other covered stack. Any other character, including the '2' and '5'
 * length marks checked by StackStatusExactLengthRule, falls to the default and passes. Every
 * impeded stack adds its own violation.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class StackStatusImpedimentRule extends AbstractSingleRule {


	@Override
	protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {
		for(IStowStack testStack : inRequest.getCoveredStacks()) {
		   char impediment = StackStatusUtils.getImpedimentStatus(testStack.getStackStatus());
			switch (impediment) {
				case 'A':
				   // equals against getStowStack picks the message: the stow stack gets the direct
				   // key, and every other covered stack gets the extends-to key.
				   if ( testStack.equals(inRequest.getStowStack())) {
				      inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_STACK_IS_AISLE, inRequest.getStowUnit(), testStack));
			      } else {
				      inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE, inRequest.getStowUnit(), testStack));
			      }
				   break;
				case 'B':
			      if ( testStack.equals(inRequest.getStowStack())) {
				      // Argument order differs by key. Here the stack comes before the unit, while
				      // the aisle keys and all extends-to keys pass the unit first. Keep the order
				      // when changing a case, since it is the order passed to
				      // BasicUserMessage.create.
				      inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_BLOCKED_BY_BUILDING, testStack , inRequest.getStowUnit()));
			      } else {
				      inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_BUILDING_AT_EXTENDS_TO_STACK, inRequest.getStowUnit(), testStack));
			      }
					break;
				case 'R':
		         if ( testStack.equals(inRequest.getStowStack())) {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY, testStack, inRequest.getStowUnit()));
		         } else {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK, inRequest.getStowUnit(), testStack));
		         }
					break;
				case 'H':
		         if ( testStack.equals(inRequest.getStowStack())) {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK, testStack, inRequest.getStowUnit()));
		         } else {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK, inRequest.getStowUnit(), testStack));
		         }
					break;
				case 'P':
		         if ( testStack.equals(inRequest.getStowStack())) {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK, testStack, inRequest.getStowUnit()));
		         } else {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK, inRequest.getStowUnit(), testStack));
		         }
					break;
				case 'T':
		         if ( testStack.equals(inRequest.getStowStack())) {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_STACK_EXTENDED_TP, testStack, inRequest.getStowUnit()));
		         } else {
			         inRequest.addViolation(BasicUserMessage.create(YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_EXTENDED_TP, inRequest.getStowUnit(), testStack));
		         }
					break;
				// Unmarked stacks and unhandled characters add nothing.
				default:
					break;
			}
		}
	}
	
}

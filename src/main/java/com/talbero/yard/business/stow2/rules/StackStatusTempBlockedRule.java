/*
 * Rejects stows onto temporarily blocked stacks. For each stack the request covers, the impediment
 * character is taken from the stack status. Every stack that matches adds one violation. The stow
 * stack itself gets YARD_STOW_STACK_TEMP_BLOCKED, and any other covered stack gets the extends-to
 * key with the unit first.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class StackStatusTempBlockedRule extends AbstractSingleRule {


  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

    for (IStowStack testStack : inRequest.getCoveredStacks()) {

      // Only the exact character 'X' triggers this rule; any other impediment character passes
      // here.
      if ('X' == StackStatusUtils.getImpedimentStatus(testStack.getStackStatus())) {

        if (testStack.equals(inRequest.getStowStack())) {
          inRequest.addViolation(BasicUserMessage.create(
              YardPropertyKeys.YARD_STOW_STACK_TEMP_BLOCKED,
              testStack, inRequest.getStowUnit()
          ));

        } else {
          inRequest.addViolation(BasicUserMessage.create(
              YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED,
              inRequest.getStowUnit(), testStack
          ));

        }

      }

    }

  }

}

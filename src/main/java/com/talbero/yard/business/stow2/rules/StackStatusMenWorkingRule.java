/*
 * Flags stowing where men are working. Each stack the request covers is tested with
 * StackStatusUtils.isMenWorking, and every flagged stack adds one violation, so two flagged stacks
 * give two violations in covered-stack order. The message key and its argument order depend on
 * whether the flagged stack is the stow stack itself or a stack the unit extends onto.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class StackStatusMenWorkingRule extends AbstractSingleRule {

  @Override
  protected void validate(IYardStowRequest inRequest, IYardStowModel inModel) {

    for (IStowStack testStack : inRequest.getCoveredStacks()) {

      if (StackStatusUtils.isMenWorking(testStack.getStackStatus())) {

        // A covered stack that is not the stow stack is one the unit reaches into, so it gets the
        // extends-to key with the unit listed first.
        if (testStack.equals(inRequest.getStowStack())) {
          inRequest.addViolation(BasicUserMessage.create(
              YardPropertyKeys.YARD_STOW_MEN_WORKING,
              testStack, inRequest.getStowUnit()
          ));

        } else {
          inRequest.addViolation(BasicUserMessage.create(
              YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK,
              inRequest.getStowUnit(), testStack
          ));

        }

      }

    }

  }

}

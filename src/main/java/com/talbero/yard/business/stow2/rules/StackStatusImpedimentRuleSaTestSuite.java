/*
 * Unit test for StackStatusImpedimentRule built on EasyMock mocks. The one test gives the rule a
 * request that covers a single stack with the empty status. It then checks that the rule reads the
 * covered stacks and that stack's status exactly once each. useSingleRule hands the rule under
 * test to the YardStowValidatorMixin.
 */
package com.talbero.yard.business.stow2.rules;

import com.google.common.collect.Lists;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Optional;

import org.easymock.EasyMock;
import org.junit.Test;

public class StackStatusImpedimentRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  /**
   * Supplies the single rule the mixin's validation helpers run against.
   */
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new StackStatusImpedimentRule());
  }

  @Test
  public void test20StowInUnimpededStack() {

    // A nice request mock tolerates calls that have no expectation, such as addViolation. The
    // strict model mock has none, so any use of the model by the rule would fail the test.
    IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    IStowStack stowStack = EasyMock.createMock(IStowStack.class);
    String emptyStatus = StackStatusUtils.getEmptyStatusChars();

    EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack)).once();
    EasyMock.expect(stowStack.getStackStatus()).andReturn(emptyStatus).once();

    EasyMock.replay(request, model, stowStack);
    StackStatusImpedimentRule rule = new StackStatusImpedimentRule();

    rule.validate(request, model);

    // Fails unless getCoveredStacks and getStackStatus were each called exactly once.
    EasyMock.verify(request, model, stowStack);

  }

  // Builds a status string carrying the given impediment character
  protected String getImpedimentStatusWith(char inChar) {
    // Passes 0 and the given character straight to StackStatusUtils.getNewStatusString.
    return StackStatusUtils.getNewStatusString(0, inChar);
  }

}

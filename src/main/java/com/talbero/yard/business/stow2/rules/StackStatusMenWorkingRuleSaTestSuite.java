/*
 * Unit tests for StackStatusMenWorkingRule using EasyMock mocks of the request, the model and the
 * stacks. Each test scripts the covered stacks and their status strings, replays the mocks, runs
 * validate, and then verifies the calls. Failing cases capture each UserMessage passed to
 * addViolation and assert its message key. Men-working statuses are built by applying
 * getStatusCharsForMenWorking(..., true) to an empty status, so only that flag differs.
 */
package com.talbero.yard.business.stow2.rules;

import com.google.common.collect.Lists;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collections;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class StackStatusMenWorkingRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Test
  public void testSuccessCoveringOneStack() {

    // The request mock is strict and expects only getCoveredStacks. An empty status must therefore
    // skip both getStowStack and addViolation, or the call would fail the test.
    IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    IStowStack stack = EasyMock.createMock(IStowStack.class);
    EasyMock.expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack)).once();
    EasyMock.expect(stack.getStackStatus()).andReturn(StackStatusUtils.getEmptyStatusChars()).once();

    EasyMock.replay(request, model, stack);
    StackStatusMenWorkingRule rule = new StackStatusMenWorkingRule();
    rule.validate(request, model);
    EasyMock.verify(request, model, stack);

  }

  @Test
  public void testFailureCoveringOneStack() {

    Capture<UserMessage> userMessage = new Capture<>();
    // A nice mock lets getStowUnit return a default instead of failing; only the message key is
    // asserted, not the message arguments.
    IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    IStowStack stack = EasyMock.createMock(IStowStack.class);
    String status = StackStatusUtils.getStatusCharsForMenWorking(StackStatusUtils.EMPTY_STATUS, true);
    EasyMock.expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack)).once();
    EasyMock.expect(stack.getStackStatus()).andReturn(status).once();
    // Set to anyTimes because the rule calls getStowStack once for each flagged stack, and that
    // count differs between tests.
    EasyMock.expect(request.getStowStack()).andReturn(stack).anyTimes();
    request.addViolation(EasyMock.capture(userMessage));
    EasyMock.expectLastCall().once();

    EasyMock.replay(request, model, stack);

    StackStatusMenWorkingRule rule = new StackStatusMenWorkingRule();
    rule.validate(request, model);

    // The stow stack is the same mock instance as the flagged stack, so the rule chooses the
    // stack's own men-working key.
    Assert.assertEquals(YardPropertyKeys.YARD_STOW_MEN_WORKING, userMessage.getValue().getMessageKey());

    EasyMock.verify(request, model, stack);

  }

  @Test
  public void testFailureCoveringOneHangerStack() {

    Capture<UserMessage> userMessage = new Capture<>();
    IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    // Named mocks make verify failures say which stack was misused.
    IStowStack stowStack = EasyMock.createMock("stowStack", IStowStack.class);
    IStowStack hangerStack = EasyMock.createMock("hangerStack", IStowStack.class);
    String notMenWorkingStatus = StackStatusUtils.getEmptyStatusChars();
    String menWorkingStatus = StackStatusUtils.getStatusCharsForMenWorking(notMenWorkingStatus, true);
    // Only the second stack in the list is flagged, so exactly one violation is expected, and it
    // carries the extends-to key.
    EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, hangerStack)).once();
    EasyMock.expect(stowStack.getStackStatus()).andReturn(notMenWorkingStatus).once();
    EasyMock.expect(hangerStack.getStackStatus()).andReturn(menWorkingStatus).once();
    EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();
    request.addViolation(EasyMock.capture(userMessage));
    EasyMock.expectLastCall().once();

    EasyMock.replay(request, model, stowStack, hangerStack);

    StackStatusMenWorkingRule rule = new StackStatusMenWorkingRule();
    rule.validate(request, model);

    Assert.assertEquals(YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK, userMessage.getValue().getMessageKey());

    EasyMock.verify(request, model, stowStack, hangerStack);

  }


  @Test
  public void testFailureCoveringTwoStacks() {

    // CaptureType.ALL keeps every captured message in call order; a default Capture keeps only the
    // last one.
    Capture<UserMessage> userMessage = new Capture<>(CaptureType.ALL);
    IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
    IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
    IStowStack stowStack = EasyMock.createMock("stowStack", IStowStack.class);
    IStowStack hangerStack = EasyMock.createMock("hangerStack", IStowStack.class);
    String notMenWorkingStatus = StackStatusUtils.getEmptyStatusChars();
    String menWorkingStatus = StackStatusUtils.getStatusCharsForMenWorking(notMenWorkingStatus, true);
    EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, hangerStack)).once();
    EasyMock.expect(stowStack.getStackStatus()).andReturn(menWorkingStatus).once();
    EasyMock.expect(hangerStack.getStackStatus()).andReturn(menWorkingStatus).once();
    EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();


    request.addViolation(EasyMock.capture(userMessage));
    // Two flagged stacks give two addViolation calls, in the order the list returns the stacks.
    // Index 0 is therefore the stow stack's message and index 1 is the hanger stack's.
    EasyMock.expectLastCall().times(2);

    EasyMock.replay(request, model, stowStack, hangerStack);

    StackStatusMenWorkingRule rule = new StackStatusMenWorkingRule();
    rule.validate(request, model);

    Assert.assertEquals(YardPropertyKeys.YARD_STOW_MEN_WORKING, userMessage.getValues().get(0).getMessageKey());
    Assert.assertEquals(YardPropertyKeys.YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK, userMessage.getValues().get(1).getMessageKey());

    EasyMock.verify(request, model, stowStack, hangerStack);

  }

}

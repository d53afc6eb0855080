/*
 * Tests BinModelTierLimitRule in two ways: strict EasyMock mocks call validate directly to fix
 * exactly which getters are read and whether addViolation is called, and one database test runs
 * the full validator through the mixin. In the mock tests replay must come before validate and
 * verify after, so an extra or missing call on a strict mock fails the test.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.easymock.Capture;
import org.junit.Assert;
import org.junit.Test;

import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class BinModelTierLimitRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

  @Test
  public void testSuccessInSingleStack() {

    // These mocks are strict and have no addViolation expectation, so a reported violation fails
    // the test; the model mock expects nothing, so the rule must not touch it.
    IYardStowRequest request = createMock(IYardStowRequest.class);
    IYardStowModel model = createMock(IYardStowModel.class);
    IStowStack stack = createMock(IStowStack.class);

    expect(request.getTier()).andReturn(2);
    expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
    expect(stack.getMaxTier()).andReturn(2);

    replay(request, model, stack);

    BinModelTierLimitRule rule = new BinModelTierLimitRule();
    rule.validate(request, model);

    verify(request, model, stack);
  }

  @Test
  public void testSuccessInTwoStacks() {

    IYardStowRequest request = createMock(IYardStowRequest.class);
    IYardStowModel model = createMock(IYardStowModel.class);
    IStowStack stackOne = createMock("stackOne", IStowStack.class);
    IStowStack stackTwo = createMock("stackTwo", IStowStack.class);

    expect(request.getTier()).andReturn(2);
    expect(request.getCoveredStacks()).andReturn(Arrays.asList(stackOne, stackTwo));
    // Max tiers 2 and 3 against tier 2 both pass, because the rule rejects only tiers strictly
    // above a stack's limit.
    expect(stackOne.getMaxTier()).andReturn(2);
    expect(stackTwo.getMaxTier()).andReturn(3);

    replay(request, model, stackOne, stackTwo);

    BinModelTierLimitRule rule = new BinModelTierLimitRule();
    rule.validate(request, model);

    verify(request, model, stackOne, stackTwo);
  }

  @Test
  public void testFailureInSingleStack() {

    Capture<UserMessage> userMessage = new Capture<>();

    // A nice mock for the request lets the getters used to build the message, which have no
    // expectation here, return defaults instead of failing.
    IYardStowRequest request = createNiceMock(IYardStowRequest.class);
    IYardStowModel model = createMock(IYardStowModel.class);
    IStowStack stack = createMock(IStowStack.class);

    expect(request.getTier()).andReturn(2);
    expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
    // anyTimes covers the two reads of getMaxTier on failure: one for the comparison and one as a
    // message argument.
    expect(stack.getMaxTier()).andReturn(1).anyTimes();
    request.addViolation(capture(userMessage));
    expectLastCall();

    replay(request, model, stack);

    BinModelTierLimitRule rule = new BinModelTierLimitRule();
    rule.validate(request, model);

    Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT, userMessage.getValue().getMessageKey());

    verify(request, model, stack);
  }

  @Test
  public void testFailureInSecondStack() {

    Capture<UserMessage> userMessage = new Capture<>();

    IYardStowRequest request = createNiceMock(IYardStowRequest.class);
    IYardStowModel model = createMock(IYardStowModel.class);
    IStowStack stackOne = createMock("stackOne", IStowStack.class);
    IStowStack stackTwo = createMock("stackTwo", IStowStack.class);

    expect(request.getTier()).andReturn(2);
    expect(request.getCoveredStacks()).andReturn(Arrays.asList(stackOne, stackTwo));
    expect(stackOne.getMaxTier()).andReturn(2);
    // times(2) fixes the two reads on the failing stack, while stackOne passes and is read only
    // once; only one addViolation is expected, for stackTwo.
    expect(stackTwo.getMaxTier()).andReturn(1).times(2);
    request.addViolation(capture(userMessage));
    expectLastCall();

    replay(request, model, stackOne, stackTwo);

    BinModelTierLimitRule rule = new BinModelTierLimitRule();
    rule.validate(request, model);

    Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT, userMessage.getValue().getMessageKey());

    verify(request, model, stackOne, stackTwo);
  }

  /**
   * Makes the mixin validate with this rule alone, so the database test sees only this rule's
   * violations.
   */
  @Override
  public Optional<IYardStowRule> useSingleRule() {
    return Optional.of(new BinModelTierLimitRule());
  }

  @Test
  public void test40FootContainerWithDatabase() {

    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.useUniqueBinCodeForThisTest();

    InventoryModel invModel = new InventoryModel(yardModel);
    UfvBuilder stowUnit = invModel.createContainer().withLength40();
    harness().writeModel(invModel);

    // set the max tier on one of the covered stacks below the target tier
    session().openAndRun(() -> {
      YardStack yardStack = (YardStack) getEntity(YardStack.class, yardModel.getStackGkey("A", 1, 1));
      yardStack.updateZIndexMax(2L);
    });

    session().openAndRun(() -> {
      // Tier 3 is above the limit of 2 set on A1, and exactly one violation is expected, so the
      // other covered stack must allow tier 3.
      ICoordinate stowTarget = yardModel.coordinate("A", 2, 1, 3);
      validateUfv(stowUnit.getUfvGkey(), stowTarget)
        .assertOneViolation(YardPropertyKeys.YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT);
    });

  }
}

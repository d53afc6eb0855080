/*
 * Exercises StackStatusTierLimitRule in two ways: mock tests feed it hand-built requests and
 * stacks through EasyMock, and an integration test writes a small yard and a container through the
 * harness, then validates real positions. Each mock test records the calls it expects, switches
 * the mocks to replay, runs validate, then calls verify, so every recorded call must have
 * happened. Stack statuses come from StackStatusUtils with the tier-limit character at position 1,
 * the same position the integration test passes to withStackStatus. Failures are checked by
 * capturing the UserMessage given to addViolation and comparing its message key.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.YardPropertyKeys;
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
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class StackStatusTierLimitRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

    /**
     * Hook from YardStowValidatorMixin that supplies a fresh StackStatusTierLimitRule for the
     * validateUfv calls in the integration test.
     */
    @Override
    public Optional<IYardStowRule> useSingleRule() {
        return Optional.of(new StackStatusTierLimitRule());
    }

    @Test
    public void testSuccessInSingleStack() {

        // The request is a default (not nice) mock and addViolation is never recorded here, so a
        // violation from the rule would be an unexpected call and fail the test; that is how
        // success is asserted.
        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        // The model gets no expectations, so any call the rule made on it would also fail the
        // test.
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
        IStowStack stack = EasyMock.createMock(IStowStack.class);

        // Limit character '2' against a requested tier of 2, exactly at the limit, which must
        // pass.
        String stackStatus = getTierLimitStatus('2');
        EasyMock.expect(request.getTier()).andReturn(2);
        EasyMock.expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
        EasyMock.expect(stack.getStackStatus()).andReturn(stackStatus);
        EasyMock.replay(request, model, stack);

        StackStatusTierLimitRule rule = new StackStatusTierLimitRule();
        rule.validate(request, model);
        // verify fails if getTier, getCoveredStacks or getStackStatus was never called, so the
        // rule must read each of them.
        EasyMock.verify(request, model, stack);
    }

    @Test
    public void testSuccessWithDefaultLimit() {

        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
        IStowStack stack = EasyMock.createMock(IStowStack.class);

        // A status with no limit character set; tier 20 is far above every limit used elsewhere,
        // so passing shows that an empty status imposes no cap.
        String stackStatus = StackStatusUtils.getEmptyStatusChars();
        EasyMock.expect(request.getTier()).andReturn(20);
        EasyMock.expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
        EasyMock.expect(stack.getStackStatus()).andReturn(stackStatus);
        EasyMock.replay(request, model, stack);

        StackStatusTierLimitRule rule = new StackStatusTierLimitRule();
        rule.validate(request, model);
        EasyMock.verify(request, model, stack);
    }

    @Test
    public void testFailureInSingleStack() {

        // A single-value capture holds the one UserMessage handed to addViolation so its key can
        // be checked after validate.
        Capture<UserMessage> userMessage = new Capture<>();

        IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
        IStowStack stack = EasyMock.createMock(IStowStack.class);

        String stackStatus = getTierLimitStatus('2');
        EasyMock.expect(stack.getStackStatus()).andReturn(stackStatus);
        // Tier 3 against a limit of 2 is one tier too high.
        EasyMock.expect(request.getTier()).andReturn(3);
        // anyTimes allows zero or more calls; it returns the same stack that is covered, making it
        // the stowing stack, so the plain tier-limit key is expected rather than the
        // adjacent-stack key.
        EasyMock.expect(request.getStowStack()).andReturn(stack).anyTimes();
        EasyMock.expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
        // Records a void call: EasyMock.capture matches any argument and stores it, and
        // expectLastCall on the next line makes it expected once.
        request.addViolation(EasyMock.capture(userMessage));
        EasyMock.expectLastCall();
        EasyMock.replay(request, model, stack);

        StackStatusTierLimitRule rule = new StackStatusTierLimitRule();
        rule.validate(request, model);

        // getValue throws when nothing was captured, so this line also fails if no violation was
        // added.
        Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT, userMessage.getValue().getMessageKey());

        EasyMock.verify(request, model, stack);
    }

    /**
     * Verify that if adjacent stack has a tier limit,
     * a slot that is not explicitly limited but will trigger
     * the hanger stack violation indeed fails with the expected
     * hanger stack violation message
     */
    @Test
    public void testFailureInHangerStack() {

        Capture<UserMessage> userMessage = new Capture<>();

        // A nice mock, so calls on the request that have no recorded expectation return null, 0 or
        // false instead of failing.
        IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
        // Named mocks let failure messages say which stack received an unexpected call.
        IStowStack stowStack = EasyMock.createMock("stowStack", IStowStack.class);
        IStowStack hangerStack = EasyMock.createMock("hangerStack", IStowStack.class);

        // The stowing stack has no limit and only the hanger stack is capped at 2, so the single
        // expected violation can only come from the hanger stack.
        String unlimitedStackStatus = StackStatusUtils.getEmptyStatusChars();
        String limitedStackStatus = getTierLimitStatus('2');
        EasyMock.expect(stowStack.getStackStatus()).andReturn(unlimitedStackStatus);
        EasyMock.expect(hangerStack.getStackStatus()).andReturn(limitedStackStatus);
        EasyMock.expect(request.getTier()).andReturn(3);
        EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();
        // hangerStack differs from what getStowStack returns, and the assertion below expects that
        // case to use the adjacent-stack key.
        EasyMock.expect(request.getCoveredStacks()).andReturn(Arrays.asList(stowStack, hangerStack));
        request.addViolation(EasyMock.capture(userMessage));
        EasyMock.expectLastCall();
        EasyMock.replay(request, model, stowStack, hangerStack);

        StackStatusTierLimitRule rule = new StackStatusTierLimitRule();
        rule.validate(request, model);

        Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_ADJACENT_STACK_TIER_LIMIT, userMessage.getValue().getMessageKey());

        EasyMock.verify(request, model, stowStack, hangerStack);
    }


    /**
     * Verify that if adjacent SO/HANGER stack has a tier limit,
     * a slot that has an explicit tier limit both in stowing stack
     * as well as in the adjacent stack should trigger both
     * violations - first for the stowing stack and second for the hanger stack
     */
    @Test
    public void testFailureInTwoStacks() {

        // CaptureType.ALL keeps every captured argument in call order, which is needed because two
        // violations are expected.
        Capture<UserMessage> userMessage = new Capture<>(CaptureType.ALL);

        IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
        IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
        IStowStack stowStack = EasyMock.createMock("stowStack", IStowStack.class);
        IStowStack hangerStack = EasyMock.createMock("hangerStack", IStowStack.class);

        // Both stacks share limit 2 and the request asks for tier 3, so each covered stack exceeds
        // its limit once.
        String limitedStackStatus = getTierLimitStatus('2');
        EasyMock.expect(stowStack.getStackStatus()).andReturn(limitedStackStatus);
        EasyMock.expect(hangerStack.getStackStatus()).andReturn(limitedStackStatus);
        EasyMock.expect(request.getTier()).andReturn(3);
        EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();
        EasyMock.expect(request.getCoveredStacks()).andReturn(Arrays.asList(stowStack, hangerStack));
        request.addViolation(EasyMock.capture(userMessage));
        // times(2) makes verify require exactly two addViolation calls.
        EasyMock.expectLastCall().times(2);
        EasyMock.replay(request, model, stowStack, hangerStack);

        StackStatusTierLimitRule rule = new StackStatusTierLimitRule();
        rule.validate(request, model);

        // Index order follows the covered-stack list: stowStack's violation first, then
        // hangerStack's.
        Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT, userMessage.getValues().get(0).getMessageKey());
        Assert.assertEquals(YardPropertyKeys.YARD_STOW_EXCEEDS_ADJACENT_STACK_TIER_LIMIT, userMessage.getValues().get(1).getMessageKey());

        EasyMock.verify(request, model, stowStack, hangerStack);
    }


    /**
     * Builds a status string through StackStatusUtils.getNewStatusString with the given character
     * at position 1, the tier-limit position these tests rely on.
     */
    String getTierLimitStatus(char inTierLimit) {
        return StackStatusUtils.getNewStatusString(1, inTierLimit);
    }


    @Test
    public void test20WithVariousTierLimits() {

        // Status characters are set on stacks A-1-1 and A-2-1 of the test yard, while A-3-1 keeps
        // no status.
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer();

        // The assertions below expect the stack given 'E' to accept tier 7 and reject tier 8.
        yardModel.withStackStatus(yardModel.stack("A", 1, 1), 1, 'E');
        yardModel.withStackStatus(yardModel.stack("A", 2, 1), 1, '2');

        // Models are written before the session opens so the yard, its statuses and the container
        // are in place when validateUfv loads them.
        harness().writeModels(invModel);

        session().openAndRun(() -> {

            // Keys are looked up inside the session lambda, after writeModels has run.
            Long ufvGkey = stowUnit.getUfvGkey();

            Long stackWithTierLimit7 = yardModel.getStackGkey("A", 1, 1);
            Long stackWithTierLimit2 = yardModel.getStackGkey("A", 2, 1);
            Long stackWithNoLimit = yardModel.getStackGkey("A", 3, 1);

            // Putting a 20' under a tier that is too high
            validateUfv(ufvGkey, stackWithTierLimit7, 8L, TimeFrame.CURRENT)
                .assertOneViolation(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT);

            // Putting a 20' under a tier that is at the limit
            validateUfv(ufvGkey, stackWithTierLimit7, 7L, TimeFrame.CURRENT)
                .assertSuccess();

            // With limit 2, tier 3 fails, while tier 2 (at the limit) and tier 1 (below it) both
            // pass.
            validateUfv(ufvGkey, stackWithTierLimit2, 3L, TimeFrame.CURRENT)
                .assertOneViolation(YardPropertyKeys.YARD_STOW_EXCEEDS_TIER_LIMIT);

            validateUfv(ufvGkey, stackWithTierLimit2, 2L, TimeFrame.CURRENT)
                .assertSuccess();
            validateUfv(ufvGkey, stackWithTierLimit2, 1L, TimeFrame.CURRENT)
                .assertSuccess();

            // Putting a 20' under any tiers in a stack with no tier limit
            validateUfv(ufvGkey, stackWithNoLimit, 8L, TimeFrame.CURRENT)
                .assertSuccess();
            // Tier 0 also passes on the stack without a status, so the test expects no flag on low
            // tiers when no limit is set.
            validateUfv(ufvGkey, stackWithNoLimit, 0L, TimeFrame.CURRENT)
                .assertSuccess();

        });

    }

}

/*
 * Tests Preferred45SlotRule in two ways: one test runs it through the harness on a small
 * transtainer block, and four drive validate directly with EasyMock mocks. In the mock tests the
 * request is a nice mock, so calls without expectations return default values, while the model,
 * unit and stacks are strict mocks that fail on any call not set up. Each mock test records
 * expectations, replays them, sets the rule's _is45Preferred flag directly, runs validate and then
 * verifies that every expected call happened the expected number of times.
 */
package com.talbero.yard.business.stow2.rules;

import com.google.common.collect.Lists;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.IYardStowAssertions;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Optional;

import org.easymock.Capture;
import org.junit.Assert;
import org.junit.Test;

import static com.talbero.yard.YardPropertyKeys.YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK;
import static com.talbero.yard.YardPropertyKeys.YARD_STOW_45_IN_NON_45_PREFERRED_STACK;
import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class Preferred45SlotRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

    /**
     * Hands a new Preferred45SlotRule to the mixin on each call, so no rule state carries over
     * between validations.
     */
    @Override
    public Optional<IYardStowRule> useSingleRule() {
        return Optional.of(new Preferred45SlotRule());
    }

    @Test
    public void test45FailAllSlots() {
        // The harness test turns on both preferred-45 designation and partial overhang for 45s;
        // the violation counts asserted below are expected under these two settings.
        ConfigModel configModel = new ConfigModel()
                .withConfig(YardConfig.DESIGNATE_PREFERRED_SLOTS_45, Boolean.TRUE)
                .withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);

        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        InventoryModel invModel = new InventoryModel(yardModel);
        UfvBuilder stowUnit = invModel.createContainer()
                .withLength45();
        // Config and inventory must be written before openAndRun, so the container exists when
        // validateUfv looks it up by its gkey.
        harness().writeModels(configModel, invModel);

        session().openAndRun(() -> {
            // The counts below match three covered stacks, as in the mock tests: one in-non-45
            // violation for the stow stack and one extends violation for each of the two other
            // stacks.
            ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
            IYardStowAssertions results = validateUfv(stowUnit.getUfvGkey(), target);
            results.assertNumOfViolationType(1, YARD_STOW_45_IN_NON_45_PREFERRED_STACK);
            results.assertNumOfViolationType(2,YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK);
            // A total of 3 equals 1 + 2, so no violation of any other type may be reported.
            results.assertTotalNumberOfViolations(3);
        });
    }

    @Test
    public void test45PassAllSlots() {
        // Nice mock: request calls the test sets no expectation for return defaults instead of
        // failing.
        IYardStowRequest request = createNiceMock(IYardStowRequest.class);
        IYardStowModel model = createMock(IYardStowModel.class);
        IStowStack stowStack = createMock(IStowStack.class);
        IStowStack firstHangerStack = createMock(IStowStack.class);
        IStowStack secondHangerStack = createMock(IStowStack.class);
        IStowUnit unit = createMock(IStowUnit.class);

        String emptyStatus = StackStatusUtils.getEmptyStatusChars();
        String pref45Status = getPref45Status();

        // once() means the rule must ask for the stow unit and the covered stacks exactly one time
        // each, or the call or verify fails.
        expect(request.getStowUnit()).andReturn(unit).once();
        // No count is given, which EasyMock treats as exactly once.
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM45);
        expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, firstHangerStack, secondHangerStack)).once();
        // anyTimes lets the rule read the stow stack any number of times, including not at all.
        expect(request.getStowStack()).andReturn(stowStack).anyTimes();
        // All three covered stacks report the same preferred-45 status, so the rule has nothing to
        // report.
        expect(stowStack.getStackStatus()).andReturn(pref45Status).once();
        expect(firstHangerStack.getStackStatus()).andReturn(pref45Status).once();
        expect(secondHangerStack.getStackStatus()).andReturn(pref45Status).once();

        // replay switches every mock from recording to playback; the calls above only set
        // expectations.
        replay(request, model, stowStack, firstHangerStack, secondHangerStack, unit);

        Preferred45SlotRule rule = new Preferred45SlotRule();
        // The flag is set on the field directly; the mock tests write no config and open no
        // session.
        rule._is45Preferred = true;
        rule.validate(request, model);

        // verify fails if any once expectation, such as one of the three status reads, did not
        // happen.
        verify(request, model, stowStack, firstHangerStack, secondHangerStack, unit);
    }

    @Test
    public void test45FailMainStowSlot() {
        // Holds the UserMessage the rule passes to addViolation so its key can be checked
        // afterwards.
        Capture<UserMessage> userMessage = new Capture<>();

        IYardStowRequest request = createNiceMock(IYardStowRequest.class);
        IYardStowModel model = createMock(IYardStowModel.class);
        IStowStack stowStack = createMock(IStowStack.class);
        IStowStack firstHangerStack = createMock(IStowStack.class);
        IStowStack secondHangerStack = createMock(IStowStack.class);
        IStowUnit unit = createMock(IStowUnit.class);

        String emptyStatus = StackStatusUtils.getEmptyStatusChars();
        String pref45Status = getPref45Status();

        expect(request.getStowUnit()).andReturn(unit).once();
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM45);
        expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, firstHangerStack, secondHangerStack)).once();
        expect(request.getStowStack()).andReturn(stowStack).anyTimes();
        // Only the stow stack reports the empty status; both hanger stacks stay preferred.
        expect(stowStack.getStackStatus()).andReturn(emptyStatus).once();
        expect(firstHangerStack.getStackStatus()).andReturn(pref45Status).once();
        expect(secondHangerStack.getStackStatus()).andReturn(pref45Status).once();
        // Expects exactly one violation; verify fails if addViolation is never called.
        request.addViolation(capture(userMessage));
        expectLastCall().once();

        replay(request, model, stowStack, firstHangerStack, secondHangerStack, unit);

        Preferred45SlotRule rule = new Preferred45SlotRule();
        rule._is45Preferred = true;
        rule.validate(request, model);

        // A failing main stow stack must map to the in-non-45 key, not the extends key.
        Assert.assertEquals(YARD_STOW_45_IN_NON_45_PREFERRED_STACK, userMessage.getValue().getMessageKey());
        verify(request, model, stowStack, firstHangerStack, secondHangerStack, unit);
    }

    @Test
    public void test45FailOneHangerStack() {
        Capture<UserMessage> userMessage = new Capture<>();

        IYardStowRequest request = createNiceMock(IYardStowRequest.class);
        IYardStowModel model = createMock(IYardStowModel.class);
        IStowStack stowStack = createMock(IStowStack.class);
        IStowStack firstHangerStack = createMock(IStowStack.class);
        IStowStack secondHangerStack = createMock(IStowStack.class);
        IStowUnit unit = createMock(IStowUnit.class);

        String emptyStatus = StackStatusUtils.getEmptyStatusChars();
        String pref45Status = getPref45Status();

        expect(request.getStowUnit()).andReturn(unit).once();
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM45);
        expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, firstHangerStack, secondHangerStack)).once();
        expect(request.getStowStack()).andReturn(stowStack).anyTimes();
        expect(stowStack.getStackStatus()).andReturn(pref45Status).once();
        // Only the first hanger stack fails, so the single violation must carry the extends key.
        expect(firstHangerStack.getStackStatus()).andReturn(emptyStatus).once();
        expect(secondHangerStack.getStackStatus()).andReturn(pref45Status).once();
        request.addViolation(capture(userMessage));
        expectLastCall().once();

        replay(request, model, stowStack, firstHangerStack, secondHangerStack, unit);

        Preferred45SlotRule rule = new Preferred45SlotRule();
        rule._is45Preferred = true;
        rule.validate(request, model);

        Assert.assertEquals(YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK, userMessage.getValue().getMessageKey());
        verify(request, model, stowStack, firstHangerStack, secondHangerStack, unit);
    }

    @Test
    public void test45PassSettingDisabled() {
        IYardStowRequest request = createNiceMock(IYardStowRequest.class);
        IYardStowModel model = createMock(IYardStowModel.class);
        IStowUnit unit = createMock(IStowUnit.class);

        String emptyStatus = StackStatusUtils.getEmptyStatusChars();

        // With the flag off only the unit and its length are expected; the strict unit and model
        // mocks fail if the rule touches anything else on them.
        expect(request.getStowUnit()).andReturn(unit).once();
        expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM45);

        replay(request, model, unit);

        Preferred45SlotRule rule = new Preferred45SlotRule();
        rule._is45Preferred = false;
        rule.validate(request, model);

        verify(request, model, unit);
    }

    /**
     * Builds, through StackStatusUtils, the status string every stack that should pass reports in
     * these tests.
     */
    private String getPref45Status() {
        return StackStatusUtils.getNewStatusString(7, '6');
    }
}

/*
 * Tests HighCubeRestrictedRule in two ways. EasyMock mocks call validate directly to fix which
 * request and stack methods it touches, while the harness tests set a tier limit in the yard and
 * check the reported violation keys through the mixin. Mocks made with createMock reject calls
 * that were not expected, so the mock tests also prove which branches the rule skips. verify then
 * confirms that every expected call happened.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;

import java.util.Collections;
import java.util.Optional;

import org.easymock.Capture;
import org.junit.Assert;
import org.junit.Test;

import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class HighCubeRestrictedRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	@Override
	public Optional<IYardStowRule> useSingleRule() {
		return Optional.of(new HighCubeRestrictedRule());
	}

	@Test
	public void testNormalHeightContainerSuccess() {
		var request = createMock(IYardStowRequest.class);
		var model = createMock(IYardStowModel.class);
		var unit = createMock(IStowUnit.class);

		// NOM80 is below the threshold, so validate returns early; getCoveredStacks has no
		// expectation, and calling it would fail the test.
		expect(request.getStowUnit()).andReturn(unit).anyTimes();
		expect(unit.getNominalHeight()).andReturn(EquipNominalHeightEnum.NOM80).once();

		replay(request, model, unit);

		var rule = new HighCubeRestrictedRule();
		rule.validate(request, model);

		verify(request, model, unit);
	}

	@Test
	public void testHighCubeSuccess() {
		var request = createMock(IYardStowRequest.class);
		var model = createMock(IYardStowModel.class);
		var unit = createMock(IStowUnit.class);
		var stack = createMock(IStowStack.class);

		// Expected exactly once, because on a path with no violation the rule reads the stow unit
		// only for its height.
		expect(request.getStowUnit()).andReturn(unit).once();
		expect(unit.getNominalHeight()).andReturn(EquipNominalHeightEnum.NOM96).once();
		expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
		// EMPTY_STATUS is not avoided, so neither getStowStack nor addViolation is expected.
		expect(stack.getStackStatus()).andReturn(StackStatusUtils.EMPTY_STATUS);

		replay(request, model, unit, stack);

		var rule = new HighCubeRestrictedRule();
		rule.validate(request, model);

		verify(request, model, unit, stack);
	}

	@Test
	public void testHighCubeFailInPrimaryStack() {
		var userMessage = new Capture<UserMessage>();
		// The test expects this status to trigger the check, and since the same mock is returned
		// as the stow stack, the primary-stack key must be chosen.
		var status = StackStatusUtils.getNewStatusString(1, '6');
		var request = createMock(IYardStowRequest.class);
		var model = createMock(IYardStowModel.class);
		var unit = createMock(IStowUnit.class);
		var stack = createMock(IStowStack.class);

		expect(request.getStowUnit()).andReturn(unit).anyTimes();
		expect(request.getCoveredStacks()).andReturn(Collections.singleton(stack));
		expect(request.getStowStack()).andReturn(stack).anyTimes();
		expect(unit.getNominalHeight()).andReturn(EquipNominalHeightEnum.NOM96).once();
		expect(stack.getStackStatus()).andReturn(status);
		// Capture records the message passed to addViolation so its key can be compared after
		// validate returns.
		request.addViolation(capture(userMessage));
		expectLastCall();

		replay(request, model, unit, stack);

		var rule = new HighCubeRestrictedRule();
		rule.validate(request, model);

		Assert.assertEquals(YardPropertyKeys.YARD_STOW_HIGH_CUBE_PROHIBITED, userMessage.getValue().getMessageKey());

		verify(request, model, unit, stack);

	}

	@Test
	public void testHighCubeRestrictedHangerFail() {
		var yard = YardModelFactory.smallTranstainerBlock();
		// Only the neighbouring stack gets the limit; the 40 at position 3 covers it as a hanger
		// stack, so only the hanger key is reported.
		yard.withTierLimit(yard.stack("A", 2, 1), '6');

		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40().withNominalHeight(EquipNominalHeightEnum.NOM96);

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 3, 1, 1);
			validateUfv(stowUnit.getUfvGkey(), target).assertOneViolation(YardPropertyKeys.YARD_STOW_HANGER_STACK_RESTRICTS_HIGH_CUBE);
		});
	}

	@Test
	public void testHighCubeRestrictedDoubleFail() {
		var yard = YardModelFactory.smallTranstainerBlock();
		// Limiting the whole block marks both the primary stack and the hanger stack, yielding one
		// violation of each key.
		yard.withTierLimit(yard.findBlockByName("A"), '6');

		var inv = new InventoryModel(yard);
		var stowUnit = inv.createContainer().withLength40().withNominalHeight(EquipNominalHeightEnum.NOM96);

		harness().writeModels(inv);

		session().openAndRun(() -> {
			var target = yard.coordinate("A", 3, 1, 1);
			var results = validateUfv(stowUnit.getUfvGkey(), target);
			results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_HIGH_CUBE_PROHIBITED);
			results.assertNumOfViolationType(1, YardPropertyKeys.YARD_STOW_HANGER_STACK_RESTRICTS_HIGH_CUBE);
			results.assertTotalNumberOfViolations(2);
		});
	}
}

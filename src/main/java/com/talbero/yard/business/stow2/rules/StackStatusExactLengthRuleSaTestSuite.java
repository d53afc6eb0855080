/*
 * Tests StackStatusExactLengthRule in two ways. The first three tests write a small yard and a
 * container through the test harness, mark stacks with a status character at position 0, and
 * validate a stow at a coordinate inside a session, with useSingleRule supplying this rule. The
 * remaining tests call validate directly on EasyMock mocks. They record how often the rule may
 * read the request, unit and stacks, and capture each violation it adds.
 */
package com.talbero.yard.business.stow2.rules;

import com.google.common.collect.Lists;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardPropertyKeys;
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
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class StackStatusExactLengthRuleSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	@Override
	public Optional<IYardStowRule> useSingleRule() {
		return Optional.of(new StackStatusExactLengthRule());
	}

	@Test
	public void test45In45Only() {
		// Partial overhang for 45s is switched on in the config written with the models; the other
		// harness tests write no config.
		ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// Three stacks are marked '5', so whichever of them the 45 covers, its length matches the
		// mark and no violation is expected.
		yardModel.withStackStatus(yardModel.stack("A", 3, 1), 0, '5');
		yardModel.withStackStatus(yardModel.stack("A", 2, 1), 0, '5');
		yardModel.withStackStatus(yardModel.stack("A", 1, 1), 0, '5');

		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder myUnit = invModel.createContainer().withLength45();

		harness().writeModels(configModel, invModel);

		session().openAndRun(() -> {
			ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
			IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
			results.assertSuccess();
		});

	}


	@Test
	public void test20In45Only() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// Only the target stack is marked, so the 20 is stowed into the restricted stack itself
		// and gets the plain 45-only key, not the extends-to one.
		yardModel.withStackStatus(yardModel.stack("A", 3, 1), 0, '5');

		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder myUnit = invModel.createContainer().withLength20();

		harness().writeModels(invModel);

		session().openAndRun(() -> {
			ICoordinate target = yardModel.coordinate("A", 3, 1, 1);
			IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
			results.assertOneViolation(YardPropertyKeys.YARD_STOW_45_ONLY_STACK);
		});

	}

	@Test
	public void test40HangingInto45Only() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		yardModel.withStackStatus(yardModel.stack("A", 3, 1), 0, '5');

		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder myUnit = invModel.createContainer().withLength40();

		harness().writeModels(invModel);

		session().openAndRun(() -> {
			// The 40 is stowed at stack 4 while stack 3 carries the mark, so the expected key is
			// the extends-to one; the test relies on stack 3 being among the covered stacks of
			// this stow.
			ICoordinate target = yardModel.coordinate("A", 4, 1, 1);
			IYardStowAssertions results = validateUfv(myUnit.getUfvGkey(), target);
			results.assertOneViolation(YardPropertyKeys.YARD_STOW_CTR_EXTENDS_TO_45_ONLY_STACK);
		});

	}


	@Test
	public void test20In20Only() {
		// Because request is a nice mock, an unrecorded call such as addViolation does not fail by
		// itself. What verify checks are the recorded reads: with a NOM20 unit on a '2' stack, the
		// rule reads the unit once and builds no message.
		IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
		IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
		IStowStack stowStack = EasyMock.createMock(IStowStack.class);
		IStowUnit unit = EasyMock.createMock(IStowUnit.class);

		String empty20Status = StackStatusUtils.getEmptyStatusChars();
		String only20Status = getImpedimentStatusOnly20s();

		EasyMock.expect(request.getStowUnit()).andReturn(unit).once();
		EasyMock.expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM20);
		EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack)).once();
		EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();

		EasyMock.expect(stowStack.getStackStatus()).andReturn(only20Status).once();

		EasyMock.replay(request, model, stowStack, unit);

		StackStatusExactLengthRule rule = new StackStatusExactLengthRule();
		rule.validate(request, model);
		EasyMock.verify(request, model, stowStack, unit);

	}

	@Test
	public void test40MainStowIn20Only() {

		Capture<UserMessage> userMessage = new Capture<>();

		IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
		IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
		IStowStack stowStack = EasyMock.createMock(IStowStack.class);
		IStowStack hangerStack = EasyMock.createMock(IStowStack.class);
		IStowUnit unit = EasyMock.createMock(IStowUnit.class);

		String empty20Status = StackStatusUtils.getEmptyStatusChars();
		String only20Status = getImpedimentStatusOnly20s();

		// times(2) allows one read for the nominal length and one for the arguments of the single
		// violation message.
		EasyMock.expect(request.getStowUnit()).andReturn(unit).times(2);
		EasyMock.expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM40);
		EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, hangerStack)).once();
		EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();

		EasyMock.expect(stowStack.getStackStatus()).andReturn(only20Status).once();
		// The hanger's empty status matches neither restriction, so only the stow stack produces a
		// violation and exactly one addViolation is expected.
		EasyMock.expect(hangerStack.getStackStatus()).andReturn(empty20Status).once();

		request.addViolation(EasyMock.capture(userMessage));
		EasyMock.expectLastCall().once();

		EasyMock.replay(request, model, stowStack, hangerStack, unit);

		StackStatusExactLengthRule rule = new StackStatusExactLengthRule();
		rule.validate(request, model);

		Assert.assertEquals(YardPropertyKeys.YARD_STOW_20_ONLY_STACK, userMessage.getValue().getMessageKey());

		EasyMock.verify(request, model, stowStack, hangerStack, unit);

	}


	@Test
	public void test40AllIn20Only() {

		// CaptureType.ALL keeps every captured message in call order, which follows the order of
		// the list returned by getCoveredStacks.
		Capture<UserMessage> userMessage = new Capture<UserMessage>(CaptureType.ALL);

		IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
		IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
		IStowStack stowStack = EasyMock.createMock(IStowStack.class);
		IStowStack hangerStack = EasyMock.createMock(IStowStack.class);
		IStowUnit unit = EasyMock.createMock(IStowUnit.class);

		String empty20Status = StackStatusUtils.getEmptyStatusChars();
		String only20Status = getImpedimentStatusOnly20s();

		EasyMock.expect(request.getStowUnit()).andReturn(unit).anyTimes();
		EasyMock.expect(unit.getNominalLength()).andReturn(EquipNominalLengthEnum.NOM40).once();
		EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, hangerStack)).once();
		EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();

		EasyMock.expect(stowStack.getStackStatus()).andReturn(only20Status).once();
		// Both stacks are 20-only. stowStack equals getStowStack, so it yields
		// YARD_STOW_20_ONLY_STACK first. hangerStack does not, so it yields the extends-to key
		// second.
		EasyMock.expect(hangerStack.getStackStatus()).andReturn(only20Status).once();

		request.addViolation(EasyMock.capture(userMessage));
		EasyMock.expectLastCall().times(2);

		EasyMock.replay(request, model, stowStack, hangerStack, unit);

		StackStatusExactLengthRule rule = new StackStatusExactLengthRule();
		rule.validate(request, model);

		Assert.assertEquals(YardPropertyKeys.YARD_STOW_20_ONLY_STACK, userMessage.getValues().get(0).getMessageKey());
		Assert.assertEquals(YardPropertyKeys.YARD_STOW_CTR_EXTENDS_TO_20_ONLY_STACK, userMessage.getValues().get(1).getMessageKey());

		EasyMock.verify(request, model, stowStack, hangerStack, unit);

	}

	/**
	 * Builds a status string with '2' at position 0, the same position the harness tests mark; the
	 * tests expect getImpedimentStatus to read that character back.
	 */
	protected String getImpedimentStatusOnly20s() {
		return StackStatusUtils.getNewStatusString(0, '2');
	}


}

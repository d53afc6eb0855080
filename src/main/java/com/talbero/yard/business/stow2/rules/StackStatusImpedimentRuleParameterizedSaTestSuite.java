/*
 * Runs the same three tests over StackStatusImpedimentRule once per impediment character in
 * data(). Each row gives a display name, the character written into the stack status, the key
 * expected when the stow stack itself is impeded, and the key expected when only another covered
 * stack is. One test goes through the harness and validateUfv, with useSingleRule supplying the
 * rule. The other two call validate on EasyMock mocks and capture the single violation added.
 */
package com.talbero.yard.business.stow2.rules;

import com.google.common.collect.Lists;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class StackStatusImpedimentRuleParameterizedSaTestSuite extends BaseN4Test implements YardStowValidatorMixin {

	/**
	 * Used only as the run's display name, through the "{0}" pattern in data().
	 */
	@Parameterized.Parameter(0)
	public String _name;

	@Parameterized.Parameter(1)
	public char _impedimentChar;

	@Parameterized.Parameter(2)
	public PropertyKey _violationKey;

	@Parameterized.Parameter(3)
	public PropertyKey _hangerViolationKey;


	/**
	 * Each row must list its values in the order of the Parameter indexes 0 to 3. Each character
	 * must be one the rule's switch handles, or the mock tests see no addViolation call and verify
	 * fails.
	 */
	@Parameterized.Parameters(name = "{0}")
	public static Collection<Object[]> data() {
        return Arrays.asList(new Object[][] {
		        { "Building",    'B', YardPropertyKeys.YARD_STOW_BLOCKED_BY_BUILDING, 			YardPropertyKeys.YARD_STOW_BUILDING_AT_EXTENDS_TO_STACK },
  		        { "Roadway",     'R', YardPropertyKeys.YARD_STOW_BLOCKED_BY_ROADWAY,				YardPropertyKeys.YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK },
		        { "Aisle",       'A', YardPropertyKeys.YARD_STOW_STACK_IS_AISLE, 					YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_AISLE },
		        { "Pole",        'P', YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_STACK,				YardPropertyKeys.YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK },
		        { "Hydrant",     'H', YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_STACK,			YardPropertyKeys.YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK },
		        { "TP_Extended", 'T', YardPropertyKeys.YARD_STOW_STACK_EXTENDED_TP,				YardPropertyKeys.YARD_STOW_EXTENDS_TO_STACK_EXTENDED_TP },
		        });
	}


	@Override
	public Optional<IYardStowRule> useSingleRule() {
		return Optional.of(new StackStatusImpedimentRule());
	}

	@Test
	public void testNextToImpedimentPass() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();

		// The impediment sits at ("A", 3, 1). Each 20 below is placed at a coordinate that differs
		// from it by one in a single index, and success shows the rule does not flag these
		// positions.
		yardModel.withStackStatus(yardModel.stack("A", 3, 1), 0, _impedimentChar);
		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder myUnit  = invModel.createContainer().withLength20();

		harness().writeModels(invModel);

		session().openAndRun(() -> {
			ICoordinate target = yardModel.coordinate("A", 2, 1, 1);
		    validateUfv(myUnit.getUfvGkey(), target).assertSuccess();

			target = yardModel.coordinate("A", 4, 1, 1);
			validateUfv(myUnit.getUfvGkey(), target).assertSuccess();

			target = yardModel.coordinate("A", 3, 2, 1);
			validateUfv(myUnit.getUfvGkey(), target).assertSuccess();

		});
   }

	@Test
	public void test20MainStowInImpededStack() {
		Capture<UserMessage> userMessage = new Capture<>();
		// getStowUnit is anyTimes because the rule reads the unit only to build the message.
		IYardStowRequest request = EasyMock.createNiceMock(IYardStowRequest.class);
		IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
		IStowStack stowStack = EasyMock.createMock(IStowStack.class);
		IStowUnit unit = EasyMock.createMock(IStowUnit.class);


		String impededStatus = getImpedimentStatusWith(_impedimentChar);

		EasyMock.expect(request.getStowUnit()).andReturn(unit).anyTimes();
		EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack)).once();
		EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();

		EasyMock.expect(stowStack.getStackStatus()).andReturn(impededStatus).once();

		request.addViolation(EasyMock.capture(userMessage));
		EasyMock.expectLastCall().once();

		EasyMock.replay(request, model, stowStack, unit);

		StackStatusImpedimentRule rule = new StackStatusImpedimentRule();
		rule.validate(request, model);

		Assert.assertEquals(_violationKey, userMessage.getValue().getMessageKey());

		EasyMock.verify(request, model, stowStack, unit);
	}



	@Test
	public void testHangerStackHasImpediment() {

		Capture<UserMessage> userMessage = new Capture<>();
		// Unlike the other mock test, request is a plain mock, so any call the rule makes beyond
		// those recorded fails the test at once.
		IYardStowRequest request = EasyMock.createMock(IYardStowRequest.class);
		IYardStowModel model = EasyMock.createMock(IYardStowModel.class);
		IStowStack stowStack = EasyMock.createMock(IStowStack.class);
		IStowStack hangerStack = EasyMock.createMock(IStowStack.class);
		IStowUnit unit = EasyMock.createMock(IStowUnit.class);


		String empty20Status = StackStatusUtils.getEmptyStatusChars();
		String impededStatus = getImpedimentStatusWith(_impedimentChar);

		EasyMock.expect(request.getStowUnit()).andReturn(unit).anyTimes();
		EasyMock.expect(request.getCoveredStacks()).andReturn(Lists.newArrayList(stowStack, hangerStack)).once();
		EasyMock.expect(request.getStowStack()).andReturn(stowStack).anyTimes();

		// stowStack has the empty status and passes. hangerStack is impeded and is not equal to
		// getStowStack, so it must yield the extends-to key.
		EasyMock.expect(stowStack.getStackStatus()).andReturn(empty20Status).once();
		EasyMock.expect(hangerStack.getStackStatus()).andReturn(impededStatus).once();

		request.addViolation(EasyMock.capture(userMessage));
		EasyMock.expectLastCall().once();

		EasyMock.replay(request, model, stowStack, hangerStack, unit);

		StackStatusImpedimentRule rule = new StackStatusImpedimentRule();
		rule.validate(request, model);

		Assert.assertEquals(_hangerViolationKey, userMessage.getValue().getMessageKey());

		EasyMock.verify(request, model, stowStack, hangerStack, unit);

	}


	/**
	 * Places the character at position 0, the same position testNextToImpedimentPass marks through
	 * withStackStatus.
	 */
	protected String getImpedimentStatusWith(char inChar) {
		return StackStatusUtils.getNewStatusString(0, inChar);
	}



}

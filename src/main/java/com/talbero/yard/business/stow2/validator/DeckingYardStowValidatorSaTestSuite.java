/*
 * Unit and database tests for DeckingYardStowValidator: it turns positionables into stow units,
 * turns StackInfo into stow stacks, registers occupants into every stack their overhang covers,
 * and filters decking slots. The mock-based tests build positionables, units and coordinate
 * providers with EasyMock, replay them, drive one validator method and then verify or assert on
 * the result. The database tests write an inventory model through the harness, run the decker, and
 * inspect the stow model held by the validator that the decker returns. The helpers at the bottom
 * build the mocks and stacks that the unit tests share.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.Sets;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.BaseStowPosition;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.model.StackInfoAdapter;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.decking.DeckingMixin;
import com.talbero.yard.testharness.decking.DeckingRequest;
import com.talbero.yard.testharness.decking.DeckingResponse;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class DeckingYardStowValidatorSaTestSuite extends BaseN4Test implements DeckingMixin, YardStowValidatorMixin {

	@Test
	public void testCreateStowUnitForWiPositionable() {

		// The three gkeys are distinct (1, 2, 3), so a mix-up between ufv, stack and tier in the
		// created unit would fail one of the assertions below.
		Long ufvGkey = 1L;
		Long stackGkey = 2L;
		Long tier = 3L;

		// The work-instruction mock answers only WI_POS_BIN, WI_POS_TIER, UFV_GKEY, getUfvGkey,
		// getValueObject, getType and getPosSlot, and any other call on a default EasyMock mock
		// fails. Passing therefore shows that the validator reads a work instruction's position
		// from those fields.
		IPositionable positionable = createMockWiPositionable(ufvGkey, stackGkey, tier);

		DeckingYardStowValidator validator = createValidator();
		IStowUnit unit = validator.createStowUnitForPositionable(positionable);
		unit.getStowPosition();
		Assert.assertNotNull(unit.getStowPosition());
		Assert.assertEquals(ufvGkey, unit.getUfvGkey().get());
		Assert.assertEquals(stackGkey, unit.getStowPosition().getPrimaryStackGkey());
		Assert.assertEquals(tier.intValue(), unit.getStowPosition().getTier());
	}

	@Test
	public void testCreateStowUnitForUfvPositionable() {

		Long ufvGkey = 1L;
		Long stackGkey = 2L;
		Long tier = 3L;

		// Unlike the work-instruction mock, the ufv mock gives its gkey through getKey and its
		// position through UFV_POS_BIN and UFV_POS_TIER, so this checks the other branch of
		// createStowUnitForPositionable.
		IPositionable positionable = createMockUfvPositionable(ufvGkey, stackGkey, tier);

		DeckingYardStowValidator validator = createValidator();
		IStowUnit unit = validator.createStowUnitForPositionable(positionable);

		unit.getStowPosition();
		Assert.assertNotNull(unit.getStowPosition());
		Assert.assertEquals(ufvGkey, unit.getUfvGkey().get());
		Assert.assertEquals(stackGkey, unit.getStowPosition().getPrimaryStackGkey());
		Assert.assertEquals(tier.intValue(), unit.getStowPosition().getTier());
	}

	@Test
	public void testCreateStackNoOccupants() {

		Long stackGkey = 1L;
		DeckingYardStowValidator validator = createValidator();

		// A StackInfo holding only a gkey and no positionables, the empty case for createStack.
		StackInfo stackInfo = new StackInfo();
		stackInfo.setGKey(stackGkey);

		IStowStack stowStack = validator.createStack(stackInfo);
		Assert.assertEquals(stackGkey, stowStack.getStackGkey());
		Assert.assertTrue(stowStack.getOccupants().isEmpty());

		// setStackInfo must register the stack in the validator's own model, and an empty stack
		// must add nothing to the model-wide occupant list.
		validator.setStackInfo(Collections.singleton(stackInfo));
		Assert.assertTrue(validator.getYardStowModel().containsStack(1L));
		Assert.assertTrue(validator.getYardStowModel().getOccupants().isEmpty());

	}

	@Test
	public void testCreateStackWithOccupant() {

		Long ufvGkey = 1L;
		Long stackGkey = 2L;
		Long tier = 3L;

		IPositionable occupant = createMockUfvPositionable(ufvGkey, stackGkey, tier);

		StackInfo stackInfo = new StackInfo();
		stackInfo.setGKey(stackGkey);
		// One positionable in the StackInfo is expected to become exactly one stow occupant in the
		// created stack.
		stackInfo.getPositionables().add(occupant);

		DeckingYardStowValidator validator = createValidator();

		IStowStack stowStack = validator.createStack(stackInfo);
		Assert.assertEquals(stackGkey, stowStack.getStackGkey());
		Assert.assertEquals(1, stowStack.getOccupants().size());
	}

	@Test
	public void testRegisterOccupantsFor20() {
		Long stackGkey = 1001l;
		EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM20;
		Set<Long> stackGkeys = Collections.singleton(stackGkey);

		IStowUnit mockUnit = EasyMock.createMock(IStowUnit.class);
		IStowPosition stowPosition = new BaseStowPosition(stackGkey, 1, "slot");
		EasyMock.expect(mockUnit.getStowPosition()).andReturn(stowPosition).anyTimes();
		EasyMock.expect(mockUnit.getNominalLength()).andReturn(length).anyTimes();

		IBinCoordinateProvider mockCoord = EasyMock.createMock(IBinCoordinateProvider.class);
		IOverhangData mockOverhang = EasyMock.createMock(IOverhangData.class);
		// The third argument, false, must match exactly. With no count given EasyMock expects this
		// call once, and the overhang set for a 20 holds only the unit's own stack.
		EasyMock.expect(mockCoord.getStackOverhangData(stackGkey, length, false)).andReturn(mockOverhang);
		EasyMock.expect(mockOverhang.getOverhangStackGkeys()).andReturn(stackGkeys).once();

		EasyMock.replay(mockCoord, mockOverhang, mockUnit);

		DeckingYardStowValidator validator = createValidator();
		validator.setCoordinateProvider(mockCoord);

		// No stack is registered in the model, so this test checks only the calls, through verify:
		// one overhang lookup and one read of the overhang gkeys.
		validator.registerOccupant(mockUnit);

		EasyMock.verify(mockCoord, mockOverhang, mockUnit);
	}

	@Test
	public void testRegisterOccupantsFor40() {
		Long stackGkey1 = 1001l;
		Long stackGkey2 = 1002l;
		EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		Set<Long> stackGkeys = Sets.newHashSet(stackGkey1, stackGkey2);

		// Both stacks are built outside the validator, and only stack2 is registered with its
		// model below.
		IStowStack stack1 = createStowStack(stackGkey1);
		IStowStack stack2 = createStowStack(stackGkey2);

		IStowUnit mockUnit = EasyMock.createMock(IStowUnit.class);
		IStowPosition stowPosition = new BaseStowPosition(stackGkey1, 1, "slot");
		EasyMock.expect(mockUnit.getStowPosition()).andReturn(stowPosition).anyTimes();
		EasyMock.expect(mockUnit.getNominalLength()).andReturn(length).anyTimes();

		IBinCoordinateProvider mockCoord = EasyMock.createMock(IBinCoordinateProvider.class);
		IOverhangData mockOverhang = EasyMock.createMock(IOverhangData.class);
		EasyMock.expect(mockCoord.getStackOverhangData(stackGkey1, length, false)).andReturn(mockOverhang).anyTimes();
		EasyMock.expect(mockOverhang.getOverhangStackGkeys()).andReturn(stackGkeys).anyTimes();

		EasyMock.replay(mockCoord, mockOverhang, mockUnit);

		// stack1 gets its occupant directly here and is never registered with the model, so its
		// count of 1 comes from this call alone.
		stack1.addOccupant(mockUnit);
		DeckingYardStowValidator validator = createValidator();
		validator.setCoordinateProvider(mockCoord);
		// Registering stack2 through the package-visible _model puts 1002 in the model. Of the
		// overhang set {1001, 1002}, only 1002 can then receive the unit from registerOccupant.
		validator._model.registerStack(stack2);
		validator.registerOccupant(mockUnit);

		// Worked example: overhang {1001, 1002} leads to stack2 (registered) getting the unit,
		// giving 1. stack1 keeps the 1 from the direct add, so registration did not add the unit
		// to it a second time.
		Assert.assertEquals(1, stack2.getOccupants().size());
		Assert.assertEquals(1, stack1.getOccupants().size());

		EasyMock.verify(mockCoord, mockOverhang, mockUnit);
	}

	@Test
	public void testRegisterOccupantsFor40StackNotPresent() {

		Long stackGkey1 = 1001l;
		Long stackGkey2 = 1002l;
		EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		Set<Long> stackGkeys = Sets.newHashSet(stackGkey1, stackGkey2);

		IStowStack stack1 = createStowStack(stackGkey1);
		// The second stack is built and dropped, so neither gkey in the overhang set is registered
		// in the model.
		createStowStack(stackGkey2);

		IStowUnit mockUnit = EasyMock.createMock(IStowUnit.class);
		IStowPosition stowPosition = new BaseStowPosition(stackGkey1, 1, "slot");
		EasyMock.expect(mockUnit.getStowPosition()).andReturn(stowPosition).anyTimes();
		EasyMock.expect(mockUnit.getNominalLength()).andReturn(length).anyTimes();

		IBinCoordinateProvider mockCoord = EasyMock.createMock(IBinCoordinateProvider.class);
		IOverhangData mockOverhang = EasyMock.createMock(IOverhangData.class);
		EasyMock.expect(mockCoord.getStackOverhangData(stackGkey1, length, false)).andReturn(mockOverhang).anyTimes();
		EasyMock.expect(mockOverhang.getOverhangStackGkeys()).andReturn(stackGkeys).anyTimes();

		EasyMock.replay(mockCoord, mockOverhang, mockUnit);

		stack1.addOccupant(mockUnit);
		DeckingYardStowValidator validator = createValidator();
		validator.setCoordinateProvider(mockCoord);
		// registerOccupant is expected to finish without error when none of the overhang stacks is
		// in the model, leaving stack1 as it was.
		validator.registerOccupant(mockUnit);

		Assert.assertEquals(1, stack1.getOccupants().size());

		EasyMock.verify(mockCoord, mockOverhang, mockUnit);
	}

	@Test
	public void testFindValidSlotsWithEmptyList() {

		IDeckingContainer deckingContainer = EasyMock.createMock(IDeckingContainer.class);
		EasyMock.replay(deckingContainer);

		DeckingYardStowValidator validator = createValidator();
		// A null container with an empty candidate list must give an empty result.
		List<IDeckingSlot> validSlots = validator.findValidSlots(null, Collections.emptyList());

		Assert.assertTrue(validSlots.isEmpty());

		EasyMock.verify(deckingContainer);
	}

	@Test
	public void testWithDatabase() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		// Two containers are stacked in tiers 1 and 2 of A/1/1 and a 40 goes at A/2/2. The unit
		// built next has no position and is the one to be decked.
		invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
		invModel.createContainer().withCurrentPosition(yardModel.coordinate("A", 1, 1, 2));
		invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 2, 2, 1));

		UfvBuilder deckingUnit = invModel.createContainer();

		harness().writeModel(invModel);

		DeckingRequest deckingRequest = DeckingRequest
				.intrablock()
				.withUfv(deckingUnit)
				.withBlock(yardModel.block("A"));

		DeckingResponse deckingResponse = invokeDecker(deckingRequest).assertSuccess();
		DeckingYardStowValidator validator = (DeckingYardStowValidator)deckingResponse.getStowValidator();
		IYardStowModel stowModel = validator.getYardStowModel();
		// The small transtainer block yields 10 stacks. Only the three placed containers count as
		// occupants, not the unit being decked.
		Assert.assertEquals(10, stowModel.getStacks().size());
		Assert.assertEquals(3, stowModel.getOccupants().size());

		// Worked example: A/1/1 holds 2 and A/2/2 holds the 40. A/1/2 also holds 1, so in this
		// block the 40 is registered in a second stack while being counted once among the 3
		// occupants.
		Assert.assertEquals(2, stowModel.getStack(yardModel.getStackGkey("A", 1, 1)).getOccupants().size());
		Assert.assertEquals(1, stowModel.getStack(yardModel.getStackGkey("A", 2, 2)).getOccupants().size());
		Assert.assertEquals(1, stowModel.getStack(yardModel.getStackGkey("A", 1, 2)).getOccupants().size());

	}

	@Test
	public void testMultiple40s() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlockAscending();

		InventoryModel invModel = new InventoryModel(yardModel);
		// In the ascending block, two 40s are stacked at A/1/1, tiers 1 and 2.
		invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
		invModel.createContainer().withLength40().withCurrentPosition(yardModel.coordinate("A", 1, 1, 2));

		UfvBuilder deckingUnit = invModel.createContainer();

		harness().writeModel(invModel);
		DeckingRequest deckingRequest = DeckingRequest
				.intrablock()
				.withUfv(deckingUnit)
				.withBlock(yardModel.block("A"));

		DeckingResponse deckingResponse = invokeDecker(deckingRequest).assertSuccess();
		DeckingYardStowValidator validator = (DeckingYardStowValidator)deckingResponse.getStowValidator();
		IYardStowModel stowModel = validator.getYardStowModel();
		// Two occupants fill two stacks each: both 40s appear in A/1/1 and again in A/2/1, giving
		// 2 occupants per stack.
		Assert.assertEquals(10, stowModel.getStacks().size());
		Assert.assertEquals(2, stowModel.getOccupants().size());

		Assert.assertEquals(2, stowModel.getStack(yardModel.getStackGkey("A", 1, 1)).getOccupants().size());
		Assert.assertEquals(2, stowModel.getStack(yardModel.getStackGkey("A", 2, 1)).getOccupants().size());
	}

	/**
	 * Wraps a new StackInfo holding only the gkey in a StackInfoAdapter. The result is not
	 * registered with any validator model.
	 */
	IStowStack createStowStack(Long inStackGkey) {
		StackInfo stackInfo = new StackInfo();
		stackInfo.setGKey(inStackGkey);

		IStowStack ret = new StackInfoAdapter(stackInfo);

		return ret;
	}


	/**
	 * Mock names carry the ufv gkey so that failure messages tell instances apart. anyTimes lets
	 * the validator read each value as often as it needs, and both mocks are replayed before
	 * returning.
	 */
	IPositionable createMockWiPositionable(Long inUfvGkey, Long inStackGkey, Long inTier) {

		ValueObject valueObject = EasyMock.createMock("wiValueObject" + inUfvGkey, ValueObject.class);
		EasyMock.expect(valueObject.getFieldLong(UnitField.WI_POS_BIN)).andReturn(inStackGkey).anyTimes();
		EasyMock.expect(valueObject.getFieldLong(UnitField.WI_POS_TIER)).andReturn(inTier).anyTimes();
		EasyMock.expect(valueObject.getFieldValue(UnitField.UFV_GKEY)).andReturn(inUfvGkey).anyTimes();

		IPositionable pos = EasyMock.createMock("wiPositionable" + inUfvGkey, IPositionable.class);
		EasyMock.expect(pos.getUfvGkey()).andReturn(inUfvGkey).anyTimes();
		EasyMock.expect(pos.getValueObject()).andReturn(valueObject).anyTimes();
		EasyMock.expect(pos.getType()).andReturn(IPositionable.PositionType.WORK_INSTRUCTION).anyTimes();
		EasyMock.expect(pos.getPosSlot()).andReturn("slot").anyTimes();

		EasyMock.replay(valueObject, pos);

		return pos;
	}

	/**
	 * Returns a replayed ufv-type positionable whose gkey comes from getKey and whose stack and
	 * tier come from the UFV_POS fields.
	 */
	IPositionable createMockUfvPositionable(Long inUfvGkey, Long inStackGkey, Long inTier) {

		ValueObject valueObject = EasyMock.createMock("ufvValueObject" + inUfvGkey, ValueObject.class);
		EasyMock.expect(valueObject.getFieldLong(UnitField.UFV_POS_TIER)).andReturn(inTier).anyTimes();
		EasyMock.expect(valueObject.getFieldLong(UnitField.UFV_POS_BIN)).andReturn(inStackGkey).anyTimes();

		IPositionable pos = EasyMock.createMock("ufvPositionable" + inUfvGkey, IPositionable.class);
		EasyMock.expect(pos.getKey()).andReturn(inUfvGkey).anyTimes();
		EasyMock.expect(pos.getValueObject()).andReturn(valueObject).anyTimes();
		EasyMock.expect(pos.getType()).andReturn(IPositionable.PositionType.UNIT_FACILITY_VISIT).anyTimes();
		EasyMock.expect(pos.getPosSlot()).andReturn("slot").anyTimes();

		EasyMock.replay(valueObject, pos);

		return pos;
	}

	/**
	 * Gives a bare validator. Rules and coordinate provider are not set here, so tests that need a
	 * provider set one themselves.
	 */
	DeckingYardStowValidator createValidator() {
		return new DeckingYardStowValidator();
	}

}

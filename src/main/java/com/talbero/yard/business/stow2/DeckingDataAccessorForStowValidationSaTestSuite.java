/*
 * A parameterized JUnit suite checks that the decker hands the stow validator accurate data about
 * units and stacks. It runs once for each pairing of the live data cache setting with a decking
 * problem type. Each test builds a small transtainer yard, writes it through the harness and
 * invokes the decker on block A. It then reads either the stow requests the validator recorded or
 * the yard stow model it built. The four unit builder fields are shared state.
 * createSampleContainers reassigns them, and the assertPropertiesForUnit helpers compare against
 * them, so it must run before those helpers in every test that uses them.
 */
package com.talbero.yard.business.stow2;

import com.google.common.collect.Sets;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.decking.DeckingMixin;
import com.talbero.yard.testharness.decking.DeckingRequest;
import com.talbero.yard.testharness.decking.DeckingResponse;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import static com.google.common.collect.Iterables.getOnlyElement;
import static com.talbero.yard.business.atoms.YardProblemTypeEnum.INTRA_BLOCK_DECKER;
import static com.talbero.yard.business.atoms.YardProblemTypeEnum.REHANDLE_DECKER;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(Parameterized.class)
public class DeckingDataAccessorForStowValidationSaTestSuite extends BaseN4Test
		implements YardStowValidatorMixin, DeckingMixin {

	/**
	 * Four rows, so every test method runs four times. Each row supplies the cache flag as
	 * parameter 0 and the problem type as parameter 1, and both values appear in the run name.
	 */
	@Parameters(name = "useLiveDataCache={0},deckingType={1}")
	public static Collection<Object[]> parameters() {
		return Arrays.asList(new Object[][] {
				{ TRUE, INTRA_BLOCK_DECKER },
				{ FALSE, INTRA_BLOCK_DECKER },
				{ TRUE, REHANDLE_DECKER },
				{ FALSE, REHANDLE_DECKER }
		});
	}


	/**
	 * Parameterized injects the row values into these fields, which is why they are public.
	 */
	@Parameter(0)
	public Boolean _useLiveDataCache;
	@Parameter(1)
	public YardProblemTypeEnum _problemType;


	/**
	 * These stay null until createSampleContainers assigns them. They are package-private so the
	 * tests and the assertion helpers share one set per run.
	 */
	UfvBuilder _unitA;
	UfvBuilder _unitB;
	UfvBuilder _unitC;
	UfvBuilder _unitD;


	/**
	 * Runs before each test, so every run uses its own row's cache setting.
	 */
	@Before
	public void configureLiveDataCache() {
		setLiveDataCacheEnabled(_useLiveDataCache);
	}

	@Before
	public void configureLoggers() {
		_loggers.setLevel("com.talbero.yard", Level.DEBUG);
	}

	/**
	 * Decks each sample unit on its own into block A and checks the unit as the decker presents it
	 * to the validator, rather than as it sits in the yard.
	 */
	@Test
	public void testDeckingContainerProperties() {
		InventoryModel invModel = createSampleContainers();
		harness().writeModel(invModel);

		// prepare requests
		List<IStowUnit> deckedUnits = new ArrayList<>(4);
		// Iterates in the fixed order A, B, C, D, so deckedUnits index 0 to 3 lines up with the
		// four assertion helpers below.
		for (UfvBuilder toDeck : Arrays.asList(_unitA, _unitB, _unitC, _unitD)) {
			DeckingRequest request = DeckingRequest.ofType(_problemType)
					.withUfv(toDeck)
					.withBlock(invModel.yard().block("A"));

			DeckingResponse response = invokeDecker(request);
			List<IYardStowRequest> stowRequests = response.getStowValidator().getPreviousRequests();
			// Each decking run must produce exactly 10 validation requests. Any other count fails
			// before the unit is collected.
			assertEquals("decker issued an unexpected number of stow validation requests",
					10, stowRequests.size());

			// Only the first request is kept. Its stow unit stands for the container being decked.
			deckedUnits.add(stowRequests.get(0).getStowUnit());
		}

		assertPropertiesForUnitA(deckedUnits.get(0));
		assertPropertiesForUnitB(deckedUnits.get(1));
		assertPropertiesForUnitC(deckedUnits.get(2));
		assertPropertiesForUnitD(deckedUnits.get(3));
	}

	/**
	 * Checks the same properties on units that already occupy the yard, read through the
	 * validator's yard stow model.
	 */
	@Test
	public void testOccupantUfvProperties() {
		InventoryModel invModel = createSampleContainers();

		// These are four distinct coordinates in block A, one for each sample unit. Each is later
		// looked up by bin gkey.
		ICoordinate stackA = invModel.yard().coordinate("A", 1, 1, 1);
		ICoordinate stackB = invModel.yard().coordinate("A", 2, 2, 1);
		ICoordinate stackC = invModel.yard().coordinate("A", 4, 1, 1);
		ICoordinate stackD = invModel.yard().coordinate("A", 4, 2, 1);

		// The positions are set before writeModel, so the units are written already in place.
		// Setting them after the write would leave the stacks empty.
		_unitA.withCurrentPosition(stackA);
		_unitB.withCurrentPosition(stackB);
		_unitC.withCurrentPosition(stackC);
		_unitD.withCurrentPosition(stackD);
		harness().writeModel(invModel);

		DeckingRequest request = DeckingRequest.ofType(_problemType)
				.withBlock(invModel.yard().block("A"))
				.withUfv(invModel.unit(0));

		DeckingResponse response = invokeDecker(request);
		IYardStowModel yardStowModel = response.getStowValidator().getYardStowModel();

		Collection<IStowUnit> stowUnits = yardStowModel.getOccupants();
		// Exactly four occupants means none beyond the placed units is counted.
		assertEquals("unexpected number of occupants", 4, stowUnits.size());
		// getOnlyElement throws if the stack holds no occupant or more than one, so this also
		// proves one unit per stack.
		IStowUnit unitA = getOnlyElement(yardStowModel.getStack(stackA.getBinGkey()).getOccupants());
		assertPropertiesForUnitA(unitA);

		IStowUnit unitB = getOnlyElement(yardStowModel.getStack(stackB.getBinGkey()).getOccupants());
		assertPropertiesForUnitB(unitB);

		IStowUnit unitC = getOnlyElement(yardStowModel.getStack(stackC.getBinGkey()).getOccupants());
		assertPropertiesForUnitC(unitC);

		IStowUnit unitD = getOnlyElement(yardStowModel.getStack(stackD.getBinGkey()).getOccupants());
		assertPropertiesForUnitD(unitD);
	}

	/**
	 * Here the units have no current position. They become occupants only through planned work
	 * instructions, and an extra container is decked.
	 */
	@Test
	public void testOccupantWiProperties() {
		InventoryModel invModel = createSampleContainers();
		// This fifth container is created before writeModel so that it is written with the rest of
		// the model.
		UfvBuilder deckingUnit = invModel.createContainer();

		harness().writeModel(invModel);

		ICoordinate stackA = invModel.yard().coordinate("A", 1, 1, 1);
		ICoordinate stackB = invModel.yard().coordinate("A", 2, 2, 1);
		ICoordinate stackC = invModel.yard().coordinate("A", 4, 1, 1);
		ICoordinate stackD = invModel.yard().coordinate("A", 4, 2, 1);

		// create WIs for all occupants
		createWiForUfv(_unitA, stackA, WiMoveStageEnum.PLANNED);
		// The work instructions are created after writeModel because the units they move must
		// already be written.
		createWiForUfv(_unitB, stackB, WiMoveStageEnum.PLANNED);
		createWiForUfv(_unitC, stackC, WiMoveStageEnum.PLANNED);
		createWiForUfv(_unitD, stackD, WiMoveStageEnum.PLANNED);

		// run decking engine
		DeckingRequest request = DeckingRequest.ofType(_problemType)
				.withBlock(invModel.yard().block("A"))
				.withUfv(deckingUnit)
				.withTimeFrame(TimeFrame.FUTURE);
		DeckingResponse response = invokeDecker(request);
		IYardStowModel yardStowModel = response.getStowValidator().getYardStowModel();

		// assert properties of occupants' WIs
		assertEquals("unexpected number of occupants", 4, yardStowModel.getOccupants().size());

		IStowUnit unitA = getOnlyElement(yardStowModel.getStack(stackA.getBinGkey()).getOccupants());
		assertPropertiesForUnitA(unitA);

		IStowUnit unitB = getOnlyElement(yardStowModel.getStack(stackB.getBinGkey()).getOccupants());
		assertPropertiesForUnitB(unitB);

		IStowUnit unitC = getOnlyElement(yardStowModel.getStack(stackC.getBinGkey()).getOccupants());
		assertPropertiesForUnitC(unitC);

		IStowUnit unitD = getOnlyElement(yardStowModel.getStack(stackD.getBinGkey()).getOccupants());
		assertPropertiesForUnitD(unitD);
	}

	/**
	 * Sets stack and section attributes through the entity layer, then checks the stow stack the
	 * validator sees. Stack A,1,1 is temp-blocked in the model before writing.
	 */
	@Test
	public void testYardStackProperties() {
		// prepare model
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		yardModel.withTempBlocked(yardModel.stack("A", 1, 1));
		yardModel.useUniqueBinCodeForThisTest();
		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder deckingUnit = invModel.createContainer();

		harness().writeModel(invModel);

		Long stackGkey = yardModel.getStackGkey("A", 1, 1);
		// Each openAndRun reloads the stack by gkey. The first session changes the section's
		// allowed lengths and the stack's tier bounds, and the second session changes the stack's
		// own allowed-length set.
		session().openAndRun(()-> {
			YardStack yardStack = (YardStack) getEntity(YardStack.class, stackGkey);
			YardSection section = yardStack.getYardSection();
			section.updateLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
			yardStack.updateZIndexMin(2L);
			yardStack.updateZIndexMax(3L);
		});

		session().openAndRun(()-> {
			YardStack yardStack = (YardStack) getEntity(YardStack.class, stackGkey);
			yardStack.updateLengthAllowedForStack(Sets.newHashSet(EquipNominalLengthEnum.NOM20, EquipNominalLengthEnum.NOM53));
		});

		// run decking engine
		DeckingRequest request = DeckingRequest.ofType(_problemType)
				.withUfv(deckingUnit)
				.withBlock(yardModel.block("A"));
		DeckingResponse response = invokeDecker(request);
		IStowStack matchingStack = response.getStowValidator().getYardStowModel().getStack(stackGkey);
		assertNotNull("cannot find stack with gkey: " + stackGkey, matchingStack);
		// The expected tiers 2 and 3 are the values passed to updateZIndexMin and updateZIndexMax
		// above.
		assertEquals("unexpected abnZIndexMin", 2, matchingStack.getMinTier());
		assertEquals("unexpected abnZIndexMax", 3, matchingStack.getMaxTier());
		assertEquals("unexpected bin name", "A001A", matchingStack.getBinName());
		assertEquals("unexpected sectionLengthAllowed", SectionLengthsAllowedEnum.ONLY_20, matchingStack.getSectionLengthAllowed());
		// Only NOM20 and NOM53 are expected to be allowed, matching the set passed to
		// updateLengthAllowedForStack. Every other nominal length is expected false.
		assertTrue("unexpected lengthAllowed20", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM20));
		assertFalse("unexpected lengthAllowed24", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM24));
		assertFalse("unexpected lengthAllowed30", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM30));
		assertFalse("unexpected lengthAllowed32", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM32));
		assertFalse("unexpected lengthAllowed40", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM40));
		assertFalse("unexpected lengthAllowed45", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM45));
		assertFalse("unexpected lengthAllowed48", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM48));
		assertTrue("unexpected lengthAllowed53", matchingStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM53));
		// This status comes from the withTempBlocked call made before the model was written.
		assertTrue("expecting temp blocked stack status", StackStatusUtils.isTempBlocked(matchingStack.getStackStatus()));
	}

	/**
	 * Builds a fresh small transtainer yard with four containers, each with distinct features. A
	 * is 20 feet with a south door and NOM80 height. B is 40 feet with tank rails on both sides
	 * and out of gauge. C is 20 feet and open top. D is a reefer. Each call replaces all four
	 * fields.
	 */
	InventoryModel createSampleContainers() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);

		_unitA = invModel.createContainer()
				.withLength20()
				.withDoorDirection(DoorDirectionEnum.SOUTH)
				.withNominalHeight(EquipNominalHeightEnum.NOM80);
		_unitB = invModel.createContainer()
				.withLength40()
				.withTankRails(TankRailTypeEnum.BOTH)
				.withOutOfGauge();
		_unitC = invModel.createContainer()
				.withLength20()
				.withOpenTop();
		_unitD = invModel.createContainer()
				.withReefer(true, true);

		return invModel;
	}

	/**
	 * Expects the values set on A's builder. It also expects values the builder never set: iso
	 * group GP, rail type UNKNOWN, a non-reefer and no power need. The last check only proves that
	 * isSameUnit is reflexive.
	 */
	void assertPropertiesForUnitA(IStowUnit inUnit) {
		assertEquals("unexpected ufv gkey",
				_unitA.getUfvGkey(), inUnit.getUfvGkey().get());
		assertEquals("unexpected door direction",
				DoorDirectionEnum.SOUTH, inUnit.getDoorDirection());
		assertEquals("unexpected basic length",
				EquipBasicLengthEnum.BASIC20, inUnit.getBasicLength());
		assertEquals("uenxpected nom length",
				EquipNominalLengthEnum.NOM20, inUnit.getNominalLength());
		assertEquals("unexpected nom height",
				EquipNominalHeightEnum.NOM80, inUnit.getNominalHeight());
		assertEquals("unexpected iso group",
				EquipIsoGroupEnum.GP, inUnit.getEquipIsoGroup());
		assertEquals("unexpected rail type",
				TankRailTypeEnum.UNKNOWN, inUnit.getTankRailType());
		assertEquals("unexpected reefer type",
				EquipRfrTypeEnum.NON_RFR, inUnit.getReeferType());
		assertFalse("unexpected isRequirePower",
				inUnit.isRequirePower());
		assertFalse("unexpected isOOG",
				inUnit.isUnitOOG());
		assertFalse("unexpected isOpen",
				inUnit.isUnitOpen());
		assertTrue("isSameUnit failed",
				inUnit.isSameUnit(inUnit));
	}

	/**
	 * Besides the 40-foot length, tank rails and out-of-gauge flag set on B, this expects iso
	 * group TN, height NOM86 and door direction UNKNOWN, none of which B's builder sets.
	 */
	void assertPropertiesForUnitB(IStowUnit inUnit) {
		assertEquals("unexpected ufv gkey",
				_unitB.getUfvGkey(), inUnit.getUfvGkey().get());
		assertEquals("unexpected door direction",
				DoorDirectionEnum.UNKNOWN, inUnit.getDoorDirection());
		assertEquals("unexpected basic length",
				EquipBasicLengthEnum.BASIC40, inUnit.getBasicLength());
		assertEquals("uenxpected nom length",
				EquipNominalLengthEnum.NOM40, inUnit.getNominalLength());
		assertEquals("unexpected nom height",
				EquipNominalHeightEnum.NOM86, inUnit.getNominalHeight());
		assertEquals("unexpected iso group",
				EquipIsoGroupEnum.TN, inUnit.getEquipIsoGroup());
		assertEquals("unexpected rail type",
				TankRailTypeEnum.BOTH, inUnit.getTankRailType());
		assertEquals("unexpected reefer type",
				EquipRfrTypeEnum.NON_RFR, inUnit.getReeferType());
		assertFalse("unexpected isRequirePower",
				inUnit.isRequirePower());
		assertTrue("unexpected isOOG",
				inUnit.isUnitOOG());
		assertFalse("unexpected isOpen",
				inUnit.isUnitOpen());
		assertTrue("isSameUnit failed",
				inUnit.isSameUnit(inUnit));
	}

	/**
	 * Only the gkey, the 20-foot basic length and the open flag are checked for C.
	 */
	void assertPropertiesForUnitC(IStowUnit inUnit) {
		assertEquals("unexpected ufv gkey",
				_unitC.getUfvGkey(), inUnit.getUfvGkey().get());
		assertEquals("unexpected basic length",
				EquipBasicLengthEnum.BASIC20, inUnit.getBasicLength());
		assertTrue("unexpected isOpen",
				inUnit.isUnitOpen());
		assertTrue("isSameUnit failed",
				inUnit.isSameUnit(inUnit));
	}

	/**
	 * Expects withReefer(true, true) to show up as reefer type INTEG_AIR with isRequirePower true.
	 */
	private void assertPropertiesForUnitD(IStowUnit inUnit) {
		assertEquals("unexpected ufv gkey",
				_unitD.getUfvGkey(), inUnit.getUfvGkey().get());
		assertEquals("unexpected reefer type",
				EquipRfrTypeEnum.INTEG_AIR, inUnit.getReeferType());
		assertTrue("unexpected isRequirePower",
				inUnit.isRequirePower());
		assertTrue("isSameUnit failed",
				inUnit.isSameUnit(inUnit));
	}
}

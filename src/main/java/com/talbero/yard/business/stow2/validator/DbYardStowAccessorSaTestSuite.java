/*
 * Exercises DbYardStowAccessor against a database filled by the test harness. It checks how the
 * accessor turns unit facility visits, to-be-determined units, work instructions and yard stacks
 * into stow units and stow stacks. Each test builds a yard model and usually an inventory model,
 * writes them through harness(), and may add work instructions with the mixin helpers. It then
 * calls the accessor inside session().openAndRun. accessUfvsForStow and accessTbdusForStow are
 * expected to return maps keyed by the requested gkeys without stow positions, accessOccupants
 * places units on stacks according to a TimeFrame, and accessStacks reports status and length
 * rules per stack.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.Iterables;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.business.stow2.model.IStowPosition;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.TbduEntityStowUnit;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.TbduBuilder;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link DbYardStowAccessor} using test harness.
 *
 */
public class DbYardStowAccessorSaTestSuite extends BaseN4Test implements
		YardStowValidatorMixin {

	private static final Logger LOGGER = Logger
			.getLogger(DbYardStowAccessorSaTestSuite.class);

	/**
	 * Every test here runs with the same two fixtures, yard and inventory, matching the two kinds
	 * of model the tests write.
	 */
	@Override
	protected Collection<TestFixture> getFixtures() {
		return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
	}

	@Test
	public void testAccessUfv() {
		// Every test starts from the same small transtainer block, so coordinates such as block
		// "A" below resolve against that one layout.
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// The inventory model is built on the yard model here, and only the inventory model is
		// passed to writeModel.
		InventoryModel invModel = new InventoryModel(yardModel);
		UfvBuilder unit = invModel.createContainer();
		harness().writeModel(invModel);
		session().openAndRun(() -> {
			IYardStowAccessor accessor = createAccessor();

			// A singleton key set is the minimal case: one gkey in, one map entry out, keyed by
			// that same ufv gkey.
			Map<Long, IStowUnit> map = accessor.accessUfvsForStow(Collections
					.singleton(unit.getUfvGkey()));

			Assert.assertNotNull("accessor cannot return null", map);
			Assert.assertEquals(1, map.size());

			IStowUnit stowUnit = map.get(unit.getUfvGkey());

			Assert.assertNotNull("accessor did not return stow unit", stowUnit);
			Assert.assertNotNull("unit key cannot be null",
					stowUnit.getIdentifierKey());
			// isSameUnit is called with the unit itself, so this asserts only reflexive identity,
			// not a comparison between two different units.
			Assert.assertTrue("unit identity check failed",
					stowUnit.isSameUnit(stowUnit));
			// Units fetched by gkey are not placed anywhere, so the stow position must stay null;
			// positions are asserted only in the accessOccupants tests.
			Assert.assertNull("stow position should not be set",
					stowUnit.getStowPosition());
		});
	}

	@Test
	public void testAccessUfvAllProperties() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);
		// Three containers each carry a different set of attributes, so one fetch can check that
		// each attribute lands on the matching stow unit and not on its neighbours.
		UfvBuilder tankUnit = invModel.createContainer().withLength40()
				.withNominalHeight(EquipNominalHeightEnum.NOM86)
				.withDoorDirection(DoorDirectionEnum.EAST)
				.withTankRails(TankRailTypeEnum.BOTH);
		// Only withReefer is called, yet reefer type INTEG_AIR and isRequirePower true are
		// asserted below, so those values come from the builder's reefer defaults.
		UfvBuilder reeferUnit = invModel.createContainer().withReefer()
				.withOutOfGauge();
		UfvBuilder openTopUnit = invModel.createContainer().withOpenTop();

		harness().writeModel(invModel);

		// The same three gkeys serve as the request and as the keys for finding each result in the
		// returned map.
		List<Long> ufvGkeys = Arrays.asList(tankUnit.getUfvGkey(),
				reeferUnit.getUfvGkey(), openTopUnit.getUfvGkey());

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					Map<Long, IStowUnit> map = accessor
							.accessUfvsForStow(ufvGkeys);
					Assert.assertNotNull("accessor cannot return null", map);
					Assert.assertEquals(3, map.size());

					// Counting distinct identifier keys catches the accessor returning one stow
					// unit under several gkeys, which map size alone would not reveal.
					Assert.assertEquals("unexpected number of distinct units",
							3, map.values().stream()
									.map(IStowUnit::getIdentifierKey).distinct()
									.count());
					Assert.assertTrue("stow units should not have position",
							map.values().stream()
									.map(IStowUnit::getStowPosition)
									.allMatch(Objects::isNull));

					// The tank container was built with length 40, so both BASIC40 and NOM40 are
					// expected, along with iso group TN and the door, height and rail values set
					// on the builder.
					IStowUnit stowUnit = map.get(tankUnit.getUfvGkey());
					Assert.assertEquals(EquipIsoGroupEnum.TN,
							stowUnit.getEquipIsoGroup());
					Assert.assertEquals(DoorDirectionEnum.EAST,
							stowUnit.getDoorDirection());
					Assert.assertEquals(EquipNominalHeightEnum.NOM86,
							stowUnit.getNominalHeight());
					Assert.assertEquals(TankRailTypeEnum.BOTH,
							stowUnit.getTankRailType());
					Assert.assertEquals(EquipBasicLengthEnum.BASIC40,
							stowUnit.getBasicLength());
					Assert.assertEquals(EquipNominalLengthEnum.NOM40,
							stowUnit.getNominalLength());
					// Neither out-of-gauge nor power was set on the tank unit, so both flags must
					// be false, the counterpart of the reefer checks below.
					Assert.assertFalse(stowUnit.isUnitOOG());
					Assert.assertFalse(stowUnit.isRequirePower());

					IStowUnit stowUnit1 = map.get(reeferUnit.getUfvGkey());
					Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR,
							stowUnit1.getReeferType());
					Assert.assertTrue(stowUnit1.isUnitOOG());
					Assert.assertTrue(stowUnit1.isRequirePower());

					// For the open-top container only the open flag is checked.
					IStowUnit stowUnit2 = map.get(openTopUnit.getUfvGkey());
					Assert.assertTrue(stowUnit2.isUnitOpen());
				});
	}

	@Test
	public void testAccessTbdu() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);
		// A to-be-determined unit is created in place of a container, and its tbdu gkey, not a ufv
		// gkey, is the lookup key.
		TbduBuilder tbdBuilder = invModel.createTbdu();
		harness().writeModel(invModel);
		session().openAndRun(() -> {
			IYardStowAccessor accessor = createAccessor();

			// accessTbdusForStow is the tbdu counterpart of accessUfvsForStow and must give the
			// same map shape: one entry per requested gkey, with no stow position.
			Map<Long, IStowUnit> map = accessor
					.accessTbdusForStow(Collections.singleton(tbdBuilder
							.getTbduGkey()));

			Assert.assertNotNull("accessor cannot return null", map);
			Assert.assertEquals(1, map.size());

			IStowUnit stowUnit = map.get(tbdBuilder.getTbduGkey());
			Assert.assertNotNull("accessor did not return stow unit", stowUnit);
			Assert.assertNotNull("unit key cannot be null",
					stowUnit.getIdentifierKey());
			Assert.assertTrue("unit identity check failed",
					stowUnit.isSameUnit(stowUnit));
			Assert.assertNull("stow position should not be set",
					stowUnit.getStowPosition());

			// Nominal length is the only attribute checked here; it must be populated even though
			// this builder set no length.
			Assert.assertNotNull("stow unit field should exist",
					stowUnit.getNominalLength());
		});

	}

	@Test
	public void testAccessTbduAllProperties() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);
		// This extra unit is written but its gkey is left out of tbdGkeys, so the map-size check
		// of 2 also shows that the accessor returns only the units requested.
		invModel.createTbdu();
		TbduBuilder openTopTbd = invModel.createTbdu().withLength40()
				.withOpenTop().withNominalHeight(EquipNominalHeightEnum.NOM86);
		// Unlike the container case, reefer type, iso group and power requirement are all set
		// explicitly on the tbdu builder.
		TbduBuilder reeferTbd = invModel.createTbdu()
				.withReeferType(EquipRfrTypeEnum.INTEG_AIR,
						EquipIsoGroupEnum.RE).withRequiresPower(true)
				.withOutOfGauge();

		harness().writeModel(invModel);

		List<Long> tbdGkeys = Arrays.asList(openTopTbd.getTbduGkey(),
				reeferTbd.getTbduGkey());

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					// Two gkeys are requested; the third written tbdu must not appear in the
					// result.
					Map<Long, IStowUnit> map = accessor
							.accessTbdusForStow(tbdGkeys);
					Assert.assertNotNull("accessor cannot return null", map);
					Assert.assertEquals(2, map.size());

					Assert.assertEquals("unexpected number of distinct units",
							2, map.values().stream()
									.map(IStowUnit::getIdentifierKey).distinct()
									.count());

					Assert.assertTrue("stow units should not have position",
							map.values().stream()
									.map(IStowUnit::getStowPosition)
									.allMatch(Objects::isNull));

					// check properties
					for (IStowUnit u : map.values()) {
						// Both units report door direction ANY and a null tank rail type, although
						// neither builder set these; the container tests instead read back the
						// values set on the builder.
						Assert.assertEquals(
								"unexpected door direction for TbdUnit",
								DoorDirectionEnum.ANY, u.getDoorDirection());
						Assert.assertNull(
								"tank rail type for TbdUnit should be null",
								u.getTankRailType());
					}

					IStowUnit stowUnit = map.get(openTopTbd.getTbduGkey());
					// Open-top plus length 40 is expected to give iso group UT, height NOM86 and
					// length 40 in both its basic and nominal forms.
					Assert.assertEquals(EquipIsoGroupEnum.UT,
							stowUnit.getEquipIsoGroup());
					Assert.assertEquals(EquipNominalHeightEnum.NOM86,
							stowUnit.getNominalHeight());
					Assert.assertEquals(EquipBasicLengthEnum.BASIC40,
							stowUnit.getBasicLength());
					Assert.assertEquals(EquipNominalLengthEnum.NOM40,
							stowUnit.getNominalLength());
					Assert.assertTrue(stowUnit.isUnitOpen());
					Assert.assertFalse(stowUnit.isUnitOOG());
					Assert.assertFalse(stowUnit.isRequirePower());

					IStowUnit stowUnit1 = map.get(reeferTbd.getTbduGkey());
					Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR,
							stowUnit1.getReeferType());
					Assert.assertTrue(stowUnit1.isUnitOOG());
					Assert.assertTrue(stowUnit1.isRequirePower());
				});
	}

	@Test
	public void testAccessOccupantsSingleWiForUfv() {
		// Entities
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// Here the inventory model is built without the yard model, and both are passed to
		// writeModels together.
		InventoryModel invModel = new InventoryModel();
		UfvBuilder unit = invModel.createContainer();
		harness().writeModels(invModel, yardModel);

		// Work Instruction
		ICoordinate wiCoord = yardModel.coordinate("A", 1, 1, 2);
		// A PLANNED work instruction targets tier 2 (the fourth coordinate argument, as the tier
		// assertion below confirms), and the query uses TimeFrame.FUTURE to see it.
		createWiForUfv(unit, wiCoord, WiMoveStageEnum.PLANNED);

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();

					// The stack is identified by the coordinate's bin gkey, which the position's
					// primary stack gkey must match.
					Collection<Long> stackGkeys = Collections
							.singleton(wiCoord.getBinGkey());

					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(stackGkeys, TimeFrame.FUTURE);
					// getOnlyElement fails the test unless exactly one unit comes back, so it
					// doubles as the count check.
					IStowUnit stowUnit = Iterables.getOnlyElement(stowUnits);

					Assert.assertNotNull("unit key cannot be null",
							stowUnit.getIdentifierKey());
					Assert.assertTrue("unit identity check fails",
							stowUnit.isSameUnit(stowUnit));

					IStowPosition stowPosition = stowUnit.getStowPosition();
					Assert.assertNotNull("stow position must be non-null",
							stowPosition);
					Assert.assertEquals("unexpected tier", 2,
							stowPosition.getTier());
					Assert.assertEquals("incorrect stack gkey",
							wiCoord.getBinGkey(),
							stowPosition.getPrimaryStackGkey());
					// The position must report an empty overhang list for this single default
					// container, so all of it is in the primary stack.
					Assert.assertEquals(
							"accessor should not find overhang stacks", 0,
							stowPosition.getOverhangStacks().size());
				});
	}

	@Test
	public void testAccessOccupantsWiUfvAllProperties() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel();
		UfvBuilder tankUnit = invModel.createContainer().withLength40()
				.withNominalHeight(EquipNominalHeightEnum.NOM86)
				.withDoorDirection(DoorDirectionEnum.EAST)
				.withTankRails(TankRailTypeEnum.BOTH);
		UfvBuilder reeferUnit = invModel.createContainer().withReefer()
				.withOutOfGauge();
		UfvBuilder openTopUnit = invModel.createContainer().withOpenTop();

		harness().writeModels(invModel, yardModel);

		ICoordinate wiCoord = yardModel.coordinate("A", 1, 1, 2);

		// Every unit in the inventory model gets a PLANNED instruction to the same tier 2
		// coordinate, so all three are expected at one shared position.
		for (UfvBuilder unit : invModel.getUnits()) {
			createWiForUfv(unit, wiCoord, WiMoveStageEnum.PLANNED);
		}

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();

					Collection<Long> stackGkeys = Collections
							.singleton(wiCoord.getBinGkey());
					// One stack is queried with FUTURE; all three planned units must be returned,
					// each with its own identifier key.
					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(stackGkeys, TimeFrame.FUTURE);

					Assert.assertEquals("unexpected number of stow units", 3,
							stowUnits.size());

					Assert.assertEquals("expecting distinct units", 3,
							stowUnits.stream()
									.map(IStowUnit::getIdentifierKey).distinct()
									.count());

					for (IStowUnit u : stowUnits) {
						Assert.assertNotNull("identifierKey cannot be null",
								u.getIdentifierKey());
						Assert.assertNotNull("stowPosition cannot be null",
								u.getStowPosition());
						Assert.assertEquals("incorrect stack",
								wiCoord.getBinGkey(), u.getStowPosition()
										.getPrimaryStackGkey());
						Assert.assertEquals("incorrect tier", 2, u
								.getStowPosition().getTier());
						// Units found through work instructions must still expose a ufv gkey,
						// which the withUfvGkey filters below rely on.
						Assert.assertTrue("ufv gkey is not set",
								u.getUfvGkey().isPresent());
					}

					// verify attributes for tank unit
					Long ufvGkey = tankUnit.getUfvGkey();
					// IStowUnit.withUfvGkey selects the unit by ufv gkey; orElseThrow turns a
					// missing unit into a test failure instead of a null.
					IStowUnit stowUnit = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey)).findFirst()
							.orElseThrow(AssertionError::new);

					Assert.assertEquals(EquipIsoGroupEnum.TN,
							stowUnit.getEquipIsoGroup());
					Assert.assertEquals(DoorDirectionEnum.EAST,
							stowUnit.getDoorDirection());
					Assert.assertEquals(EquipNominalHeightEnum.NOM86,
							stowUnit.getNominalHeight());
					Assert.assertEquals(TankRailTypeEnum.BOTH,
							stowUnit.getTankRailType());
					Assert.assertEquals(EquipBasicLengthEnum.BASIC40,
							stowUnit.getBasicLength());
					Assert.assertEquals(EquipNominalLengthEnum.NOM40,
							stowUnit.getNominalLength());
					Assert.assertFalse(stowUnit.isUnitOOG());
					Assert.assertFalse(stowUnit.isRequirePower());

					// verify attributes for reefer unit
					Long ufvGkey1 = reeferUnit.getUfvGkey();
					IStowUnit stowUnit1 = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey1)).findFirst()
							.orElseThrow(AssertionError::new);

					Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR,
							stowUnit1.getReeferType());
					Assert.assertTrue(stowUnit1.isUnitOOG());
					Assert.assertTrue(stowUnit1.isRequirePower());

					// verify attributes for open top unit
					Long ufvGkey2 = openTopUnit.getUfvGkey();
					IStowUnit stowUnit2 = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey2)).findFirst()
							.orElseThrow(AssertionError::new);
					Assert.assertTrue(stowUnit2.isUnitOpen());
				});

	}

	@Test
	public void testAccessOccupantsSingleWiForTbdu() {
		// Entities
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel();
		TbduBuilder tbduBuilder = invModel.createTbdu();
		harness().writeModels(invModel, yardModel);

		// Work Instruction
		ICoordinate wiCoord = yardModel.coordinate("A", 1, 1, 3);
		// A CARRY_UNDERWAY instruction to tier 3 is queried with COMPOSITE, the frame under which
		// testAccessOccupantsTimeFrame expects all four instructed units at the destination.
		createWiForTbdu(tbduBuilder, wiCoord, WiMoveStageEnum.CARRY_UNDERWAY);

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					Collection<Long> stackGkeys = Collections
							.singleton(wiCoord.getBinGkey());
					// Exactly one unit must come back, at tier 3 of the instruction's stack, with
					// no overhang stacks.
					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(stackGkeys,
									TimeFrame.COMPOSITE);

					Assert.assertEquals("unexpected number of stow units", 1,
							stowUnits.size());

					IStowUnit stowUnit = Iterables.getOnlyElement(stowUnits);
					Assert.assertNotNull("unit key cannot be null",
							stowUnit.getIdentifierKey());
					Assert.assertTrue("unit identity check fails",
							stowUnit.isSameUnit(stowUnit));

					IStowPosition stowPosition = stowUnit.getStowPosition();
					Assert.assertNotNull("stow position must be non-null",
							stowPosition);
					Assert.assertEquals("unexpected tier", 3,
							stowPosition.getTier());
					Assert.assertEquals("incorrect stack gkey",
							wiCoord.getBinGkey(),
							stowPosition.getPrimaryStackGkey());
					Assert.assertEquals(
							"accessor should not find overhang stacks", 0,
							stowPosition.getOverhangStacks().size());
				});
	}

	@Test
	public void testAccessOccupantsWiTbduAllProperties() {
		// Entities
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel();
		TbduBuilder tbduBuilder = invModel.createTbdu();
		harness().writeModels(invModel, yardModel);

		// Work Instruction
		ICoordinate wiCoord = yardModel.coordinate("A", 1, 1, 3);
		createWiForTbdu(tbduBuilder, wiCoord, WiMoveStageEnum.CARRY_UNDERWAY);

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					Collection<Long> stackGkeys = Collections
							.singleton(wiCoord.getBinGkey());
					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(stackGkeys,
									TimeFrame.COMPOSITE);

					IStowUnit stowUnit = Iterables.getOnlyElement(stowUnits);

					// The instruction-based lookup must build a TbduEntityStowUnit for a
					// to-be-determined unit, not some other IStowUnit implementation.
					Assert.assertTrue("unexpected implementation",
							stowUnit instanceof TbduEntityStowUnit);

				});
	}

	@Test
	public void testAccessOccupantsUfvAllProperties() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);

		// All three containers share one current position, tier 2 of one stack, so this test needs
		// no work instructions and queries with CURRENT.
		ICoordinate ufvStowCoord = yardModel.coordinate("A", 1, 1, 2);

		UfvBuilder tankUnit = invModel.createContainer().withLength40()
				.withNominalHeight(EquipNominalHeightEnum.NOM86)
				.withDoorDirection(DoorDirectionEnum.EAST)
				.withTankRails(TankRailTypeEnum.BOTH)
				.withCurrentPosition(ufvStowCoord);
		UfvBuilder reeferUnit = invModel.createContainer().withReefer()
				.withOutOfGauge().withCurrentPosition(ufvStowCoord);
		UfvBuilder openTopUnit = invModel.createContainer().withOpenTop()
				.withCurrentPosition(ufvStowCoord);

		harness().writeModel(invModel);

		session().openAndRun(
				() -> {
					Long stackGkey = ufvStowCoord.getBinGkey();
					IYardStowAccessor accessor = createAccessor();

					// CURRENT must return the three units placed by withCurrentPosition, each at
					// tier 2 of this stack and with its ufv gkey present.
					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(Collections.singleton(stackGkey),
									TimeFrame.CURRENT);

					Assert.assertEquals("unexpected number of units", 3,
							stowUnits.size());

					Assert.assertEquals("expecting distinct units", 3,
							stowUnits.stream()
									.map(IStowUnit::getIdentifierKey).distinct()
									.count());

					for (IStowUnit u : stowUnits) {
						Assert.assertNotNull("missing identifier key",
								u.getIdentifierKey());
						Assert.assertNotNull("stow position must be non-null",
								u.getStowPosition());
						Assert.assertEquals("unexpected stack gkey", stackGkey,
								u.getStowPosition().getPrimaryStackGkey());
						Assert.assertEquals("unexpected tier", 2, u
								.getStowPosition().getTier());
						Assert.assertTrue("ufv gkey is missing", u.getUfvGkey()
								.isPresent());
					}

					// verify attributes for tank unit
					Long ufvGkey = tankUnit.getUfvGkey();
					IStowUnit stowUnit = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey)).findFirst()
							.orElseThrow(AssertionError::new);

					Assert.assertEquals(EquipIsoGroupEnum.TN,
							stowUnit.getEquipIsoGroup());
					Assert.assertEquals(DoorDirectionEnum.EAST,
							stowUnit.getDoorDirection());
					Assert.assertEquals(EquipNominalHeightEnum.NOM86,
							stowUnit.getNominalHeight());
					Assert.assertEquals(TankRailTypeEnum.BOTH,
							stowUnit.getTankRailType());
					Assert.assertEquals(EquipBasicLengthEnum.BASIC40,
							stowUnit.getBasicLength());
					Assert.assertEquals(EquipNominalLengthEnum.NOM40,
							stowUnit.getNominalLength());
					Assert.assertFalse(stowUnit.isUnitOOG());
					Assert.assertFalse(stowUnit.isRequirePower());

					// verify attributes for reefer unit
					Long ufvGkey1 = reeferUnit.getUfvGkey();
					IStowUnit stowUnit1 = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey1)).findFirst()
							.orElseThrow(AssertionError::new);

					Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR,
							stowUnit1.getReeferType());
					Assert.assertTrue(stowUnit1.isUnitOOG());
					Assert.assertTrue(stowUnit1.isRequirePower());

					// verify attributes for open top unit
					Long ufvGkey2 = openTopUnit.getUfvGkey();
					IStowUnit stowUnit2 = stowUnits.stream()
							.filter(IStowUnit.withUfvGkey(ufvGkey2)).findFirst()
							.orElseThrow(AssertionError::new);
					Assert.assertTrue(stowUnit2.isUnitOpen());
				});

	}

	@Test
	public void testAccessOccupantsTwoWisPlannedToSamePosition() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel();
		invModel.createContainer();
		invModel.createContainer();
		harness().writeModels(invModel, yardModel);

		// Two PLANNED instructions claim the same tier, and both units must be returned at tier 2;
		// the accessor neither drops nor moves the second claimant.
		ICoordinate wiCoord = yardModel.coordinate("A", 1, 1, 2);
		createWiForUfv(invModel.unit(0), wiCoord, WiMoveStageEnum.PLANNED);
		createWiForUfv(invModel.unit(1), wiCoord, WiMoveStageEnum.PLANNED);

		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();

					Collection<Long> stackGkeys = Collections
							.singleton(wiCoord.getBinGkey());
					// FUTURE is the frame under which planned instructions count toward the
					// destination, as in the single-instruction test.
					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(stackGkeys, TimeFrame.FUTURE);

					Assert.assertEquals(
							"unexpected number of stow units", 2,
							stowUnits.size());

					Assert.assertEquals(
							"expecting two distinct units", 2,
							stowUnits.stream().map(IStowUnit::getIdentifierKey)
									.distinct().count());

					for (IStowUnit u : stowUnits) {
						IStowPosition stowPosition = u.getStowPosition();
						Assert.assertNotNull("stow position cannot be null",
								stowPosition);
						Assert.assertEquals(wiCoord.getBinGkey(),
								stowPosition.getPrimaryStackGkey());
						Assert.assertEquals(2, stowPosition.getTier());
					}
				});
	}

	@Test
	public void testAccessOccupantsTimeFrame() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel invModel = new InventoryModel(yardModel);
		// Four containers fill tiers 1 to 4 of the origin stack; ufv0 is kept so that the origin
		// bin gkey can be read from its current position.
		UfvBuilder ufv0 = invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 1, 1, 1));
		invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 1, 1, 2));
		invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 1, 1, 3));
		invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 1, 1, 4));
		harness().writeModels(invModel, yardModel);

		// wis
		ICoordinate wiCoord = yardModel.coordinate("A", 5, 1, 1);
		// Each of the four units gets one instruction to the same destination, one stage each:
		// unit 0 PLANNED, 1 CARRY_UNDERWAY, 2 FETCH_UNDERWAY, 3 CARRY_COMPLETE.
		createWiForUfv(invModel.unit(0), wiCoord, WiMoveStageEnum.PLANNED);
		createWiForUfv(invModel.unit(1), wiCoord,
				WiMoveStageEnum.CARRY_UNDERWAY);
		createWiForUfv(invModel.unit(2), wiCoord,
				WiMoveStageEnum.FETCH_UNDERWAY);
		createWiForUfv(invModel.unit(3), wiCoord,
				WiMoveStageEnum.CARRY_COMPLETE);

		// commonly used variables
		Long originStackGkey = ufv0.getCurrentPosition().getBinGkey();
		// The destination is a different stack from the origin, so each frame can be checked
		// against both stacks separately.
		Long destStackGkey = wiCoord.getBinGkey();

		session().openAndRun(
				() -> {
					// this test checks that accessOccupants returns stow
					// units
					// under the following assumptions
					// - origin stack has four ufvs
					// - the first ufv has {PLANNED} wi
					// - the second ufv has {CARRY_UNDERWAY} wi
					// - the third ufv has {FETCH_UNDERWAY} wi
					// - the fourth ufv has {CARRY_COMPLETE} wi

					IYardStowAccessor accessor = createAccessor();
					// Reused for all eight queries; each assignment replaces the previous result.
					Collection<IStowUnit> stowUnits = null;

					// given origin stack
					stowUnits = accessor.accessOccupants(
							Collections.singleton(originStackGkey),
							TimeFrame.CURRENT);
					// Origin expectations: CURRENT, IMMINENT and COMPOSITE each give 2 units, and
					// FUTURE gives 0, so under FUTURE every instructed unit counts only at its
					// destination.
					Assert.assertEquals(2, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(originStackGkey),
							TimeFrame.IMMINENT);
					Assert.assertEquals(2, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(originStackGkey),
							TimeFrame.COMPOSITE);
					Assert.assertEquals(2, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(originStackGkey),
							TimeFrame.FUTURE);
					Assert.assertEquals(0, stowUnits.size());

					// given destination stack
					stowUnits = accessor.accessOccupants(
							Collections.singleton(destStackGkey),
							TimeFrame.CURRENT);
					// Destination expectations grow with the frame: 1 for CURRENT, 2 for IMMINENT,
					// then all 4 for both COMPOSITE and FUTURE.
					Assert.assertEquals(1, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(destStackGkey),
							TimeFrame.IMMINENT);
					Assert.assertEquals(2, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(destStackGkey),
							TimeFrame.COMPOSITE);
					Assert.assertEquals(4, stowUnits.size());

					stowUnits = accessor.accessOccupants(
							Collections.singleton(destStackGkey),
							TimeFrame.FUTURE);
					Assert.assertEquals(4, stowUnits.size());
				});
	}

	@Test
	public void testAccessOccupantsSingleUfv() throws Exception {
		// Entities
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();

		InventoryModel invModel = new InventoryModel(yardModel);
		// One container sits at tier 3 of stack A-2-1 and one at tier 1 of A-3-1; querying only
		// the first stack must return just its container.
		invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 2, 1, 3));
		invModel.createContainer().withCurrentPosition(
				yardModel.coordinate("A", 3, 1, 1));

		harness().writeModel(invModel);

		session().openAndRun(
				() -> {
					// getStackGkey takes the coordinate without the tier, giving the stack that
					// holds the tier 3 container above.
					Long stackGkey = yardModel.getStackGkey("A", 2, 1);
					IYardStowAccessor accessor = createAccessor();

					Collection<IStowUnit> stowUnits = accessor
							.accessOccupants(Collections.singleton(stackGkey),
									TimeFrame.CURRENT);

					// getOnlyElement also proves that the container in the other stack is not
					// returned.
					IStowUnit stowUnit = Iterables.getOnlyElement(stowUnits);

					Assert.assertNotNull("identifier key cannot be null",
							stowUnit.getIdentifierKey());
					Assert.assertTrue("unit identity check fails",
							stowUnit.isSameUnit(stowUnit));

					IStowPosition stowPosition = stowUnit.getStowPosition();
					Assert.assertNotNull("stow position must be non-null",
							stowPosition);
					Assert.assertEquals("unexpected stack gkey", stackGkey,
							stowPosition.getPrimaryStackGkey());
					Assert.assertEquals("unexpected tier", 3,
							stowPosition.getTier());
				});
	}

	@Test
	public void testAccessStacksWithNullStatus() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// The first session below looks up and edits this stack's status, which the temp block
		// gives it.
		yardModel.withTempBlocked(yardModel.stack("A", 1, 1));
		harness().writeModel(yardModel);
		Long stackGkey = yardModel.getStackGkey("A", 1, 1);
		// The status chars are cleared to null in their own session, which finishes before the
		// accessor runs in the next one.
		session().openAndRun(
				() -> {
					YardStack stack = (YardStack) getEntity(YardStack.class,
							yardModel.getStackGkey("A", 1, 1));
					StackStatus stackStatus = StackStatus
							.findStackStatus(stack,
									ContextHelper.getThreadYard());
					stackStatus.setStackstatusStatusChars(null);
				});
		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					Collection<IStowStack> stacks = accessor.accessStacks(Collections.singleton(stackGkey));
					IStowStack stack = Iterables.getOnlyElement(stacks);
					// A null stored status must come back as
					// StackStatusUtils.getEmptyStatusChars(), never as null.
					Assert.assertEquals(StackStatusUtils.getEmptyStatusChars(), stack.getStackStatus());
				});
	}

	@Test
	public void testAccessStacksWithEmptyStatusString() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		yardModel.withTempBlocked(yardModel.stack("A", 1, 1));
		harness().writeModel(yardModel);
		Long stackGkey = yardModel.getStackGkey("A", 1, 1);
		session().openAndRun(
				() -> {
					YardStack stack = (YardStack) getEntity(YardStack.class,
							yardModel.getStackGkey("A", 1, 1));
					StackStatus stackStatus = StackStatus
							.findStackStatus(stack,
									ContextHelper.getThreadYard());
					// Same setup as the null case, except that the stored status is an empty
					// string.
					stackStatus.setStackstatusStatusChars("");
				});
		session().openAndRun(
				() -> {
					IYardStowAccessor accessor = createAccessor();
					Collection<IStowStack> stacks = accessor.accessStacks(Collections.singleton(stackGkey));
					IStowStack stack = Iterables.getOnlyElement(stacks);
					// An empty stored status must be returned as the same empty-status value as a
					// null one.
					Assert.assertEquals(StackStatusUtils.getEmptyStatusChars(), stack.getStackStatus());
				});
	}

	@Test
	public void testAccessStacks() throws Exception {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// Only stack A-1-2 is temp-blocked, which the final count checks.
		yardModel.withTempBlocked(yardModel.stack("A", 1, 2));
		harness().writeModel(yardModel);

		session().openAndRun(
				() -> {
					// rows("A", 1, 3) is expected to cover six stacks, as asserted next; no units
					// are written, so each stack must have an empty occupant list.
					Collection<Long> stackGkeys = yardModel
							.getStackGkeys(yardModel.rows("A", 1, 3));
					Collection<IStowStack> stacks = createAccessor()
							.accessStacks(stackGkeys);

					int tempBlockedCount = 0;

					Assert.assertEquals("unexpected number of stacks", 6,
							stacks.size());

					// Distinct stack gkeys catch the accessor returning one stack more than once
					// in place of another.
					Assert.assertEquals("stack gkeys must be distinct", 6,
							stacks.stream().map(IStowStack::getStackGkey)
									.distinct().count());

					for (IStowStack stack: stacks) {
						Assert.assertNotNull(stack.getStackGkey());
						Assert.assertNotNull(stack.getOccupants());
						Assert.assertTrue(stack.getOccupants().isEmpty());
						Assert.assertNotNull(stack.getStackStatus());
						// Each stack is expected to report ANY and, as checked below, to allow
						// every nominal length from NOM20 to NOM53.
						Assert.assertEquals(SectionLengthsAllowedEnum.ANY,
								stack.getSectionLengthAllowed());

						// isTempBlocked reads the status chars, so this counts the one stack
						// blocked above; the count must end at exactly 1.
						if (StackStatusUtils.isTempBlocked(stack.getStackStatus())) {
							tempBlockedCount++;
						}

						Assert.assertTrue("unexpected lengthAllowed20",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM20));
						Assert.assertTrue("unexpected lengthAllowed24",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM24));
						Assert.assertTrue("unexpected lengthAllowed30",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM30));
						Assert.assertTrue("unexpected lengthAllowed32",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM32));
						Assert.assertTrue("unexpected lengthAllowed40",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM40));
						Assert.assertTrue("unexpected lengthAllowed45",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM45));
						Assert.assertTrue("unexpected lengthAllowed48",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM48));
						Assert.assertTrue("unexpected lengthAllowed53",
								stack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM53));
					}

					Assert.assertEquals("expecting number of temp blocked stacks", 1, tempBlockedCount);
				});
	}

	/**
	 * Every test gets its accessor here, as a new DbYardStowAccessor created inside the open
	 * session.
	 */
	IYardStowAccessor createAccessor() {
		return new DbYardStowAccessor();
	}
}

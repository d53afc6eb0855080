/*
 * JUnit tests for the fluent unit builder (UfvBuilder) obtained from InventoryModel. Each test
 * follows the same path: build units in memory, optionally check the builder's own resource
 * values, persist them with harness().writeModel, then reload each unit facility visit by its gkey
 * inside session().openAndRun and compare the stored entities. The stored equipment type, reefer
 * and power flags, door direction, yard position, tank rails, open top and hazards are checked
 * this way. Other tests check that conflicting or invalid setups throw, either while the builder
 * is being configured or only when the model is written.
 */
package com.talbero.yard.testharness.inventory;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemHbr;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Relies on both the yard and the inventory fixtures. Only the position tests build on a yard
 * model, but every test gets both fixtures.
 */
public class UfvBuilderSaTestSuite extends BaseN4Test {
	/**
	 * Set to none() so a test passes only if nothing is thrown, unless it registers an expectation
	 * first. Any expectation must be registered before the call that throws, because statements
	 * after the exception never run.
	 */
	@Rule
	public final ExpectedException _expectedException = ExpectedException.none();

	/**
	 * Returns the fixtures in the order listed here.
	 */
	@Override
	protected Collection<TestFixture> getFixtures() {
		return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
	}

	/**
	 * Checks the defaults twice: once in the builder before anything is written, and again on the
	 * persisted EquipType. The second check also covers the basic length, which the builder never
	 * exposes as a resource.
	 */
	@Test
	public void testContainerDefaults() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer();

		// A bare createContainer() is expected to resolve to a general-purpose, non-reefer
		// container of NOM20 length and NOM86 height.
		Assert.assertEquals(EquipClassEnum.CONTAINER, unit.findResource(EquipTypeBuilder.EQUIP_CLASS));
		Assert.assertEquals(EquipNominalLengthEnum.NOM20, unit.findResource(EquipTypeBuilder.NOMINAL_LENGTH));
		Assert.assertEquals(EquipNominalHeightEnum.NOM86, unit.findResource(EquipTypeBuilder.NOMINAL_HEIGHT));
		Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, unit.findResource(EquipTypeBuilder.REEFER_TYPE));
		Assert.assertEquals(EquipIsoGroupEnum.GP, unit.findResource(EquipTypeBuilder.ISO_GROUP));

		// Writing the model assigns the gkeys that getEntity uses inside the session, so lookups
		// by gkey only work after this call.
		harness().writeModel(inventory);


		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			// Goes from the visit to its unit, then to the primary equipment, then to the type
			// actually resolved at write time.
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM20, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.GP, equipType.getEqtypIsoGroup());
			// The basic length is not set on the builder; the stored type maps NOM20 to BASIC20.
			Assert.assertEquals(EquipBasicLengthEnum.BASIC20, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * Calling withLength20() repeats the default, so every persisted attribute must equal those in
	 * testContainerDefaults.
	 */
	@Test
	public void testLength20Container() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
			.withLength20();			// no changes expected in defaults
		harness().writeModel(inventory);


		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM20, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.GP, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC20, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * Building from an ISO code sets EQUIP_TYPE_ID directly, instead of assembling the type from
	 * separate length, height and group values.
	 */
	@Test
	public void testLength20ContainerWithIsoCode() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createUnitWithIsoCode("20T0");
		Assert.assertEquals("20T0", unit.findResource(EquipTypeBuilder.EQUIP_TYPE_ID));
		harness().writeModel(inventory);


		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM20, equipType.getEqtypNominalLength());
			// The type resolved from this code has NOM80 height and TN group, both different from
			// the createContainer() defaults, while the length still maps to BASIC20.
			Assert.assertEquals(EquipNominalHeightEnum.NOM80, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.TN, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC20, equipType.getEqtypBasicLength());
		});
	}


	/**
	 * Only the height changes. Class, length, reefer type and ISO group must keep their container
	 * defaults.
	 */
	@Test
	public void testLength20ContainerWithDifferentHeight() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
			.withNominalHeight(EquipNominalHeightEnum.NOM80);
		harness().writeModel(inventory);


		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM20, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM80, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.GP, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC20, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * withReefer() changes two attributes together: the reefer type becomes INTEG_AIR and the ISO
	 * group becomes RE, while length and height stay at their 20-foot defaults.
	 */
	@Test
	public void testLength20Reefer() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength20()
				.withReefer();
		// isReefer() can already be read on the builder, before anything is persisted.
		Assert.assertTrue(unit.isReefer());
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM20, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.RE, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC20, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * The builder resources are checked first to show that withLength40() replaces only the length
	 * and leaves height and class at their defaults.
	 */
	@Test
	public void testLength40Container() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength40();
		Assert.assertEquals(EquipNominalLengthEnum.NOM40, unit.findResource(EquipTypeBuilder.NOMINAL_LENGTH));
		Assert.assertEquals(EquipNominalHeightEnum.NOM86, unit.findResource(EquipTypeBuilder.NOMINAL_HEIGHT));
		Assert.assertEquals(EquipClassEnum.CONTAINER, unit.findResource(EquipTypeBuilder.EQUIP_CLASS));
		harness().writeModel(inventory);


		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM40, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.GP, equipType.getEqtypIsoGroup());
			// NOM40 is stored with basic length BASIC40.
			Assert.assertEquals(EquipBasicLengthEnum.BASIC40, equipType.getEqtypBasicLength());
		});
	}

	@Test
	public void testLength40Reefer() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength40()
				.withReefer();
		Assert.assertEquals(EquipNominalLengthEnum.NOM40, unit.findResource(EquipTypeBuilder.NOMINAL_LENGTH));
		Assert.assertEquals(EquipClassEnum.CONTAINER, unit.findResource(EquipTypeBuilder.EQUIP_CLASS));
		Assert.assertTrue(unit.isReefer());
		harness().writeModel(inventory);

		// even though it's not very reefer-ish, these should be working.
		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM40, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.INTEG_AIR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.RE, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC40, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * Shows that nominal and basic length are separate: NOM45 is stored as nominal length while
	 * the basic length is BASIC40, as in the 40-foot case.
	 */
	@Test
	public void testLength45Container() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength45();
		Assert.assertEquals(EquipNominalLengthEnum.NOM45, unit.findResource(EquipTypeBuilder.NOMINAL_LENGTH));
		Assert.assertEquals(EquipClassEnum.CONTAINER, unit.findResource(EquipTypeBuilder.EQUIP_CLASS));
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());
			EquipType equipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();

			Assert.assertEquals(EquipClassEnum.CONTAINER, equipType.getEqtypClass());
			Assert.assertEquals(EquipNominalLengthEnum.NOM45, equipType.getEqtypNominalLength());
			Assert.assertEquals(EquipNominalHeightEnum.NOM86, equipType.getEqtypNominalHeight());
			Assert.assertEquals(EquipRfrTypeEnum.NON_RFR, equipType.getEqtypRfrType());
			Assert.assertEquals(EquipIsoGroupEnum.GP, equipType.getEqtypIsoGroup());
			Assert.assertEquals(EquipBasicLengthEnum.BASIC40, equipType.getEqtypBasicLength());
		});
	}

	/**
	 * The two boolean arguments of withReefer map to different stored flags. (true, false) gives a
	 * plugged reefer that does not want power, and (false, true) gives an unplugged reefer that
	 * does want power.
	 */
	@Test
	public void testReeferProperties() {
		InventoryModel inventory = new InventoryModel();
		inventory.createContainer().withReefer(true, false);
		inventory.createContainer().withReefer(false, true);
		harness().writeModel(inventory);

		// inventory.unit(n) returns units by creation order, so unit(0) is the first container
		// created above and unit(1) the second.
		session().openAndRun(() -> {
			Unit unit = getEntity(
					UnitFacilityVisit.class,
					inventory.unit(0).getUfvGkey()
			).getUfvUnit();

			Assert.assertTrue(unit.isReefer());
			Assert.assertTrue(unit.isReeferPlugged());
			TestCase.assertFalse(unit.getUnitWantPowered());

			unit = getEntity(
					UnitFacilityVisit.class,
					inventory.unit(1).getUfvGkey()
			).getUfvUnit();

			Assert.assertTrue(unit.isReefer());
			TestCase.assertFalse(unit.isReeferPlugged());
			Assert.assertTrue(unit.getUnitWantPowered());
		});
	}

	/**
	 * Building an unmatched combination does not fail; the error appears only when writeModel
	 * tries to find an EquipType for NOM102 height with 40-foot length.
	 */
	@Test
	public void testUnsupportedEquipType() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength40();

		// make up a non-matchable equip type.
		unit.withNominalHeight(EquipNominalHeightEnum.NOM102);

		// Both message fragments must appear in the exception. One of them is the enum name of the
		// height that could not be matched.
		_expectedException.expectMessage("cannot find equipment type");
		_expectedException.expectMessage("NOM102");
		harness().writeModel(inventory);
	}

	/**
	 * A second, different length on the same builder throws IllegalArgumentException at once,
	 * during configuration, before any model is written.
	 */
	@Test
	public void testConflictingLengthSetup() {
		_expectedException.expect(IllegalArgumentException.class);
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withLength20().withLength40();
	}

	/**
	 * A unit created from one ISO code rejects a different equip code later, with
	 * IllegalArgumentException thrown by the builder call itself.
	 */
	@Test
	public void testConflictingEquipCode() {
		_expectedException.expect(IllegalArgumentException.class);
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createUnitWithIsoCode("2200")
				.withEquipCode("2210");
	}

	/**
	 * An unknown ISO code is rejected as soon as the unit is created, so the failure does not wait
	 * for writeModel.
	 */
	@Test
	public void testIllegalEquipCode() {
		_expectedException.expect(IllegalArgumentException.class);
		_expectedException.expectMessage("unrecognized equip type");

		InventoryModel inventory = new InventoryModel();
		inventory.createUnitWithIsoCode("XYZE");
	}

	/**
	 * The direction is checked as the DOOR_DIRECTION builder resource and again on the persisted
	 * visit, so both values must match the one passed in.
	 */
	@Test
	public void testDoorDirection() {
		DoorDirectionEnum direction = DoorDirectionEnum.EAST;

		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer()
				.withDoorDirection(direction);

		Assert.assertEquals(direction, unit.findResource(UfvBuilder.DOOR_DIRECTION));
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());

			Assert.assertEquals(direction, ufv.getUfvDoorDirection());
		});
	}

	/**
	 * When no direction is given, the persisted visit is expected to carry
	 * DoorDirectionEnum.UNKNOWN rather than null.
	 */
	@Test
	public void testDoorDirectionDefault() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer();
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());

			Assert.assertEquals("unexpected default door direction", DoorDirectionEnum.UNKNOWN, ufv.getUfvDoorDirection());
		});
	}


	/**
	 * The InventoryModel wraps a yard model, which is required before coordinates can be created
	 * or positions set.
	 */
	@Test
	public void testCurrentPosition() {
		InventoryModel inventory = new InventoryModel(YardModelFactory.smallTranstainerBlock());
		// Created from the inventory's own yard, so the coordinate resolves against the same block
		// that is written with the model.
		ICoordinate coordinate = inventory.coordinate("A", 2, 2, 1);
		UfvBuilder unit = inventory.createContainer()
				.withCurrentPosition(coordinate);
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			// The bin gkey is checked inside the session because it is only filled in once the
			// yard has been written.
			Assert.assertNotNull("expecting a bin gkey on coordinate", coordinate.getBinGkey());
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());

			LocPosition lastKnownPosition = ufv.getUfvLastKnownPosition();

			// Tier 1 of the coordinate is expected as tier 1 of the position. The slot name
			// "A003B.1" is the value that this block's layout gives for the coordinate.
			Assert.assertEquals(Long.valueOf(1), lastKnownPosition.getPosTier());
			Assert.assertEquals("A003B.1", lastKnownPosition.getPosSlot());
			// With no door direction set, the stored orientation is "U".
			Assert.assertEquals("U", lastKnownPosition.getPosOrientation());
			// The position's bin must be the same bin the coordinate resolved to, compared by
			// gkey.
			Assert.assertEquals(coordinate.getBinGkey(), lastKnownPosition.getPosBin().getAbnGkey());
			Assert.assertEquals(LocTypeEnum.YARD, lastKnownPosition.getPosLocType());
		});
	}

	/**
	 * Same setup as testCurrentPosition, but with DoorDirectionEnum.ANY. The orientation stored
	 * with the position is then "Y" instead of "U".
	 */
	@Test
	public void testCurrentPositionWithDoorDirection() {
		InventoryModel inventory = new InventoryModel(YardModelFactory.smallTranstainerBlock());
		UfvBuilder unit = inventory.createContainer()
				.withCurrentPosition(inventory.coordinate("A", 1, 1, 1))
				.withDoorDirection(DoorDirectionEnum.ANY);
		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(
					UnitFacilityVisit.class,
					unit.getUfvGkey());

			LocPosition lastKnownPosition = ufv.getUfvLastKnownPosition();

			Assert.assertEquals("Y", lastKnownPosition.getPosOrientation());
		});
	}


	/**
	 * The InventoryModel here is built without a yard, and the coordinate comes from a separate
	 * YardModel. withCurrentPosition throws IllegalStateException at once and nothing is written.
	 */
	@Test
	public void testCurrentPositionWithoutYard() {
		_expectedException.expect(IllegalStateException.class);
		_expectedException.expectMessage("no yard is available on this model");

		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		InventoryModel inventory = new InventoryModel();
		inventory.createContainer()
				.withCurrentPosition(yardModel.coordinate("A", 1, 1, 1));
	}

	/**
	 * UNIT_ID is fixed once the builder exists. Setting it through the generic putValue throws
	 * IllegalArgumentException with the message checked below.
	 */
	@Test
	public void testUnmodifiableUnitId() {
		_expectedException.expect(IllegalArgumentException.class);
		_expectedException.expectMessage("an attempt was made to change an unmodifiable property");

		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit = inventory.createContainer();
		unit.putValue(UfvBuilder.UNIT_ID, "xxx");
	}

	/**
	 * Three cases: a default container with no rails, a 40-foot container given rails through the
	 * builder, and a unit built from an ISO code that is then given rails.
	 */
	@Test
	public void testTankRailType() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit0 = inventory.createContainer();
		UfvBuilder unit1 = inventory.createContainer()
				.withLength40()
				.withTankRails(TankRailTypeEnum.BOTH);
		UfvBuilder unit2 = inventory.createUnitWithIsoCode("20T0")
				.withTankRails(TankRailTypeEnum.TOP);

		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv0 = getEntity(UnitFacilityVisit.class, unit0.getUfvGkey());
			// Downcast to Container is needed because the tank-rail getter is called on Container,
			// not on the Equipment type returned by getPrimaryEq().
			Container c0 = downcast(ufv0.getUfvUnit().getPrimaryEq(), Container.class);

			TestCase.assertFalse(c0.getEqEquipType().isTank());
			// A non-tank container stores UNKNOWN tank rails rather than null.
			Assert.assertEquals(TankRailTypeEnum.UNKNOWN, c0.getEqTankRails());

			UnitFacilityVisit ufv1 = getEntity(UnitFacilityVisit.class, unit1.getUfvGkey());
			// Setting tank rails on a plain 40-foot builder is expected to make the resolved
			// equipment type a tank type.
			Assert.assertTrue(ufv1.getUfvUnit().getPrimaryEq().getEqEquipType().isTank());
			Container c1 = downcast(ufv1.getUfvUnit().getPrimaryEq(), Container.class);

			Assert.assertTrue(c1.getEqEquipType().isTank());
			Assert.assertEquals(TankRailTypeEnum.BOTH, c1.getEqTankRails());

			UnitFacilityVisit ufv2 = getEntity(UnitFacilityVisit.class, unit2.getUfvGkey());
			Container c2 = downcast(ufv2.getUfvUnit().getPrimaryEq(), Container.class);

			Assert.assertTrue(c2.getEqEquipType().isTank());
			Assert.assertEquals(TankRailTypeEnum.TOP, c2.getEqTankRails());
		});
	}

	/**
	 * withOpenTop() is expected to set both the equipment's open flag and an equipment type whose
	 * isOpen() is true. A second unit is created from an ISO code alongside it.
	 */
	@Test
	public void testOpenTop() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit0 = inventory.createContainer()
				.withLength40()
				.withOpenTop();
		inventory.createUnitWithIsoCode("20U0");

		harness().writeModel(inventory);

		session().openAndRun(() -> {
			for (UfvBuilder u : inventory.getUnits()) {
				UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit0.getUfvGkey());
				Equipment equip = ufv.getUfvUnit().getPrimaryEq();

				// The open flag is a Boolean and is compared with Boolean.TRUE, so a null value
				// fails the assertion.
				Assert.assertEquals(Boolean.TRUE, equip.getEqIsOpen());
				Assert.assertTrue(equip.getEqEquipType().isOpen());
			}
		});
	}

	/**
	 * One unit with a single hazard class and one with two. Each unit is checked in its own
	 * session.
	 */
	@Test
	public void testHazards() {
		InventoryModel inventory = new InventoryModel();
		UfvBuilder unit0 = inventory.createContainer()
				.withHazards(ImdgClass.IMDG_1);
		UfvBuilder unit1 = inventory.createContainer()
				.withHazards(ImdgClass.IMDG_2, ImdgClass.IMDG_3);

		harness().writeModel(inventory);

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit0.getUfvGkey());
			Goods goods = ufv.getUfvUnit().getGoods();

			// A unit with hazards must also have its unit-level hazard flag set, not only hazard
			// items on its goods.
			Assert.assertTrue(ufv.getUfvUnit().getUnitIsHazard());

			Hazards hazards = goods.getGdsHazards();
			// The iterator is copied into a list so the test can check the item count (exactly
			// one) and read the first item's IMDG class.
			List<HazardItem> items = Lists.newArrayList(hazards.getHazardItemsIterator());
			Assert.assertEquals(1, items.size());
			Assert.assertEquals(ImdgClass.IMDG_1, items.get(0).getHzrdiImdgClass());
		});

		session().openAndRun(() -> {
			UnitFacilityVisit ufv = getEntity(UnitFacilityVisit.class, unit1.getUfvGkey());
			Goods goods = ufv.getUfvUnit().getGoods();

			Hazards hazards = goods.getGdsHazards();
			Lists.newArrayList(hazards.getHazardItemsIterator());

			// The classes are collected into a set, so the check ignores item order, and repeated
			// classes count only once.
			Set<ImdgClass> imdgClasses = Streams.stream(hazards.getHazardItemsIterator())
					.map(HazardItemHbr::getHzrdiImdgClass)
					.collect(Collectors.toSet());

			// The stored hazard items must cover exactly IMDG_2 and IMDG_3, the two classes passed
			// to withHazards.
			Assert.assertEquals(Sets.newHashSet(ImdgClass.IMDG_2, ImdgClass.IMDG_3), imdgClasses);
		});
	}
}

/*
 * Tests SpatialPositionablesFinderPea against yard 1111, with each check run inside a persistence
 * transaction. setUp first shifts the F block along Y so that its bottom edge sits at 291000 cm.
 * It then creates six test units in slot TIP.1: four carry one IMDG hazard item each, one is
 * flagged as needing power and one is dry. Each unit's facility-visit gkey is stored in the static
 * TEST_PARAMS map under its unit id. The finder tests move units to chosen bins, grow a unit's
 * stack footprint by 2400 cm into a search polygon, filter on hazardous units and check which unit
 * ids come back, while two tests check only the text and fields of the built queries; tearDown
 * purges the units and moves the block back by the recorded shift.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Collected by suite() into a TestSuite, which runs each public test method on a fresh instance
 * between setUp and tearDown, so unit gkeys are shared through the static TEST_PARAMS map while
 * the block gkey and shift are kept per instance.
 */
@SuppressWarnings("unchecked")
public class SpatialPositionablesFinderSaTestSuite extends BaseYardTestCase {
	/**
	 * With a JUnit TestSuite the string passed here is the name of the test method this instance
	 * runs.
	 */
	public SpatialPositionablesFinderSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return (new TestSuite(SpatialPositionablesFinderSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Bins for yard 1111 are created only when absent, before Hibernate is started for the
		// block lookup.
		YardHazMatTestUtils.setupYard1111BinsIfMissing(this);
		// One-element array that receives the lowest Y of the F block's polygon.
		final double[]bottomOfFBlock = new double[] {0.0};
		startHibernate();

		final Yard yard = getYrd1111();
		yard.getYrdId();
		AbstractBin yardModel = yard.getYrdBinModel();
		// The F block slot string is resolved within the container stowage bin context, so that
		// context must exist.
		final BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
		assertNotNull("setUp(): cntrStowage == null", cntrStowage);
		final AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage);
		assertNotNull("setUp(): testBin not found. Bad test setup code", testBin);
		Geometry binPolygon = testBin.getAbnPolygon();
		assertNotNull("setUp(): binPolygon not found. Bad test setup code", binPolygon);

		// Store bottom from actual f block location.
		bottomOfFBlock[0] = binPolygon.getEnvelopeInternal().getMinY();
		// The gkey is kept because tearDown must move this same block back after the lookup
		// session has ended.
		_testBlockGkey = testBin.getAbnGkey();
		endHibernate();

		// Move the F block so that its bottom lies at the expected position
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// Shift that brings the bottom to 291000 cm: a bottom at 300000 gives -(300000 - 291000) =
		// -9000, and a bottom already at 291000 gives 0.
		double adjustmentCm = -(bottomOfFBlock[0] - 291000.0);
		// Recorded so tearDown can apply the negated shift.
		_fBlockAdjustmentCm = adjustmentCm;
		// The X shift is 0.0, so the block and its descendants move only along Y.
		yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(), null, _testBlockGkey, 0.0, adjustmentCm);

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// All test units are created in one transaction; any collected message means a step
		// failed, and the assertion after the call then fails setUp.
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Yard yard = ContextHelper.getThreadYard();
				Assert.assertNotNull("setUp(): yard is unexpectedly null", yard);

				Facility facility = yard.getYrdFacility();
				Complex complex = facility.getFcyComplex();

				// Every test unit uses equipment type 2200 and starts in slot TIP.1.
				String eqType = "2200";
				// setupOneUfv returns the gkey of the unit's active facility visit, stored by unit
				// id so each test can rehydrate the visit inside its own transaction.
				TEST_PARAMS.put(SPFT_000011, setupOneUfv(yard, complex, eqType, SPFT_000011, "TIP.1"));	// Hazmat 1
				// Hazard class so that finding by hazmat class can be tested
				UnitFacilityVisit testUfv11 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000011));
				// Each hazardous unit gets a single IMDG item with an empty second argument, and
				// the hazards are attached to the unit rather than to the visit.
				Hazards hazards11 = Hazards.createHazardsEntity();
				hazards11.addHazardItem(ImdgClass.IMDG_11, "");
				Unit unit11 = testUfv11.getUfvUnit();
				unit11.attachHazards(hazards11);

				TEST_PARAMS.put(SPFT_000021, setupOneUfv(yard, complex, eqType, SPFT_000021, "TIP.1"));		// Hazmat 2
				// Hazard class so that finding by hazmat class can be tested
				UnitFacilityVisit testUfv21 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000021));
				Hazards hazards21 = Hazards.createHazardsEntity();
				hazards21.addHazardItem(ImdgClass.IMDG_21, "");
				Unit unit21 = testUfv21.getUfvUnit();
				unit21.attachHazards(hazards21);

				// SPFT_000031 and SPFT_000032 repeat the classes of SPFT_000011 and SPFT_000021,
				// which gives two units for each class.
				TEST_PARAMS.put(SPFT_000031, setupOneUfv(yard, complex, eqType, SPFT_000031, "TIP.1"));	// Hazmat 1
				UnitFacilityVisit testUfv31 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000031));
				Hazards hazards31 = Hazards.createHazardsEntity();
				hazards31.addHazardItem(ImdgClass.IMDG_11, "");
				Unit unit31 = testUfv31.getUfvUnit();
				unit31.attachHazards(hazards31);

				TEST_PARAMS.put(SPFT_000032, setupOneUfv(yard, complex, eqType, SPFT_000032, "TIP.1"));		// Hazmat 2
				UnitFacilityVisit testUfv32 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000032));
				Hazards hazards32 = Hazards.createHazardsEntity();
				hazards32.addHazardItem(ImdgClass.IMDG_21, "");
				Unit unit32 = testUfv32.getUfvUnit();
				unit32.attachHazards(hazards32);

				TEST_PARAMS.put(SPFT_00RFR1, setupOneUfv(yard, complex, eqType, SPFT_00RFR1, "TIP.1")); 	// reefer
				UnitFacilityVisit testUfvRFR1 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_00RFR1));
				Unit unitRFR1 = testUfvRFR1.getUfvUnit();
				// The reefer only requires power and has no hazards attached.
				unitRFR1.updateRequiresPower(true);

				// The dry unit gets no hazards and serves as the negative case in each of the
				// three finder tests.
				TEST_PARAMS.put(SPFT_00DRY1, setupOneUfv(yard, complex, eqType, SPFT_00DRY1, "TIP.1")); 	// dry1
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("setUp: test params setup failed.", test);
	}

	/**
	 * Checks the work-instruction finder with TimeFrame.FUTURE: both units stay in TIP.1 but get
	 * WIs to DC97.1 and DC97.2, and the search area is built around the planned stack of the
	 * hazardous unit, not its current bin.
	 */
	public void testFindWisLocatedByBin() {
		LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
		// These guard against a setUp that left TEST_PARAMS without the needed entries.
		assertNotNull("testFindWisLocatedByBin(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
		assertNotNull("testFindWisLocatedByBin(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
 				// SPFT_000011 (Haz)
				// Set ufv to position in block... and give it a wi position
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000011), "TIP.1");
				// The WI is kept because its planned position defines the stack used for the
				// search polygon.
				WorkInstruction wi = YardHazMatTestUtils.createTestWi(getUfvFromId(SPFT_000011), "DC97.1", getYrd1111());

				// SPFT_00DRY1 (Not Haz)
				// Set ufv to position in block... and give it a wi position
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "TIP.1");
				YardHazMatTestUtils.createTestWi(getUfvFromId(SPFT_00DRY1), "DC97.2", getYrd1111());

				// Get yard stack polygon for SPFT_000011
				YardStack yardStack = YardStack.downcast(wi.getWiPosition().getPosBin());
				UnitFacilityVisit testUfv = getUfvFromId(SPFT_000011);
				Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
				Assert.assertNotNull("testFindWisLocatedByBin(): equipment == null for ufv with id - " + testUfv.getUfvUnit().getUnitId(), equipment);
				// The stack footprint in centimetres, sized by the container's nominal length from
				// its equipment type.
				Polygon ufvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, equipment.getEqEquipType().getEqtypNominalLength());
				Assert.assertNotNull("testFindWisLocatedByBin(): ufvPolygonCm == null", ufvPolygonCm);

                // Get bin polygon for search
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(ufvPolygonCm, 2400.0, 2400.0);
				// The search polygon is the footprint grown by 2400 cm in both outset arguments,
				// and the only filter entry asks for hazardous units.
				Map<MetafieldId, Object> filterInfo = new HashMap<>();
				filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

				// Find positionables nearby
				List<IPositionable> positionables = new SpatialPositionablesFinderPea().findWisLocatedInBinsInPolygonCm(testUfv.getUyvForYard(getYrd1111()).getUyvYard(), segReqPolygonCm, TimeFrame.FUTURE, null, filterInfo);

				// Confirm positionables results
				Assert.assertTrue("testFindWisLocatedByBin(): did not find SPFT_000011 in positionables list.", positionableFoundInList(SPFT_000011, positionables));
				// SPFT_00DRY1 carries no hazards, so the hazardous filter is what must keep its WI
				// out of the result.
				Assert.assertFalse("testFindWisLocatedByBin(): unexpectedly found SPFT_00DRY1 in positionables list.", positionableFoundInList(SPFT_00DRY1, positionables));
			}
		});

		// The collected messages are included in the failure text.
		boolean test = msg.containsMessage();
		assertFalse("testFindWisLocatedByBin: test failed. " + msg.toString(), test);
	}


	/**
	 * Checks the finder for current positions with TimeFrame.CURRENT: SPFT_000011 and SPFT_00DRY1
	 * are placed in E18A.1 and E18A.2 without any WI, and the search area surrounds SPFT_000011's
	 * own stack.
	 */
	public void testFindUfvsLocatedByBin() {
		LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
		assertNotNull("testFindUfvsLocatedByBin(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
		assertNotNull("testFindUfvsLocatedByBin(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Set ufv to position in block
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000011), "E18A.1");
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "E18A.2");

				UnitFacilityVisit testUfv = getUfvFromId(SPFT_000011);
				UnitYardVisit uyv = testUfv.getUyvForYard(getYrd1111());
				// Here the stack is read from the last known position set just above, not from a
				// WI.
				YardStack yardStack = YardStack.downcast(testUfv.getUfvLastKnownPosition().getPosBin());
				Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
				Assert.assertNotNull("testFindUfvsLocatedByBin(): equipment == null for ufv with id - " + testUfv.getUfvUnit().getUnitId(), equipment);
				Polygon testUfvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, equipment.getEqEquipType().getEqtypNominalLength());
				Assert.assertNotNull("testFindUfvsLocatedByBin(): testUfvPolygonCm == null", testUfvPolygonCm);

				// Get bin polygon for search
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(testUfvPolygonCm, 2400.0, 2400.0);
				Map<MetafieldId, Object> filterInfo = new HashMap<>();
				filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

				// Find positionables nearby
				List<IPositionable> positionables = new SpatialPositionablesFinderPea().findUfvsLocatedInBinsInPolygonCm(uyv.getUyvYard(), segReqPolygonCm, TimeFrame.CURRENT, null, filterInfo);
				// The hazardous unit must be returned and the dry one left out.
				Assert.assertTrue(positionableFoundInList(SPFT_000011, positionables));
				Assert.assertFalse(positionableFoundInList(SPFT_00DRY1, positionables));
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("testFindUfvsLocatedByBin: test failed. " + msg.toString(), test);
	}

	/**
	 * Checks the finder with TimeFrame.COMPOSITE: SPFT_000021 is currently in E18A.1, and
	 * SPFT_000031 sits in TIP.1 with a WI planned to E18A.1, so the search around E18A.1 expects
	 * both units.
	 */
	public void testFindVisiblePositionables() {
		LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
		assertNotNull("testFindVisiblePositionables(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
		assertNotNull("testFindVisiblePositionables(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Set ufv positions in block, and give SPFT_000031 a wi position
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000021), "E18A.1");
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "E18A.2");
				YardHazMatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000031), "TIP.1");
				YardHazMatTestUtils.createTestWi(getUfvFromId(SPFT_000031), "E18A.1", getYrd1111());

				UnitFacilityVisit testUfv = getUfvFromId(SPFT_000021);
				UnitYardVisit uyv = testUfv.getUyvForYard(getYrd1111());
				YardStack yardStack = YardStack.downcast(testUfv.getUfvLastKnownPosition().getPosBin());
				Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
				Assert.assertNotNull("testFindVisiblePositionables(): equipment == null for ufv with id - " + testUfv.getUfvUnit().getUnitId(), equipment);
				Polygon testUfvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, equipment.getEqEquipType().getEqtypNominalLength());
				Assert.assertNotNull("testFindVisiblePositionables(): testUfvPolygonCm == null", testUfvPolygonCm);

				// Set one ufv xy position to be within visible area
				changeLastKnownAnchorPointForUfv(getUfvFromId(SPFT_00DRY1), testUfvPolygonCm.getCentroid());
				// Flushed again so the finder's query reads the new anchor and the WI created
				// above.
				HibernateApi.getInstance().flush();

                // Get bin polygon for search
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(testUfvPolygonCm, 2400.0, 2400.0);
				Map<MetafieldId, Object> filterInfo = new HashMap<>();
				filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

				// Find positionables nearby
				List<IPositionable> positionables = new SpatialPositionablesFinderPea().findVisiblePositionablesInPolygonCm(uyv.getUyvYard(), segReqPolygonCm, TimeFrame.COMPOSITE, filterInfo);
				// SPFT_000021 is expected through its current bin and SPFT_000031 only through its
				// WI.
				Assert.assertTrue(positionableFoundInList(SPFT_000021, positionables));
				Assert.assertTrue(positionableFoundInList(SPFT_000031, positionables));
				Assert.assertFalse(positionableFoundInList(SPFT_00DRY1, positionables));
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("testFindVisiblePositionables: test failed. " + msg.toString(), test);
	}

	/**
	 * Checks the query text, not its results: the WKT rectangle spans X 244 to 488 and Y 280509.6
	 * to 280610, and the query must test the last known bin's polygon for intersection with it and
	 * skip bins with no polygon.
	 */
	public void testGetUfvsWithStacksInPolygonDQ() {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
				Polygon referencePolygonCm = null;
				try {
					// WKTReader.read throws ParseException on malformed text, which fails the test
					// here instead of leaving the polygon null.
					referencePolygonCm = (Polygon) new WKTReader().read(polgonWkt);
				}
				catch (ParseException e) {
					Assert.fail("testGetUfvsWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
				}

				// The yard's bin model is downcast through Hibernate to YardBinModel, the type the
				// static query builder takes.
				YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
				DomainQuery ufvBinsDq = SpatialPositionablesFinderPea.getUfvsWithStacksInPolygonDQ(yardBinModel, referencePolygonCm)
						.addDqField(UnitField.UFV_POS_BIN)
						.addDqField(UnitField.UFV_UNIT_ID)
						.addDqField(UnitField.UFV_POS_SLOT);
				// Matched with contains, so other clauses in the query do not break the test, but
				// the coordinates must print exactly as written in the WKT.
				final String refDq = "(ufvLastKnownPosition.posBin.abnPolygon intersects POLYGON " +
						"((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6)) and ufvLastKnownPosition.posBin.abnPolygon is not null)";
				Assert.assertTrue("testGetUfvsWithStacksInPolygonDQ() - ufvBinsDq did not include " + refDq, ufvBinsDq.toString().contains(refDq));

				final String refFields = "ufvLastKnownPosition.posBin, ufvUnit.unitId, ufvLastKnownPosition.posSlot";
				// An exact string comparison, so the fields must be listed in the order they were
				// added.
				Assert.assertEquals(refFields, ufvBinsDq.getMetafieldIds().toString());
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), test);
	}

	/**
	 * Checks the work-instruction query the same way; its condition tests the polygon of the WI
	 * position's bin.
	 */
	public void testGetWisWithStacksInPolygonDQ() {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
				Polygon referencePolygonCm = null;
				try {
					referencePolygonCm = (Polygon) new WKTReader().read(polgonWkt);
				}
				catch (ParseException e) {
					Assert.fail("testGetWisWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
				}

				YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
				// These two moves fields are added in one addDqFields call after the four single
				// fields, and they are expected last.
				MetafieldIdList ids = new MetafieldIdList();
				ids.add(MovesField.WI_ITV_ID);
				ids.add(MovesField.WI_AR_GKEY);

				DomainQuery wiBinsDq = SpatialPositionablesFinderPea.getWisWithStacksInPolygonDQ(yardBinModel, referencePolygonCm)
						.addDqField(UnitField.WI_EQTYPE_NOMINAL_LENGTH)
						.addDqField(UnitField.WI_POS_BIN)
						.addDqField(UnitField.WI_UNIT_ID)
						.addDqField(UnitField.WI_POS_SLOT)
						.addDqFields(ids);
				final String refDq = "(wiPosition.posBin.abnPolygon intersects POLYGON " +
						"((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6)) and wiPosition.posBin.abnPolygon is not null)";
				Assert.assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq, wiBinsDq.toString().contains(refDq));

				// Unit fields read from a WI resolve through wiUyv.uyvUfv, so the expected names
				// are the full paths.
				final String refFields = "wiUyv.uyvUfv.ufvUnit.unitEquipment.eqEquipType.eqtypNominalLength, " +
						"wiPosition.posBin, " +
						"wiUyv.uyvUfv.ufvUnit.unitId, " +
						"wiPosition.posSlot, " +
						"wiItvId, " +
						"wiArGkey";
				Assert.assertEquals(refFields, wiBinsDq.getMetafieldIds().toString());
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), test);
	}

	/**
	 * Sets the anchor point of the last known position directly and flushes, so later queries in
	 * the same transaction see it.
	 */
	private static void changeLastKnownAnchorPointForUfv(UnitFacilityVisit inUfv, Point inNewAnchor) {
		inUfv.getUfvLastKnownPosition().setPosAnchor(inNewAnchor);
		HibernateApi.getInstance().flush();
	}

	/*
	 * Adds the value object of each positionable to the result.
	 */
	private static void addPositionablesToResult(List<IPositionable> inPositionables, List<ValueHolder> inResult) {
		for (IPositionable positionable : inPositionables) {
			ValueHolder vo = (ValueHolder) positionable.getValueObject();
			inResult.add(vo);
		}
	}

	/**
	 * Returns true at the first positionable whose value object has a UFV_UNIT_ID string equal to
	 * inUnitId. A null list gives false, and positionables without a value object are skipped;
	 * inUnitId itself must not be null.
	 */
	private static boolean positionableFoundInList(String inUnitId, List<IPositionable> inPositionables) {
		if (inPositionables != null) {
			for (IPositionable positionable : inPositionables) {
				ValueObject vo = positionable.getValueObject();
				if (vo != null) {
					if (inUnitId.equals(vo.getFieldAsString(UnitField.UFV_UNIT_ID))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rehydrates a visit from the gkey stored in TEST_PARAMS, so it must run inside a transaction
	 * after setUp has filled the map.
	 */
	private static UnitFacilityVisit getUfvFromId(String inUnitId) {
		Serializable testUfvGkey = TEST_PARAMS.get(inUnitId);
		return UnitFacilityVisit.hydrate(testUfvGkey);
	}

	/**
	 * Creates one yard unit in inYardSlot for the container inCntrId of type inEquipType and
	 * returns the gkey of its active facility visit.
	 */
	private Long setupOneUfv(Yard inYard, Complex inComplex, String inEquipType, String inCntrId, String inYardSlot) {
		// Purging first removes units left with this container id, so each run starts from a new
		// unit.
		purgeUnitsByEqId(inCntrId);

		Container cntr = null;
		try {
			cntr = findOrCreateTestContainer(inCntrId, inEquipType);
		} catch (BizViolation inBizViolation) {
			LOGGER.error("setUpOneUfv: Could not create container.");
		}
		HibernateApi.getInstance().flush();
		assertNotNull("setupOneUfv(): cntr == null", cntr);

		Unit unit = null;
		try {
			// The complex's generic truck visit is passed for both carrier-visit arguments.
			unit = createYardUnit(cntr, inYard, inYardSlot, CarrierVisit.getGenericTruckVisit(inComplex), CarrierVisit.getGenericTruckVisit(inComplex));
		} catch (BizViolation inBizViolation) {
			LOGGER.error("setUpOneUfv: Could not create unit.");
		}
		assertNotNull("setupOneUfv(): unit == null", unit);

		// The gkey returned is that of the visit active now, which is what TEST_PARAMS stores.
		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull("setupOneUfv(): ufv == null", ufv);

		return ufv.getUfvGkey();
	}

	/**
	 * Purges all six test units in one transaction, then undoes the F block shift before the base
	 * tearDown runs.
	 */
	@Override
	protected void tearDown() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(SPFT_000011);
				purgeUnitsByEqId(SPFT_000021);
				purgeUnitsByEqId(SPFT_000031);
				purgeUnitsByEqId(SPFT_000032);
				purgeUnitsByEqId(SPFT_00RFR1);
				purgeUnitsByEqId(SPFT_00DRY1);
			}
		});
		boolean test = msg.containsMessage();
		assertFalse("setUp: test params setup failed.", test);
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// The block is moved back by the negation of the shift measured in setUp.
		yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(), null, _testBlockGkey, 0.0, -_fBlockAdjustmentCm);
		super.tearDown();
	}

	/**
	 * Used by setupOneUfv to log failures when creating a container or a unit.
	 */
	protected static final Logger   	LOGGER         	 		= Logger.getLogger(SpatialPositionablesFinderSaTestSuite.class);
	/**
	 * Each id names both the container and the unit; it is the key in TEST_PARAMS and the value
	 * purged in setUp and tearDown.
	 */
	private static final String SPFT_000011 = "SPFT_000011"; // IMDG 1.1
	private static final String SPFT_000021 = "SPFT_000021"; // IMDG 2.1
	private static final String SPFT_000031 = "SPFT_000031"; // IMDG 1.1
	private static final String SPFT_000032 = "SPFT_000032"; // IMDG 2.1
	private static final String SPFT_00RFR1 = "SPFT_00RFR1"; //  requires power
	private static final String SPFT_00DRY1 = "SPFT_00DRY1"; //  not hazmat at all
	/**
	 * Static map from unit id to facility-visit gkey; every setUp overwrites the entries, so tests
	 * read the gkeys of the units created for them.
	 */
	private static final Map<String, Long> TEST_PARAMS = new HashMap<>();

	/*
	 * Vertical offset of the F block.
	 */
	private static final double F_BLOCK_ADJUSTMENT = -69000d;
	/**
	 * Gkey of the F block bin, set in setUp and used by tearDown to move the block back.
	 */
	private Serializable _testBlockGkey;
	/**
	 * The shift applied to the F block in setUp; tearDown moves the block back by its negation.
	 */
	private double _fBlockAdjustmentCm;
}

/*
 * End-to-end tests that run SpatialPositionablesFinderPea against the yard 1111 model and check
 * which units or work instructions it returns for a polygon in centimetres. setUp moves the F
 * block so its bottom edge sits at y = 291000 cm and creates six test units, whose UFV gkeys it
 * stores in TEST_PARAMS under their unit IDs. Each test first places some of those units in the F
 * block or at TIP.1, with or without work instructions. It then builds a search polygon, calls a
 * finder or query builder inside a PersistenceTemplate transaction, and checks the results by unit
 * ID or query text. tearDown purges the units and moves the F block by the negation of
 * F_BLOCK_ADJUSTMENT.
 */
package com.talbero.yard.business.stow2.hazmat;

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
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * End to end tests for SpatialPositionablesFinderPea.
 */
public class SpatialPositionablesFinderSaTestSuite extends BaseYardTestCase {


    public SpatialPositionablesFinderSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds the suite by reflection from every public no-argument method whose name
     * starts with "test", so each of them runs between its own setUp and tearDown.
     */
    public static Test suite() {
        return new TestSuite(SpatialPositionablesFinderSaTestSuite.class);
    }

    /**
     * Shared by setupOneUfv, which logs here when a container or unit cannot be created before its
     * assertNotNull fails the test.
     */
    protected static final Logger LOGGER = Logger.getLogger(SpatialPositionablesFinderSaTestSuite.class);
    /**
     * Each ID below is used three ways: as the container number created in setupOneUfv, as the
     * unit ID matched by positionableFoundInList, and as the key into TEST_PARAMS.
     */
    private static final String SPFT_000011 = "SPFT_000011";
    private static final String SPFT_000021 = "SPFT_000021";
    private static final String SPFT_000031 = "SPFT_000031";
    private static final String SPFT_000032 = "SPFT_000032";
    /**
     * Flagged as needing power in setUp and given no hazards, so a hazardous-only filter should
     * never return it.
     */
    private static final String SPFT_00RFR1 = "SPFT_00RFR1";
    /**
     * Given neither hazards nor power in setUp; the tests place it next to the hazardous unit and
     * assert the hazardous filter keeps it out of the results.
     */
    private static final String SPFT_00DRY1 = "SPFT_00DRY1";

    /**
     * Unit ID to UFV gkey, filled by setUp and read by getUfvFromId and the test preconditions. It
     * is static, so it outlives a single test instance, but setUp overwrites every entry before
     * each test because the units are purged and recreated.
     */
    private static final Map<String, Long> TEST_PARAMS = new HashMap<String, Long>();

    /**
     * Vertical offset (cm) of the F block; tearDown moves the block back by its negation.
     */
    private static final double F_BLOCK_ADJUSTMENT = -69 * 1000.0;  // cm
    /**
     * Gkey of the F block bin, read in setUp while Hibernate is open and reused in tearDown to
     * move the same bin back.
     */
    private Serializable _testBlockGkey;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Creates the yard 1111 bins only if they are missing, so this suite also works when it
        // runs before the suites that normally build them.
        YardHazmatTestUtils.setupYard1111BinsIfMissing(this); // to patch-up when this test gets run first


        // Move the F block so that its bottom edge lies at a known position
        double bottomOfFBlockCm = 0;
        // The bin lookups below need an open Hibernate session; it is closed before the facade
        // move, which runs under its own user context.
        startHibernate();
        Yard yard = getYrd1111();
        Serializable yrdGkey = yard.getYrdId();
        AbstractBin yardModel = yard.getYrdBinModel();

        // The "F" slot string is resolved within the container stowage bin context; the asserts
        // fail setUp early if the context, the bin or its polygon is absent.
        BinContext cntrStowage = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("setUp(): cntrStowage == null", cntrStowage);
        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString("F", cntrStowage);
        assertNotNull("setUp(): testBin not found. Bad test setup code", testBin);
        Geometry binPolygonCm = testBin.getAbnPolygon();
        assertNotNull("setUp(): binPolygon not found. Bad test setup code", binPolygonCm);
        // Only the minimum Y of the block envelope is needed, because the move below is purely
        // vertical (X offset 0.0).
        bottomOfFBlockCm = binPolygonCm.getEnvelopeInternal().getMinY();
        _testBlockGkey = testBin.getAbnGkey();

        endHibernate();

        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        // The offset that brings the bottom edge to 291000 cm. For example, a bottom edge at
        // 250000 cm gives -(250000 - 291000) = 41000, moving the block 41000 cm up. A bottom edge
        // already at 291000 gives 0.
        double adjustmentCm = -(bottomOfFBlockCm - 291000.0);
        // Moves the F block and all of its descendant bins, so stack positions such as F01A.1 and
        // F01A.2 shift with it.
        yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(), null, _testBlockGkey, 0.0, adjustmentCm);

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // All six units are created in one transaction; any failure inside is collected in msg and
        // fails setUp at the assert below.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull("setUp(): yard is unexpectedly null", yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                String tlrCapacity;
                String eqType = "2200";

                tlrCapacity = "TIP.1";
                // Each unit is first created at TIP.1 and then re-hydrated from its stored gkey so
                // that hazards or reefer flags can be attached. SPFT_000011 and SPFT_000031 get
                // IMDG class 1.1, while SPFT_000021 and SPFT_000032 get class 2.1.
                TEST_PARAMS.put(SPFT_000011, setupOneUfv(yard, complex, eqType, SPFT_000011, tlrCapacity)); // Explosive
                UnitFacilityVisit testUfv11 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000011));
                Hazards hazards11 = Hazards.createHazardsEntity();
                hazards11.addHazardItem(ImdgClass.IMDG_11, "");
                Unit unit11 = testUfv11.getUfvUnit();
                unit11.attachHazards(hazards11);

                tlrCapacity = "TIP.1";
                TEST_PARAMS.put(SPFT_000021, setupOneUfv(yard, complex, eqType, SPFT_000021, tlrCapacity)); // Gas
                UnitFacilityVisit testUfv21 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000021));
                Hazards hazards21 = Hazards.createHazardsEntity();
                hazards21.addHazardItem(ImdgClass.IMDG_21, "");
                Unit unit21 = testUfv21.getUfvUnit();
                unit21.attachHazards(hazards21);

                tlrCapacity = "TIP.1";
                TEST_PARAMS.put(SPFT_000031, setupOneUfv(yard, complex, eqType, SPFT_000031, tlrCapacity)); // Explosive
                UnitFacilityVisit testUfv31 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000031));
                Hazards hazards31 = Hazards.createHazardsEntity();
                hazards31.addHazardItem(ImdgClass.IMDG_11, "");
                Unit unit31 = testUfv31.getUfvUnit();
                unit31.attachHazards(hazards31);

                tlrCapacity = "TIP.1";
                TEST_PARAMS.put(SPFT_000032, setupOneUfv(yard, complex, eqType, SPFT_000032, tlrCapacity)); // Gas
                UnitFacilityVisit testUfv32 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_000032));
                Hazards hazards32 = Hazards.createHazardsEntity();
                hazards32.addHazardItem(ImdgClass.IMDG_21, "");
                Unit unit32 = testUfv32.getUfvUnit();
                unit32.attachHazards(hazards32);

                tlrCapacity = "TIP.1";
                TEST_PARAMS.put(SPFT_00RFR1, setupOneUfv(yard, complex, eqType, SPFT_00RFR1, tlrCapacity)); // Reefer
                UnitFacilityVisit testUfvRFR1 = UnitFacilityVisit.hydrate(TEST_PARAMS.get(SPFT_00RFR1));
                // Unlike the hazard units, the reefer is marked only as requiring power, so it
                // stays non-hazardous.
                testUfvRFR1.getUfvUnit().updateRequiresPower(true);

                tlrCapacity = "TIP.1";
                // The dry unit gets no further changes; it is the non-hazardous control that the
                // tests expect the filter to exclude.
                TEST_PARAMS.put(SPFT_00DRY1, setupOneUfv(yard, complex, eqType, SPFT_00DRY1, tlrCapacity)); // Dry
            }
        });
        // containsMessage is true if the callback reported any message, including a failed assert
        // inside the transaction.
        assertFalse("setUp: test params setup failed.", msg.containsMessage());
    }

    public void testFindWisLocatedByBin() {
        // Turns on debug logging for this class for the rest of the run.
        LogUtils.setLogLevel(this.getClass(), Level.DEBUG);

        // Preconditions: setUp must have stored the gkeys for the units this test relies on.
        assertNotNull("testFindWisLocatedByBin(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
        assertNotNull("testFindWisLocatedByBin(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        // Both units stay at TIP.1, so only their planned positions are in the F block; this
        // isolates lookups by work instruction position from current position.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // Hazardous container at the TIP with a work instruction into F01A.1
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000011), "TIP.1");
                WorkInstruction wi = YardHazmatTestUtils.createTestWi(getUfvFromId(SPFT_000011), "F01A.1", getYrd1111());

                // Dry container at the TIP with a work instruction into F01A.2
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "TIP.1");
                YardHazmatTestUtils.createTestWi(getUfvFromId(SPFT_00DRY1), "F01A.2", getYrd1111());


                // The search area is centred on the stack named by the hazardous unit's work
                // instruction (F01A.1), not on where the unit currently is.
                YardStack yardStack = YardStack.downcast(wi.getWiPosition().getPosBin());

                UnitFacilityVisit testUfv = getUfvFromId(SPFT_000011);
                Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
                assertNotNull("testFindWisLocatedByBin(): equipment == null for ufv with id - "
                        + testUfv.getUfvUnit().getUnitId(), equipment);
                // The footprint comes from the stack geometry and the container's nominal length,
                // so a missing primary equipment would fail earlier at the assert above.
                Polygon ufvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack,
                        equipment.getEqEquipType().getEqtypNominalLength());
                assertNotNull("testFindWisLocatedByBin(): ufvPolygonCm == null", ufvPolygonCm);
                // Create a polygon which is 2400cm outset from the container polygon on all sides.
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(ufvPolygonCm, 1200 * 2, 1200 * 2);

                Map<MetafieldId, Object> filterInfo = new HashMap<MetafieldId, Object>();
                // Restricts results to hazardous UFVs, which is why SPFT_00DRY1 must be missing
                // even though its work instruction targets the neighbouring stack F01A.2.
                filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

                // FUTURE selects planned positions. A null is passed for the fourth argument, and
                // the search uses the yard of the unit's yard visit.
                List<IPositionable> positionables = new SpatialPositionablesFinderPea().findWisLocatedInBinsInPolygonCm(
                        testUfv.getUyvForYard(getYrd1111()).getUyvYard(),
                        segReqPolygonCm, TimeFrame.FUTURE, null, filterInfo);
                assertTrue("testFindWisLocatedByBin(): did not find " + SPFT_000011 + " in positionables list.",
                        positionableFoundInList(SPFT_000011, positionables));
                assertFalse("testFindWisLocatedByBin(): unexpectedly found " + SPFT_00DRY1 + " in positionables list.",
                        positionableFoundInList(SPFT_00DRY1, positionables));
            }
        });
        // Assert failures raised inside the callback show up as messages here, so msg.toString()
        // is included to report them.
        assertFalse("testFindWisLocatedByBin: test failed. " + msg.toString(), msg.containsMessage());
    }

    public void testFindUfvsLocatedByBin() {
        LogUtils.setLogLevel(this.getClass(), Level.DEBUG);

        assertNotNull("testFindUfvsLocatedByBin(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
        assertNotNull("testFindUfvsLocatedByBin(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        // Mirror of the work instruction test, but the units are placed directly in F01A.1 and
        // F01A.2 with no work instructions, so matches must come from last known positions.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // Place the test containers in the F block
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000011), "F01A.1");
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "F01A.2");

                UnitFacilityVisit testUfv = getUfvFromId(SPFT_000011);
                UnitYardVisit uyv = testUfv.getUyvForYard(getYrd1111());
                // The stack is taken from the unit's last known position, which
                // changeLastKnownBinForUfv has just set to F01A.1.
                YardStack yardStack = YardStack.downcast(testUfv.getUfvLastKnownPosition().getPosBin());
                Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
                assertNotNull("testFindUfvsLocatedByBin(): equipment == null for ufv with id - "
                        + testUfv.getUfvUnit().getUnitId(), equipment);
                Polygon testUfvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack,
                        equipment.getEqEquipType().getEqtypNominalLength());
                assertNotNull("testFindUfvsLocatedByBin(): testUfvPolygonCm == null", testUfvPolygonCm);
                // Create a polygon which is 2400cm outset from the container polygon on all sides.
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(testUfvPolygonCm, 1200 * 2, 1200 * 2);

                Map<MetafieldId, Object> filterInfo = new HashMap<MetafieldId, Object>();
                filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

                // CURRENT time frame: the hazardous unit in F01A.1 must be found and the dry unit
                // in F01A.2 excluded by the hazardous filter.
                List<IPositionable> positionables = new SpatialPositionablesFinderPea().findUfvsLocatedInBinsInPolygonCm(
                        uyv.getUyvYard(),
                        segReqPolygonCm, TimeFrame.CURRENT, null, filterInfo);
                assertTrue(positionableFoundInList(SPFT_000011, positionables));
                assertFalse(positionableFoundInList(SPFT_00DRY1, positionables));
            }
        });
        assertFalse("testFindUfvsLocatedByBin: test failed. " + msg.toString(), msg.containsMessage());
    }

    /**
     * Checks which blocks the finder reports for a fixed rectangle, independent of any units.
     */
    public void testFindBlockGkeysIntersectingPolygonCm() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {


                // Axis-aligned rectangle 10000 cm wide (x 0 to 10000) and 160000 cm tall (y 540000
                // to 700000). JTS needs the ring closed, so the fifth coordinate repeats the
                // first.
                Coordinate[] coorinates = new Coordinate[5];
                coorinates[0] = new Coordinate(0.0, 540000.0);
                coorinates[1] = new Coordinate(10000.0, 540000.0);
                coorinates[2] = new Coordinate(10000.0, 700000.0);
                coorinates[3] = new Coordinate(0.0, 700000.0);
                coorinates[4] = new Coordinate(0.0, 540000.0);
                LinearRing linearRing = new GeometryFactory().createLinearRing(coorinates);
                Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);

                assertNotNull("testFindBlockGkeysIntersectingPolygonCm() - polygon was null", polygon);

                // The finder works on YardBinModel, so the yard's bin model is downcast through
                // Hibernate, which resolves the concrete persistent subclass.
                YardBinModel model = (YardBinModel)HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
                SpatialPositionablesFinderPea pea = new SpatialPositionablesFinderPea();
                Collection<Serializable> blockGkeys = pea.findBlockGkeysIntersectingPolygonCm(model, polygon);
                // The count is fixed by the yard 1111 layout: exactly four blocks must intersect
                // this rectangle.
                assertTrue("testFindBlockGkeysIntersectingPolygonCm() - expected 4 block gkeys", blockGkeys.size() == 4);
            }
        });
        assertFalse("testFindUfvsLocatedByBin: test failed. " + msg.toString(), msg.containsMessage());
    }


    /**
     * COMPOSITE time frame combines current and planned positions, so one unit in place and one
     * unit only planned into the same stack must both be returned.
     */
    public void testFindVisiblePositionables() {
        LogUtils.setLogLevel(this.getClass(), Level.DEBUG);

        assertNotNull("testFindVisiblePositionables(): TEST_PARAMS.get(SPFT_000011) == null", TEST_PARAMS.get(SPFT_000011));
        assertNotNull("testFindVisiblePositionables(): TEST_PARAMS.get(SPFT_000021) == null", TEST_PARAMS.get(SPFT_000021));

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // Place the test containers in the F block
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000021), "F01A.1");
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_00DRY1), "F01A.2");

                // Put a UFV at the TIP with a work instruction into the F block
                YardHazmatTestUtils.changeLastKnownBinForUfv(getUfvFromId(SPFT_000031), "TIP.1");
                YardHazmatTestUtils.createTestWi(getUfvFromId(SPFT_000031), "F01A.1", getYrd1111());

                UnitFacilityVisit testUfv = getUfvFromId(SPFT_000021);
                UnitYardVisit uyv = testUfv.getUyvForYard(getYrd1111());
                YardStack yardStack = YardStack.downcast(testUfv.getUfvLastKnownPosition().getPosBin());
                Equipment equipment = testUfv.getUfvUnit().getPrimaryEq();
                assertNotNull("testFindVisiblePositionables(): equipment == null for ufv with id - "
                        + testUfv.getUfvUnit().getUnitId(), equipment);
                Polygon testUfvPolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack,
                        equipment.getEqEquipType().getEqtypNominalLength());
                assertNotNull("testFindVisiblePositionables(): testUfvPolygonCm == null", testUfvPolygonCm);
                // Moves the dry unit's anchor point to the centroid of the hazardous unit's
                // footprint. It then lies inside the search polygon by geometry, so only the
                // hazardous filter can exclude it.
                changeLastKnownAnchorPointForUfv(getUfvFromId(SPFT_00DRY1), testUfvPolygonCm.getCentroid());

                // Make sure the DB is in synch with Hibernate
                HibernateApi.getInstance().flush();

                // Create a polygon which is 2400cm outset from the container polygon on all sides.
                Polygon segReqPolygonCm = JTSUtils.createOutsetPolygon(testUfvPolygonCm, 1200 * 2, 1200 * 2);

                Map<MetafieldId, Object> filterInfo = new HashMap<MetafieldId, Object>();
                filterInfo.put(UnitField.UFV_IS_HAZARDOUS, true);

                List<IPositionable> positionables = new SpatialPositionablesFinderPea().findVisiblePositionablesInPolygonCm(
                        uyv.getUyvYard(),
                        segReqPolygonCm, TimeFrame.COMPOSITE, filterInfo);
                // Expected result: the in-place unit (current) and the planned unit (future) are
                // both visible, and the dry unit is filtered out.
                assertTrue(positionableFoundInList(SPFT_000021, positionables));
                assertTrue(positionableFoundInList(SPFT_000031, positionables));
                assertFalse(positionableFoundInList(SPFT_00DRY1, positionables));
            }
        });
        assertFalse("testFindVisiblePositionables: test failed. " + msg.toString(), msg.containsMessage());
    }

    /**
     * Checks only the text and selected fields of the built query, without running it against
     * data.
     */
    public void testGetUfvsWithStacksInPolygonDQ() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
                Polygon referencePolygonCm = null;
                try {
                    // Reference rectangle 244 cm wide (x 244 to 488) and 100.4 cm tall (y 280509.6
                    // to 280610).
                    referencePolygonCm = (Polygon) new WKTReader().read("POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))");
                } catch (ParseException e) {
                    fail("testGetUfvsWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
                }
                YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
                // The three fields are added in this order, and the assertEquals below depends on
                // that order.
                DomainQuery ufvBinsDq = SpatialPositionablesFinderPea.getUfvsWithStacksInPolygonDQ(yardBinModel, referencePolygonCm).addDqField(UnitField.UFV_POS_BIN).addDqField(UnitField.UFV_UNIT_ID).addDqField(UnitField.UFV_POS_SLOT);
                // The filter must test intersection on the bin polygon of the last known position
                // and also exclude bins whose polygon is null. The polygon text must match the WKT
                // exactly because the check is a substring search on toString().
                String refDq = "(ufvLastKnownPosition.posBin.abnPolygon intersects POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6)) and ufvLastKnownPosition.posBin.abnPolygon is not null)";
                assertTrue("testGetUfvsWithStacksInPolygonDQ() - ufvBinsDq did not include " + refDq, ufvBinsDq.toString().contains(refDq));
                String refFields = "ufvLastKnownPosition.posBin, ufvUnit.unitId, ufvLastKnownPosition.posSlot";
                // The selected fields must be listed in the order they were added: position bin,
                // unit ID, then slot.
                assertEquals(refFields, ufvBinsDq.getMetafieldIds().toString());
            }
        });
        assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), msg.containsMessage());
    }

    public void testGetWisWithStacksInPolygonDQ() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
                Polygon referencePolygonCm = null;
                try {
                    referencePolygonCm = (Polygon) new WKTReader().read("POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))");
                } catch (ParseException e) {
                    fail("testGetWisWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
                }
                YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);

                MetafieldIdList ids = new MetafieldIdList();
                ids.add(MovesField.WI_ITV_ID);
                ids.add(MovesField.WI_AR_GKEY);

                // Single fields and the MetafieldIdList are appended in order, so the two list
                // entries come last in the expected field string.
                DomainQuery wiBinsDq = SpatialPositionablesFinderPea.getWisWithStacksInPolygonDQ(yardBinModel, referencePolygonCm)
                        .addDqField(UnitField.WI_EQTYPE_NOMINAL_LENGTH)
                        .addDqField(UnitField.WI_POS_BIN)
                        .addDqField(UnitField.WI_UNIT_ID)
                        .addDqField(UnitField.WI_POS_SLOT)
                        .addDqFields(ids);
                // Same spatial filter as the UFV query, but applied to the work instruction's
                // planned position (wiPosition) instead of the UFV's last known position.
                String refDq = "(wiPosition.posBin.abnPolygon intersects POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6)) and wiPosition.posBin.abnPolygon is not null)";
                assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq, wiBinsDq.toString().contains(refDq));
                // Unit-level fields are reached from the work instruction through
                // wiUyv.uyvUfv.ufvUnit, which is why their paths are longer than those of the two
                // WI fields at the end.
                String refFields = "wiUyv.uyvUfv.ufvUnit.unitEquipment.eqEquipType.eqtypNominalLength, wiPosition.posBin, wiUyv.uyvUfv.ufvUnit.unitId, wiPosition.posSlot, wiItvId, wiArGkey";
                assertEquals(refFields, wiBinsDq.getMetafieldIds().toString());
            }
        });
        assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), msg.containsMessage());
    }

    public void testGetWisWithStacksInOwningBinsDq() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
                Polygon referencePolygonCm = null;
                try {
                    referencePolygonCm = (Polygon) new WKTReader().read("POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))");
                } catch (ParseException e) {
                    fail("testGetWisWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
                }
                YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
                SpatialPositionablesFinderPea pea = new SpatialPositionablesFinderPea();
                // Block gkeys from the spatial finder feed the owning-bins query, so this test
                // also depends on findBlockGkeysIntersectingPolygonCm returning a usable
                // collection.
                Collection<Serializable> blockBinGkeys = pea.findBlockGkeysIntersectingPolygonCm(yardBinModel, referencePolygonCm);

                DomainQuery wiBinsDq = SpatialPositionablesFinderPea.getWisWithStacksInOwningBinsDq(blockBinGkeys);
                // Only fixed fragments are checked: the active visit state filter and the start of
                // the ancestor bin list. The gkey values inside the list are not checked, because
                // they vary with the data.
                String refDq1 = "from WorkInstruction where wiUyv.uyvUfv.ufvVisitState = UnitVisitStateEnum[1ACTIVE] and banAncestorBin in (";
                // The bin type constraint must apply to the work instruction's planned bin; its
                // value is left unchecked.
                String refDq2 = "and wiPosition.posBin.abnBinType =";
                assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq1, wiBinsDq.toString().contains(refDq1));
                assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq2, wiBinsDq.toString().contains(refDq2));
            }
        });
        assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), msg.containsMessage());
    }

    public void testGetUfvsWithStacksInOwningBinsDq() {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                String polgonWkt = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
                Polygon referencePolygonCm = null;
                try {
                    referencePolygonCm = (Polygon) new WKTReader().read("POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))");
                } catch (ParseException e) {
                    fail("testGetWisWithStacksInPolygonDQ(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
                }
                YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(), YardBinModel.class);
                SpatialPositionablesFinderPea pea = new SpatialPositionablesFinderPea();
                Collection<Serializable> blockBinGkeys = pea.findBlockGkeysIntersectingPolygonCm(yardBinModel, referencePolygonCm);

                // Same pattern as the work instruction variant, but for UFVs keyed by their last
                // known position.
                DomainQuery wiBinsDq = SpatialPositionablesFinderPea.getUfvsWithStacksInOwningBinsDq(blockBinGkeys);
                // The visit state filter applies directly to the UFV rather than through
                // wiUyv.uyvUfv.
                String refDq1 = "from UnitFacilityVisit where ufvVisitState = UnitVisitStateEnum[1ACTIVE] and banAncestorBin in (";
                String refDq2 = "and ufvLastKnownPosition.posBin.abnBinType =";
                assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq1, wiBinsDq.toString().contains(refDq1));
                assertTrue("testGetWisWithStacksInPolygonDQ() - wiBinsDq did not include " + refDq2, wiBinsDq.toString().contains(refDq2));
            }
        });
        assertFalse("testGetWisWithStacksInPolygonDQ: test failed. " + msg.getMessages(), msg.containsMessage());
    }

    /**
     * The flush writes the new anchor to the database at once, so any query that reads the table
     * sees it without waiting for commit.
     */
    private static void changeLastKnownAnchorPointForUfv(UnitFacilityVisit inUfv, Point inNewAnchor) {
        inUfv.getUfvLastKnownPosition().setPosAnchor(inNewAnchor);
        HibernateApi.getInstance().flush();
    }

    /**
     * Appends the value object of each positionable to inResult in list order; entries already in
     * inResult are kept.
     */
    private static void addPositionablesToResult(List<IPositionable> inPositionables, List<ValueHolder> inResult) {
        for (IPositionable positionable : inPositionables) {
            ValueHolder vo = positionable.getValueObject();
            inResult.add(vo);
        }
    }

    /**
     * Returns true at the first positionable whose value object has a UFV unit ID equal to
     * inUnitId. A null list or an empty list gives false, and positionables without a value object
     * are skipped. inUnitId must not be null, because equals is called on it.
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
     * Unit IDs not stored by setUp have no gkey in TEST_PARAMS, so this must only be called with
     * the six IDs set up there.
     */
    private static UnitFacilityVisit getUfvFromId(String inUnitId) {
        Serializable testUfvGkey = TEST_PARAMS.get(inUnitId);
        return UnitFacilityVisit.hydrate(testUfvGkey);
    }

    /**
     * Despite its name, inYardSlot is the initial slot of the unit; setUp passes "TIP.1" for every
     * unit. Returns the gkey of the unit's active UFV, which setUp stores in TEST_PARAMS.
     */
    private Long setupOneUfv(Yard inYard, Complex inComplex, String inEquipType, String inCntrId, String inYardSlot) {
        // First purge any old units
        purgeUnitsByEqId(inCntrId);

        // If findOrCreateTestContainer throws, the error is only logged; cntr stays null and the
        // assertNotNull below fails the test.
        Container cntr = null;
        try {
            cntr = findOrCreateTestContainer(inCntrId, inEquipType);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create container.");
        }

        // Flushes the container before the unit is created on it, so both exist in the database in
        // that order.
        HibernateApi.getInstance().flush();
        assertNotNull("setupOneUfv(): cntr == null", cntr);
        Unit unit = null;
        try {
            // The generic truck visit of the complex is used for both carrier visit arguments.
            unit = createYardUnit(cntr,
                    inYard,
                    inYardSlot,
                    CarrierVisit.getGenericTruckVisit(inComplex),
                    CarrierVisit.getGenericTruckVisit(inComplex));
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create unit.");
        }
        assertNotNull("setupOneUfv(): unit == null", unit);
        // A unit created without an active UFV fails here, before a null gkey could reach
        // TEST_PARAMS.
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        assertNotNull("setupOneUfv(): ufv == null", ufv);
        return ufv.getUfvGkey();
    }

    @Override
    protected void tearDown() throws Exception {
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // The six units are purged in one transaction, so a rerun or a later suite does not find
        // stale units with these IDs.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(SPFT_000011);
                purgeUnitsByEqId(SPFT_000021);
                purgeUnitsByEqId(SPFT_000031);
                purgeUnitsByEqId(SPFT_000032);
                purgeUnitsByEqId(SPFT_00RFR1);
                purgeUnitsByEqId(SPFT_00DRY1);
            }
        });
        assertFalse("setUp: test params setup failed.", msg.containsMessage());

        // put the F block back
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        // Moves the block by the negation of F_BLOCK_ADJUSTMENT using the bin gkey captured in
        // setUp; super.tearDown runs last, after the purge and the move have used the test user
        // context.
        yardBizFacade.moveBinAndDescendants(getTestUserContextAtYrd1111(), null, _testBlockGkey, 0.0, -F_BLOCK_ADJUSTMENT);
        super.tearDown();
    }

}

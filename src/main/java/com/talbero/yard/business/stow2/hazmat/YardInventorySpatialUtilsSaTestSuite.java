/*
 * JUnit suite that checks yard spatial calculations for stack E01B of the test yard against
 * reference polygons in centimetre coordinates. Each test runs its body through a
 * PersistenceTemplate inside a CarinaPersistenceCallback, then asserts that the returned
 * MessageCollector holds no messages. Reference shapes come from WKT strings or closed coordinate
 * rings and are compared with the JTS Polygon equals method. Two tests create a unit facility
 * visit under the equipment id YITU_AO0011, and tearDown purges that id in a separate transaction
 * after every test.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * The cases cover plain footprints for each nominal length, reefer door bands, and polygons
 * derived from a positionable unit and from a work instruction. All of them use the same stack, so
 * every footprint starts at y 280000 and spans x 244 to 488.
 */
public class YardInventorySpatialUtilsSaTestSuite extends BaseYardTestCase {

  public YardInventorySpatialUtilsSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * The block's compass direction is forced to NORTH before the four reefer cases, so door
   * directions resolve against a known orientation. It is set back to the saved value at the end
   * of the callback.
   */
  public void testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        final String sampleStackName = "E01B";
        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();
        BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): stowageContext == null", stowageContext);
        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, stowageContext);
        assertNotNull("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): testBin == null", testBin);

        // The bin found by slot string is downcast to YardStack. The stack's grandparent (parent
        // of its parent bin) is downcast to StackBlock, whose direction is read so that it can be
        // restored.
        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(testBin, YardStack.class);
        StackBlock yardBlock = (StackBlock) HibernateApi.getInstance().downcast(yardStack.getAbnParentBin().getAbnParentBin(), StackBlock.class);
        CompassDirectionEnum originalBlockDir = yardBlock.getStkblkDirection();
        yardBlock.updateStkblkDirection(CompassDirectionEnum.NORTH);

        // First, a reefer WITH doors, so we can measure \ test the door positions too.
        final String referenceWktAft20 = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
        // Every reefer band is 244 wide and 100.4 deep. AFT on a 20 gives y 280509.6 to 280610,
        // the far end of the 20 footprint (280610 - 100.4 = 280509.6).
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktAft20, DoorDirectionEnum.AFT, EquipNominalLengthEnum.NOM20);

        final String referenceWktFwd40 = "POLYGON ((244 280000, 487.99999999999994 280000, 488 280100.39999999997, 243.99999999999994 280100.39999999997, 244 280000))";
        // FWD on a 40 gives the band at the near end, y 280000 to 280100.4, rather than at the far
        // end of the 1219.6 long footprint.
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktFwd40, DoorDirectionEnum.FWD, EquipNominalLengthEnum.NOM40);

        final String referenceWktNorth20 = "POLYGON ((244 280000, 488 280000, 488 280100.4, 243.99999999999994 280100.4, 244 280000))";
        // With the block facing NORTH, NORTH doors on a 20 land on the same near-end band as FWD.
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktNorth20, DoorDirectionEnum.NORTH, EquipNominalLengthEnum.NOM20);

        final String referenceWktWest40 = "POLYGON ((244.00000000000006 281119.2, 488 281119.2, 488.00000000000006 281219.6, 244 281219.6, 244.00000000000006 281119.2))";
        // SOUTH doors on a 40 land at the far end: 281219.6 - 100.4 = 281119.2, which is the top
        // of the 40 footprint minus the band depth.
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktWest40, DoorDirectionEnum.SOUTH, EquipNominalLengthEnum.NOM40);

        // Restore the original block direction.
        yardBlock.updateStkblkDirection(originalBlockDir);
      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  /**
   * The helper parses the WKT reference, fails the test on a ParseException, and asks
   * ReeferUnitPolygonCalculator for the band. The calculator takes length before door direction,
   * the reverse of this helper's parameter order.
   */
  private static void doOneReeferUnitPolygonCalcTest(YardStack inYardStack, String inReferenceWkt, DoorDirectionEnum inDde, EquipNominalLengthEnum inEnle) {
    Polygon referencePolygonCm = null;

    try {
      referencePolygonCm = (Polygon) new WKTReader().read(inReferenceWkt);
    } catch (ParseException e) {
      fail("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
    }

    Polygon calculatedPolygonCm = ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(inYardStack, inEnle, inDde);
    assertTrue("doOneReeferUnitPolygonCalcTest(): referencePolygonCm != calculatedPolygonCm", referencePolygonCm.equals(calculatedPolygonCm));
  }

  /**
   * A unit is placed at slot E01B.1, and its polygon is computed from a Positionable built on its
   * facility visit. A work instruction aimed at the same stack must then produce the identical 40
   * footprint.
   */
  public void testCalculatePositionablePolygonInYard() {
    // Inside the anonymous callback, this refers to the callback itself, so the test case is
    // captured here in order to pass it to setupOneUfv.
    final AbstractInventoryTestCase testCase = this;
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        final String sampleStackName = "E01B";
        final String EQ_TYPE = "4200";

        // setupOneUfv returns the gkey of the created facility visit. The unit's equipment id is
        // the one that tearDown purges.
        long ufvGkey = YardHazmatTestUtils.setupOneUfv(testCase, getYrd1111(), getCpx11(), EQ_TYPE, YITU_AO0011, sampleStackName + ".1");

        // The Positionable identifies the unit by its facility visit gkey and carries the same
        // slot string used at creation.
        IPositionable challengerPositionable = new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, sampleStackName + ".1");
        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        // The ring is closed, with its last point repeating the first as a JTS LinearRing needs.
        // It runs 1219.6 long in y (280000 to 281219.6) and 244 wide in x, and it keeps
        // floating-point residues such as 488.00000000000006 so that it matches the calculated
        // values.
        Coordinate[] coordinates40Cm = new Coordinate[] {
                new Coordinate(244d, 280000d),
                new Coordinate(488d, 280000d),
                new Coordinate(488.00000000000006d, 281219.6d),
                new Coordinate(244.00000000000003d, 281219.6d),
                new Coordinate(244d, 280000d)
            };
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);

        Polygon calculatedPolygonUfv40Cm = YardInventorySpatialUtils.calculatePositionablePolygonInYard(challengerPositionable);
        assertNotNull("testCalculatePositionablePolygonInYard(): calculatedPolygonUfv40Cm == null", calculatedPolygonUfv40Cm);
        assertTrue("testCalculatePositionablePolygonInYard(): calculatedPolygonUfv40Cm did not match referencePolygon40Cm",
                   referencePolygon40Cm.equals(calculatedPolygonUfv40Cm));

        // Create a WI that should point to the same thing we found above.
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey);
        WorkInstruction challengerWi = YardHazmatTestUtils.createTestWi(unitFacilityVisit, sampleStackName, getYrd1111());

        // The WI polygon is checked against the same reference, so the positionable path and the
        // WI path must agree for a unit at E01B.1.
        Polygon calculatedPolygonWi40Cm = YardInventorySpatialUtils.calculateWiPolygon(challengerWi);
        assertNotNull("testCalculateWiPolygon(): calculatedPolygonWi40Cm == null", calculatedPolygonWi40Cm);
        assertTrue("testCalculateWiPolygon(): calculatedPolygonWi40Cm did not match referencePolygon40Cm",
                   referencePolygon40Cm.equals(calculatedPolygonWi40Cm));
      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  // Note, this test is very similar to testCalculatePositionablePolygonInYard(). The ufv is created in a TIP position, and the WI
  // created for it points to the same stack, so the WI polygon is expected to match the same reference polygon.
  public void testCalculateWiPolygon() {
    // As in the previous test, the outer instance is captured because this inside the callback is
    // not the test case.
    final AbstractInventoryTestCase testCase = this;
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        final String sampleStackName = "E01B";
        final String EQ_TYPE = "4200";

        // Because the unit sits at TIP.1, any match with the E01B footprint must come from the
        // work instruction's target and not from the unit's own position.
        long ufvGkey = YardHazmatTestUtils.setupOneUfv(testCase, getYrd1111(), getCpx11(), EQ_TYPE, YITU_AO0011, "TIP.1");

        // Create a WI that should point to the same block we reason about in our 'vanilla' test case.
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey);
        WorkInstruction challengerWi = YardHazmatTestUtils.createTestWi(unitFacilityVisit, sampleStackName, getYrd1111());
        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        Coordinate[] coordinates40Cm = new Coordinate[] {
            new Coordinate(244d, 280000d),
            new Coordinate(488d, 280000d),
            new Coordinate(488.00000000000006d, 281219.6d),
            new Coordinate(244.00000000000003d, 281219.6d),
            new Coordinate(244d, 280000d)
        };
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);

        Polygon calculatedPolygon40Cm = YardInventorySpatialUtils.calculateWiPolygon(challengerWi);

        assertNotNull("testCalculateWiPolygon(): calculatedPolygon40Cm == null", calculatedPolygon40Cm);
        assertTrue("testCalculateWiPolygon(): calculatedPolygon40Cm did not match referencePolygon40Cm", referencePolygon40Cm.equals(calculatedPolygon40Cm));
      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());

  }

  /**
   * Footprints for three nominal lengths are computed on the same stack. All start at y 280000 and
   * end at 280610 for NOM20, 281219.6 for NOM40 and 281372 for NOM45, giving lengths of 610,
   * 1219.6 and 1372.
   */
  public void testCalculatePolygonForBinAndCntrLength() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        final String sampleStackName = "E01B";
        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();
        BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        assertNotNull("testCalculatePolygonForBinAndCntrLength(): stowageContext == null", stowageContext);
        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, stowageContext);
        assertNotNull("testCalculatePolygonForBinAndCntrLength(): testBin == null", testBin);

        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(testBin, YardStack.class);

        Coordinate[] coordinates20Cm = new Coordinate[] {
            new Coordinate(244d, 280000d),
            new Coordinate(488d, 280000d),
            new Coordinate(488d, 280610d),
            new Coordinate(244d, 280610d),
            new Coordinate(244d, 280000d)
          };
        Polygon referencePolygon20Cm = makePolygonFromCoordinates(coordinates20Cm);
        Polygon calculatedPolygon20Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM20);
        assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon20Cm == null", calculatedPolygon20Cm);
        assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon20Cm did not match referencePolygon20Cm",
                   referencePolygon20Cm.equals(calculatedPolygon20Cm));

        Coordinate[] coordinates40Cm = new Coordinate[] {
            new Coordinate(244d, 280000d),
            new Coordinate(488d, 280000d),
            new Coordinate(488.00000000000006d, 281219.6d),
            new Coordinate(244.00000000000003d, 281219.6d),
            new Coordinate(244d, 280000d)
          };
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);
        Polygon calculatedPolygon40Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM40);
        assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon40Cm == null", calculatedPolygon40Cm);
        assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon40Cm did not match referencePolygon40Cm",
                   referencePolygon40Cm.equals(calculatedPolygon40Cm));

        // The 45 footprint extends past the 40 by 281372 - 281219.6 = 152.4 along the same axis,
        // and the width stays 244.
        Coordinate[] coordinates45Cm = new Coordinate[] {
            new Coordinate(244d, 280000d),
            new Coordinate(488d, 280000d),
            new Coordinate(488.00000000000006d, 281372.0),
            new Coordinate(244.00000000000006d, 281372.0),
            new Coordinate(244d, 280000d)
          };
        Polygon referencePolygon45Cm = makePolygonFromCoordinates(coordinates45Cm);
        Polygon calculatedPolygon45Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM45);
        assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon45Cm == null", calculatedPolygon45Cm);
        assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon45Cm did not match referencePolygon45Cm",
                   referencePolygon45Cm.equals(calculatedPolygon45Cm));
      }


    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  /**
   * The ring becomes a polygon with no holes. The input array must already be closed, or JTS
   * rejects it when the LinearRing is created.
   */
  private static Polygon makePolygonFromCoordinates(Coordinate[] inCoordinates) {
    GeometryFactory geoFactory = new GeometryFactory();
    LinearRing linearRingCm = geoFactory.createLinearRing(inCoordinates);
    return geoFactory.createPolygon(linearRingCm, null);
  }

  /**
   * A JUnit 3 runner uses this method to collect every public test method of the class.
   */
  public static Test suite() {
    return new TestSuite(YardInventorySpatialUtilsSaTestSuite.class);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Purging runs after every test, including those that create no unit, so a leftover unit with
   * this id cannot affect the next test's setupOneUfv. The cleanup transaction must report no
   * messages before the base teardown runs.
   */
  protected void tearDown() throws Exception {
    //Delete the units inserted into the DB
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(YITU_AO0011);
      }
    });
    assertFalse("setUp(): test params setup failed.", msg.containsMessage());

    super.tearDown();
  }

  protected final static Logger LOGGER = Logger.getLogger(YardInventorySpatialUtilsSaTestSuite.class);

  /**
   * This equipment id is shared by the unit setup in the two positionable tests and by the purge
   * in tearDown, so all three must use the same value.
   */
  private static final String YITU_AO0011 = "YITU_AO0011";

}

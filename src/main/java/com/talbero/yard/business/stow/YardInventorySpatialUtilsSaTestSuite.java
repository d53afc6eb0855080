/*
 * Tests the yard polygon calculations against stack E01B of the test yard, with each test body
 * running inside one persistence transaction and comparing the result with a reference polygon
 * built from coordinates or WKT. The direct tests pass a YardStack and a nominal length straight
 * to calculatePolygonCmForYardStackAndCntrLength. The UFV and work-instruction tests first create
 * a unit through YardHazMatTestUtils, so the stack is reached through a position bin. The reefer
 * test temporarily forces the block direction to NORTH and writes the original back before its
 * transaction ends. tearDown purges the unit created under YITU_AO0011.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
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

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class YardInventorySpatialUtilsSaTestSuite extends BaseYardTestCase {

  /**
   * Equipment id given to each unit the tests create; tearDown purges by the same id, so changing
   * one without the other leaves units behind between tests.
   */
  private static final String YITU_AO0011 = "YITU_AO0011";

  public YardInventorySpatialUtilsSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Checks ReeferUnitPolygonCalculator for four door-direction and length combinations on one
   * stack against WKT references.
   */
  public void testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength() { //todo: cover all bon door directions
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // The body runs inside the template's transaction, and problems reported there end up in the
    // returned MessageCollector, which is checked once the transaction is over.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String sampleStackName = "E01B"; //found using row 1 bay E01
        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        // E01B is resolved through the STOWAGE_CONTAINERS bin context, so that context must exist
        // in the test data before the stack can be found.
        BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        Assert.assertNotNull("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): stowageContext == null", stowageContext);

        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, stowageContext);
        Assert.assertNotNull("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): testBin == null", testBin);

        //todo: this stow statck thing's used in at least one other place. Refactor into a method
        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(testBin, YardStack.class);
        // The stack's grandparent bin is downcast to its StackBlock so the bay direction can be
        // forced to NORTH, which gives the WKT references a fixed orientation; the original is
        // saved first and written back at the end so other tests see the yard as configured.
        StackBlock yardBlock = (StackBlock) HibernateApi.getInstance().downcast(yardStack.getAbnParentBin().getAbnParentBin(), StackBlock.class);
        CompassDirectionEnum originalBlockDir = yardBlock.getStkblkDirection(); //bay direction
        yardBlock.updateStkblkDirection(CompassDirectionEnum.NORTH);

        //North
        String referenceWktAft20 = "POLYGON ((244.00000000000006 280509.6, 488 280509.6, 488 280610, 244 280610, 244.00000000000006 280509.6))";
        // Example: the AFT 20' reference spans x 244..488 and y 280509.6..280610, a 100.4 cm band
        // at the high-y end of the 20' footprint. The FWD 40' and NORTH 20' references sit at the
        // low-y end, 280000..280100.4.
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktAft20, DoorDirectionEnum.AFT, EquipNominalLengthEnum.NOM20);
        String referenceWktFwd40 = "POLYGON ((244 280000, 487.99999999999994 280000, 488 280100.39999999997, 243.99999999999994 280100.39999999997, 244 280000))";
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktFwd40, DoorDirectionEnum.FWD, EquipNominalLengthEnum.NOM40);
        String referenceWktNorth20 = "POLYGON ((244 280000, 488 280000, 488 280100.4, 243.99999999999994 280100.4, 244 280000))";
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktNorth20, DoorDirectionEnum.NORTH, EquipNominalLengthEnum.NOM20);
        //South
        String referenceWktWest40 = "POLYGON ((244.00000000000006 281119.2, 488 281119.2, 488.00000000000006 281219.6, 244 281219.6, 244.00000000000006 281119.2))";
        // The SOUTH 40' band, 281119.2..281219.6, has the same 100.4 cm depth but sits at the
        // lengthened end of the 40' footprint.
        doOneReeferUnitPolygonCalcTest(yardStack, referenceWktWest40, DoorDirectionEnum.SOUTH, EquipNominalLengthEnum.NOM40);

        //now restore what we changed
        yardBlock.updateStkblkDirection(originalBlockDir);
      }
    });
    // A non-empty collector fails the test even when every assertion inside the transaction
    // passed.
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  /**
   * Runs both entry points for the same unit at E01B.1, first as a UFV positionable and then as a
   * work instruction, and expects both to equal one 40' reference.
   */
  public void testCalculatePositionablePolygonInYard() { //todo: vary the block direction
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String sampleStackName = "E01B"; //found using row 1 bay E01
        final String EQ_TYPE = "4200";

        // The unit is placed at slot "E01B.1". The positionable built next carries the same gkey
        // and slot, and its UNIT_FACILITY_VISIT type makes the bin lookup read the UFV position
        // bin field.
        long ufvGkey = YardHazMatTestUtils.setupOneUfv(YardInventorySpatialUtilsSaTestSuite.this, getYrd1111(), getCpx11(), EQ_TYPE, YITU_AO0011, sampleStackName + ".1");
        IPositionable challengerPositionable = new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufvGkey, sampleStackName + ".1");

        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        //create reference polygon
        Coordinate[] coordinates40Cm = {//first mirror the Forward direction
            new Coordinate(244.0, 280000),
            new Coordinate(488.00000000000000, 280000),
            new Coordinate(488.00000000000006, 281219.6),
            new Coordinate(244.00000000000003, 281219.6),
            new Coordinate(244.0, 280000)
        };
        // This is the 20' footprint, 244..488 by 280000..280610, lengthened along y to 281219.6,
        // which is 609.6 cm further.
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);

        //UFV
        //calculate the 'Forward 40' for this unit
        Polygon calculatedPolygonUfv40Cm = YardInventorySpatialUtils.calculatePositionablePolygonInYard(challengerPositionable);
        Assert.assertNotNull("testCalculatePositionablePolygonInYard(): calculatedPolygonUfv40Cm == null", calculatedPolygonUfv40Cm);
        // JTS equals(Geometry) compares the shapes topologically, so vertex order may differ but
        // the coordinate values must agree; that is why the references keep residues such as
        // 488.00000000000006.
        Assert.assertTrue("testCalculatePositionablePolygonInYard(): calculatedPolygonUfv40Cm did not match referencePolygon40Cm", referencePolygon40Cm.equals(calculatedPolygonUfv40Cm));

        //WI
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey);
        // The instruction targets stack E01B, so calculateWiPolygon loads that YardStack from the
        // WI position bin and takes the length from the unit's primary equipment.
        WorkInstruction challengerWi = YardHazMatTestUtils.createTestWi(unitFacilityVisit, sampleStackName, getYrd1111());
        Polygon calculatedPolygonWi40Cm = YardInventorySpatialUtils.calculateWiPolygon(challengerWi);
        Assert.assertNotNull("testCalculateWiPolygon(): calculatedPolygonWi40Cm == null", calculatedPolygonWi40Cm);
        Assert.assertTrue("testCalculateWiPolygon(): calculatedPolygonWi40Cm did not match referencePolygon40Cm", referencePolygon40Cm.equals(calculatedPolygonWi40Cm));

      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  /**
   * Checks the work-instruction path alone, with the unit kept away from the target stack.
   */
  public void testCalculateWiPolygon() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String sampleStackName = "E01B"; //found using row 1 bay E01
        final String EQ_TYPE = "4200";

        // The unit sits at "TIP.1" while the instruction below targets E01B. A match with the E01B
        // reference therefore shows that calculateWiPolygon uses the instruction's position bin
        // and not the unit's own position.
        long ufvGkey = YardHazMatTestUtils.setupOneUfv(YardInventorySpatialUtilsSaTestSuite.this, getYrd1111(), getCpx11(), EQ_TYPE, YITU_AO0011, "TIP.1");
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey);
        WorkInstruction challengerWi = YardHazMatTestUtils.createTestWi(unitFacilityVisit, sampleStackName, getYrd1111());


        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        //create reference polygon
        Coordinate[] coordinates40Cm = {//first mirror the Forward direction
            new Coordinate(244.0, 280000),
            new Coordinate(488.00000000000000, 280000),
            new Coordinate(488.00000000000006, 281219.6),
            new Coordinate(244.00000000000003, 281219.6),
            new Coordinate(244.0, 280000)
        };
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);


        //calculate the 'Forward 40' for this unit
        Polygon calculatedPolygon40Cm = YardInventorySpatialUtils.calculateWiPolygon(challengerWi);
        Assert.assertNotNull("testCalculateWiPolygon(): calculatedPolygon40Cm == null", calculatedPolygon40Cm);
        Assert.assertTrue("testCalculateWiPolygon(): calculatedPolygon40Cm did not match referencePolygon40Cm", referencePolygon40Cm.equals(calculatedPolygon40Cm));
      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }

  /**
   * Covers the length branches of calculatePolygonCmForYardStackAndCntrLength on one stack: NOM20
   * returns the stack polygon unchanged, while NOM40 and NOM45 lengthen it.
   */
  public void testCalculatePolygonForBinAndCntrLength() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String sampleStackName = "E01B"; //found using row 1 bay E01

        Yard yard = getYrd1111();
        AbstractBin yardModel = yard.getYrdBinModel();

        BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        Assert.assertNotNull("testCalculatePolygonForBinAndCntrLength(): stowageContext == null", stowageContext);

        AbstractBin testBin = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, stowageContext);
        Assert.assertNotNull("testCalculatePolygonForBinAndCntrLength(): testBin == null", testBin);

        //todo: this stow statck thing's used in at least one other place. Refactor into a method
        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(testBin, YardStack.class);

        //create reference polygon
        Coordinate[] coordinates20Cm = {
            new Coordinate(244.0, 280000),
            new Coordinate(488.0, 280000),
            new Coordinate(488.0, 280610),
            new Coordinate(244.0, 280610),
            new Coordinate(244.0, 280000)
        };
        // For NOM20 the lengthening branch is skipped, so the result is the stack's own polygon:
        // 244 cm across (244..488) and 610 cm long (280000..280610).
        Polygon referencePolygon20Cm = makePolygonFromCoordinates(coordinates20Cm);

        //test for a 20' unit
        Polygon calculatedPolygon20Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM20);
        Assert.assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon20Cm == null", calculatedPolygon20Cm);
        Assert.assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon20Cm did not match referencePolygon20Cm", referencePolygon20Cm.equals(calculatedPolygon20Cm));

        //create reference polygon
        Coordinate[] coordinates40Cm = {//first mirror the Forward direction
            new Coordinate(244.0, 280000),
            new Coordinate(488.00000000000000, 280000),
            new Coordinate(488.00000000000006, 281219.6),
            new Coordinate(244.00000000000003, 281219.6),
            new Coordinate(244.0, 280000)
        };
        // For NOM40 the far edge moves from 280610 to 281219.6, an extension of 609.6 cm. That
        // figure must equal the NOM40 minus NOM20 length in cm computed by the code, and the
        // extension is applied only if E01B overhangs another stack.
        Polygon referencePolygon40Cm = makePolygonFromCoordinates(coordinates40Cm);


        //calculate the 'Forward 40' for this unit
        Polygon calculatedPolygon40Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM40);
        Assert.assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon40Cm == null", calculatedPolygon40Cm);
        Assert.assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon40Cm did not match referencePolygon40Cm", referencePolygon40Cm.equals(calculatedPolygon40Cm));

        //create reference polygon
        Coordinate[] coordinates45Cm = {
            new Coordinate(244.0, 280000),
            new Coordinate(488.00000000000000, 280000),
            new Coordinate(488.00000000000006, 281372),
            new Coordinate(244.00000000000006, 281372),
            new Coordinate(244.0, 280000)
        };
        // The 45' far edge is 281372, 762 cm past the 20' edge. The x range and the start edge are
        // unchanged, so the lengthening runs in the same direction as for 40'.
        Polygon referencePolygon45Cm = makePolygonFromCoordinates(coordinates45Cm);
        //test for a 45' unit
        Polygon calculatedPolygon45Cm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM45);
        Assert.assertNotNull("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon45Cm == null", calculatedPolygon45Cm);
        Assert.assertTrue("testCalculatePolygonForBinAndCntrLength(): calculatedPolygon45Cm did not match referencePolygon45Cm", referencePolygon45Cm.equals(calculatedPolygon45Cm));
      }
    });
    assertFalse("testCalculatePolygonForBinAndCntrLength: test failed. " + msg.getMessages(), msg.containsMessage());
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


  private static void doOneReeferUnitPolygonCalcTest(YardStack inYardStack, String inReferenceWkt, DoorDirectionEnum inDde, EquipNominalLengthEnum inEnle) {
    Polygon referencePolygonCm = null;
    try {
      // Turns the WKT text into the reference polygon; the cast assumes the text describes a
      // POLYGON.
      referencePolygonCm = (Polygon) new WKTReader().read(inReferenceWkt);
    } catch (ParseException e) {
      // A malformed reference string fails the test with the parser's message instead of raising
      // an error.
      fail("testCalculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): new WKTReader().read() failed when creating referencePolygonCm - " + e);
    }

    // Unlike the plain stack calculation, the reefer calculation also takes the door direction.
    Polygon calculatedPolygonCm = ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(inYardStack, inEnle, inDde);
    assertTrue("doOneReeferUnitPolygonCalcTest(): referencePolygonCm != calculatedPolygonCm", referencePolygonCm.equals(calculatedPolygonCm));
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  /// UTILITIES
  ///////////////////////////////////////////////////////////////////////////////////////

  private static Polygon makePolygonFromCoordinates(Coordinate[] inCoordinates) {
    // createLinearRing needs a closed ring, so every coordinate array here repeats its first point
    // as its last.
    GeometryFactory geoFactory = new GeometryFactory();
    LinearRing linearRingCm = geoFactory.createLinearRing(inCoordinates);
    // A null holes argument gives a polygon with only the outer shell.
    return geoFactory.createPolygon(linearRingCm, null);
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  /// STANDARD DEFS
  ///////////////////////////////////////////////////////////////////////////////////////

  public static Test suite() {
    // The JUnit 3 TestSuite built from the class collects every public test* method.
    return (new TestSuite(YardInventorySpatialUtilsSaTestSuite.class));
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception {
    // The purge runs in its own transaction after each test, because the units that setupOneUfv
    // created would otherwise remain for the next test.
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() { //todo: place this in common location
      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(YITU_AO0011);
      }
    });
    // Any message collected during the purge fails the test, so leftover units are reported rather
    // than ignored.
    assertFalse("setUp(): test params setup failed.", msg.containsMessage());
    super.tearDown();
  }

  protected static final Logger LOGGER = Logger.getLogger(YardInventorySpatialUtilsSaTestSuite.class);
}

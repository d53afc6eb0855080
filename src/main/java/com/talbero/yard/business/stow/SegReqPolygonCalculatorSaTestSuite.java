package com.talbero.yard.business.stow;

import com.talbero.framework.test.BaseTestCase;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Test the SegReqPolygonCalculator.
 */
public class SegReqPolygonCalculatorSaTestSuite extends BaseTestCase {

  /**
   * Create the test case
   *
   * @param inS   name of the test case
   */
  public SegReqPolygonCalculatorSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(SegReqPolygonCalculatorSaTestSuite.class);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Test calculatePolygonCmForSegRequirement().
   */
  public void testCalculatePolygonForSeqRequirement() {
    // the polygon we will be testing from
    String inputWkt = "POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))";
    Polygon cntrPolygon = null;
    try {
      // The container is 244 cm in X (244 to 488) and 101 cm in Y.
      cntrPolygon = (Polygon) new WKTReader().read("POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))");
    } catch (ParseException e) {
      fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating cntrPolygon - " + e);
      // don't need the return because test will fail
    }

    // the polygon that is created using the calculator
    // test with one open flag
    Polygon polygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirement(cntrPolygon, SegReqTypeEnum.SEPARATED_FROM, false, true);

    assertNotNull("testCalculatePolygonForSeqRequirement(): polygonForSegReqCm == null", polygonForSegReqCm);

    // this polygon can be checked against the input one to show polygons were created with the correct dimension outsets
    String refWkt = "POLYGON ((-355 240876, 1087 240876, 1087 241463, -355 241463, -355 240876))";
    Polygon refPolygon = null;
    try {
      // Non-reefer ordering puts 600 on X and 244 on Y, each reduced by 1 cm: 244 - 599 = -355 and
      // 241119 - 243 = 240876.
      refPolygon = (Polygon) new WKTReader().read("POLYGON ((-355 240876, 1087 240876, 1087 241463, -355 241463, -355 240876))");
    } catch (ParseException e) {
      fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating refPolygon - " + e);
      // don't need the return because test will fail
    }

    // test the equivalence - 0.1 cm tolerance
    assertTrue("testCalculatePolygonForSeqRequirement(): refPolygon did not match polygonForSegReqCm", polygonForSegReqCm.equalsExact(refPolygon, 0.1));
  }

  /**
   * Test calculatePolygonCmForSegRequirementRfr().
   */
  public void testCalculatePolygonForSeqRequirementRfr() {
    // the polygon we will be testing from
    String inputWkt = "POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))";
    Polygon cntrPolygon = null;
    try {
      cntrPolygon = (Polygon) new WKTReader().read("POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))");
    } catch (ParseException e) {
      fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating cntrPolygon - " + e);
      // don't need the return because test will fail
    }

    // the polygon that is created using the calculator for a reefer challenger
    // test with both challenger and challengee open
    Polygon polygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirementRfr(cntrPolygon, SegReqTypeEnum.SEPARATED_FROM, true, true);

    assertNotNull("testCalculatePolygonForSeqRequirement(): polygonForSegReqCm == null", polygonForSegReqCm);

    // this polygon can be checked against the input one to show polygons were created with the correct dimension outsets
    String refWkt = "POLYGON ((-243 240520, 975 240520, 975 241819, -243 241819, -243 240520))";
    Polygon refPolygon = null;
    try {
      // Reefer ordering puts 488 on X and 600 on Y, less 1 cm: 244 - 487 = -243 and 241119 - 599 =
      // 240520.
      refPolygon = (Polygon) new WKTReader().read("POLYGON ((-243 240520, 975 240520, 975 241819, -243 241819, -243 240520))");
    } catch (ParseException e) {
      fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating refPolygon - " + e);
      // don't need the return because test will fail
    }

    // test the equivalence - 0.1 cm tolerance
    assertTrue("testCalculatePolygonForSeqRequirement(): refPolygon did not match polygonForSegReqCm", polygonForSegReqCm.equalsExact(refPolygon, 0.1));
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  protected static final Logger LOGGER = Logger.getLogger(SegReqPolygonCalculatorSaTestSuite.class);
}

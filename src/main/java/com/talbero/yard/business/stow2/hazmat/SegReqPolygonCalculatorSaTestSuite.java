/*
 * Runs the segregation polygon calculator on one small rectangle and compares each result with a
 * reference polygon written as WKT. The first test treats the rectangle as an ordinary challenger
 * with one container open. The second treats it as a reefer, where the outsets are applied in
 * swapped order. The suite is built by reflection from the test methods, and setUp and tearDown
 * only delegate to BaseTestCase.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.framework.test.BaseTestCase;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class SegReqPolygonCalculatorSaTestSuite extends BaseTestCase {

    protected static final Logger LOGGER = Logger.getLogger(SegReqPolygonCalculatorSaTestSuite.class);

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

    public void testCalculatePolygonForSeqRequirement() {
        String inputWkt = "POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))";
        Polygon cntrPolygon = null;
        try {
            // The rectangle spans 244 cm in x (244 to 488) and 101 cm in y (241119 to 241220).
            cntrPolygon = (Polygon) (new WKTReader()).read("POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))");
        } catch (ParseException e) {
            fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating cntrPolygon - " + e);
        }

        // Closed challenger with open challengee picks ONE_OPEN, and SEPARATED_FROM picks the
        // entry {244 trans, 600 long}.
        Polygon polygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirement(cntrPolygon, SegReqTypeEnum.SEPARATED_FROM, false, true);
        assertNotNull("testCalculatePolygonForSeqRequirement(): polygonForSegReqCm == null", polygonForSegReqCm);

        // Each x side moves out by 599 (244 to -355, 488 to 1087) and each y side by 243. That is
        // the 600 and 244 outsets, less 1 from the final -1 outset.
        String refWkt = "POLYGON ((-355 240876, 1087 240876, 1087 241463, -355 241463, -355 240876))";
        Polygon refPolygon = null;
        try {
            refPolygon = (Polygon) (new WKTReader()).read("POLYGON ((-355 240876, 1087 240876, 1087 241463, -355 241463, -355 240876))");
        } catch (ParseException e) {
            fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating refPolygon - " + e);
        }

        // equalsExact also requires the same vertex order, with each coordinate within 0.1 cm.
        assertTrue(
                "testCalculatePolygonForSeqRequirement(): refPolygon did not match polygonForSegReqCm",
                polygonForSegReqCm.equalsExact(refPolygon, 0.1)
        );
    }

    public void testCalculatePolygonForSeqRequirementRfr() {
        String inputWkt = "POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))";
        Polygon cntrPolygon = null;
        try {
            cntrPolygon = (Polygon) (new WKTReader()).read("POLYGON ((244 241119, 488 241119, 488 241220, 244 241220, 244 241119))");
        } catch (ParseException e) {
            fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating cntrPolygon - " + e);
        }

        // The reefer form forces the challenger open; with an open challengee this gives
        // BOTH_OPEN, and SEPARATED_FROM picks {488 trans, 600 long}.
        Polygon polygonForSegReqCm = SegReqPolygonCalculator.calculatePolygonCmForSegRequirementRfr(cntrPolygon, SegReqTypeEnum.SEPARATED_FROM, true, true);
        assertNotNull("testCalculatePolygonForSeqRequirement(): polygonForSegReqCm == null", polygonForSegReqCm);

        // With the outset order swapped, x grows by 487 on each side (244 to -243) and y by 599
        // (241119 to 240520). That is 488 and 600, each less 1.
        String refWkt = "POLYGON ((-243 240520, 975 240520, 975 241819, -243 241819, -243 240520))";
        Polygon refPolygon = null;
        try {
            refPolygon = (Polygon) (new WKTReader()).read("POLYGON ((-243 240520, 975 240520, 975 241819, -243 241819, -243 240520))");
        } catch (ParseException e) {
            fail("testCalculatePolygonForSeqRequirement(): new WKTReader().read() failed when creating refPolygon - " + e);
        }

        assertTrue(
                "testCalculatePolygonForSeqRequirement(): refPolygon did not match polygonForSegReqCm",
                polygonForSegReqCm.equalsExact(refPolygon, 0.1)
        );
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

}

package com.talbero.yard.business;

import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.Map;

/**
 * Standalone test of yard display geometry. It builds a track plan with rail tracks and prestage
 * locations, then compares the generated display rectangles with fixed expected shapes.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {
    private Serializable _trackPlanGkey;

    // This test sets up a track plan with one prestage group, three prestage locations
    // and two rail tracks, then checks the display rectangles computed for the
    // prestage locations against expected geometries.
    public void testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan() {
        String yardId = "TST102";
        String yardName = "TST102";
        String yardModelId = "MDL102";

        String tpName = "TP2";
        String rtName = "RT2";
        String rtName2 = "RT3";
        String ctName = "CT2";

        // WKT rings are closed, so each polygon repeats its first coordinate as its last. All
        // coordinates here are in the yard's world units.
        String trackPlanPolygon = "POLYGON ((46350.95392816099 105164.9791013941, 53166.04472605159 104998.2490512928, 57282.19283792741 100913.36282381098, 66942.1151156714 100913.36282381097, 83698.48515085186 93764.81192571776, 71068.68385567852 93660.60564440447, 65670.79848364899 96578.3815211772, 57344.716606715396 96620.06403370253, 54145.583770396726 99037.64976017135, 46350.95392816099 105164.9791013941))";
        // Each rail track centre line is a four-point line string running through the track plan.
        // The matching polygon below outlines the track around that line.
        String railTrackCenterLine = "LINESTRING (51436.22045625066 104289.64633836235, 56896.62959706819 99579.52242300067, 66483.60747789287 99454.47488542469, 78488.17108518638 94577.6209199617)";
        String railTrackCenterLine2 = "LINESTRING (51144.44286857339 103581.04362543183, 56854.947084542866 98954.28473512079, 66358.55994031689 98912.60222259547, 76779.18807164807 94744.35097006301)";

        String railTrackPolygon = "POLYGON ((56934.36097887019 99679.03878079685, 66484.91171477725 99554.46637989371, 66503.42174952345 99552.49220348506, 66521.24518258846 99547.12154313692, 78525.80878988196 94670.26757767393, 78450.53338049079 94484.97426224947, 66463.44385254079 99354.72938297916, 56895.32536018381 99479.53092853165, 56877.96742565373 99481.27923820856, 56861.17748266734 99486.0176232067, 56845.46654065777 99493.60186865689, 56831.31276918023 99503.80114465268, 51370.9036283627 104213.92506001436, 51501.53728413862 104365.36761671034, 56934.36097887019 99679.03878079685))";
        String railTrackPolygon2 = "POLYGON ((56890.565346264986 99054.12947650441, 66358.99853258961 99012.60126077493, 66377.68598671994 99010.75615450341, 66395.6990079523 99005.449891684, 76816.32713928347 94837.19863915154, 76742.04900401266 94651.50330097448, 66339.09062520223 98812.68665249864, 56854.50849227015 98854.28569694133, 56832.158649842924 98856.91591442378, 56810.96289009136 98864.47721517702, 56791.99463729619 98876.58666960012, 51081.490421326715 103503.34555991116, 51207.39531582006 103658.7416909525, 56890.565346264986 99054.12947650441))";

        TrackPlan tp = null;
        PersistenceTemplate backgroundTpl = new PersistenceTemplate(getTestUserContext());
        // All setup, regeneration and assertions run inside one persistence callback. Any messages
        // it records are returned in mc and checked after the transaction ends.
        MessageCollector mc = backgroundTpl.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility fcy = getFcy111();
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);
                // This local tp is the one the rest of the callback uses. It is assigned inside
                // the try, so it stays null if reading the track plan polygon fails, but fail()
                // has already thrown by then.
                TrackPlan tp = null;
                Geometry refTrackPlanPoly = null;
                try {
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);

                    IArgoYardTestUtils argoYardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
                    // Removes any track plan left under this name in the yard model, so the
                    // findOrCreate below builds a fresh one instead of reusing rail tracks or
                    // prestage groups from an earlier run.
                    argoYardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);

                    // Create the track plan and flag its spot coordinates as relative
                    tp = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                    // Spot coordinates in this plan are marked relative before any child rail
                    // track or prestage location is created under it.
                    tp.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
                    // The gkey is kept in a field so it outlives the transaction callback. The
                    // regeneration calls below read the key from tp directly.
                    _trackPlanGkey = tp.getAbnGkey();
                    Object binLevelObj = tp.getFieldValue(BinField.ABN_BIN_LEVEL);
                    // A newly created track plan is expected to sit at bin level 2. The field
                    // value comes back as a Long, so the expected value is boxed as a Long, not an
                    // Integer.
                    assertEquals(new Long(2L), binLevelObj);
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                    tp.applyFieldChanges(fcs);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }

                RailTrack rt = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }
                try {
                    // The rail track is created under tp, and its centre line and polygon are
                    // applied together in one FieldChanges.
                    rt = RailTrack.findOrCreateRailTrack(tp, rtName);
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    fcs.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    rt.applyFieldChanges(fcs);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                RailTrack rt2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }
                try {
                    rt2 = RailTrack.findOrCreateRailTrack(tp, rtName2);
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    fcs.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    rt2.applyFieldChanges(fcs);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                // Create prestage locations inside the new track plan
                PrestageGroup psg = PrestageGroup.createPrestageGroup(tp, "PSG");
                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
                // Locations are created before their blocks have polygons. Block geometry is only
                // applied further down, before regeneration.
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);

                // Polygons of the stack blocks behind the prestage locations
                String prestageLocation1 =
                        "POLYGON ((69840.22577854972 98710.90020880754, 70028.99496046714 99160.91153750743, 78466.70737358958 95621.4893765552, 78277.93819167213 95171.47804785531, 69840.22577854972 98710.90020880754))";
                String prestageLocation2 =
                        "POLYGON ((56860.5912182063 97867.10196993384, 56859.6723427156 98355.10110483864, 66009.65612218058 98372.33002028894, 66010.57499767127 97884.33088538414, 56860.5912182063 97867.10196993384))";
                String prestageLocation3 =
                        "POLYGON ((57106.564654180955 99969.30418159047, 57103.679573552974 100457.2956531448, 66253.51966519687 100511.39091491896, 66256.40474582482 100023.39944336457, 57106.564654180955 99969.30418159047))";

                // Expected display rectangles
                String resultRectangle1 =
                        "POLYGON ((212 11, 304 11, 304 6, 212 6, 212 11))";
                String resultRectangle2 =
                        "POLYGON ((97 26, 189 26, 189 22, 97 22, 97 26))";
                String resultRectangle3 =
                        "POLYGON ((78 11, 170 11, 170 6, 78 6, 78 11))";

                Geometry refPrestageLocation1 = null;
                Geometry refPrestageLocation2 = null;
                Geometry refPrestageLocation3 = null;
                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;
                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }
                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }
                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }


                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }
                try {
                    refResultRectangle2 = new WKTReader().read(resultRectangle2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }
                try {
                    refResultRectangle3 = new WKTReader().read(resultRectangle3);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }

                // A failed parse already throws through fail(), so these checks only guard against
                // a reader returning null.
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation1 == null", refPrestageLocation1);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation2 == null", refPrestageLocation2);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation3 == null", refPrestageLocation3);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle1 == null", refResultRectangle1);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle2 == null", refResultRectangle2);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle3 == null", refResultRectangle3);


                // The block polygons are applied as separate change sets per block. A block
                // without a polygon would have no source geometry for its display rectangle.
                FieldChanges fcs = new FieldChanges();
                fcs.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                block1.applyFieldChanges(fcs);

                FieldChanges fcs2 = new FieldChanges();
                fcs2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                block2.applyFieldChanges(fcs2);

                FieldChanges fcs3 = new FieldChanges();
                fcs3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                block3.applyFieldChanges(fcs3);


                // Regenerate XPS display geometry of the rail tracks and the prestage locations
                IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");
                // Rail track display geometry is regenerated before the prestage locations, and
                // both run in the same transaction as the setup above, so they see the track plan,
                // rail tracks and block polygons created here.
                yardManager.regenerateRailTrackXPSDisplayGeometry(tp.getAbnGkey());
                Map<PrestageLocation, Geometry> result2 = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(tp.getAbnGkey());

                // The result map is keyed by PrestageLocation. If ps1 is missing, get returns null
                // and the next line throws a NullPointerException rather than failing with the
                // assertion message.
                Geometry displayRectangle1 = result2.get(ps1);
                // JTS Geometry.equals(Geometry) compares topologically, so a result with the same
                // rectangle but a different start vertex or ring direction still matches.
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle1 != refResultRectangle1",
                        displayRectangle1.equals(refResultRectangle1));

                Geometry displayRectangle2 = result2.get(ps2);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle2 != refResultRectangle2",
                        displayRectangle2.equals(refResultRectangle2));

                Geometry displayRectangle3 = result2.get(ps3);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle3 != refResultRectangle3",
                        displayRectangle3.equals(refResultRectangle3));
            }
        });

        // The test also fails if the transaction reported any message, even when every geometry
        // assertion passed. The collected messages are put in the failure text.
        assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): " + mc.toString(), mc.containsMessage());
    }
}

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

import junit.framework.TestCase;

public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

    private Serializable _trackPlanGkey;

    /*
     *  Checks the prestage location display rectangles computed in a vertical track plan
     *  with vertical rail tracks.
     */
    public void testCalPLDiplayRectInVerticalTrackPlanAndTracksDrawnBottomToTop() {

        String yardId = "TST102", yardName = "TST102", yardModelId = "MDL102";
        String tpName = "TP2";
        String rtName = "RT2";
        String rtName2 = "RT3";
        String ctName = "CT2";

        String trackPlanPolygon = "POLYGON ((74236.5548076032 105456.75668907128, 74945.15752053373 105404.65354841466, 75987.22033366682 105516.6753008265, 76529.09299649607 105545.33202818765, 77237.69570942654 105573.9887555488, 77821.25088478111 105529.04979673239, 78404.80606013566 105525.79335044137, 79071.72626054086 105560.96297038463, 79634.44017963274 105592.22485477859, 80410.77697541687 105641.7228384024, 81687.30392150494 105566.17328445031, 83109.71966143166 105532.30624302349, 83906.8977134785 105415.07417654601, 82698.10485024405 90200.95710480254, 82124.97030302088 90242.63961732786, 81343.42319317107 90200.95710480254, 73611.31711972335 89909.17951712529, 74236.5548076032 105456.75668907128))";

        // Both center lines are vertical, with a constant x and y increasing from start to end, so
        // the tracks are drawn bottom to top. Reversing the point order changes the case this test
        // covers.
        String railTrackCenterLine = "LINESTRING (77987.98093488248 90930.4010739958, 77987.98093488248 103935.3449818971)";
        String railTrackCenterLine2 = "LINESTRING (78904.99621043963 91972.4638871289, 78904.99621043963 103226.74226896657)";

        // Each track polygon is about 200 wide, centered on its center line, for example 77887.98
        // to 78087.98 around x 77987.98. Like every WKT polygon here, it is closed: the first
        // point repeats as the last.
        String railTrackPolygon = "POLYGON ((77887.98298938852 103935.98599436821, 78087.97888037644 103934.70396942599, 78087.97888037644 90929.76006152469, 77887.98298938852 90931.04208646691, 77887.98298938852 103935.98599436821))";
        String railTrackPolygon2 = "POLYGON ((78805.00718257045 103228.22358789797, 79004.9852383088 103225.26095003517, 79004.9852383088 91970.9825681975, 78805.00718257045 91973.9452060603, 78805.00718257045 103228.22358789797))";


        TrackPlan trackPlan = null;

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());
        // All setup, regeneration and assertions run in one persistence transaction. Problems the
        // framework reports are collected rather than thrown.
        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy = getFcy111();

                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);

                TrackPlan trackPlan = null;


                Geometry refTrackPlanPoly = null;
                try {
                    // fail() throws, so a parse error leaves doInTransaction at once. The null
                    // checks further down are reached only when parsing succeeded.
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }

                IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
                // An existing plan of this name is purged first, so findOrCreateTrackPlan yields a
                // fresh plan. Otherwise tracks, groups or locations left by an earlier run could
                // change the computed rectangles.
                yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
                trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                // Spots are marked relative before any geometry is applied. The expected
                // rectangles were taken with this setting.
                trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
                // The plan gkey is kept in a field so it stays available outside the transaction
                // callback.
                _trackPlanGkey = trackPlan.getAbnGkey();

                Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                // A track plan is expected to sit at bin level 2. A different level means the yard
                // model is not in the state the expected results assume.
                assertEquals(new Long(2), binLevel);
                FieldChanges trackPlanChanges = new FieldChanges();
                trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                trackPlan.applyFieldChanges(trackPlanChanges);

                RailTrack railTrack = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }

                try {
                    // findOrCreate inside a try because applying center line and polygon may raise
                    // BizViolation. Any violation fails the test with its message.
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                RailTrack railTrack2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }

                try {
                    railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                String PS_GROUP_ID = "PSG";
                PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, PS_GROUP_ID);

                // Block names L, A and B are found or created in the same model. Their polygons
                // are replaced below with the prestage shapes, so the blocks keep no earlier
                // geometry.
                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");

                // Locations are linked to their blocks before the blocks get polygons. Both happen
                // in this transaction, before the regenerate calls read them.
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);

                // Each prestage location is a near-vertical strip about 610 wide and 4880 tall.
                // For location 1, 80362 - 79752 = 610 and 97166 - 92286 = 4880. Locations 1 and 2
                // share an x range and are stacked along y. Location 3 lies left of the first rail
                // track.
                String prestageLocation1 = "POLYGON ((79725.20794281704 92286.80015717978, 79752.09423725052 97166.72609177875, 80362.08497907539 97163.36530497456, 80335.19868464192 92283.43937037559, 79725.20794281704 92286.80015717978))";
                String prestageLocation2 = "POLYGON ((79740.26664029829 97917.84569120574, 79747.38010098264 102797.84050664122, 80357.37945291206 102796.95132405566, 80350.26599222774 97916.9565086202, 79740.26664029829 97917.84569120574))";
                String prestageLocation3 = "POLYGON ((76733.11461442472 95048.37002112539, 76762.61399167668 99928.28085911636, 77372.60284642552 99924.59343695987, 77343.10346917363 95044.68259896891, 76733.11461442472 95048.37002112539))";

                // Expected display rectangles are in integer display units, not yard units.
                // Rectangle 1 spans x 21..69 (48 wide) and y 33..40 (7 high). Rectangle 2 spans x
                // 77..126 (49 wide) at the same y band, so it sits right of 1. Rectangle 3 spans x
                // 49..97 and y 55..61, so it lies in a different band.
                String resultRectangle1 = "POLYGON ((21 40, 69 40, 69 33, 21 33, 21 40))";
                String resultRectangle2 = "POLYGON ((77 40, 126 40, 126 33, 77 33, 77 40))";
                String resultRectangle3 = "POLYGON ((49 61, 97 61, 97 55, 49 55, 49 61))";

                Geometry refPrestageLocation1 = null;
                Geometry refPrestageLocation2 = null;
                Geometry refPrestageLocation3 = null;
                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;

                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }

                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }

                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }

                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }

                try {
                    refResultRectangle2 = new WKTReader().read(resultRectangle2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }

                try {
                    refResultRectangle3 = new WKTReader().read(resultRectangle3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }

                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refTrackPlanPoly == null", refTrackPlanPoly);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation1 == null", refPrestageLocation1);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation2 == null", refPrestageLocation2);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation3 == null", refPrestageLocation3);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle1 == null", refResultRectangle1);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle2 == null", refResultRectangle2);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle3 == null", refResultRectangle3);

                // Each block receives the polygon of the matching prestage location: block1 gets
                // location 1, and so on. Swapping them moves the expected rectangles.
                FieldChanges stackChanges = new FieldChanges();
                stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                block1.applyFieldChanges(stackChanges);
                FieldChanges stackChanges2 = new FieldChanges();
                stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                block2.applyFieldChanges(stackChanges2);
                FieldChanges stackChanges3 = new FieldChanges();
                stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                block3.applyFieldChanges(stackChanges3);


                IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");

                // Rail track display geometry is regenerated first, in the same transaction,
                // before the prestage location geometry is computed for the same track plan. Keep
                // this order when adding cases.
                yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());

                Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());

                // The track plan's own gkey is passed to both regenerate calls, so only prestage
                // locations of TP2 are computed. A location missing from the returned map gives
                // null here, and the next line then throws NullPointerException rather than a
                // readable assertion failure.
                Geometry displayRectangle1 = displayGeometries.get(ps1);
                // JTS Geometry.equals(Geometry) compares topology, not vertex order, so a
                // rectangle with the same corners but a different start point or winding still
                // passes. Coordinates are compared exactly, so an off-by-one from rounding fails.
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));

                Geometry displayRectangle2 = displayGeometries.get(ps2);
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));

                Geometry displayRectangle3 = displayGeometries.get(ps3);
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));

            }
        });
        // Even when every geometry assertion passes, any message collected during the transaction
        // fails the test, and the collector's text is shown.
        assertFalse("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): " + messageCollector.toString(), messageCollector.containsMessage());

    }

}

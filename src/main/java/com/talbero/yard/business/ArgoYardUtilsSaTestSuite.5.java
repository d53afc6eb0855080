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

/**
 * Standalone tests for yard utilities that build a small track plan inside one persistence
 * transaction and check the display geometry produced for its prestage locations.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {
    
    // hold on to the trackPlan gkey for unit testing
    private Serializable _trackPlanGkey;

    /**
     * Builds yard TST102 with one track plan, two curved rail tracks and three prestage locations,
     * then checks each location's display rectangle. The track centre lines start at the high-x
     * end and run toward lower x, which is the right-to-left case in the method name. The yard,
     * model and blocks are reused across runs, and the track plan is rebuilt each time.
     */
    public void testCalPLDiplayRectInUTrackPlanAndTracksRightToLeft() {
        
        // Yard TST102.
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";
        // TrackPlan and RailTracks for yard TST102.
        final String tpName = "TP2";
        final String rtName = "RT2";
        final String rtName2 = "RT3";
        final String ctName = "CT2";
        
        // define polygon for TrackPlan
        final String trackPlanPolygon = "POLYGON ((49060.31724230709 105373.39166402063, 56438.121959289565 105071.19344821209, 58022.0574352519 96375.17927261622, 62773.86386313889 95069.99559916697, 68401.00305405774 94931.92227642683, 76424.88671518274 96088.61199900461, 79118.61908713182 105433.31027577583, 82604.31919706208 105524.49077192499, 85115.69057671292 105623.48673917267, 85199.05560176357 90534.41720500516, 77748.3064878618 90451.05217995451, 66629.49627173146 90534.41720500516, 49893.9674928136 90659.46474258113, 49060.31724230709 105373.39166402063))";
        
        // center line and poly for 1st RailTrack in TrackPlan
        final String railTrackCenterLine ="LINESTRING (81322.58193690845 104623.10643856495, 80989.12183670586 102038.79066199482, 80655.66173650326 100121.39508582989, 80238.83661125001 98370.72955976625, 79738.64646094611 96953.52413390522, 78529.8535977117 95369.58865794288, 77487.79078457858 94869.39850763898, 74695.06244538183 94077.4307696578, 72694.30184416624 93869.01820703119, 69901.57350496949 93660.60564440457, 66483.60747789287 93493.87559430326, 62065.261150208455 93702.28815692989, 58730.66014818248 94202.47830723379, 56271.39190918832 95452.95368299352, 54854.186483327285 96995.20664643054, 54103.90125787144 100621.58523613379, 53853.80618271949 102163.83819957079, 53520.346082516895 103914.50372563444)";
        final String railTrackPolygon = "POLYGON ((81088.29962336927 102025.9935282318, 81087.64301218782 102021.65654451969, 80754.18291198522 100104.26096835476, 80752.9423579718 100098.23303309928, 80336.11723271855 98347.56750703564, 80333.1356446083 98337.44754799274, 79832.9454943044 96920.2421221317, 79826.61572418951 96905.96986254698, 79818.14158555062 96892.85680197019, 78609.34872231621 95308.92132600785, 78592.9832308341 95292.03448705678, 78573.12670447018 95279.43635219605, 77531.06389133706 94779.24620189215, 77515.07319460606 94773.1921143842, 74722.3448554093 93981.22437640303, 74705.42305380778 93977.96892876872, 72704.6624525922 93769.5563661421, 72701.7438366484 93769.2955077702, 69909.01549745165 93560.88294514359, 69906.44576034084 93560.72440929207, 66488.47973326422 93393.99435919076, 66478.89573564059 93393.98665855486, 62060.54940795617 93602.39922118149, 62050.42710491543 93603.39452164306, 58715.82610288945 94103.58467194696, 58700.18789378646 94107.23419081695, 58685.33548054484 94113.33979421311, 56226.067241550685 95363.81516997285, 56210.9516792142 95373.28575594207, 56197.759157112785 95385.29115405925, 54780.55373125175 96927.54411749626, 54769.64486888814 96941.79582891177, 54761.45921498726 96957.76798050615, 54756.26044137657 96974.94608602695, 54005.97521592073 100601.3246757302, 54005.19071009668 100605.57812027843, 53755.31541656794 102146.47576370563, 53422.11222587465 103895.79251484544, 53618.57993915914 103933.21493642344, 53952.04003936174 102182.54941035979, 53952.51673049425 102179.84531542615, 54202.2655558472 100639.72755908295, 54946.5145001105 97042.52432847705, 56332.80920300878 95533.9095047348, 58761.5304325599 94298.96650665796, 62075.059385068234 93801.93716378171, 66483.52703661384 93593.99057644464, 69895.4153605333 93760.42415322122, 72685.3986325562 93968.63186008859, 74676.10016716618 94175.99660327712, 77452.25328763342 94963.2639060962, 78464.92881165062 95449.34815762445, 79649.5917842378 97001.66515618698, 80142.77949665746 98399.030341376, 80557.66805031104 100141.56226672108, 80890.22478475184 102053.76348975567, 81223.40415024504 104635.90357232797, 81421.75972357186 104610.30930480194, 81088.29962336927 102025.9935282318))";
        
        // center line and poly for 2nd RailTrack in TrackPlan
        final String railTrackCenterLine2 ="LINESTRING (82364.64475004157 104706.4714636156, 82197.91469994027 102413.93327472275, 81739.4070621617 99412.79237289936, 81155.85188680716 97203.61920905716, 80447.24917387664 95536.31870804417, 79071.72626054092 94202.47830723379, 77279.37822195196 93368.82805672729, 73652.99963224871 92785.27288137274, 70109.98606759611 92410.13026864482, 67358.94024092468 92285.08273106885, 63023.95893829092 92535.17780622079, 59689.35793626495 92826.95539389807, 56104.66185908702 93785.65318198054, 54020.536232820785 95911.4613207721, 52811.74336958637 97662.12684683573, 52228.18819423183 99579.52242300067, 51853.0455815039 103997.86875068508)";
        final String railTrackPolygon2 = "POLYGON ((82297.65128163615 102406.67970514487, 82296.76768820744 102398.8307348486, 81838.26005042887 99397.68983302522, 81836.09084437857 99387.25326061566, 81252.53566902403 97178.08009677345, 81247.884978653 97164.50514502267, 80539.28226572249 95497.20464400969, 80529.70778522489 95479.74506210795, 80516.86375748401 95464.52866869906, 79141.34084414829 94130.68826788868, 79128.41182582802 94120.09659392263, 79113.89933551248 94111.80619604494, 77321.55129692353 93278.15594553844, 77295.26578568156 93270.09819640763, 73668.88719597831 92686.54302105309, 73663.52900924391 92685.82876530701, 70120.5154445913 92310.68615257909, 70114.52683368798 92310.23341462378, 67363.48100701655 92185.18587704781, 67353.18058741502 92185.24873690128, 63018.19928478125 92435.34381205322, 63015.24224326283 92435.55843447118, 59680.64124123686 92727.33602214846, 59663.521762275064 92730.35056941416, 56078.82568509714 93689.04835749663, 56062.12972334719 93695.14894213837, 56046.77765915236 93704.10920980648, 56033.25457517256 93715.64604088794, 53949.12894890633 95841.4541796795, 53938.24654276054 95854.64224906384, 52729.45367952613 97605.30777512747, 52721.69314349466 97618.64171396446, 52716.07598154349 97633.01068525745, 52132.52080618894 99550.4062614224, 52128.54670557687 99571.06229660544, 51753.40409284894 103989.40862428985, 51952.68707015886 104006.32887708032, 52326.93493262542 99598.52071914091, 52902.87819047245 97706.13572907209, 54097.95052526802 95975.34131316126, 56156.92103973531 93875.19138840464, 59706.76587208598 92925.8142820783, 63031.19870352634 92634.92640932725, 67359.5513055221 92385.21375921211, 70102.44419546494 92509.89070875497, 73639.78150593727 92884.4323063344, 77249.78876888785 93465.35301531495, 79014.23774431711 94286.02695737508, 80363.12272335493 95594.0366340178, 81061.00520696245 97236.11306603551, 81641.36015630334 99433.17108854033, 82098.46480526512 102425.12879083554, 82264.90816834569 104713.72503319348, 82464.38133173744 104699.21789403772, 82297.65128163615 102406.67970514487))";
        
        // declare TrackPlan
        TrackPlan trackPlan = null;

        // All setup and assertions run inside this one transaction. Errors raised in it are
        // collected in the returned MessageCollector rather than thrown, which is why the final
        // assertion checks it.
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                
                // Need a 'Facility' for the 'Yard'.
                Facility fcy = getFcy111();
                // findOrCreate lets reruns reuse the yard left by an earlier run instead of
                // failing on a duplicate id.
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);

                // Create a yard bin model parented by the yard.
                YardBinModel yrdModel = null;
                yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);

                TrackPlan trackPlan = null;
                Geometry refTrackPlanPoly = null;
                
                // parse the track plan polygon
                try {
                    // If this parse fails, fail() throws immediately, so the purge and the track
                    // plan creation below never run and trackPlan stays null.
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
                    
                    // This purge call deletes the TrackPlan for TST102 every time the test runs
                    IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
                    // Purging before findOrCreate means findOrCreateTrackPlan always builds a
                    // fresh plan. Without it, a rerun would find the previous plan with its old
                    // tracks and prestage groups still attached, and the expected rectangles would
                    // no longer match.
                    yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
                    
                    // Create the TrackPlan parented by the yard model.
                    trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                    
                    // Spots are made relative before the polygon and tracks are added, so the
                    // geometry below is applied to a plan already in that mode.
                    trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, Boolean.TRUE);
                    
                    // Kept in a field so the plan's gkey is still available after the transaction
                    // closes.
                    _trackPlanGkey = trackPlan.getAbnGkey();
                    
                    // first ensure that the TrackPlan is set to level 2
                    Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                    // The expected value is a Long. The check fails if the bin level comes back as
                    // another numeric type, even when its value is 2.
                    assertEquals(new Long(2), binLevel);
                    
                    FieldChanges trackPlanChanges = new FieldChanges();
                    trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                    // The plan outline is applied only after the level check has passed, so a plan
                    // at the wrong level fails before any geometry is stored on it.
                    trackPlan.applyFieldChanges(trackPlanChanges);
                    
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }
                
                RailTrack railTrack = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                
                // The centre line and polygon are parsed separately from the track creation, so a
                // bad WKT string is reported as a parse failure rather than a BizViolation.
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }
                
                try {
                    
                    // Create RailTrack 'RT2' in the TrackPlan.
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    
                    // set center line geom and the actual poly
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
                }
                catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                
                // 2nd RailTrack in TrackPlan
                RailTrack railTrack2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }
                
                try {
                    // Create RailTrack 'RT3' in the TrackPlan
                    railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
    
                    // set center line geom and the actual poly
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
                    
                }
                catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                
                // Prestage Group
                PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
                
                // Stack Blocks
                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
                
                // Prestage Location
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);
                
                // Prestage Location
                String prestageLocation1 = "POLYGON ((80459.92815223987 104261.44911535722, 79730.31833029274 99436.29942776012, 79127.1746193431 99527.5006555035, 79856.78444129023 104352.6503431006, 80459.92815223987 104261.44911535722))";
                
                // Prestage Location
                String prestageLocation2 = "POLYGON ((55571.188902290436 97336.22192903818, 54334.19004216514 102056.83987799875, 54924.26728578519 102211.4647355144, 56161.266145910515 97490.84678655386, 55571.188902290436 97336.22192903818))";
                
                // Prestage Location
                String prestageLocation3 = "POLYGON ((83612.32371807925 104059.07989034295, 83189.0231733199 99197.47350471212, 82581.32237511607 99250.38607280703, 83004.62291987537 104111.99245843786, 83612.32371807925 104059.07989034295))";
                
                // The expected rectangles are in display units, not yard units. Each is 49 wide
                // (61 - 12, 399 - 350, 62 - 13). Rectangles 1 and 2 share the y band 3..10, while
                // rectangle 3 uses 29..35. Block L lies near the start of RT2 and maps to x 12.
                // Block A lies near the far end of RT2 and maps to x 350. Block B lies near the
                // start of RT3 and maps to x 13 in the other band.
                String resultRectangle1 = "POLYGON ((12 10, 61 10, 61 3, 12 3, 12 10))";
                String resultRectangle2 = "POLYGON ((350 10, 399 10, 399 3, 350 3, 350 10))";
                String resultRectangle3 = "POLYGON ((13 35, 62 35, 62 29, 13 29, 13 35))";
                
                Geometry refPrestageLocation1= null;
                Geometry refPrestageLocation2= null;
                Geometry refPrestageLocation3= null;

                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;
                
                // parse the prestage location polygons and the expected display rectangles
                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }
                
                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }
                
                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }
                
                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }
                
                try {
                    refResultRectangle2= new WKTReader().read(resultRectangle2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }
                
                try {
                    refResultRectangle3= new WKTReader().read(resultRectangle3);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }
                
                // These checks report which geometry is missing by name, instead of failing later
                // with a NullPointerException inside applyFieldChanges or equals.
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation1 == null", refPrestageLocation1 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation2 == null", refPrestageLocation2 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation3 == null", refPrestageLocation3 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle1 == null", refResultRectangle1 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle2 == null", refResultRectangle2 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle3 == null", refResultRectangle3 );
                
                // Each block receives its footprint before regeneration. The display rectangles
                // are derived from these polygons, so changing any of them changes the expected
                // values above.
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
                
                // regenerate the display geometry of the rail tracks and prestage locations
                yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
                Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
                
                // verify correct PL rect display polys
                Geometry displayRectangle1 = displayGeometries.get(ps1);
                // Geometry.equals(Geometry) here is JTS topological equality, so a rectangle with
                // the same area but a different start vertex or winding still matches. A location
                // missing from the map yields null and throws a NullPointerException rather than
                // this assertion message.
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));
                
                Geometry displayRectangle2 = displayGeometries.get(ps2);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));
                
                Geometry displayRectangle3 = displayGeometries.get(ps3);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));
                
            }	
        });

        // Any error message collected during the transaction fails the test, even if every
        // assertion inside the callback passed.
        assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): " + messageCollector.toString(), messageCollector.containsMessage());
        
    }

}

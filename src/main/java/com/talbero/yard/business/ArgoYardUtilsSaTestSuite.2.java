package com.talbero.yard.business;

import com.talbero.argo.test.BaseArgoTestCase;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

/**
 * The test suite checks YardUtils rail track offset calculations against fixed track plan
 * geometry. Each case parses WKT text with the JTS WKTReader and compares the returned Envelope
 * with known bounds.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

    // --------------------------------------------------------------------------
    /**
     *  Tests the YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan()  method with data from track plan with "U" shaped pond having single rail track in it.
     * 
     */

    public  void  testCalculateRailTrackOffsetsInUTrackPlan() {
        // The pond is the open U of the track plan: a ring of points walked around and closed by
        // repeating the first point, which WKT requires for a polygon ring.
        String  trackPlanPolygon = "POLYGON ((52519.9657819091 102330.5682496721, " +
                                           "56354.75693423897 102330.5682496721, " +
                                           "56271.39190918832 98829.23719754482, " +
                                           "58855.707685758454 95327.90614541755, " +
                                           "67650.71782860196 95202.85860784157, " +
                                           "69526.43089224157 98037.26945956366, " +
                                           "69484.74837971624 102038.79066199482, " +
                                           "75195.25259568573 102163.83819957079, " +
                                           "75111.88757063508 97662.12684683573, " +
                                           "70068.30355507079 90576.09971753054, " +
                                           "56313.074421713645 90992.92484278379, " +
                                           "51811.36306897858 98662.50714744352, " +
                                           "51686.31553140261 102330.5682496721, " +
                                           "52519.9657819091 102330.5682496721))";

        // The rail track polygon is the centerline widened by 50 units on each side, about 100
        // units wide, with extra short segments that round its inner corners; its vertices must
        // stay consistent with railTrackCenterline or the computed offsets shift.
        String  railTrackPolygon = "POLYGON ((55154.28155847923 98719.97196461895, " +
                                             "57673.25792184873 95127.3335447313, " +
                                             "68914.26653021955 94919.93486192003, " +
                                             "70643.82459887321 97926.07150505614, " +
                                             "70685.23506897314 99872.36359975247, " +
                                             "70785.21244197885 99870.2364216034, " +
                                             "70743.5299294535 97911.15833291315, " +
                                             "70742.65825275735 97902.8667444026, " +
                                             "70740.42092160665 97894.83526822366, " +
                                             "70736.88014298966 97887.2872123762, " +
                                             "68986.21461692602 94844.4637980275, " +
                                             "68979.9497413188 94835.84978616658, " +
                                             "68972.00244845942 94828.75821349745, " +
                                             "68962.73338607415 94823.51089520977, " +
                                             "68952.56318371989 94820.34595432764, " +
                                             "68941.95336463721 94819.40701569957, " +
                                             "57645.99247027423 95027.81957832619, " +
                                             "57636.65725503722 95028.87455721805, " +
                                             "57627.68416977875 95031.6571755763, " +
                                             "57619.389997515485 95036.0691967062, " +
                                             "57612.06755313043 95041.95485998328, " +
                                             "57605.97534592722 95049.10637977817, " +
                                             "55063.342081882416 98675.48496948142, " +
                                             "55058.37909780237 98684.36633774958, " +
                                             "55055.316657612166 98694.06847016337, " +
                                             "55054.28155847923 98704.18965996885, " +
                                             "55054.28155847923 101663.6480492669, " +
                                             "55154.28155847923 101663.6480492669, " +
                                             "55154.28155847923 98719.97196461895))";

        // The centerline runs from the open end of the track at the top, down the left arm, along
        // the bottom and up the right arm, so its first point sits on the edge of the rail polygon
        // at y 101663.6480492669 and its x lies halfway between the polygon's two vertical sides
        // at 55054 and 55154.
        String  railTrackCenterline = "LINESTRING (55104.28155847923 101663.6480492669, " +
                                                  "55104.28155847923 98704.18965996885, " +
                                                  "57646.914822524035 95077.8110702656, " +
                                                  "68942.87571688702 94869.39850763898, " +
                                                  "70693.54124295065 97912.22192198769, " +
                                                  "70735.22375547599 99871.30001067794)";

        // The geometries start as null because each is assigned inside a try block, and Java needs
        // a definite value before the assertNotNull checks below.
        Geometry  refTrackPlanPoly      = null;
        Geometry  refRailTrackPoly      = null;
        Geometry  refRailTrackCenterline= null;
        
        // Each WKT string is parsed in its own try block so a parse failure names exactly which
        // geometry was malformed. Because fail() throws, an unparsable string stops the test
        // there, and the variable is never left null for the later calls.
        try {
            refTrackPlanPoly =new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);        
        }

        try {
            refRailTrackPoly =new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }

        try {
            refRailTrackCenterline =new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }

	// These null checks only guard the later calls; once a read has succeeded the geometry is
	// never null, so these asserts can fail only if the reads above are changed.
	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refRailTrackPoly == null", refRailTrackPoly);
	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refRailTrackCenterline == null", refRailTrackCenterline);
        // The centerline is cast to LineString because the method takes that type; the cast holds
        // only because the WKT text above starts with LINESTRING. Changing that text to another
        // geometry type makes the cast throw ClassCastException before any assertion runs.
        Envelope  envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly, (LineString)refRailTrackCenterline);		

	// Only the envelope bounds are asserted, all as exact whole numbers compared with ==, so any
	// change in rounding inside YardUtils, even one that keeps the offsets within a unit of these
	// values, fails this test.
	assertTrue(envelope.getMaxX() == 248);
	assertTrue(envelope.getMinX() == 6);
	assertTrue(envelope.getMaxY() == 3);
	assertTrue(envelope.getMinY() == 2);
    }
    

    // --------------------------------------------------------------------------
    /**
     *  Tests the YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan()  method with data from track plan with "L" shaped pond having 2 rail tracks in it.
     *  Both tracks run in right to left direction.
     * 
     */

    public  void  testCalculateRailTrackOffsetsInLTrackPlanRightToLeft() {
        String  trackPlanPolygon = "POLYGON ((164963.479309203 81281.8933858472, " +
                                             "148042.570390877 81281.8933858473, " +
                                             "129460.335869662 81528.0156973866, " +
                                             "96418.415545513 81220.3628079625, " +
                                             "94018.7230080051 81374.1892526745, " +
                                             "92726.5808724239 81466.4851195017, " +
                                             "91495.9693147274 81897.1991646954, " +
                                             "89034.7461993346 82912.4536997951, " +
                                             "86019.7478829785 84742.9883918684, " +
                                             "83681.5859233553 86735.0408508894, " +
                                             "82327.9132098892 88480.9709983712, " +
                                             "80881.9446295959 90142.2966012613, " +
                                             "79928.2206723812 91803.6222041515, " +
                                             "77466.9975569885 95310.8651435863, " +
                                             "65776.1877588726 114508.40544365, " +
                                             "55069.8672069139 108170.755921514, " +
                                             "61099.8638396263 98818.108083021, " +
                                             "68852.7166531136 87742.6040637534, " +
                                             "72544.5513262028 82820.1578329678, " +
                                             "77713.1198685277 77405.4669791036, " +
                                             "82512.5049435437 73836.6934617841, " +
                                             "85096.7892147061 72483.020748318, " +
                                             "87311.8900185596 71621.5926579305, " +
                                             "91003.7246916488 70883.2257233127, " +
                                             "94449.4370531988 70514.0422560038, " +
                                             "129398.805291777 69652.6141656163, " +
                                             "146442.775365872 69744.9100324436, " +
                                             "164717.356997664 69837.2058992708, " +
                                             "164963.479309203 81281.8933858472))";

        // As in the U shaped test, the rail polygon is a strip about 200 units wide around its
        // centerline; the many closely spaced vertex pairs round off the bends of the curve.
        String  railTrackPolygon = "POLYGON ((95864.7301111203 77582.3546198755, " +
                                             "164409.79387481 77643.8851977603, " +
                                             "164409.614341668 77843.8851171799, " +
                                             "95869.5831340157 77782.3590568499, " +
                                             "93420.6097920184 78027.2563910497, " +
  	                                     "91460.6207976429 78517.2536396436, " +
  	                                     "88946.7916439522 79253.0085138945, " +
  	                                     "86680.2767866062 80294.3802051074, " +
  	                                     "84476.4070103432 81518.7523030313, " +
                                             "82088.3951806453 83478.1466248348, " +
                                             "79513.907797673 86175.2286450916, " +
  	                                     "62412.9861789 111149.955901286, " +
  	                                     "62247.9646157454 111036.9608408, " +
  	                                     "79353.4652677254 86055.5462195631, " +
                                             "79363.6404948883 86042.9961751375, " +
  	                                     "81947.9247660508 83335.6507482054, " +
  	                                     "81956.8286592973 83327.3909858253, " +
                                             "84356.5211968053 81358.412493511, " +
                                             "84371.3885648552 81348.3041029471, " +
  	                                     "86586.4893687088 80117.6925452507, " +
  	                                     "86593.3036446715 80114.2405884666, " +
  	                                     "88869.9350264099 79068.2207644247, " +
  	                                     "88883.5951682379 79063.1147081202, " +
  	                                     "91406.3488615155 78324.7477735024, " +
  	                                     "91410.185174339 78323.7072641887, " +
  	                                     "93379.1636666533 77831.4626411101, " +
                                             "93393.4668572548 77828.9731721036, " +
  	                                     "95854.6899726475 77582.8508605643, " +
  	                                     "95864.7301111203 77582.3546198755))";

        // This centerline starts at the right end of the track near x 164409 and ends at the top
        // left near x 62330, which gives the right to left direction named in the test; reversing
        // the point order changes what the test covers.
        String  railTrackCenterline = "LINESTRING (164409.704108239 77743.8851574701, " +
                                                  "95864.6403445496 77682.3545795853, " +
                                                  "93403.4172291569 77928.4768911246, " +
                                                  "91434.4387368426 78420.7215142032, " +
  	                                          "88911.685043565 79159.088448821, " +
                                                  "86635.0536618266 80205.1082728629, " +
                                                  "84419.9528579731 81435.7198305593, " +
                                                  "82020.2603204651 83404.6983228736, " +
                                                  "79435.9760493027 86112.0437498057, " +
                                                  "62330.4753973227 111093.458371043)";

        // The second track runs parallel to the first, slightly below it in model coordinates,
        // with the same 200 unit width, and follows the same right to left direction.
        String  railTrackPolygon2 = "POLYGON ((95803.3795498557 76905.5185867678, " +
                                              "164225.382157776 77090.1103204223, " +
                                              "164224.842591394 77290.1095925913, " +
                                              "95807.6163010412 77105.5307446856, " +
                                              "93172.9663579104 77350.6144603257, " +
  	                                      "90722.5289635187 77901.9628740639, " +
  	                                      "88456.0877931067 78637.0248752785, " +
  	                                      "85821.1979297944 79862.555044261, " +
  	                                      "83249.0607710526 81454.830428244, " +
                                              "80738.5386220549 83659.191339559, " +
                                              "77485.3882558727 87587.523857213, " +
  	                                      "61551.5405441673 110842.328625647, " +
  	                                      "61386.5540697031 110729.282337589, " +
  	                                      "77322.9737418715 87470.7238971271, " +
                                              "77328.4479335265 87463.465644038, " +
  	                                      "80589.568561422 83525.5086594095, " +
  	                                      "80600.6074896776 83514.146034023, " +
  	                                      "83123.3611829552 81299.0452301695, " +
                                              "83136.7058388151 81289.1627380057, " +
  	                                      "85720.9901099775 79689.3677130004, " +
  	                                      "85731.4524964675 79683.7221164804, " +
  	                                      "88377.2673455148 78453.110558784, " +
  	                                      "88388.5899506827 78448.6603880779, " +
  	                                      "90665.221332421 77710.2934534601, " +
                                              "90674.1205827125 77707.8547597452, " +
  	                                      "93135.3436981054 77154.0795587818, " +
  	                                      "93148.0325807247 77152.0704127924, " +
  	                                      "95793.8474297718 76905.9481012531, " +
  	                                      "95803.3795498557 76905.5185867678))";

        // The point order here matches railTrackCenterline, starting at the right end, so both
        // tracks are given in the same direction.
        String  railTrackCenterLine2 = "LINESTRING (164225.112374585 77190.1099565068, " +
                                                   "95803.1097666648 77005.5182228523, " +
                                                   "93157.2949176176 77251.6405343916, " +
  	                                           "90696.0718022247 77805.415735355, " +
  	                                           "88419.4404204864 78543.7826699728, " +
  	                                           "85773.6255714391 79774.3942276692, " +
                                                   "83189.3413002767 81374.1892526745, " +
                                                   "80666.5876069991 83589.290056528, " +
                                                   "77405.4669791036 87527.2470411565, " +
                                                   "61469.0473069352 110785.805481618)";
        // The same pattern as in the U shaped test is used, with one more polygon and centerline
        // pair for the second track.
        Geometry  refTrackPlanPoly      = null;
        Geometry  refRailTrackPoly      = null;
        Geometry  refRailTrackCenterline= null;
        Geometry  refRailTrackPoly2     = null;
        Geometry  refRailTrackCenterline2= null;

        try {
            refTrackPlanPoly =new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);        
        }

        try {
            refRailTrackPoly =new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }

        try {
            refRailTrackCenterline =new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }

        try {
            refRailTrackPoly2 =new WKTReader().read(railTrackPolygon2);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackPoly2 - " + e);
        }

        try {
            refRailTrackCenterline2 =new WKTReader().read(railTrackCenterLine2);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterline2 - " + e);
        }

	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackPoly == null", refRailTrackPoly);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackCenterline == null", refRailTrackCenterline);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackPoly2 == null", refRailTrackPoly2);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackCenterline2 == null", refRailTrackCenterline2);

        Envelope  envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly, (LineString)refRailTrackCenterline);		

	// Both tracks are measured against the same track plan polygon, so the expected bounds here
	// and below depend on the whole pond outline as well as on each track; editing a vertex of
	// trackPlanPolygon changes the expected values for both tracks.
	assertTrue(envelope.getMaxX() == 1183);
	assertTrue(envelope.getMinX() == 4);
	assertTrue(envelope.getMaxY() == 37);
	assertTrue(envelope.getMinY() == 35);

        // The second track lies a little below the first in model coordinates and starts at a
        // lower x, and its expected Y bounds (41 to 43) differ from the first track's (35 to 37),
        // so the test checks that each track gets its own offsets rather than a shared row.
        Envelope  envelope2 = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly2, (LineString)refRailTrackCenterline2);		

	assertTrue(envelope2.getMaxX() == 1192);
	assertTrue(envelope2.getMinX() == 6);
	assertTrue(envelope2.getMaxY() == 43);
	assertTrue(envelope2.getMinY() == 41);
    }
}

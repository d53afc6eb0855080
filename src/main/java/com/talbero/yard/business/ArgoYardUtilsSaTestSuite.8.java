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
import com.talbero.spatial.util.EncompassingRectangle;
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
 * Geometry checks for track plan display layout and for the encompassing rectangle helper.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

	private Serializable _trackPlanGkey;

	/**
	 * <pre>
	 * <u>Calculating PL display rect in L shaped track plan</u> <i>with tracks
	 * right to left and Client right to left</i>
	 * 
	 * <pre>
	 *    1. Create an L shaped TrackPlan by setting:
	 *    		1.1 BinBlock boundary to track plan
	 *    		1.2 Spots shown Right 2 Left
	 *    2. Create three RailTracks and set their boundaries.
	 *    3. Find or create stack blocks.
	 *    4. Set boundaries to stack block to create three 
     *          PrestageLocation.
     *    5. Invoke regenerateRailTrackXPSDisplayGeometry() on 
     *          Track plan for try to create display geometry and 
     *          also invoke regeneratePrestageLocationsXPSDisplay
     *          Geometry() for pre staging tiers creation.
     *    6. Check all generated display boundaries.
     * </pre>
	 */
	public void testCalDiplayRectInLTrackPlanAndTracksRightToLeftAndClientRightToLeft() {

		// Yard, model and block ids are fixed so repeated runs find the same rows instead of
		// creating new ones.
		String yardId = "TST102";
		String yardName = "TST102";
		String yardModelId = "MDL102";
		String tpName = "TP2";
		String rtName = "RT1";
		String rtName2 = "RT2";
		String rtName3 = "RT3";
		String ctName = "CT2";
		
		// Coordinates are in yard units. The plan outline bends from a horizontal run near y 70
		// 000 to 81 000 into a diagonal leg toward x 55 000 to 65 000, giving the L shape. Each
		// track has a centerline and a matching polygon.
		final String
			trackPlanPolygon = "POLYGON ((164963.479309203 81281.8933858472, 148042.570390877 81281.8933858473, 129460.335869662 81528.0156973866, 96418.415545513 81220.3628079625, 94018.7230080051 81374.1892526745, 92726.5808724239 81466.4851195017, 91495.9693147274 81897.1991646954, 89034.7461993346 82912.4536997951, 86019.7478829785 84742.9883918684, 83681.5859233553 86735.0408508894, 82327.9132098892 88480.9709983712, 80881.9446295959 90142.2966012613, 79928.2206723812 91803.6222041515, 77466.9975569885 95310.8651435863, 65776.1877588726 114508.40544365, 55069.8672069139 108170.755921514, 61099.8638396263 98818.108083021, 68852.7166531136 87742.6040637534, 72544.5513262028 82820.1578329678, 77713.1198685277 77405.4669791036, 82512.5049435437 73836.6934617841, 85096.7892147061 72483.020748318, 87311.8900185596 71621.5926579305, 91003.7246916488 70883.2257233127, 94449.4370531988 70514.0422560038, 129398.805291777 69652.6141656163, 146442.775365872 69744.9100324436, 164717.356997664 69837.2058992708, 164963.479309203 81281.8933858472))", 
			railTrackCenterLine = "LINESTRING (164409.704108239 77743.8851574701, 95864.6403445496 77682.3545795853, 93403.4172291569 77928.4768911246, 91434.4387368426 78420.7215142032, 88911.685043565 79159.088448821, 86635.0536618266 80205.1082728629, 84419.9528579731 81435.7198305593, 82020.2603204651 83404.6983228736, 79435.9760493027 86112.0437498057, 62330.4753973227 111093.458371043)", 
			railTrackPolygon = "POLYGON ((95864.7301111203 77582.3546198755, 164409.79387481 77643.8851977603, 164409.614341668 77843.8851171799, 95869.5831340157 77782.3590568499, 93420.6097920184 78027.2563910497, 91460.6207976429 78517.2536396436, 88946.7916439522 79253.0085138945, 86680.2767866062 80294.3802051074, 84476.4070103432 81518.7523030313, 82088.3951806453 83478.1466248348, 79513.907797673 86175.2286450916, 62412.9861789 111149.955901286, 62247.9646157454 111036.9608408, 79353.4652677254 86055.5462195631, 79363.6404948883 86042.9961751375, 81947.9247660508 83335.6507482054, 81956.8286592973 83327.3909858253, 84356.5211968053 81358.412493511, 84371.3885648552 81348.3041029471, 86586.4893687088 80117.6925452507, 86593.3036446715 80114.2405884666, 88869.9350264099 79068.2207644247, 88883.5951682379 79063.1147081202, 91406.3488615155 78324.7477735024, 91410.185174339 78323.7072641887, 93379.1636666533 77831.4626411101, 93393.4668572548 77828.9731721036, 95854.6899726475 77582.8508605643, 95864.7301111203 77582.3546198755))",
			railTrackCenterLine2 = "LINESTRING (164225.112374585 77190.1099565068, 95803.1097666648 77005.5182228523, 93157.2949176176 77251.6405343916, 90696.0718022247 77805.415735355, 88419.4404204864 78543.7826699728, 85773.6255714391 79774.3942276692, 83189.3413002767 81374.1892526745, 80666.5876069991 83589.290056528, 77405.4669791036 87527.2470411565, 61469.0473069352 110785.805481618)",
			railTrackPolygon2 = "POLYGON ((95803.3795498557 76905.5185867678, 164225.382157776 77090.1103204223, 164224.842591394 77290.1095925913, 95807.6163010412 77105.5307446856, 93172.9663579104 77350.6144603257, 90722.5289635187 77901.9628740639, 88456.0877931067 78637.0248752785, 85821.1979297944 79862.555044261, 83249.0607710526 81454.830428244, 80738.5386220549 83659.191339559, 77485.3882558727 87587.523857213, 61551.5405441673 110842.328625647, 61386.5540697031 110729.282337589, 77322.9737418715 87470.7238971271, 77328.4479335265 87463.465644038, 80589.568561422 83525.5086594095, 80600.6074896776 83514.146034023, 83123.3611829552 81299.0452301695, 83136.7058388151 81289.1627380057, 85720.9901099775 79689.3677130004, 85731.4524964675 79683.7221164804, 88377.2673455148 78453.110558784, 88388.5899506827 78448.6603880779, 90665.221332421 77710.2934534601, 90674.1205827125 77707.8547597452, 93135.3436981054 77154.0795587818, 93148.0325807247 77152.0704127924, 95793.8474297718 76905.9481012531, 95803.3795498557 76905.5185867678))",
			railTrackCenterLine3 = "LINESTRING (164225.112374585 76451.7430218889, 95741.57918878 76205.6207103496, 93526.4783849265 76513.2735997737, 91865.1527820363 76697.8653334282, 89034.7461993346 77497.7628459308, 85281.3809483606 79220.6190267058, 82020.2603204651 81497.2504084441, 78820.6702704545 84450.7181469155, 60792.2109502022 110601.213747964)",
			railTrackPolygon3 = "POLYGON ((95741.9385754977 76105.6213561457, 164225.471761303 76351.7436676851, 164224.752987867 76551.7423760928, 95748.3116047645 76305.645551715, 93540.235222054 76612.3228270915, 93537.521537534 76612.6619732411, 91884.402565337 76796.3418590408, 89069.4099491395 77591.8832505748, 85331.2595703381 79307.7555555984, 82083.0853933068 81575.3488489976, 78896.6805442405 84516.6456327512, 60874.5415936281 110657.973462138, 60709.8803067763 110544.45403379, 78738.3396270286 84393.9584327419, 78752.8422601812 84377.2378024528, 81952.4323101918 81423.7700639814, 81963.0179636806 81415.2546000771, 85224.1385915761 79138.6232183388, 85239.6641823275 79129.7360721338, 88993.0294333015 77406.8798913588, 89007.550498812 77401.5319056201, 91837.9570815137 76601.6343931175, 91854.1096294288 76598.4769599608, 93514.0760711039 76414.0362442191, 95727.8223516525 76106.5714830318, 95741.9385754977 76105.6213561457))"; 

		TrackPlan trackPlan = null;
		
		PersistenceTemplate template = new PersistenceTemplate(getTestUserContext());
        // Every step runs in one transaction. Any fail() or assert inside throws out of the
        // callback, so later steps do not run.
        MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				Facility fcy = getFcy111();
				
				Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
				
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);

		        assertNotNull(yrdModel);
		        
		        // This local shadows the outer trackPlan declared above, and everything inside the
		        // callback uses this one. It is null only if parsing the track plan polygon fails,
		        // in which case fail() has already thrown.
		        TrackPlan trackPlan = null;
		        
				Geometry refTrackPlanPoly = null;		        		        		        
		        
				try 
				{	        
					refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
					
	        	    IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
	        	    
					// delete the existing track plan
		        	yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
					
					// Create a track plan
	                trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
	                
	                // Set directly on the entity, separate from the FieldChanges applied below.
	                trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
	                // The key is stored in a field and outlives the transaction. It is taken
	                // before the polygon is applied, so it depends only on creation.
	                _trackPlanGkey = trackPlan.getAbnGkey();
					
					Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
					
					// A newly created track plan is expected at bin level 2. If the model changes
					// that level, this assertion fails before any geometry is set.
					assertEquals(new Long(2), binLevel);
	        		
	        		FieldChanges trackPlanChanges = new FieldChanges();
					
					trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);

					// Spots are shown right to left. Together with the track direction, this
					// determines the mirrored x order of the expected display rectangles.
					trackPlanChanges.setFieldChange(YardField.TPP_SPOTS_SHOW_R2_L, true);
					
					// The outline is applied only after the flags, in one FieldChanges batch.
					trackPlan.applyFieldChanges(trackPlanChanges);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
				}
				
				// Create a rail track
				
				RailTrack railTrack = null;
				
				Geometry refRailTrackCenterLine = null;
				Geometry refRailTrackPoly = null;
				
				try
				{
					refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
					refRailTrackPoly = new WKTReader().read(railTrackPolygon);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
				}
				
				try
				{
					// All three tracks are attached to the same plan. Their polygons are about 200
					// units wide around their centerlines, and each pair is applied in one batch.
					railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					// A BizViolation ends the test inside the transaction, so later tracks are
					// never created.
					fail(inBizViolation.getMessage());
				}				

				// Create another RailTrack
				
				RailTrack railTrack2 = null;
				
				Geometry refRailTrackCenterLine2 = null;
				Geometry refRailTrackPoly2 = null;
				
				try
				{
					refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
					refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
				}
				
				try
				{

					railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					fail(inBizViolation.getMessage());
				}				

				// Create 3rd RailTrack
				
				RailTrack railTrack3 = null;
				
				Geometry refRailTrackCenterLine3 = null;
				Geometry refRailTrackPoly3 = null;
				
				try
				{
					refRailTrackCenterLine3 = new WKTReader().read(railTrackCenterLine3);
					refRailTrackPoly3 = new WKTReader().read(railTrackPolygon3);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine3 - " + e);
				}
				
				try
				{

					railTrack3 = RailTrack.findOrCreateRailTrack(trackPlan, rtName3);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine3);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly3);
                    railTrack3.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					fail(inBizViolation.getMessage());
				}
				
				// The group is created on every run, not found. The purge above is what keeps
				// repeated runs from accumulating groups on the same plan.
				PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
				
				// create stack blocks
				StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
				StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
				StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");

				//creates prestage location
				PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
				PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
				PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);				
								
				// Expected prestage rectangles all span y 23 to 33, a band 10 high, and differ
				// only in x. Location 1 runs from 548 to 1175 (627 wide), location 2 from 41 to
				// 322 (281 wide) and location 3 from 467 to 478 (11 wide). Track bands are 2 high
				// at y 35–37, 41–43 and 49–51, so they lie below the prestage band in display
				// units.
				String
					prestageLocation1 = "POLYGON ((99125.5714886553 79906.8566647366, 99122.8783282301 78906.8602912997, 161902.650652598 78737.7836798053, 161905.343813023 79737.7800532422, 99125.5714886553 79906.8566647366))",
					prestageLocation2 = "POLYGON ((65293.4632336532 110865.175239306, 64468.1691596194 110300.472050574, 80339.152278945 87105.5820998525, 81164.4463529789 87670.285288585, 65293.4632336532 110865.175239306))",
					prestageLocation3 = "POLYGON ((91632.5004016552 80529.5075527614, 91413.9662893871 79553.6782430072, 92482.4993835677 79314.3833900735, 92701.0334958361 80290.2126998276, 91632.5004016552 80529.5075527614))",
					// expected display geometry 
					resultRectangle1 = "POLYGON ((548 33, 1175 33, 1175 23, 548 23, 548 33))",
					resultRectangle2 = "POLYGON ((41 33, 322 33, 322 23, 41 23, 41 33))",
					resultRectangle3 = "POLYGON ((467 33, 478 33, 478 23, 467 23, 467 33))",
					trackResultRectangle1 = "POLYGON ((4 37, 1183 37, 1183 35, 4 35, 4 37))",
					trackResultRectangle2 = "POLYGON ((6 43, 1192 43, 1192 41, 6 41, 6 43))",
					trackResultRectangle3 = "POLYGON ((6 51, 1201 51, 1201 49, 6 49, 6 51))";
				
				Geometry
					refPrestageLocation1 = null,
					refPrestageLocation2 = null,
					refPrestageLocation3 = null,
					refResultRectangle1 = null,
					refResultRectangle2 = null,
					refResultRectangle3 = null,
					refTrackResultRectangle1 = null,
					refTrackResultRectangle2 = null,
					refTrackResultRectangle3 = null;
				
				try 
				{
					refPrestageLocation1 = new WKTReader().read(prestageLocation1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
				}
				
				try 
				{
					refPrestageLocation2 = new WKTReader().read(prestageLocation2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
				}				

				try 
				{
					refPrestageLocation3 = new WKTReader().read(prestageLocation3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
				}
				
				try 
				{
					refResultRectangle1 = new WKTReader().read(resultRectangle1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
				}
				
				try 
				{
					refResultRectangle2 = new WKTReader().read(resultRectangle2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
				}

				try 
				{
					refResultRectangle3 = new WKTReader().read(resultRectangle3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
				}

				try 
				{
					refTrackResultRectangle1 = new WKTReader().read(trackResultRectangle1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle1 - " + e);
				}
				
				try 
				{
					refTrackResultRectangle2 = new WKTReader().read(trackResultRectangle2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle2 - " + e);
				}
				
				try 
				{
					refTrackResultRectangle3 = new WKTReader().read(trackResultRectangle3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle2 - " + e);
				}
				
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly);
				
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation1 == null", refPrestageLocation1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation2 == null", refPrestageLocation2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation3 == null", refPrestageLocation3);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle1 == null", refResultRectangle1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle2 == null", refResultRectangle2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle3 == null", refResultRectangle3);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle1 == null", refTrackResultRectangle1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle2 == null", refTrackResultRectangle2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle3 == null", refTrackResultRectangle3);

				// The stack block polygons are what the prestage locations lay out. They are
				// applied after the locations exist, so each location picks up its block's
				// geometry only through the block.
				FieldChanges stackChanges = new FieldChanges();
				stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
				block1.applyFieldChanges(stackChanges);
				
				FieldChanges stackChanges2 = new FieldChanges();
				stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
				block2.applyFieldChanges(stackChanges2);
				
				FieldChanges stackChanges3 = new FieldChanges();
				stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
				block3.applyFieldChanges(stackChanges3);


				
				IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");
			      
				// Track display geometry is regenerated first. The track boundaries checked at the
				// end are read from the RailTrack objects after this call.
				yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
				
				// The returned map is the only source for the prestage display rectangles checked
				// below. Nothing here reads them back from the locations.
				Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
				 				
			    // The map is keyed by PrestageLocation, so the ps1..ps3 instances created above
			    // must be the ones the manager returns as keys.
			    Geometry displayRectangle1 = displayGeometries.get(ps1);
				
				// JTS Geometry.equals(Geometry) compares shape, not vertex order, so the expected
				// ring may start at a different corner or run the other way. A missing map entry
				// gives null here and the test ends with a NullPointerException instead of an
				// assertion message.
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));

				Geometry displayRectangle2 = displayGeometries.get(ps2);
				
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));
		    						
				Geometry displayRectangle3 = displayGeometries.get(ps3);
				
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));
		    						
			    Geometry railTrackGeometry1 = railTrack.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry1 != refTrackResultRectangle1", railTrackGeometry1.equals(refTrackResultRectangle1));
		    								    
			    Geometry railTrackGeometry2 = railTrack2.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry2 != refTrackResultRectangle2", railTrackGeometry2.equals(refTrackResultRectangle2));
		    								    

			    Geometry railTrackGeometry3 = railTrack3.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry3 != refTrackResultRectangle3", railTrackGeometry3.equals(refTrackResultRectangle3));
		    								    
				
			}
        });
        
        // Messages the framework gathered during the transaction, such as validation errors, fail
        // the test even when every geometry assertion passed.
        assertFalse("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " + mc.toString(), mc.containsMessage());
	}


	/**
	 * <pre>
	 * <u>Verify if Envelope is returned correctly for a polygon</u>
	 * 
	 * <pre>
	 *    		
	 *    1.Create Geometry
	 *    2.Get encompasssing rectangle of the created geometry
	 *    3.Verify the rectangle created
	 *     
     * </pre>
	 */
	public void testEncompassingRectangle()
	{
		final String trackPlanPolygon = "POLYGON ((48851.90467968053 101476.07674290294, 58480.56507303053 101517.75925542826, 58980.755223334425 97599.60307804774, 68317.63802900715 97516.2380529971, 68692.78064173508 93347.98680046463, 79905.37651104742 93014.52670026202, 80155.47158619936 89846.65574833735, 65483.22717728507 89846.65574833735, 65399.862152234426 92014.14639965423, 54479.04387059936 92264.24147480619, 54228.94879544741 97641.28559057307, 48851.90467968053 97682.96810309839, 48851.90467968053 101476.07674290294))";
		
		Geometry refTrackPlanPoly = null;
		
		try 
		{
			refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
		}
		catch(ParseException e)
		{
			fail("testEncompassingRectangle(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
		}
		
		assertNotNull("testEncompassingRectangle(): refTrackPlanPoly == null", refTrackPlanPoly);

		// The result is not the polygon's own bounding box. Its envelope reaches x 47180.4, below
		// the polygon's minimum x of 48851.9, and y 103533.8, above the polygon's maximum of about
		// 101517.8. Five coordinates means a closed ring of four corners, the first repeated at
		// the end.
		Geometry trackPlanSmallestRectangle = EncompassingRectangle.get(refTrackPlanPoly);
			
			// verify coordinates
			assertTrue (trackPlanSmallestRectangle.getCoordinates().length == 5);			
			
			//verify maxX
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMaxX() == 81603.50815053383);			

			//verify minX
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMinX() == 47180.37545182879);			

			//verify maxY
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMaxY() == 103533.82588519613);			

			//verify minY
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMinY() == 86771.62965486216);			
				
	}
	
}

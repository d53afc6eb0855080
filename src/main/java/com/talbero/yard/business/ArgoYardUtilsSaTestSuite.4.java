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

public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

	// Used to set the track plan gkey for the current test cases
	private Serializable _trackPlanGkey;

	/**
	 * Creates a track plan with two rail tracks and three stack blocks.
	 * <p>
	 * Creates one prestage group with a prestage location for each stack block. Asserts that the display
	 * rectangle calculated for each prestage location matches the expected rectangle.
	 * <p>
	 * The associations of the prestage locations to stack blocks are:
	 * <li>ps1 -> L</li>
	 * <li>ps2 -> A</li>
	 * <li>ps3 -> B</li>
	 * <p>
	 */
	public void testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan() {
		//
		// Setup yard and track plan.
		//

		final String yardId = "TST102";
		final String yardName = "TST102";
		final String yardModelId = "MDL102";
		final String tpName = "TP2";

		// Two Rail Tracks
		final String rtName = "RT2";
		final String rtName2 = "RT3";

		final String ctName = "CT2";

		final String trackPlanPolygon = "POLYGON ((46726.0965408889 105123.29658886878, 53582.86985130482 105039.93156381813, 57157.145300351425 96328.28644602525, 69818.2084799188 96286.60393349992, 73423.74581335935 104779.41586053479, 82948.19992539601 104727.31271987813, 74319.91983265385 90867.87730520772, 64628.735670515875 90909.55981773304, 57261.351581664734 90951.24233025836, 51311.17291867464 95036.12855774014, 46726.0965408889 105123.29658886878))"; //$NON-NLS-1$

		final String railTrackCenterLine = "LINESTRING (51352.855431200005 104456.37638846366, 55854.56678393507 95327.90614541755, 70360.08114274807 95161.17609531624, 74444.96737022989 104081.23377573573)"; //$NON-NLS-1$
		final String railTrackCenterLine2 = "LINESTRING (49852.28498028832 103872.82121310911, 54979.234020903255 93827.33569450586, 71443.8264684065 93827.33569450586, 76278.99792134417 103914.50372563444)"; //$NON-NLS-1$

		final String railTrackPolygon = "POLYGON ((55917.10170190157 95427.19395893131, 70296.22772965154 95261.9166482675, 74354.0474824562 104122.86998602461, 74535.88725800358 104039.59756544685, 70451.00103052176 95119.53988502736, 70441.37696490689 95102.94389374768, 70428.76081008965 95088.49113611663, 70413.61690309993 95076.71354525085, 70396.5026147765 95068.04459487047, 70378.04783575753 95062.80334531756, 70358.93179338299 95061.1827005542, 55853.417434569994 95227.91275065551, 55835.18830076259 95229.80173985932, 55817.610031293545 95234.98575780433, 55801.27302679565 95243.29068908737, 55786.72599758481 95254.43759631402, 55774.45753414864 95268.05208875758, 55764.87969687732 95283.67689700551, 51263.16834414225 104412.14714005162, 51442.54251825776 104500.6056368757, 55917.10170190157 95427.19395893131))"; //$NON-NLS-1$

		final String railTrackPolygon2 = "POLYGON ((55040.46782383687 93927.33569450586, 71380.86555001316 93927.33569450586, 76188.82236976421 103957.72837019342, 76369.17347292413 103871.27908107545, 71534.00201998647 93784.11104994688, 71524.37604197786 93768.07553759184, 71511.9324631717 93754.1129283942, 71497.10655635736 93742.71163038726, 71480.41692746918 93734.2704576793, 71462.44737490088 93729.08468005141, 71443.8264684065 93727.33569450586, 54979.234020903255 93727.33569450586, 54961.02149707558 93729.00816033651, 54943.41816972373 93733.96961498934, 54927.01285811774 93742.05410119682, 54912.35430871966 93752.99119842015, 54899.932839989386 93766.41506823146, 54890.16394156727 93781.87669135928, 49763.214900952335 103827.36220996254, 49941.35505962431 103918.28021625569, 55040.46782383687 93927.33569450586))"; //$NON-NLS-1$

		TrackPlan trackPlan = null;

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContext());
		// Everything runs inside one persistence transaction, so the created entities are visible
		// to the yard manager calls made later in the same callback.
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Create a YardBinModel. This is used for the test.
				Facility fcy = getFcy111();
				// The find-or-create calls let the test run again against existing data without
				// creating duplicates.
				Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
				assertNotNull(yrdModel);
				// This local declaration hides the method-level trackPlan. Every later use inside
				// the callback refers to this one, which is assigned below.
				TrackPlan trackPlan = null;
				Geometry refTrackPlanPoly = null;
				try {
					refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
					IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils"); //$NON-NLS-1$

					// Cleanup any prior test data.
					yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);

					trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
					// Spots of this track plan are relative
					trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);

					// The gkey is stored in a field so that it is available outside the
					// transaction callback.
					_trackPlanGkey = trackPlan.getAbnGkey();
					// setup for display offset calculation
					Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
					// The track plan is expected to sit at bin level 2. The display offset
					// calculation depends on this, so a change in the default level shows up here
					// first.
					assertEquals(new Long(2L), binLevel);
					FieldChanges trackPlanChanges = new FieldChanges();
					// The track plan outline has to be set before the rail tracks are added,
					// because their display geometry is derived within this outline.
					trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
					trackPlan.applyFieldChanges(trackPlanChanges);

				} catch (ParseException e) {
					// fail() throws, so a parse error ends the test here, and later code never
					// sees a null geometry from this read.
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e); //$NON-NLS-1$
				}


				// rail track

				RailTrack railTrack = null;
				Geometry refRailTrackCenterLine = null;
				Geometry refRailTrackPoly = null;
				try {
					refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
					refRailTrackPoly = new WKTReader().read(railTrackPolygon);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed" + //$NON-NLS-1$
							" when creating refRailTrackCenterLine - " + e); //$NON-NLS-1$
				}
				try {
					// Each rail track needs both a centerline and a polygon. The centerline sets
					// the track's direction and order for the display, and the polygon sets its
					// footprint.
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
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed" + //$NON-NLS-1$
							" when creating refRailTrackCenterLine2 - " + e); //$NON-NLS-1$
				}
				try {
					// The second track runs alongside the first, slightly outside it, which
					// produces a U-shaped plan with two parallel tracks.
					railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
					FieldChanges trackChanges = new FieldChanges();
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
					railTrack2.applyFieldChanges(trackChanges);
				} catch (BizViolation inBizViolation) {
					fail(inBizViolation.getMessage());
				}

				PrestageGroup psg;
				// A single group holds all three prestage locations, one for each stack block.
				psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
				StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
				StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
				StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
				PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
				PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
				PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);
				// These yard-coordinate polygons become the stack block outlines for L, A and B
				// below, even though the variable names refer to prestage locations. Each is a
				// long, thin quadrilateral that lies beside the rail tracks.
				String prestageLocation1 = "POLYGON ((74975.8695483793 93658.90517877796, 74562.2133873473 93917.8116878508, 79416.71043246356 101673.86470720013, 79830.36659349555 101414.95819812725, 74975.8695483793 93658.90517877796))"; //$NON-NLS-1$
				String prestageLocation2 = "POLYGON ((52417.375076363205 104088.03582949484, 52860.38852146164 104292.68940865246, 56697.64313066669 95986.18731305684, 56254.62968556826 95781.53373389922, 52417.375076363205 104088.03582949484))"; //$NON-NLS-1$
				String prestageLocation3 = "POLYGON ((48779.921509824766 102635.40149598713, 49216.026493481215 102854.39109215555, 53322.081421638664 94677.42264859688, 52885.97643798216 94458.43305242846, 48779.921509824766 102635.40149598713))"; //$NON-NLS-1$

				// Expected display rectangles are in display units, not yard coordinates. For
				// example, rectangle 1 spans x 304 to 396 and y 27 to 31, which is 92 wide and 4
				// high. Rectangles 2 and 3 are 91 wide and 5 or 4 high.
				String resultRectangle1 = "POLYGON ((304 31, 396 31, 396 27, 304 27, 304 31))"; //$NON-NLS-1$
				String resultRectangle2 = "POLYGON ((14 7, 105 7, 105 2, 14 2, 14 7))"; //$NON-NLS-1$
				String resultRectangle3 = "POLYGON ((19 31, 110 31, 110 27, 19 27, 19 31))"; //$NON-NLS-1$

				Geometry refPrestageLocation1 = null;
				Geometry refPrestageLocation2 = null;
				Geometry refPrestageLocation3 = null;

				Geometry refResultRectangle1 = null;
				Geometry refResultRectangle2 = null;
				Geometry refResultRectangle3 = null;

				try {
					refPrestageLocation1 = new WKTReader().read(prestageLocation1);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e); //$NON-NLS-1$
				}
				try {
					refPrestageLocation2 = new WKTReader().read(prestageLocation2);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e); //$NON-NLS-1$
				}
				try {
					refPrestageLocation3 = new WKTReader().read(prestageLocation3);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle1 = new WKTReader().read(resultRectangle1);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle1 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle2 = new WKTReader().read(resultRectangle2);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle2 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle3 = new WKTReader().read(resultRectangle3);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle3 - " + e); //$NON-NLS-1$
				}
				// These null checks only matter if a failed parse did not stop the test. They
				// guard the geometry use that follows.
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation1 == null", refPrestageLocation1); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation2 == null", refPrestageLocation2); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation3 == null", refPrestageLocation3); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle1 == null", refResultRectangle1); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle2 == null", refResultRectangle2); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle3 == null", refResultRectangle3); //$NON-NLS-1$

				// ------------------------------------------------------------
				// Set the polygons of the stack blocks.
				// ------------------------------------------------------------

				FieldChanges stackChanges = new FieldChanges();
				// Each stack block gets its own FieldChanges instance, so no change is carried
				// over to the next block.
				stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
				block1.applyFieldChanges(stackChanges);

				FieldChanges stackChanges2 = new FieldChanges();
				stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
				block2.applyFieldChanges(stackChanges2);

				FieldChanges stackChanges3 = new FieldChanges();
				stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
				block3.applyFieldChanges(stackChanges3);

				IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager"); //$NON-NLS-1$

				// Calculate the display rectangle for all the rail tracks of the track plan.
				yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());

				// Calculate the display rectangle for each prestage location of the created track plan.
				Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());

				// Check if the display rect polygons were calculated correctly.
				Geometry displayRectangle1 = displayGeometries.get(ps1);
				// Geometry.equals(Geometry) in JTS compares topologically, so the expected
				// rectangle matches even if the computed one starts at another corner or runs the
				// other way. Coordinates must still match exactly, so any change to the rounding
				// in the display calculation breaks all three checks.
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle1 != refResultRectangle1", (displayRectangle1).equals(refResultRectangle1)); //$NON-NLS-1$

				Geometry displayRectangle2 = displayGeometries.get(ps2);
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle2 != refResultRectangle2", (displayRectangle2).equals(refResultRectangle2)); //$NON-NLS-1$

				Geometry displayRectangle3 = displayGeometries.get(ps3);
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle3 != refResultRectangle3", (displayRectangle3).equals(refResultRectangle3)); //$NON-NLS-1$
			}
		});
		// Errors raised inside the transaction are gathered by the message collector instead of
		// being thrown. This check is what surfaces them after the callback returns.
		assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): " + mc.toString(), mc.containsMessage()); //$NON-NLS-1$
	}
}

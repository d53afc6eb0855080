/*
 * Exercises the yard manager's PeaSa-facing logic against persisted yard data: clearing and
 * deleting RTG lanes, reading a block's lane, moving a stack block with its stacks, defaulting a
 * section's 40 column naming table, and editing a rail track centerline through its coordinate
 * details. Each test does its work inside invokeRunnable or invoke calls on sessionForYard1111 or
 * sessionForFacility111, flushing where a later step reads what an earlier one wrote. setUp
 * records the thread yard's bin model gkey and tearDown reinstalls it, because several tests
 * replace it with the YMPSA model. The rail track test is a chain of private steps that share
 * fields and must run in the order testUpdateRailTrackCoordinate calls them.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardSection;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.List;

import junit.framework.TestCase;

/**
 * YardManagerPeaSaTestSuite: Yard Manager PeaSa Test
 * <p>
 * Test the YardManagerPea methods, which provide the business logic for PeaSa functions.
 * <p>
 *
 * @see IYardManager
 */
public class YardManagerPeaSaTestSuite extends BaseYardTestCase {

	/**
	 * Row and column bounds for the sections and stacks built under the move test blocks: rows 1
	 * through 20 and columns 1 through 8.
	 */
	private static final int FIRST_ROW = 1;
	private static final int LAST_ROW = 20;
	private static final int FIRST_COLUMN = 1;
	private static final int LAST_COLUMN = 8;
	/**
	 * Code of the yard bin model that the move and section tests install as the thread yard's
	 * model; tearDown puts the earlier model back.
	 */
	private static final String YARD_MODEL_CODE = "YMPSA";
	/**
	 * Separate block names keep the delta move test and the anchor move test from working on the
	 * same block, so neither starts from a polygon the other has shifted.
	 */
	private static final String BLOCK_MOVE = "YMPMOV";
	private static final String BLOCK_ANCHOR = "YMPANC";
	/**
	 * Coordinate details built from the rail track centerline in setupRailTrackCoordinateTestYard;
	 * element 0 is used as the detail for the centerline's first point.
	 */
	private List<BinCoordinateDetail> _cds = null;
	private Serializable _trackPlanGkey;
	/**
	 * Gkey of the RT1 rail track, written by setupRailTrackCoordinateTestYard and used as the
	 * owner bin of each coordinate added later.
	 */
	private Serializable _railTrackGkey;
	/**
	 * The first gkey names the detail that starts as the centerline's first point, captured in
	 * doUpdateXYRailTrackCoordinate and reloaded by every later step; the second holds the detail
	 * most recently added.
	 */
	private Serializable _binCoordDetailGkey,_newBinCoordDetailGkey;
	/**
	 * Sequence of the tracked detail read before an insertion, so the step can check that the
	 * insertion pushed it one place later.
	 */
	private int _sequenceNum;

	/**
	 * Primary key of the bin model created for yard TST106; the reference points attach to it and
	 * it is passed to updateBinCoordinateDetail and addNewGeometryCoordinate.
	 */
	private Serializable _yardModelGkey;

	public YardManagerPeaSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Gkey of the thread yard's bin model before a test runs, read in setUp and restored in
	 * tearDown.
	 */
	private Serializable _priorYardModel;

	@Override
	protected void setUp() throws Exception {
		// Captures the current model so that tests calling yard.setBinModel do not leave the yard
		// pointing at the test model afterwards.
		sessionForYard1111()
				.invokeRunnable(() -> _priorYardModel = ContextHelper.getThreadYard().getYrdBinModel().getAbnGkey())
				.throwIfError();
	}

	@Override
	protected void tearDown() throws Exception {
		sessionForYard1111().invokeRunnable(() -> {
			final Yard yard = ContextHelper.getThreadYard();
			// Loads the saved model by gkey and reassigns it, undoing any setBinModel done by the
			// test.
			yard.setBinModel((YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _priorYardModel));
		}).throwIfError();
	}

	/**
	 * Test clearRefsAndDeleteRtgLanes()
	 */
	public void testClearRefsAndDeleteRtgLanes() {
		sessionForYard1111().invokeRunnable(() -> {
			YardBinModel ybm = YardBinModel.getContextYardBinModel();
			assertNotNull("testClearRefsAndDeleteRtgLanes() - ybm unexpectedly null", ybm);

			String laneName = "YMPSTSLane";
			BinGroup rtgLane = BinGroup.findOrCreateBinGroup(ybm,"YMPSTSLane");

			StackBlock stackBlock = StackBlock.findOrCreateStackBlock(ybm, "YMPSTS");
			assertNotNull("testClearRefsAndDeleteRtgLanes() - stackBlock unexpectedly null", stackBlock);
			// Flushing writes the new lane and block before the block is made to reference the
			// lane.
			HibernateApi.getInstance().flush();

			stackBlock.updateStkblkRtgLane(rtgLane);
			assertNotNull("testClearRefsAndDeleteRtgLanes() - expected not null from stackBlock.getStkblkRtgLane()",stackBlock.getStkblkRtgLane());
			// The lane reference is flushed so that clearRefsAndDeleteRtgLanes works on persisted
			// state.
			HibernateApi.getInstance().flush();

			YardManagerPea ymp = new YardManagerPea();
			ymp.clearRefsAndDeleteRtgLanes(new Serializable[] { rtgLane.getBgpGkey() });
			// After this flush the block's lane must be null and a lookup of the lane by owning
			// model and name must find nothing.
			HibernateApi.getInstance().flush();

			assertNull("testClearRefsAndDeleteRtgLanes() - expected null from stackBlock.getStkblkRtgLane()",stackBlock.getStkblkRtgLane());
			assertNull("testClearRefsAndDeleteRtgLanes() - rtgLane expected to be deleted",BinGroup.findBinGroupFromOwningBinAndName(ybm, "YMPSTSLane"));
		}).throwIfError();
	}

	/**
	 * Test moving a block and its descendant stacks together
	 */
	public void testMoveBinAndDescendants() {
		// Shift of 10000 along X and none along Y, passed to moveBinAndDescendants as doubles.
		Long inDeltaX = 10000L;
		Long inDeltaY = 0L;

		sessionForYard1111().invokeRunnable(() -> {
			// Set the context yard's bin model and flush the update.
			Yard yard = ContextHelper.getThreadYard();
			YardBinModel ybm = YardBinModel.findOrCreateYardBinModel(YARD_MODEL_CODE, yard);
			// The block below is created under the context yard's model, so the model is installed
			// and flushed first.
			yard.setBinModel(ybm);
			HibernateApi.getInstance().flush();

			// Create ASC block, sections and stacks
			StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(BLOCK_MOVE, YardTestUtils.getDefaultAscBlockFieldChanges());
			// Builds a 20 by 8 grid of sections and stacks under the block, which gives the block
			// descendants of type ABM_STACK to move.
			YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, FIRST_ROW, LAST_ROW, FIRST_COLUMN, LAST_COLUMN, YardTestUtils.getDefaultAscSectionFieldChanges(),true);


			// Save the block and stack polygon for comparison later
			Geometry initialBlockPolygon  = ascBlock.getAbnPolygon();;

			List<AbstractBin> list = ascBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
			assertTrue(!list.isEmpty());

			// Only the first stack is checked; if the move reaches it, the descendants moved with
			// the block.
			AbstractBin stack = list.get(0);
			Geometry initialStackPolygon  = stack.getAbnPolygon();

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			// The test asserts only that both polygons differ from their earlier values, not the
			// size of the shift.
			yardManager.moveBinAndDescendants(ascBlock, inDeltaX.doubleValue(), inDeltaY.doubleValue());

			assertTrue(!ascBlock.getAbnPolygon().equals(initialBlockPolygon));
			assertTrue(!stack.getAbnPolygon().equals(initialStackPolygon));
		}).throwIfError();
	}


	/**
	 * Test moving a yard bin and its descendants to (x,y) of the anchor and back to the origin
	 */
	public void testMoveBinAndDescendantsToAnchor() {

		// Anchor target of (10000, 0); the second call later moves the block back to (0, 0).
		Long inAnchorXcm = 10000L;
		Long inAnchorYcm = 0L;

		
		sessionForYard1111().invokeRunnable(()-> {
			// Set the context yard's bin model and flush the update.
			Yard yard = ContextHelper.getThreadYard();
			YardBinModel ybm = YardBinModel.findOrCreateYardBinModel(YARD_MODEL_CODE, yard);
			yard.setBinModel(ybm);
			HibernateApi.getInstance().flush();

			// Create ASC block, sections and stacks
			StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(BLOCK_ANCHOR, YardTestUtils.getDefaultAscBlockFieldChanges());
			YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, FIRST_ROW, LAST_ROW, FIRST_COLUMN, LAST_COLUMN, YardTestUtils.getDefaultAscSectionFieldChanges(),true);

			Geometry initialBlockPolygon = ascBlock.getAbnPolygon();
			List<AbstractBin> list = ascBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
			assertTrue(!list.isEmpty());

			AbstractBin stack = list.get(0);
			Geometry initialStackPolygon = stack.getAbnPolygon();

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			// Unlike moveBinAndDescendants, which takes a delta, this call takes the point the
			// block's anchor should move to.
			yardManager.moveBinAndDescendantsToAnchor(ascBlock, inAnchorXcm.doubleValue(), inAnchorYcm.doubleValue());

			Geometry firstMoveBlockPolygon = ascBlock.getAbnPolygon();
			Geometry firstMoveStackPolygon = stack.getAbnPolygon();
			// Check that the move changes the points and does not make it the same
			assertTrue(!firstMoveBlockPolygon.equalsExact(initialBlockPolygon, 1d));
			assertTrue(!firstMoveStackPolygon.equalsExact(initialStackPolygon, 1d));

			// Move it back
			yardManager.moveBinAndDescendantsToAnchor(ascBlock, 0d, 0d);
			Geometry secondMoveBlockPolygon = ascBlock.getAbnPolygon();
			Geometry secondMoveStackPolygon = stack.getAbnPolygon();

			assertTrue(secondMoveBlockPolygon.equalsExact(initialBlockPolygon, 1d));
			assertTrue(secondMoveStackPolygon.equalsExact(initialStackPolygon, 1d));
		}).throwIfError();

	
	}


	/**
	 * Checks that a section given only a naming table for its column ends up with its 40 column
	 * table equal to that table. The first invocation installs the YMPSA model, the second creates
	 * a block and section and applies the change, and the third reloads the section in a new
	 * session to read the stored values.
	 */
	public void testYardSectionDefaultColumnTo20If40NotPresent() {
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = ContextHelper.getThreadYard();
				YardBinModel ybm = YardBinModel.findOrCreateYardBinModel(YARD_MODEL_CODE, yard);
				TestCase.assertNotNull(yard);
				yard.setBinModel(ybm);
			}
		});
		assertTrueResponseSuccess(mc);

		// A one element array lets the anonymous callback hand the new section's gkey to the later
		// session.
		final Serializable[] yrdSecGkey = new Serializable[1];
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				FieldChanges sectionChanges = new FieldChanges();
				// Only the column naming table is set; the 40 column field is left out so that the
				// default has to supply it.
				sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL,YardTestUtils.findOrCreateBinNameTable(ArgoTestUtil.getUniqueId("COL20",4)).getBntGkey());

				StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(ArgoTestUtil.getUniqueId("YMP",3), YardTestUtils.getDefaultAscBlockFieldChanges());
				YardSection section = YardSection.findOrCreateYardSection(ascBlock, 1l, true);

				yrdSecGkey[0] = section.getAbnGkey();

				Long minZindex = ascBlock.getAbnZIndexMin();
				Long maxZindex = ascBlock.getAbnZIndexMax();

				// The section's Z index range is copied from its block before the field changes
				// are applied.
				section.updateZIndexMin(minZindex);
				section.updateZIndexMax(maxZindex);

				section.applyFieldChanges(sectionChanges);
			}
		});

		sessionForYard1111().invokeRunnable(() -> {
			// Reloading by gkey in a new session reads the section as stored, not the instance
			// changed inside the callback.
			YardSection section = (YardSection) _hibernateApi.load(YardSection.class, yrdSecGkey[0]);
			assertEquals(section.getAsnConvIdCol().getBntTableName(), section.getYrdsctnConvIdCol40().getBntTableName());//Pointing to same table rather than null
		}).throwIfError();
	}

	/*
	 * This test checks updating a RailTrack's lat/long and X/Y coordinates.
	 *
	 * Initial conditions:
	 *  -- ymrp X=0  Y=0       Map      X=-118.203309, Y=33.744744    LatLong
	 *  -- ymrp X=40,000 Y=20,000  Map    X=-118.199781, Y=33.74698   LatLong
	 *
	 *  -- RailTrack
	 *  -- LINESTRING (35000 5000, 30000 5000, 21000 7000, 13250 11600, 7500 18150)
	 *
	 *  -- updates and assertions:
	 *   1st, change the value of the first coordinate on the RailTrack to: 35800, 3000
	 *      -- assert the X Y coordinates is 35800, 3000
	 *
	 *   2nd, change the latitude and longitude of the first coordinate to 33.746394, -118.199721
	 *      -- assert the X Y coordinates is 36014.42800838567, 11837.191546360174
	 *
	 *  3rd, change the X, Y, latitude and longitude of the first coordinate
	 *      to 25000, 2000, 33.746963, -118.200676
	 *      -- assert the X Y coordinates is 28519.89619627599, 19700.397394329346
	 *
	 *  4th, add a new first RailTrack coordinate with latitude and longitude 33.747101, -118.200317
	 *      -- assert the first coordinate is 32067.14970324131, 20588.808113795225
	 *      -- assert the second coordinate is 28519.89619627599, 19700.397394329346
	 *
	 *  5th, add a new second RailTrack coordinate with latitude and longitude 33.746903, -118.200115
	 *      -- assert the second coordinate is 33491.3195325831, 18077.345742481615
	 *      -- assert the third coordinate is 28519.89619627599, 19700.397394329346
	 *
	 *  6th, add a new end RailTrack coordinate with latitude and longitude 33.748108, -118.20122
	 *      -- assert the last coordinate is 25953.505275453033, 33147.29090556427
	 *
	 *  The setupRailTrackCoordinateTestYard method sets up the TP2 TrackPlan and RT1 RailTrack
	 */
	public void testUpdateRailTrackCoordinate() {
		// Order matters: setup creates the track, the XY step records the first detail's gkey, and
		// each later step builds on the centerline left by the one before.
		setupRailTrackCoordinateTestYard();
		doUpdateXYRailTrackCoordinate();
		doUpdateLatLongRailTrackCoordinate();
		doUpdateXYLatLongRailTrackCoordinate();
		doAddNewRailTrackStartCoordinate();
		doAddNewRailTrackMiddleCoordinate();
		doAddNewRailTrackEndCoordinate();
	}


	/**
	 * Builds yard TST106 with its bin model and two map reference points in a facility 111
	 * session, then in a yard 1111 session creates track plan TP2 and rail track RT1 with a five
	 * point centerline and its coordinate details.
	 */
	private void setupRailTrackCoordinateTestYard() {
		final String yardId = "TST106";
		final String yardName = "TST106";
		final String yardModelId = "MDL106";
		final String tpName = "TP2";
		final String rtName = "RT1";

		final String railTrackCenterLine = "LINESTRING (35000 5000, 30000 5000, 21000 7000, 13250 11600, 7500 18150)";

		sessionForFacility111().invokeRunnable(() -> {
			_yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());

			// The two reference points pair map X/Y with longitude and latitude: map (0, 0) with
			// (-118.203309, 33.744744) and map (40000, 20000) with (-118.199781, 33.746980); the
			// lat/long steps expect X/Y values converted through these points.
			YardMapReferencePoint  referencePoint = new YardMapReferencePoint();
			FieldChanges referencePoint_FCs = new FieldChanges();
			referencePoint_FCs.setFieldChange(YardField.YMRP_MAP_X_COORD,   0.0);
			referencePoint_FCs.setFieldChange(YardField.YMRP_MAP_Y_COORD,      0.0);
			referencePoint_FCs.setFieldChange(YardField.YMRP_SPATIAL_X_COORD,  -118.203309);
			referencePoint_FCs.setFieldChange(YardField.YMRP_SPATIAL_Y_COORD,   33.744744);
			referencePoint_FCs.setFieldChange(YardField.YMRP_BIN_MODEL,   _yardModelGkey);
			referencePoint.applyFieldChanges(referencePoint_FCs);
			_hibernateApi.save(referencePoint);

			referencePoint = new YardMapReferencePoint();
			referencePoint_FCs = new FieldChanges();
			referencePoint_FCs.setFieldChange(YardField.YMRP_MAP_X_COORD,   40000.0);
			referencePoint_FCs.setFieldChange(YardField.YMRP_MAP_Y_COORD,      20000.0);
			referencePoint_FCs.setFieldChange(YardField.YMRP_SPATIAL_X_COORD,  -118.199781);
			referencePoint_FCs.setFieldChange(YardField.YMRP_SPATIAL_Y_COORD,  33.746980);
			referencePoint_FCs.setFieldChange(YardField.YMRP_BIN_MODEL,    _yardModelGkey);
			referencePoint.applyFieldChanges(referencePoint_FCs);
			_hibernateApi.save(referencePoint);


		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Load yard bin model as argument for methods under test

			YardBinModel yrdBinModel  = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _yardModelGkey);
			assertNotNull(yrdBinModel);


			// Purge existing TrackPlan named TP2 from yardBinModel, before test
			TrackPlan trackPlan = null;
			IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
			// Purging any earlier TP2 first means the track plan and rail track are built again
			// with the centerline below rather than one left by a previous run.
			yardTestUtils.purgeExistingTrackPlan(yrdBinModel, tpName);

			trackPlan =  TrackPlan.findOrCreateTrackPlan(yrdBinModel, tpName);

			trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);  // determines spot orientation.

			_trackPlanGkey = trackPlan.getAbnGkey();

			Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
			// A track plan is expected at bin level 2.
			assertEquals(new Long(2l),binLevel);

			RailTrack railTrack = null;
			Geometry refRailTrackCenterLine = null;

			try {
				// Parses the five point WKT centerline; a parse failure fails the test instead of
				// throwing.
				refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
			} catch (ParseException e) {
				fail("testUpdateRailTrackCoordinate(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
			}

			try {
				railTrack = (RailTrack) RailTrack.findOrCreateRailTrack(trackPlan, rtName);
				_railTrackGkey = railTrack.getAbnGkey();

				FieldChanges fieldChanges = new FieldChanges();
				fieldChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
				fieldChanges.setFieldChange(BinField.ABN_SUB_TYPE, "TPT");

				railTrack.applyFieldChanges(fieldChanges);

				// Builds coordinate details from the centerline just applied; the list must be
				// non-empty since the XY step reads its first element.
				_cds = BinCoordinateDetail.findOrCreateCoordinateDetails(railTrack.getAbnCenterline(), railTrack);
				assertNotNull(_cds);
				assertFalse(_cds.isEmpty());
			} catch (BizViolation inBizViolation) {
				fail(inBizViolation.getMessage());
			}
		}).throwIfError();

	}

	/**
	 * Looks up or creates the yard under the facility and a bin model with the same code,
	 * returning the model's primary key.
	 */
	private static Serializable createOrUpdateYardWithBinModel(String inYardId, Facility inFacility) {
		Yard yard = Yard.findOrCreateYard(inYardId, inYardId, inFacility);
		YardBinModel model = YardBinModel.findOrCreateYardBinModel(inYardId, yard);
		return model.getPrimaryKey();
	}

	/**
	 * Sets only X and Y on the first detail: the centerline's first point must become exactly
	 * (35800, 3000), so with no lat/long given the values are stored as they are.
	 */
	private void doUpdateXYRailTrackCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			BinCoordinateDetail firstBinCoordinate = null;
			firstBinCoordinate = (BinCoordinateDetail)_cds.get(0);
			_binCoordDetailGkey= firstBinCoordinate.getBcdGkey();
			//create change object:
			FieldChanges binCoordDetailsChanges = new FieldChanges();
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_X_COORD,35800.0);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_Y_COORD,3000.0);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			yardManager.updateBinCoordinateDetail(_yardModelGkey,_binCoordDetailGkey,binCoordDetailsChanges);
			// The centerline is read through the reloaded detail's owner bin, which checks that
			// the update reached the rail track's geometry.
			BinCoordinateDetail bcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);

			AbstractBin ownerBin = bcd.getBcdOwnerBin();
			LineString binCenterLine = (LineString) ownerBin.getAbnCenterline();
			Coordinate firstCoordinate = binCenterLine.getCoordinateN(0);
			assertEquals(35800.0, firstCoordinate.x);
			assertEquals(3000.0, firstCoordinate.y);
		}).throwIfError();

	}


	/**
	 * Sets only latitude and longitude on the same detail; the first point comes out as
	 * (36014.42800838567, 11837.191546360174), so X/Y are derived from the lat/long through the
	 * model's reference points instead of staying at (35800, 3000).
	 */
	private void doUpdateLatLongRailTrackCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			//create change object:
			FieldChanges binCoordDetailsChanges2 = new FieldChanges();
			binCoordDetailsChanges2.setFieldChange(YardBizMetafield.BCD_LATITUDE,33.746394);
			binCoordDetailsChanges2.setFieldChange(YardBizMetafield.BCD_LONGITUDE,-118.199721);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			yardManager.updateBinCoordinateDetail(_yardModelGkey,_binCoordDetailGkey,binCoordDetailsChanges2);

			BinCoordinateDetail bcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			AbstractBin ownerBin = bcd.getBcdOwnerBin();
			LineString binCenterLine = (LineString) ownerBin.getAbnCenterline();
			Coordinate firstCoordinate = binCenterLine.getCoordinateN(0);
			assertEquals(36014.42800838567, firstCoordinate.x);
			assertEquals(11837.191546360174, firstCoordinate.y);
		}).throwIfError();

	}

	/**
	 * Supplies X, Y, latitude and longitude together; the asserted first point (28519.89619627599,
	 * 19700.397394329346) is not (25000, 2000), so when both are present the lat/long decides the
	 * position.
	 */
	private void doUpdateXYLatLongRailTrackCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			FieldChanges binCoordDetailsChanges3 = new FieldChanges();
			binCoordDetailsChanges3.setFieldChange(YardBizMetafield.BCD_X_COORD, 25000.0);
			binCoordDetailsChanges3.setFieldChange(YardBizMetafield.BCD_Y_COORD, 2000.0);
			binCoordDetailsChanges3.setFieldChange(YardBizMetafield.BCD_LATITUDE,33.746963);
			binCoordDetailsChanges3.setFieldChange(YardBizMetafield.BCD_LONGITUDE,-118.200676);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			yardManager.updateBinCoordinateDetail(_yardModelGkey,_binCoordDetailGkey,binCoordDetailsChanges3);
			BinCoordinateDetail bcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			AbstractBin ownerBin = bcd.getBcdOwnerBin();
			LineString binCenterLine = (LineString) ownerBin.getAbnCenterline();
			Coordinate firstCoordinate = binCenterLine.getCoordinateN(0);

			// Exact double comparison; any change in the conversion arithmetic changes these
			// values.
			assertEquals(28519.89619627599, firstCoordinate.x);
			assertEquals(19700.397394329346, firstCoordinate.y);
		}).throwIfError();

	}

	/**
	 * Inserts a coordinate at sequence 1 from lat/long alone; the five point line becomes six
	 * points, the new point (32067.14970324131, 20588.808113795225) comes first and the previously
	 * first point moves to index 1.
	 */
	private void doAddNewRailTrackStartCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			BinCoordinateDetail originalStartBCD  = (BinCoordinateDetail)_hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			// Recorded before the insert so the final assertion can check that the old first
			// detail moved up by one.
			_sequenceNum = originalStartBCD.getBcdSequence();
			FieldChanges binCoordDetailsChanges = new FieldChanges();
			binCoordDetailsChanges.setFieldChange(BinField.BCD_OWNER_BIN,_railTrackGkey);
			binCoordDetailsChanges.setFieldChange(BinField.BCD_SEQUENCE,1);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LATITUDE,33.747101);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LONGITUDE, -118.200317);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			BinCoordinateDetail newBinCoordinate = yardManager.addNewGeometryCoordinate(_yardModelGkey,binCoordDetailsChanges);
			assertNotNull(newBinCoordinate);

			_newBinCoordDetailGkey = newBinCoordinate.getBcdGkey();
			BinCoordinateDetail newBcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _newBinCoordDetailGkey);

			assertTrue(newBcd.getBcdSequence() == 1);
			AbstractBin ownerBin = newBcd.getBcdOwnerBin();
			RailTrack railTrack = (RailTrack)_hibernateApi.load(RailTrack.class, _railTrackGkey);

			assertTrue(ownerBin.getAbnGkey() == railTrack.getAbnGkey());

			LineString binCenterLine = (LineString) railTrack.getAbnCenterline();
			Coordinate firstCoordinate = binCenterLine.getCoordinateN(0);
			assertEquals(32067.14970324131, firstCoordinate.x);
			assertEquals(20588.808113795225, firstCoordinate.y);
			Coordinate secondCoordinate = binCenterLine.getCoordinateN(1);
			assertEquals(28519.89619627599, secondCoordinate.x);
			assertEquals(19700.397394329346, secondCoordinate.y);


			originalStartBCD  = (BinCoordinateDetail)_hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			// The earlier first detail's sequence must have grown by one, showing that inserting
			// at an occupied sequence shifts the existing details.
			assertTrue((_sequenceNum + 1) == originalStartBCD.getBcdSequence());
		}).throwIfError();

	}

	/**
	 * Inserts at sequence 2, between the new first point and the old first point, growing the line
	 * to seven points; the tracked detail must move to third place, so index 2 still holds
	 * (28519.89619627599, 19700.397394329346).
	 */
	private void doAddNewRailTrackMiddleCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			BinCoordinateDetail originalSecondBCD  = (BinCoordinateDetail)_hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			// The tracked gkey still names the original first detail, which sits at sequence 2
			// after the previous insert.
			_sequenceNum = originalSecondBCD.getBcdSequence();
			FieldChanges binCoordDetailsChanges = new FieldChanges();
			binCoordDetailsChanges.setFieldChange(BinField.BCD_OWNER_BIN,_railTrackGkey);
			binCoordDetailsChanges.setFieldChange(BinField.BCD_SEQUENCE,2);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LATITUDE,33.746903);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LONGITUDE, -118.200115);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			BinCoordinateDetail newBinCoordinate = yardManager.addNewGeometryCoordinate(_yardModelGkey,binCoordDetailsChanges);
			assertNotNull(newBinCoordinate);

			_newBinCoordDetailGkey = newBinCoordinate.getBcdGkey();
			BinCoordinateDetail newBcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _newBinCoordDetailGkey);

			assertTrue(newBcd.getBcdSequence() == 2);
			AbstractBin ownerBin = newBcd.getBcdOwnerBin();
			RailTrack railTrack = (RailTrack)_hibernateApi.load(RailTrack.class, _railTrackGkey);

			assertTrue(ownerBin.getAbnGkey() == railTrack.getAbnGkey());

			LineString binCenterLine = (LineString) railTrack.getAbnCenterline();
			Coordinate secondCoordinate = binCenterLine.getCoordinateN(1);
			assertEquals(33491.3195325831, secondCoordinate.x);
			assertEquals(18077.345742481615, secondCoordinate.y);
			Coordinate thirdCoordinate = binCenterLine.getCoordinateN(2);
			assertEquals(28519.89619627599, thirdCoordinate.x);
			assertEquals(19700.397394329346, thirdCoordinate.y);


			originalSecondBCD  = (BinCoordinateDetail)_hibernateApi.load(BinCoordinateDetail.class, _binCoordDetailGkey);
			assertTrue((_sequenceNum + 1) == originalSecondBCD.getBcdSequence());
		}).throwIfError();

	}

	/**
	 * Inserts at sequence 8 on a seven point line, so the point goes at the end: sequence n lands
	 * at index n minus 1, giving index 7 with (25953.505275453033, 33147.29090556427). No shift is
	 * checked because no detail follows the new point.
	 */
	private void doAddNewRailTrackEndCoordinate() {
		sessionForYard1111().invokeRunnable(() -> {
			FieldChanges binCoordDetailsChanges = new FieldChanges();
			binCoordDetailsChanges.setFieldChange(BinField.BCD_OWNER_BIN,_railTrackGkey);
			binCoordDetailsChanges.setFieldChange(BinField.BCD_SEQUENCE,8);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LATITUDE,33.748108);
			binCoordDetailsChanges.setFieldChange(YardBizMetafield.BCD_LONGITUDE, -118.201220);

			IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
			BinCoordinateDetail newBinCoordinate = yardManager.addNewGeometryCoordinate(_yardModelGkey,binCoordDetailsChanges);
			assertNotNull(newBinCoordinate);

			_newBinCoordDetailGkey = newBinCoordinate.getBcdGkey();
			BinCoordinateDetail newBcd = (BinCoordinateDetail) _hibernateApi.load(BinCoordinateDetail.class, _newBinCoordDetailGkey);

			assertTrue(newBcd.getBcdSequence() == 8);
			AbstractBin ownerBin = newBcd.getBcdOwnerBin();
			RailTrack railTrack = (RailTrack)_hibernateApi.load(RailTrack.class, _railTrackGkey);

			assertTrue(ownerBin.getAbnGkey() == railTrack.getAbnGkey());

			LineString binCenterLine = (LineString) railTrack.getAbnCenterline();
			Coordinate lastCoordinate = binCenterLine.getCoordinateN(7);
			assertEquals(25953.505275453033, lastCoordinate.x);
			assertEquals(33147.29090556427, lastCoordinate.y);
		}).throwIfError();

	}

	/**
	 * Test getLaneGkeyAndNameFromBlockGkey()
	 *  -- simple test for now
	 */
	public void testGetLaneGkeyAndNameFromBlockGkey() {
		// Links lane YMPSTSLane to block YMPSTS as in the clear test, then asks
		// getLaneGkeyAndNameFromBlockGkey for the block's lane; the tuple's first value must be
		// the lane gkey and its second the lane name.
		sessionForYard1111().invokeRunnable(() -> {
			YardBinModel ybm = YardBinModel.getContextYardBinModel();
			assertNotNull("testGetLaneGkeyAndNameFromBlockGkey() - ybm unexpectedly null", ybm);

			String laneName = "YMPSTSLane";
			BinGroup rtgLane = BinGroup.findOrCreateBinGroup(ybm,"YMPSTSLane");

			StackBlock stackBlock = StackBlock.findOrCreateStackBlock(ybm, "YMPSTS");
			assertNotNull("testGetLaneGkeyAndNameFromBlockGkey() - stackBlock unexpectedly null", stackBlock);
			// The flushes follow the same order as in the clear test so that the lane reference is
			// persisted before the lookup.
			HibernateApi.getInstance().flush();

			stackBlock.updateStkblkRtgLane(rtgLane);
			assertNotNull("testGetLaneGkeyAndNameFromBlockGkey() - expected not null from stackBlock.getStkblkRtgLane()",stackBlock.getStkblkRtgLane());
			HibernateApi.getInstance().flush();

			YardManagerPea ymp = new YardManagerPea();
			Tuple<Long, String> laneGkeyAndName = ymp.getLaneGkeyAndNameFromBlockGkey(stackBlock.getAbnGkey());
			HibernateApi.getInstance().flush();
			assertNotNull("testGetLaneGkeyAndNameFromBlockGkey() - expected not null tuple from getLaneGkeyAndNameFromBlockGkey()", laneGkeyAndName);

			assertEquals("testGetLaneGkeyAndNameFromBlockGkey() - expected correct lane gkey from the tuple", rtgLane.getBgpGkey(),laneGkeyAndName.getFirst());
			assertEquals("testGetLaneGkeyAndNameFromBlockGkey() - expected correct lane name from the tuple", "YMPSTSLane",laneGkeyAndName.getSecond());
		}).throwIfError();

	}
}

/*
 * Exercises the geometry side of the yard facade and manager on a new model for each test. It
 * converts between lat/long and x/y through map reference points, origin transforms and a geodetic
 * anchor. It searches bins by circle and polygon, and moves, rotates and regenerates blocks and
 * stacks. It also edits polygon corners and creates track plans, rail and crane tracks, berths and
 * markers, prestage locations and transfer zone associations. setUp mirrors YardBizFacadeTest, and
 * blocks are built with that class's blockChanges and addSections helpers.
 */
package com.talbero.yard.business;

import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IYardRailManagerPea;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.*;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;

/**
 * Coordinate conversion, spatial search, the other bin kinds (track plans, berths, stacks by index) and geometry moves through the facade and manager.
 */
public class YardFacadeGeometryTest {

    /**
     * One shared JTS factory builds the points, envelopes and line strings used as test geometry.
     */
    private static final GeometryFactory GF = new GeometryFactory();
    private IYardBizFacade _facade;
    private UserContext _uc;
    /**
     * Recreated in setUp, so messages from one test do not carry into the next. The move test
     * counts every message in it.
     */
    private MessageCollector _mc;
    private YardBinModel _model;

    @Before
    public void setUp() {
        YardPlatform.start();
        _uc = ContextHelper.getThreadUserContext();
        _mc = MessageCollectorFactory.createMessageCollector();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        _model = YardBinModel.findOrCreateYardBinModel("YG" + System.nanoTime(), yard);
        yard.setYrdBinModel(_model);
    }

    /**
     * Saves a reference point that pairs a model x/y with a longitude and latitude.
     * YardBinTestUtils fills the fields, and the row is persisted through Hibernate directly
     * rather than through the facade.
     */
    private void addRefPoint(double inX, double inY, double inLon, double inLat) {
        YardMapReferencePoint p = new YardMapReferencePoint();
        YardBinTestUtils.setRefPointFields(p, _model.getAbnGkey(), inX, inY, inLon, inLat);
        HibernateApi.getInstance().save(p);
    }

    /**
     * x comes first, so in a lat/long point x holds the longitude and y the latitude.
     */
    private static Point pt(double inX, double inY) {
        return GF.createPoint(new Coordinate(inX, inY));
    }

    @Test
    public void testCoordinateConversionAndOriginTransform() {
        Serializable gkey = _model.getAbnGkey();
        // one reference point is not enough to convert
        addRefPoint(0, 0, 10.0, 50.0);
        // With a single reference point, the conversion returns null instead of throwing.
        Assert.assertNull(_facade.getXYPointInCmFromLongLatPoint(gkey, pt(10.01, 50.01)));
        // The second point, at 100000, 100000, lies 0.014 degrees east and 0.009 degrees north of
        // the first.
        addRefPoint(100000, 100000, 10.014, 50.009);
        // Two saved reference points come back as four points, counting their x/y and lat/long
        // forms.
        Assert.assertEquals(4, _facade.getMapReferencePointsXYAndLongLatPoints(_uc, _mc, gkey).size());

        // The query point is halfway in both longitude and latitude, so x and y land near 50000,
        // within 500.
        Point xy = _facade.getXYPointInCmFromLongLatPoint(gkey, pt(10.007, 50.0045));
        Assert.assertEquals(50000, xy.getX(), 500);
        Assert.assertEquals(50000, xy.getY(), 500);
        // The return trip is held to 1e-6 degrees, much tighter than the forward tolerance.
        Point lonLat = _facade.getLonLatFromXYPointInCm(_uc, _mc, gkey, xy);
        Assert.assertEquals(10.007, lonLat.getX(), 1e-6);
        Assert.assertEquals(50.0045, lonLat.getY(), 1e-6);

        // an origin placed by lat/long gets its x/y from the reference points, and yields its transforms
        FieldChanges fc = new FieldChanges();
        // The origin is given by lat/long only, at the second reference point, with a 90 degree
        // rotation. The spatial x is the longitude and the spatial y the latitude. A null gkey
        // creates it.
        fc.setFieldChange(YardField.XYSHIFT_ID, "O1");
        fc.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 10.014);
        fc.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 50.009);
        fc.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, 90.0);
        _facade.createOrUpdateOriginTransform(_uc, _mc, null, gkey, fc);
        YardOriginTransform origin = YardOriginTransform.findOriginTransform(_model, "O1");
        // Its derived x therefore lands near that reference point's 100000.
        Assert.assertEquals(100000, origin.getXyshiftXCoord(), 500);
        // The unit x vector is rotated in place by the origin's rotation transform. It ends at y =
        // 1, so 90 degrees turns x onto y.
        Coordinate c = new Coordinate(1, 0);
        _facade.getXYShiftAffineTransformation(_uc, _mc, gkey, "O1").get(YardOriginTransform.ROTATION_AFF_TRANS).transform(c, c);
        Assert.assertEquals(1.0, c.y, 1e-9);
        try {
            // The same changes are sent again with a null gkey, which asks for a second O1.
            _facade.createOrUpdateOriginTransform(_uc, _mc, null, gkey, fc);
            Assert.fail("duplicate origin id accepted");
        } catch (BizFailure expected) {
            // the id is unique within the model
        }

        // geodetic anchor: x/y <-> geo point
        _model.updateGeodeticAnchorLatitude(50.0);
        _model.updateGeodeticAnchorLongitude(10.0);
        _model.updateGeodeticAnchorOrientation(0.0);
        // The anchor latitude is read back through the facade's anchor info.
        Assert.assertEquals(50.0, (Double) _facade.getYardModelLatLongAnchorInfo(_uc, _mc, gkey).getFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE), 0);
        // The point 30000, 40000 goes to a geo point and back. The forward conversion runs twice
        // on the same input, once for each coordinate.
        Point back = _facade.getXYPointFromGeoPoint(_uc, _mc, gkey, _facade.getGeoPointFromXYPoint(_uc, _mc, gkey, pt(30000, 40000)).getLatitude(),
                _facade.getGeoPointFromXYPoint(_uc, _mc, gkey, pt(30000, 40000)).getLongitude());
        // The round trip holds within 1 on each axis.
        Assert.assertEquals(30000, back.getX(), 1);
        Assert.assertEquals(40000, back.getY(), 1);
    }

    @Test
    public void testSpatialSearch() {
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        // A is placed at 1000, 1000 and B far off at 100000, 100000.
        StackBlock a = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 1000.0, 1000.0);
        manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("B"), 100000.0, 100000.0);
        Serializable gkey = _model.getAbnGkey();

        // A circle of radius 500 around A's position meets only A, which row 0 identifies by gkey.
        QueryResult near = _facade.getYardBinsIntersectingXYCircle(_uc, _mc, gkey, 1000.0, 1000.0, 500.0);
        Assert.assertEquals(1, near.getTotalResultCount());
        Assert.assertEquals(a.getAbnGkey(), near.getValue(0, BinField.ABN_GKEY));
        // A 200000 square from the origin covers both blocks.
        Assert.assertEquals(2, _facade.getYardBinsIntersectingPolygon(_uc, _mc, gkey, null, GF.toGeometry(new Envelope(0, 200000, 0, 200000))).getTotalResultCount());
        // neither a lat/long nor an x/y centre: no answer
        Assert.assertNull(_facade.getYardBinsIntersectingLatLongCircle(_uc, _mc, gkey, null, null, 1.0, null, null, 10.0));
    }

    @Test
    public void testMoveRotateRegenerateAndDistance() {
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        // Block A gets one row of three stacks.
        StackBlock a = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 1000.0, 1000.0);
        YardBizFacadeTest.addSections(_facade, _uc, _mc, a.getAbnGkey(), 1, 3);
        YardSection row = YardSection.findYardSectionFromBlockGkeyAndRowIndex(a.getAbnGkey(), 1);
        YardStack first = YardStack.findYardStackFromSectionAndColumnIndex(row, 1);
        YardStack third = YardStack.findYardStackFromSectionAndColumnIndex(row, 3);
        // The distance is the gap between the two stack polygons divided by 100, so a gap in
        // centimetres comes back in metres.
        double metres = manager.getDistanceBetweenBins(_model, first, third);
        Assert.assertEquals(first.getAbnPolygon().distance(third.getAbnPolygon()) / 100, metres, 1e-6);
        // Must be positive, so stacks 1 and 3 do not touch.
        Assert.assertTrue(metres > 0);

        // moving a block moves its descendants with it; the XY circle no longer meets it
        Envelope stack = first.getAbnPolygon().getEnvelopeInternal();
        // The block is shifted 50000 in x. Stack 1 moves by exactly that much, though only the
        // block was named.
        _facade.moveBinAndDescendants(_uc, _mc, a.getAbnGkey(), 50000.0, 0.0);
        Assert.assertEquals(stack.getMinX() + 50000.0, first.getAbnPolygon().getEnvelopeInternal().getMinX(), 1e-6);
        // The circle at A's old position now finds nothing.
        Assert.assertEquals(0, _facade.getYardBinsIntersectingXYCircle(_uc, _mc, _model.getAbnGkey(), 1000.0, 1000.0, 500.0).getTotalResultCount());
        // Anchoring at 0, 0 brings the block's minimum y to 0.
        manager.moveBinAndDescendantsToAnchor(a, 0.0, 0.0);
        Assert.assertEquals(0.0, a.getAbnPolygon().getEnvelopeInternal().getMinY(), 1e-6);
        // After a 90 degree turn about the origin, the block lies entirely at x <= 0.
        manager.rotateBinAndDescendants(a, 90.0, pt(0, 0));
        Assert.assertTrue(a.getAbnPolygon().getEnvelopeInternal().getMaxX() <= 1e-6);

        // a stack pushed out of its block: regenerating the block's geometry puts it back into the block
        manager.moveBinAndDescendants(third, 0.0, 90000.0);
        Assert.assertFalse(a.getAbnPolygon().intersects(third.getAbnPolygon()));
        // finding such a stack is refused without an automation licence: no message
        manager.validateCorruptedGeometries(_uc, _mc, _model.getAbnGkey());
        // Zero messages, not merely zero errors.
        Assert.assertEquals(0, _mc.getMessageCount());
        _facade.regenerateGeometriesForStackBlock(_uc, _mc, a.getAbnGkey());
        // A buffer of 1 absorbs rounding when checking that stack 3 is back inside the block.
        Assert.assertTrue(a.getAbnPolygon().buffer(1).contains(third.getAbnPolygon()));
    }

    /**
     * In a rotated block the stack in the next row is found, and the reference stack keeps its polygon; once its
     * sections hold no stack, regenerating the block keeps the block where it is.
     */
    @Test
    public void testRotatedBlockKeepsItsPolygons() {
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        StackBlock a = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 0.0, 0.0);
        // Two rows of one stack each, before a 30 degree turn about the origin.
        YardBizFacadeTest.addSections(_facade, _uc, _mc, a.getAbnGkey(), 2, 1);
        manager.rotateBinAndDescendants(a, 30.0, pt(0, 0));
        YardStack first = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(a.getAbnGkey(), 1), 1);
        YardStack second = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(a.getAbnGkey(), 2), 1);
        // Cloned so the later comparison is with a copy of the polygon as it was before the
        // lookup.
        Geometry polygon = (Geometry) first.getAbnPolygon().clone();
        // Stepping one row on from stack 1 returns stack 2's gkey.
        Assert.assertEquals(second.getAbnGkey(), manager.getStackInAdjacentRow(first, 1));
        // equalsExact without tolerance: the lookup must leave the polygon exactly as it was.
        Assert.assertTrue(polygon.equalsExact(first.getAbnPolygon()));

        // Deleting both stacks leaves the sections with no stack.
        HibernateApi.getInstance().delete(first);
        HibernateApi.getInstance().delete(second);
        polygon = (Geometry) a.getAbnPolygon().clone();
        _facade.regenerateGeometriesForStackBlock(_uc, _mc, a.getAbnGkey());
        // The block's polygon must match within 1e-6 after regeneration.
        Assert.assertTrue(polygon.equalsExact(a.getAbnPolygon(), 1e-6));

        // a block rotated twice keeps its stacks' polygons on regeneration
        StackBlock b = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("B"), 0.0, 0.0);
        YardBizFacadeTest.addSections(_facade, _uc, _mc, b.getAbnGkey(), 1, 2);
        // Two 30 degree turns in a row, 60 degrees in all.
        manager.rotateBinAndDescendants(b, 30.0, pt(0, 0));
        manager.rotateBinAndDescendants(b, 30.0, pt(0, 0));
        // The second stack of the single row is the one checked.
        first = YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(b.getAbnGkey(), 1), 2);
        polygon = (Geometry) first.getAbnPolygon().clone();
        _facade.regenerateGeometriesForStackBlock(_uc, _mc, b.getAbnGkey());
        Assert.assertTrue(polygon.equalsExact(first.getAbnPolygon(), 1e-6));
    }

    /** Editing a block's polygon corner by corner moves the corner asked for and keeps the ring closed. */
    @Test
    public void testPolygonCoordinateEdits() {
        // The same two reference points as in the conversion test, so the lat/long corner added
        // below maps near 50000, 50000.
        addRefPoint(0, 0, 10.0, 50.0);
        addRefPoint(100000, 100000, 10.014, 50.009);
        StackBlock a = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 0.0, 0.0);
        // Details are listed in corner order: index 0 edits the first coordinate and index 1 the
        // second.
        java.util.List<BinCoordinateDetail> details = BinCoordinateDetail.findOrCreateCoordinateDetails(a.getAbnPolygon(), a);
        // only the Y of the second corner: its X stays
        Coordinate second = new Coordinate(a.getAbnPolygon().getCoordinates()[1].x, -500);
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.BCD_Y_COORD, -500.0);
        _facade.updateBinCoordinateDetail(_uc, _mc, null, details.get(1).getBcdGkey(), fc);
        Assert.assertEquals(second, a.getAbnPolygon().getCoordinates()[1]);
        // the first corner moves the closing one with it
        fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.BCD_X_COORD, -100.0);
        fc.setFieldChange(YardBizMetafield.BCD_Y_COORD, -100.0);
        _facade.updateBinCoordinateDetail(_uc, _mc, null, details.get(0).getBcdGkey(), fc);
        Coordinate[] c = a.getAbnPolygon().getCoordinates();
        // A closed ring of four corners has five coordinates with the last equal to the first, so
        // c[4] is the closing point.
        Assert.assertEquals(new Coordinate(-100, -100), c[4]);
        // a corner added past the end goes in before the closing point
        fc = new FieldChanges();
        fc.setFieldChange(BinField.BCD_OWNER_BIN, a.getAbnGkey());
        fc.setFieldChange(BinField.BCD_ID, "N");
        // Sequence 99 lies past the last corner.
        fc.setFieldChange(BinField.BCD_SEQUENCE, 99);
        // Placed by lat/long only, halfway between the reference points.
        fc.setFieldChange(YardBizMetafield.BCD_LATITUDE, 50.0045);
        fc.setFieldChange(YardBizMetafield.BCD_LONGITUDE, 10.007);
        _facade.addBinCoordinateDetail(_uc, _mc, _model.getAbnGkey(), fc);
        c = a.getAbnPolygon().getCoordinates();
        // The new corner becomes c[4], which pushes the closing point to c[5].
        Assert.assertEquals(50000, c[4].x, 500);
        Assert.assertEquals(c[0], c[5]);
        // deleting the first corner closes the ring on the second
        _facade.deleteBinCoordinateDetail(_uc, _mc, details.get(0).getBcdGkey());
        c = a.getAbnPolygon().getCoordinates();
        // Five details remain, and the ring has five coordinates, closing on the old second
        // corner.
        Assert.assertEquals(5, BinCoordinateDetail.findCoordinateDetailsForBin(a).size());
        Assert.assertEquals(5, c.length);
        Assert.assertEquals(second, c[4]);
        // a corner added first becomes the closing point too
        fc.setFieldChange(BinField.BCD_SEQUENCE, 1);
        _facade.addBinCoordinateDetail(_uc, _mc, _model.getAbnGkey(), fc);
        c = a.getAbnPolygon().getCoordinates();
        Assert.assertEquals(c[0], c[5]);
    }

    /**
     * Track plan TP1 has a polygon from -1000 to 20000 in x and -1000 to 2000 in y. The null gkey
     * creates it.
     */
    private Serializable createTrackPlan() {
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "TP1");
        fc.setFieldChange(BinField.ABN_POLYGON, GF.toGeometry(new Envelope(-1000, 20000, -1000, 2000)));
        return _facade.createOrUpdateTrackPlan(_uc, _mc, _model.getAbnGkey(), null, fc);
    }

    /**
     * Rail track R1 is a straight 10000-long centerline along y = 0 inside the track plan, with
     * spot length, offsets and width.
     */
    private Serializable createRailTrack(Serializable inTrackPlanGkey) {
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "R1");
        fc.setFieldChange(BinField.ABN_CENTERLINE, GF.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(10000, 0)}));
        fc.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, 20.0);
        fc.setFieldChange(YardBizMetafield.TPT_TOP_OFFSET, 10L);
        fc.setFieldChange(YardBizMetafield.TPT_WIDTH, 20L);
        fc.setFieldChange(YardBizMetafield.TPS_LEFT_OFFSET, 5L);
        return _facade.createOrUpdateRailTrack(_uc, _mc, inTrackPlanGkey, fc);
    }

    @Test
    public void testRailLayoutOfActiveModel() {
        IYardRailManagerPea rail = (IYardRailManagerPea) Roastery.getBean("yardRailManager");
        // Checked before anything is created, so the active model starts without a track plan.
        Assert.assertTrue(rail.getActiveTrackPlanData().isEmpty());
        createRailTrack(createTrackPlan());
        Assert.assertEquals("TP1", rail.getActiveTrackPlanData().get(0).getFieldValue(BinField.ABN_NAME));
        // The rail track created under TP1 appears with its centerline.
        Assert.assertEquals(1, rail.getActiveTrackPlanRailTracks().size());
        Assert.assertNotNull(rail.getActiveTrackPlanRailTracks().get(0).getFieldValue(BinField.ABN_CENTERLINE));
    }

    @Test
    public void testLookupsOfTrackPlansBerthsAndStacks() {
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "BE1");
        // Berth BE1 is created in the model with a null gkey.
        _facade.createOrUpdateBerth(_uc, _mc, _model.getAbnGkey(), null, fc);
        createTrackPlan();
        StackBlock a = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 0.0, 0.0);
        YardBizFacadeTest.addSections(_facade, _uc, _mc, a.getAbnGkey(), 2, 2);

        // An unset model name reads as an empty string, not null.
        Assert.assertEquals("", _facade.getYardModelName(_uc, _mc));
        _model.setFieldValue(YardField.YRDMDL_MODEL_NAME, "M1");
        Assert.assertEquals("M1", _facade.getYardModelName(_uc, _mc));
        Assert.assertEquals("TP1", _facade.getTrackPlansForYard(_uc, _mc).getValue(0, BinField.ABN_NAME));
        Assert.assertEquals("BE1", _facade.getBerthsForYard(_uc, _mc).getValue(0, BinField.ABN_NAME));
        Assert.assertNotNull(_facade.getPolygonForBin(_uc, _mc, "StackBlock", a.getAbnGkey()).getFieldValue(BinField.ABN_POLYGON));
        // Row 2, column 1 is passed as longs, and only the gkey field is asked for.
        Serializable stack = (Serializable) _facade.getYardStackFromRowColumnIndex(_uc, _mc, a.getAbnGkey(), 2L, 1L, new MetafieldIdList(BinField.ABN_GKEY))
                .getFieldValue(BinField.ABN_GKEY);
        Assert.assertEquals(YardStack.findYardStackFromSectionAndColumnIndex(YardSection.findYardSectionFromBlockGkeyAndRowIndex(a.getAbnGkey(), 2), 1).getAbnGkey(), stack);
        // There is no row 3 in a 2 by 2 block, so the answer is null.
        Assert.assertNull(_facade.getYardStackFromRowColumnIndex(_uc, _mc, a.getAbnGkey(), 3L, 1L, new MetafieldIdList(BinField.ABN_GKEY)));
    }

    @Test
    public void testCreateOtherBinKinds() {
        Serializable gkey = _model.getAbnGkey();
        Serializable tpGkey = createTrackPlan();
        FieldChanges fc = new FieldChanges();
        // The same name as the plan that createTrackPlan just made.
        fc.setFieldChange(BinField.ABN_NAME, "TP1");
        TrackPlan tp = TrackPlan.hydrate(tpGkey);
        // The plan hangs directly under the model.
        Assert.assertEquals(_model.getAbnGkey(), tp.getAbnParentBin().getAbnGkey());
        try {
            _facade.createOrUpdateTrackPlan(_uc, _mc, gkey, null, fc);
            Assert.fail("duplicate track plan accepted");
        } catch (BizFailure expected) {
            // names are unique in a model
        }

        // rail track: a polygon buffered 50 cm round its centerline
        AbstractBin track = HibernateApi.getInstance().load(AbstractBin.class, createRailTrack(tpGkey));
        // A height of 100 is 50 on each side of the flat centerline at y = 0.
        Assert.assertEquals(100.0, track.getAbnPolygon().getEnvelopeInternal().getHeight(), 1e-6);
        _facade.generateBinCoordinateDetails(_uc, _mc, track.getAbnGkey());
        // Generating coordinate details for the rail track gives two.
        Assert.assertEquals(2, BinCoordinateDetail.findCoordinateDetailsForBin(track).size());

        // crane track on an origin
        FieldChanges ofc = new FieldChanges();
        ofc.setFieldChange(YardField.XYSHIFT_ID, "CO");
        // The origin is found or created directly on the model.
        YardOriginTransform origin = YardOriginTransform.findOrCreateOriginTransform(_model, "CO");
        fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "C1");
        fc.setFieldChange(YardField.YCT_ORIGIN, origin.getXyshiftGkey());
        fc.setFieldChange(BinField.ABN_CENTERLINE, GF.createLineString(new Coordinate[]{new Coordinate(0, 500), new Coordinate(10000, 500)}));
        // Crane track C1 runs 500 above the rail track and is tied to origin CO by its gkey.
        Assert.assertNotNull(_facade.createCraneTrack(_uc, _mc, tpGkey, fc));

        // berth and a bollard marker on it
        fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "BE1");
        Serializable berthGkey = _facade.createOrUpdateBerth(_uc, _mc, gkey, null, fc);
        fc = new FieldChanges();
        fc.setFieldChange(YardField.BHM_NAME, "B01");
        fc.setFieldChange(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD);
        fc.setFieldChange(YardField.BHM_LOCATION, pt(500, 500));
        // Bollard B01 starts at 500, 500. The null gkey creates it.
        Serializable bmGkey = _facade.createOrUpdateBerthMarker(_uc, _mc, berthGkey, null, fc);
        _facade.moveBerthMarker(_uc, _mc, bmGkey, 100.0, 0.0);
        // Moved 100 in x, the bollard, looked up again by name in the model, ends at x 600.
        Assert.assertEquals(600.0, ((Point) BerthMarker.findBollardInYardModelFromName(_model, "B01").getBhmLocation()).getX(), 1e-9);

        // prestage location in a group of the track plan, with its display rectangle
        StackBlock block = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, YardBizFacadeTest.blockChanges("P1"), 0.0, 0.0);
        PrestageGroup group = PrestageGroup.findOrCreatePrestageGroup(tp, "G1");
        fc = new FieldChanges();
        fc.setFieldChange(YardField.PSL_BLOCK, block.getAbnGkey());
        fc.setFieldChange(YardBizMetafield.PSL_TOP_OFFSET, 10L);
        fc.setFieldChange(YardBizMetafield.PSL_BOTTOM_OFFSET, 50L);
        // A left offset of 20 and a right offset of 80 give a display width of 80 - 20 = 60.
        fc.setFieldChange(YardBizMetafield.PSL_LEFT_OFFSET, 20L);
        fc.setFieldChange(YardBizMetafield.PSL_RIGHT_OFFSET, 80L);
        PrestageLocation psl = HibernateApi.getInstance().load(PrestageLocation.class, _facade.createPrestageLocation(_uc, _mc, group.getPrimaryKey(), fc));
        Assert.assertEquals(60.0, psl.getPslDisplayRectangle().getEnvelopeInternal().getWidth(), 1e-9);

        // TZ association of a straddle TZ to the block
        FieldChanges tzc = YardBizFacadeTest.blockChanges("TZ1");
        // The block type is overridden to a straddle transfer zone, placed at 5000, 0.
        tzc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
        StackBlock tz = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, tzc, 5000.0, 0.0);
        fc = new FieldChanges();
        // The association pairs the stowage block P1 with the transfer zone TZ1 within the model.
        fc.setFieldChange(YardBizMetafield.TZA_STOWAGE_BIN, block.getAbnGkey());
        fc.setFieldChange(YardBizMetafield.TZA_TRANSFER_ZONE_BIN, tz.getAbnGkey());
        Assert.assertNotNull(_facade.createTransferZoneAssociation(_uc, _mc, gkey, fc));
        // Checked last, so an error from any earlier step in the test fails it.
        Assert.assertFalse(_mc.toString(), _mc.hasError());
    }
}

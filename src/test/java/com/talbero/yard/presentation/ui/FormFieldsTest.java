/*
 * Checks that the yard forms save the values their fields carry. Each form is opened through open
 * with preset arguments and submitted through submit with field and value pairs. The saved entity
 * is then read back through find or its getters. Every test starts the platform and gets a fresh
 * bin model in setUp, and railTrack builds a track plan and rail track on that model for the tests
 * that need one. The last test and assertRefused check the other side: a form left without a field
 * its code reads returns no response and names that field as required.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** Each form holds the fields its controller, its command and the facade read or set. */
public class FormFieldsTest {

    /**
     * Bin model each test builds in; setUp replaces it before every test.
     */
    private YardBinModel _model;

    @Before
    public void setUp() {
        YardPlatform.start();
        // The nanoTime suffix gives each test a model no earlier test or run has touched.
        _model = YardBinModel.findOrCreateYardBinModel("FF" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** A rail track "R1" (spot length 0.5 m) on a track plan with fixed spots, made through their forms. */
    private RailTrack railTrack() {
        // Straight centerline 100 long along Y, from (0,0) to (0,100), reused below as the rail
        // track's centerline.
        LineString line = new GeometryFactory().createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
        // The plan's polygon is the centerline buffered by 500, so it encloses the whole track.
        // Spots set as not relative make this a plan with fixed spots.
        Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", line.buffer(500)),
                BinField.ABN_NAME, "TP1", YardField.TPP_SPOTS_ARE_RELATIVE, Boolean.FALSE).hasError());
        // The new plan is read back as the first bin whose parent is the model.
        TrackPlan plan = (TrackPlan) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        // The track form gets the plan, the centerline and the model through its open arguments.
        // The spot length 0.5 is the create-only value the edit test leaves out.
        Assert.assertFalse(submit(open("FORM_RAIL_TRACK", "trackPlanGkey", plan.getAbnGkey(), "abnCenterline", line, "yardModelGkey", _model.getAbnGkey()),
                BinField.ABN_NAME, "R1", YardBizMetafield.TPS_SPOT_LENGTH, 0.5d).hasError());
        return (RailTrack) find("RailTrack", BinField.ABN_PARENT_BIN, plan.getAbnGkey()).get(0);
    }

    /** A rail track on a plan with fixed spots is edited (renamed, its display rectangle set) without the create-only spot length. */
    @Test
    public void testRailTrackOnFixedSpotsEdited() {
        RailTrack rail = railTrack();
        Serializable plan = rail.getAbnParentBin().getAbnGkey();
        // Opening with entityGkey edits the existing track instead of creating one; the plan and
        // model keys are passed along as on create.
        FormController edit = open("FORM_RAIL_TRACK", "entityGkey", rail.getAbnGkey(), "trackPlanGkey", plan, "yardModelGkey", _model.getAbnGkey());
        // Top offset, width, left offset and length describe the display rectangle; no spot length
        // is given.
        BizResponse response = submit(edit, BinField.ABN_NAME, "R9", YardBizMetafield.TPT_TOP_OFFSET, 0L, YardBizMetafield.TPT_WIDTH, 4L,
                YardBizMetafield.TPS_LEFT_OFFSET, 10L, YardBizMetafield.TPS_LENGTH, 20L);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertTrue(rail.getAbnName().contains("R9"));
        // The rectangle's left edge follows the left offset: 10 entered gives a minimum X of
        // exactly 10.
        Assert.assertEquals(10, rail.getTptDisplayBoundary().getEnvelopeInternal().getMinX(), 0.0);
    }

    /** A non-stack block drawn on the map is saved with the map's geodetic anchor. */
    @Test
    public void testNonStackBlockKeepsAnchor() {
        // The drawn place (x, y) and the map's anchor latitude, longitude and orientation are
        // handed as open arguments under the fields' ids, not typed.
        FormController form = open("FORM_YARD_NON_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0,
                BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId(), 51.5, BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId(), 4.25,
                BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId(), 90.0);
        BizResponse response = submit(form, BinField.ABN_NAME, "N1", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        NonStackBlock block = (NonStackBlock) find("NonStackBlock", BinField.ABN_NAME, "N1").get(0);
        // Latitude 51.5, handed only at open, must come back unchanged on the saved block.
        Assert.assertEquals(51.5, block.getAbnGeodeticAnchorLatitude(), 0.0);
    }

    /** Connecting a berth marker to a vertex on the editor's map (the marker's form opened with the vertex) saves the connection. */
    @Test
    public void testBerthMarkerConnectedToVertex() {
        // The vertex is made through the facade, not a form, with a UI id and a point location at
        // (500, 500).
        FieldChanges vertex = new FieldChanges();
        vertex.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, "V1");
        vertex.setFieldChange(GraphField.GRV_LOCATION, new GeometryFactory().createPoint(new Coordinate(500, 500)));
        Serializable v1 = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).createOrUpdateYardVertex(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), "PRIMARY", vertex, new ArrayList<>());
        Assert.assertFalse(submit(open("FORM_BERTH", "yardModelGkey", _model.getAbnGkey()), BinField.ABN_NAME, "BE1").hasError());
        Berth berth = (Berth) find("Berth", BinField.ABN_NAME, "BE1").get(0);
        // The marker is first created without a vertex, under the berth passed as berthGkey.
        Assert.assertFalse(submit(open("FORM_BERTH_MARKER", "yardModelGkey", _model.getAbnGkey(), "berthGkey", berth.getAbnGkey()), YardField.BHM_NAME, "BM1").hasError());
        BerthMarker marker = (BerthMarker) find("BerthMarker", YardField.BHM_NAME, "BM1").get(0);
        // The saved marker is reopened with the vertex key preset under the egress vertex field id
        // and submitted with nothing typed. This checks that a value handed only at open is saved.
        BizResponse response = open("FORM_BERTH_MARKER", "entityGkey", marker.getBhmGkey(), "yardModelGkey", _model.getAbnGkey(),
                YardField.BHM_EGRESS_VERTEX.getFieldId(), v1).submit();
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The saved egress vertex's primary key must equal the key the facade returned.
        Assert.assertEquals(v1, marker.getBhmEgressVertex().getPrimaryKey());
    }

    /** A stack raised above the ground (min tier above 1) is saved with the vertical min the facade asks for with it. */
    @Test
    public void testStackRaised() {
        // A grid stack block with a label scheme is made at x 100, y 200.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 100.0, "y", 200.0), BinField.ABN_NAME, "SB1",
                YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        StackBlock block = (StackBlock) find("StackBlock", BinField.ABN_NAME, "SB1").get(0);
        // Rows 1 to 1 by columns 1 to 1 ask for a single section, so the first YardSection under
        // the block and the first stack under it are the ones to edit.
        Assert.assertFalse(submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block.getAbnGkey()), YardBizMetafield.FORM_DATA_FIRST_ROW, 1,
                YardBizMetafield.FORM_DATA_LAST_ROW, 1, YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 1).hasError());
        YardStack stack = (YardStack) find("YardStack", BinField.ABN_PARENT_BIN, ((com.talbero.spatial.business.model.AbstractBin) find("YardSection",
                BinField.ABN_PARENT_BIN, block.getAbnGkey()).get(0)).getAbnGkey()).get(0);
        // Min tier 2 lifts the stack off the ground, and the vertical min 260.0 is sent with it.
        BizResponse response = submit(open("FORM_YARD_STACK", "entityGkey", stack.getAbnGkey()), BinField.ABN_Z_INDEX_MIN, 2L, BinField.ABN_VERTICAL_MIN, 260.0);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(Long.valueOf(2), stack.getAbnZIndexMin());
    }

    /** The stack block form's tier range goes to the stacks its sections get; the block answers its stacks' tiers. */
    @Test
    public void testStackBlockTiersFromItsStacks() {
        // The block's tier range, 1 to 4, is set on its create form.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 100.0, "y", 200.0), BinField.ABN_NAME, "SB3",
                YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1",
                BinField.ABN_Z_INDEX_MIN, 1L, BinField.ABN_Z_INDEX_MAX, 4L).hasError());
        StackBlock block = (StackBlock) find("StackBlock", BinField.ABN_NAME, "SB3").get(0);
        // Rows 1 to 1 by columns 1 to 2 ask for two sections; only the first stack is looked at.
        Assert.assertFalse(submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block.getAbnGkey()), YardBizMetafield.FORM_DATA_FIRST_ROW, 1,
                YardBizMetafield.FORM_DATA_LAST_ROW, 1, YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 2).hasError());
        YardStack stack = (YardStack) block.findStacks().get(0);
        // The stack takes the max tier 4 entered on the block.
        Assert.assertEquals(Long.valueOf(4), stack.getAbnZIndexMax());
        Assert.assertFalse(submit(open("FORM_YARD_STACK", "entityGkey", stack.getAbnGkey()), BinField.ABN_Z_INDEX_MAX, 5L).hasError());
        IYardBizFacade facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The facade must answer 5, the stack's new value, not the 4 entered on the block, so the
        // block's max tier follows its stacks.
        Assert.assertEquals(Long.valueOf(5), facade.getMaxTierForStackBlock(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), block.getAbnGkey()));
    }

    /** Regenerating a rail track's geometries builds its polygon with the track width entered. */
    @Test
    public void testRailTrackRegeneratedWithWidth() {
        // The track from railTrack has its centerline along Y, so the width of its polygon's
        // envelope along X is the track's width.
        RailTrack rail = railTrack();
        // The regenerate form is opened with the track's current name preset under the name field
        // id.
        BizResponse response = submit(open("FORM_REGEN_RAIL_TRACK", "entityGkey", rail.getAbnGkey(), BinField.ABN_NAME.getFieldId(), rail.getAbnName()),
                YardBizMetafield.TPT_TRACK_WIDTH, 3.0, YardBizMetafield.TPS_SPOT_LENGTH, 0.5);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // An entered width of 3.0 is expected to give an envelope width of 300, within 1.0.
        Assert.assertEquals(300, rail.getAbnPolygon().getEnvelopeInternal().getWidth(), 1.0);
    }

    /** OK on a reefer monitor range left empty, and on a coordinate without its sequence, is refused naming the field the code reads. */
    @Test
    public void testFieldsTheCodeReadsRequired() {
        // This block is the master of both child forms below.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 100.0, "y", 200.0), BinField.ABN_NAME, "SB2",
                YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        Serializable block = ((StackBlock) find("StackBlock", BinField.ABN_NAME, "SB2").get(0)).getAbnGkey();
        // The reefer range form is opened as a child of the block through the qualified id of its
        // block reference.
        FormController reefer = open("FORM_REEFER_MONITOR_RANGE", "masterRefFieldId", YardCompoundField.RMR_BLOCK.getQualifiedId(), "masterRefFieldValue", block);
        // With nothing entered, the refusal must name Entry Order.
        assertRefused(reefer, "Entry Order");
        FormController coordinate = open("FORM_BIN_COORDINATE_DETAIL", "masterRefFieldId", "bcdOwnerBin", "masterRefFieldValue", block);
        // The coordinate's ID is filled, so the refusal is checked for the missing Sequence.
        coordinate.getFormWidget(BinField.BCD_ID).setValue("C1");
        assertRefused(coordinate, "Sequence");
    }

    /** OK on inForm saves nothing and names each of inLabels as required. */
    private static void assertRefused(FormController inForm, String... inLabels) {
        // A refused submit returns null instead of a response.
        Assert.assertNull(inForm.submit());
        try {
            // getFieldChanges(true) must throw the refusal as a BizViolation carrying the
            // messages; returning normally fails the test.
            inForm.getFieldChanges(true);
            Assert.fail("not refused");
        } catch (BizViolation bv) {
            StringBuilder messages = new StringBuilder();
            // Violations are chained through getNextViolation. Every message in the chain is
            // collected one per line, so a label found in any of them passes.
            for (BizViolation v = bv; v != null; v = v.getNextViolation()) {
                messages.append(v.getMessage()).append('\n');
            }
            for (String label : inLabels) {
                // Each label must appear as "<label> is required"; the whole collected text is the
                // failure message.
                Assert.assertTrue(messages.toString(), messages.toString().contains(label + " is required"));
            }
        }
    }
}

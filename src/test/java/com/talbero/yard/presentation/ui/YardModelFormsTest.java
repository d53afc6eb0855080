/*
 * Tests the yard-model forms end to end, using the open, submit and find helpers from
 * YardFormsTest. setUp makes a fresh yard model before each test, and create attaches that model's
 * gkey to every form it opens. Each test submits forms and then checks the stored entities, the
 * lists of values the forms offer, or the rows a table manager builds through column. Some tests
 * make the model active on the thread's yard and then clear it again. Delete commands are run
 * first and answered afterwards through OptionDialog.answer, so the stored data can be checked
 * both before and after the confirmation.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.CheLastLocation;
import com.talbero.argo.portal.store.CheLocationStore;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.presentation.command.OpenYardStacksTableViewCommand;
import com.talbero.yard.presentation.ui.command.ShowBinNameTableDeleteFormCommand;
import com.talbero.yard.presentation.ui.command.ShowYardBinDeleteFormCommand;
import com.talbero.yard.presentation.ui.command.ShowYardModelDeleteFormCommand;
import com.talbero.yard.presentation.ui.command.ShowYardModelForceDeleteFormCommand;
import com.talbero.yard.presentation.view.CheLocationSharedUiTableManager;
import com.talbero.yard.presentation.view.YardModelSharedUiTableManager;
import com.talbero.yard.variform.YardVariforms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** Yard-model forms opened with stored values, submitted, and seen in their tables; the forms' refusals. */
public class YardModelFormsTest {

    /**
     * Fresh per test; create passes its gkey as the yardModelGkey attribute, so every entity made
     * that way is filed under this model.
     */
    private YardBinModel _model;

    @Before
    public void setUp() {
        // The platform is started before any form, bean or entity lookup that the tests make.
        YardPlatform.start();
        // Called with no button before each test, ahead of the model being made; later tests call
        // it with YES or NO after running a delete command.
        OptionDialog.answer(null);
        // The nanoTime suffix makes the name distinct on each run, so the find-or-create call does
        // not hand back a model that an earlier test already filled.
        _model = YardBinModel.findOrCreateYardBinModel("YM" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** The values of inField in the rows that the manager of table inTableId gives its view, opened with the attributes. */
    static List<Object> column(String inTableId, MetafieldId inField, Map<String, Object> inAttrs) throws Exception {
        // Copied into a HashMap so the manager receives a mutable map even when callers pass
        // Map.of(), which rejects puts.
        Map<String, Object> attrs = new HashMap<>(inAttrs);
        VariformUiCommand.Definition table = VariformUiCommand.Definition.load(inTableId);
        // A manager named "default" maps to DefaultSharedUiTableManager; any other name is loaded
        // as a class and built through its no-argument constructor, and any reflection failure
        // propagates out of the test.
        ISharedUiTableManager manager = "default".equals(table.getManager()) ? new DefaultSharedUiTableManager()
                : (ISharedUiTableManager) Class.forName(table.getManager()).getDeclaredConstructor().newInstance();
        // setup and createModel receive the same attrs map, so anything setup adds is visible when
        // the rows are built.
        manager.setup(new TableVariform(table), null, attrs);
        List<Object> values = new ArrayList<>();
        // One value per row, in the manager's row order, so callers can compare the result with an
        // ordered List.of.
        for (ValueHolder row : manager.createModel(attrs)) {
            values.add(row.getFieldValue(inField));
        }
        return values;
    }

    /**
     * Creates a model through its form, reopens it by gkey to see the stored value, edits it, and
     * checks that the models table lists the name.
     */
    @Test
    public void testYardModelFormAndTable() throws Exception {
        String name = "M" + System.nanoTime();
        // submit takes field and value pairs after the form: here a name and a model name.
        BizResponse response = submit(open("FORM_YARD_MODEL"), BinField.ABN_NAME, name, YardField.YRDMDL_MODEL_NAME, "new");
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The nanoTime name makes the first match the model that was just submitted.
        YardBinModel model = (YardBinModel) find("YardBinModel", BinField.ABN_NAME, name).get(0);
        FormController form = open("FORM_YARD_MODEL", "entityGkey", model.getAbnGkey());
        Assert.assertEquals("new", form.getFormWidget(YardField.YRDMDL_MODEL_NAME).getValue());
        Assert.assertFalse(submit(form, YardField.YRDMDL_MODEL_NAME, "edited").hasError());
        // Read from the object found before the edit; the assertion expects the submit to change
        // that same instance.
        Assert.assertEquals("edited", model.getYrdmdlModelName());
        Assert.assertTrue(column("TABLE_YARD_MODELS", BinField.ABN_NAME, Map.of()).contains(name));
    }

    /** Submits the form inVariformId of the yard model with the values (first the name); answers the entity so named. */
    private Object create(String inVariformId, String inEntity, Object[] inValues, Object... inAttrs) {
        // Appends the yardModelGkey pair after the caller's attributes; for example
        // "x",100.0,"y",200.0 (length 4) grows to length 6, and indices 4 and 5 are filled here.
        Object[] attrs = Arrays.copyOf(inAttrs, inAttrs.length + 2);
        attrs[inAttrs.length] = "yardModelGkey";
        attrs[inAttrs.length + 1] = _model.getAbnGkey();
        BizResponse response = submit(open(inVariformId, attrs), inValues);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The first pair of values doubles as the lookup key, so inValues[0] must be a
        // MetafieldId; exactly one match is required, so a name already stored in that entity
        // fails the test.
        List found = find(inEntity, (MetafieldId) inValues[0], inValues[1]);
        Assert.assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Lets the value pairs travel as one array, kept apart from create's trailing attribute
     * varargs.
     */
    private static Object[] values(Object... inValues) {
        return inValues;
    }

    @Test
    public void testNonStackBlockInYardBlocksTable() throws Exception {
        // Makes the test model active before the block is made; the blocks table is then read with
        // empty attributes and is expected to hold only N1.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        Object block = create("FORM_YARD_NON_STACK_BLOCK", "NonStackBlock", values(BinField.ABN_NAME, "N1", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP));
        Assert.assertEquals(_model, ((AbstractBin) block).getAbnParentBin());
        Assert.assertEquals(List.of("N1"), column("TABLE_YARD_BLOCKS", BinField.ABN_NAME, Map.of()));
    }

    @Test
    public void testTrackPlanAndTracks() {
        GeometryFactory gf = new GeometryFactory();
        // A vertical line from (0,0) to (0,100); buffering it by 500 gives the plan polygon, and
        // the same line later serves as the rail centerline.
        LineString line = gf.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
        TrackPlan plan = (TrackPlan) create("FORM_TRACK_PLAN", "TrackPlan", values(BinField.ABN_NAME, "TP1"), "abnPolygon", line.buffer(500));
        Assert.assertEquals(_model, plan.getAbnParentBin());
        // The rail form gets the plan gkey and centerline as attributes, and the name and spot
        // length as submitted values.
        BizResponse response = submit(open("FORM_RAIL_TRACK", "trackPlanGkey", plan.getAbnGkey(), "abnCenterline", line),
                BinField.ABN_NAME, "R1", YardBizMetafield.TPS_SPOT_LENGTH, 10.0);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The rail is looked up by its parent bin, the plan, rather than by name.
        AbstractBin rail = (AbstractBin) find("RailTrack", BinField.ABN_PARENT_BIN, plan.getAbnGkey()).get(0);
        // The same line shifted 50 along x, used to check that anchoring replaces the stored
        // centerline.
        LineString moved = gf.createLineString(new Coordinate[]{new Coordinate(50, 0), new Coordinate(50, 100)});
        FormController anchor = open("FORM_ANCHOR_RAIL_TRACK", "trackPlanGkey", plan.getAbnGkey(), "abnCenterline", moved);
        // The anchor form's list must offer exactly the one rail of this plan.
        Assert.assertEquals(List.of(rail.getAbnName()), choices(anchor, YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV));
        response = submit(anchor, YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV, rail.getAbnGkey(), YardBizMetafield.TPS_SPOT_LENGTH, 10.0);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(moved, rail.getAbnCenterline());
        // Regenerates spots with a spot length of 0.25 instead of the 10.0 used before; the test
        // expects four TrackSpot children afterwards.
        response = submit(open("FORM_REGEN_RAIL_TRACK", "entityGkey", rail.getAbnGkey(), "abnName", rail.getAbnName()), YardBizMetafield.TPS_SPOT_LENGTH, 0.25);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(4, find("TrackSpot", BinField.ABN_PARENT_BIN, rail.getAbnGkey()).size());
    }

    @Test
    public void testBerthWithMarkerAndBerthModel() throws Exception {
        // Makes a berth, a marker on it (berthGkey), moves the marker through the anchor form,
        // then makes a berth model and finds it in its table.
        Berth berth = (Berth) create("FORM_BERTH", "Berth", values(BinField.ABN_NAME, "BE1"));
        BerthMarker marker = (BerthMarker) create("FORM_BERTH_MARKER", "BerthMarker", values(YardField.BHM_NAME, "BM1"), "berthGkey", berth.getAbnGkey());
        Assert.assertEquals(berth, marker.getBhmOwningBerth());
        Point location = new GeometryFactory().createPoint(new Coordinate(1, 2));
        FormController anchor = open("FORM_ANCHOR_BERTH_MARKER", "berthGkey", berth.getAbnGkey(), "bhmLocation", location);
        // Only the one marker of this berth is expected in the anchor list.
        Assert.assertEquals(1, choices(anchor, YardBizMetafield.BHM_NAME_AND_TYPE_LOV).size());
        Assert.assertFalse(submit(anchor, YardBizMetafield.BHM_NAME_AND_TYPE_LOV, marker.getBhmGkey()).hasError());
        Assert.assertEquals(location, marker.getBhmLocation());
        String name = "BRM" + System.nanoTime();
        Assert.assertFalse(submit(open("FORM_BERTH_MODEL"), YardField.BRM_NAME, name).hasError());
        Assert.assertTrue(column("TABLE_BERTH_MODELS", YardField.BRM_NAME, Map.of()).contains(name));
    }

    /** A stack block of the yard model with two sections of three stacks, made through its forms. */
    private StackBlock stackBlock(String inName) {
        // A grid block with the label schemes given, placed through the x = 100.0 and y = 200.0
        // attributes.
        StackBlock block = (StackBlock) create("FORM_YARD_STACK_BLOCK", "StackBlock",
                values(BinField.ABN_NAME, inName, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1"), "x", 100.0, "y", 200.0);
        // Rows 1 to 2 and columns 1 to 3 give two sections of three stacks, six stacks in all,
        // which the section and stack tests count on.
        Assert.assertFalse(submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block.getAbnGkey()),
                YardBizMetafield.FORM_DATA_FIRST_ROW, 1, YardBizMetafield.FORM_DATA_LAST_ROW, 2,
                YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 3).hasError());
        return block;
    }

    @Test
    public void testSectionAndStackForms() throws Exception {
        // Takes the first section, checks that its form shows the stored name, sets its physical
        // length, then edits one stack and lists the section's stacks.
        StackBlock block = stackBlock("SB2");
        YardSection section = (YardSection) find("YardSection", BinField.ABN_PARENT_BIN, block.getAbnGkey()).get(0);
        FormController form = open("FORM_YARD_SECTION", "entityGkey", section.getAbnGkey());
        Assert.assertEquals(section.getAbnName(), form.getFormWidget(BinField.ABN_NAME).getValue());
        Assert.assertFalse(submit(form, YardBizMetafield.SECTION_PHYSICAL_LENGTH, EquipBasicLengthEnum.BASIC40).hasError());
        // Choosing BASIC40 is expected to store the 40-foot length in centimetres from
        // YardBinModel.
        Assert.assertEquals(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM, section.getYrdsctnSectionLengthCm());
        AbstractBin stack = (AbstractBin) find("YardStack", BinField.ABN_PARENT_BIN, section.getAbnGkey()).get(0);
        Assert.assertFalse(submit(open("FORM_YARD_STACK", "entityGkey", stack.getAbnGkey()), BinField.ABN_Z_INDEX_MAX, 4L).hasError());
        Assert.assertEquals(Long.valueOf(4), stack.getAbnZIndexMax());
        // The command turns the source list of section gkeys into table attributes, and column
        // passes those on to the manager; three stacks match the three bulk-created columns.
        OpenYardStacksTableViewCommand stacks = new OpenYardStacksTableViewCommand("TABLE_YARD_STACKS");
        stacks.initAttributes(Map.of("source", List.of(section.getAbnGkey())));
        Assert.assertEquals(3, column("TABLE_YARD_STACKS", BinField.ABN_NAME, stacks.getAttributes()).size());
    }

    @Test
    public void testDeleteSectionAsksConfirmation() {
        StackBlock block = stackBlock("SB3");
        AbstractBin section = (AbstractBin) find("YardSection", BinField.ABN_PARENT_BIN, block.getAbnGkey()).get(0);
        // Runs the delete twice: the first one is answered NO and must leave the stacks, the
        // second is answered YES and must remove the section with its stacks.
        ShowYardBinDeleteFormCommand delete = new ShowYardBinDeleteFormCommand("FORM_YARD_SECTION");
        delete.execute("YardSection", new Serializable[]{section.getAbnGkey()});
        OptionDialog.answer(ButtonType.NO);
        Assert.assertEquals(3, find("YardStack", BinField.ABN_PARENT_BIN, section.getAbnGkey()).size());
        delete.execute("YardSection", new Serializable[]{section.getAbnGkey()});
        OptionDialog.answer(ButtonType.YES);
        // Two sections less the deleted one leaves one.
        Assert.assertEquals(1, find("YardSection", BinField.ABN_PARENT_BIN, block.getAbnGkey()).size());
        Assert.assertTrue(find("YardStack", BinField.ABN_PARENT_BIN, section.getAbnGkey()).isEmpty());
    }

    @Test
    public void testDeleteYardModelRefusedWhileActive() {
        // While the model is active on the thread's yard, the delete leaves no pending question;
        // once it is cleared, the delete asks and YES removes the model.
        ShowYardModelDeleteFormCommand delete = new ShowYardModelDeleteFormCommand("FORM_YARD_MODEL");
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        delete.execute("YardBinModel", new Serializable[]{_model.getAbnGkey()});
        Assert.assertNull(OptionDialog.getPendingQuestion());
        ContextHelper.getThreadYard().setYrdBinModel(null);
        delete.execute("YardBinModel", new Serializable[]{_model.getAbnGkey()});
        OptionDialog.answer(ButtonType.YES);
        Assert.assertTrue(find("YardBinModel", BinField.ABN_GKEY, _model.getAbnGkey()).isEmpty());
    }

    @Test
    public void testForceDeleteYardModelAfterConfirmation() throws Exception {
        StackBlock block = stackBlock("SB6");
        // The force delete reads its target from a models table manager, so the manager is set up
        // and its current selection set to this model's row.
        YardModelSharedUiTableManager models = new YardModelSharedUiTableManager();
        models.setup(new TableVariform(VariformUiCommand.Definition.load("TABLE_YARD_MODELS")), null, Map.of());
        List<ValueHolder> selected = new ArrayList<>();
        for (ValueHolder row : models.createModel(Map.of())) {
            // Keeps only the row whose primary key is the test model's gkey.
            if (_model.getAbnGkey().equals(row.getEntityPrimaryKey())) {
                selected.add(row);
            }
        }
        models.setCurrentSelection(selected);
        ShowYardModelForceDeleteFormCommand delete = new ShowYardModelForceDeleteFormCommand();
        delete.setSource(List.of(_model.getAbnGkey()));
        // The manager is passed under sourceTableSharedUiManager; the block must still exist until
        // the question is answered.
        delete.execute(Map.of("sourceTableSharedUiManager", models));
        Assert.assertNotNull(find("StackBlock", BinField.ABN_GKEY, block.getAbnGkey()).get(0));
        OptionDialog.answer(ButtonType.YES);
        Assert.assertTrue(find("StackBlock", BinField.ABN_GKEY, block.getAbnGkey()).isEmpty());
        Assert.assertTrue(find("YardBinModel", BinField.ABN_GKEY, _model.getAbnGkey()).isEmpty());
    }

    @Test
    public void testCloneBerthAndTrackPlan() {
        Berth berth = (Berth) create("FORM_BERTH", "Berth", values(BinField.ABN_NAME, "BE3"));
        Object plan = create("FORM_TRACK_PLAN", "TrackPlan", values(BinField.ABN_NAME, "TP3"), "abnPolygon",
                new GeometryFactory().createPoint(new Coordinate(0, 0)).buffer(100));
        // Each pair holds a clone command's bean name and the entity to copy.
        for (Object[] clone : new Object[][]{{"showBerthCloneFormCommand", berth}, {"showTrackPlanCloneFormCommand", plan}}) {
            VariformUiCommand command = (VariformUiCommand) PortalApplicationContext.getBean((String) clone[0]);
            // The simple class name serves as entity id and lookup name; for a Berth, the copy is
            // named "BerthCopy".
            String entity = clone[1].getClass().getSimpleName();
            Serializable source = ((AbstractBin) clone[1]).getAbnGkey();
            command.execute(Map.of("entityGkey", source, "source", new ArrayList<>(List.of(source)), "yardModelGkey", _model.getAbnGkey(), "entityId", entity));
            // The form controller is read from the command's attributes after execute; the name
            // field is expected to start blank.
            FormController form = (FormController) command.getAttribute("controller");
            Assert.assertEquals("", form.getFormWidget(BinField.ABN_NAME).getValue());
            Assert.assertFalse(submit(form, BinField.ABN_NAME, entity + "Copy").hasError());
            // The copy must land under the test model, which is passed as yardModelGkey.
            Assert.assertEquals(_model, ((AbstractBin) find(entity, BinField.ABN_NAME, entity + "Copy").get(0)).getAbnParentBin());
        }
    }

    @Test
    public void testListsOfValues() {
        // BE4 goes under the test model and BE5 under another one, so the paired-berth list of the
        // test model's form must show only BE4.
        create("FORM_BERTH", "Berth", values(BinField.ABN_NAME, "BE4"));
        YardBinModel other = YardBinModel.findOrCreateYardBinModel("O" + System.nanoTime(), ContextHelper.getThreadYard());
        Assert.assertFalse(submit(open("FORM_BERTH", "yardModelGkey", other.getAbnGkey()), BinField.ABN_NAME, "BE5").hasError());
        Assert.assertEquals(List.of("BE4"), choices(open("FORM_BERTH", "yardModelGkey", _model.getAbnGkey()), YardField.BTH_PAIRED_BERTH));
        // The block type list of the non-stack block form is expected to offer seven entries.
        Assert.assertEquals(7, choices(open("FORM_YARD_NON_STACK_BLOCK"), YardField.AYBLK_BLOCK_TYPE).size());
    }

    /**
     * Collects the item labels of the field's combobox in order; the widget's component must be a
     * Combobox, otherwise the cast throws.
     */
    static List<String> choices(FormController inForm, MetafieldId inField) {
        List<String> labels = new ArrayList<>();
        for (Comboitem item : ((Combobox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent()).getItems()) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * A second plan or berth with the same name in one model is refused and the counts stay at
     * one; editing the model while it is active is refused too.
     */
    @Test
    public void testDuplicateNamesAndActiveModelRefused() {
        Object polygon = new GeometryFactory().createPoint(new Coordinate(0, 0)).buffer(100);
        create("FORM_TRACK_PLAN", "TrackPlan", values(BinField.ABN_NAME, "TP5"), "abnPolygon", polygon);
        create("FORM_BERTH", "Berth", values(BinField.ABN_NAME, "BE6"));
        Assert.assertTrue(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", polygon), BinField.ABN_NAME, "TP5").hasError());
        Assert.assertTrue(submit(open("FORM_BERTH", "yardModelGkey", _model.getAbnGkey()), BinField.ABN_NAME, "BE6").hasError());
        Assert.assertEquals(1, find("TrackPlan", BinField.ABN_NAME, "TP5").size());
        Assert.assertEquals(1, find("Berth", BinField.ABN_NAME, "BE6").size());
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        Assert.assertTrue(submit(open("FORM_YARD_MODEL", "entityGkey", _model.getAbnGkey()), YardField.YRDMDL_MODEL_NAME, "x").hasError());
        // Cleared before the final check so the thread's yard does not keep this model active; the
        // model name must still be unset.
        ContextHelper.getThreadYard().setYrdBinModel(null);
        Assert.assertNull(_model.getYrdmdlModelName());
    }

    @Test
    public void testReferencePointsOriginTransformAndCraneTrack() {
        // Two reference points: i = 0 gives map (0,0) at 4.00/52.00, and i = 1 gives map
        // (1000,1000) at 4.01/52.01.
        for (int i = 0; i < 2; i++) {
            Assert.assertFalse(submit(open("FORM_REFERENCE_POINT", "yardModelGkey", _model.getAbnGkey(), "x", 1000.0 * i, "y", 1000.0 * i),
                    YardField.YMRP_SPATIAL_X_COORD, 4.0 + i / 100.0, YardField.YMRP_SPATIAL_Y_COORD, 52.0 + i / 100.0).hasError());
        }
        // Both points are found through their bin model field.
        Assert.assertEquals(2, find("YardMapReferencePoint", YardField.YMRP_BIN_MODEL, _model.getAbnGkey()).size());
        // The transform's spatial coordinates 4.005/52.005 lie midway between the two reference
        // points; the test expects a map x coordinate to be derived from them.
        YardOriginTransform transform = (YardOriginTransform) create("FORM_ORIGIN_TRANSFORM", "YardOriginTransform",
                values(YardField.XYSHIFT_ID, "OT1", YardField.XYSHIFT_DESCRIPTION, "Origin 1", YardField.XYSHIFT_ROTATION_ANGLE_DEG, 90.0), "xyshiftSpatialXCoord", 4.005, "xyshiftSpatialYCoord", 52.005);
        Assert.assertEquals(_model, transform.getXyshiftBinModel());
        Assert.assertNotNull(transform.getXyshiftXCoord());
        GeometryFactory gf = new GeometryFactory();
        LineString line = gf.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
        Object plan = create("FORM_TRACK_PLAN", "TrackPlan", values(BinField.ABN_NAME, "TP6"), "abnPolygon", line.buffer(500));
        Serializable planGkey = ((AbstractBin) plan).getAbnGkey();
        // The crane track names the transform as its origin by gkey and sits on a new plan.
        Assert.assertFalse(submit(open("FORM_CRANE_TRACK", "yardModelGkey", _model.getAbnGkey(), "trackPlanGkey", planGkey, "abnCenterline", line),
                BinField.ABN_NAME, "C1", YardField.YCT_ORIGIN, transform.getXyshiftGkey()).hasError());
        AbstractBin crane = (AbstractBin) find("CraneTrack", BinField.ABN_PARENT_BIN, planGkey).get(0);
        LineString moved = gf.createLineString(new Coordinate[]{new Coordinate(50, 0), new Coordinate(50, 100)});
        // Anchoring with the centerline shifted 50 along x must replace the stored centerline.
        Assert.assertFalse(submit(open("FORM_ANCHOR_CRANE_TRACK", "trackPlanGkey", planGkey, "abnCenterline", moved),
                YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV, crane.getAbnGkey()).hasError());
        Assert.assertEquals(moved, crane.getAbnCenterline());
    }

    @Test
    public void testYardVertexForm() {
        Point location = new GeometryFactory().createPoint(new Coordinate(5, 5));
        // The vertex form takes the location and graph name as attributes and the id as its only
        // value.
        FormController form = open("FORM_YARD_VERTEX", "yardModelGkey", _model.getAbnGkey(), "grvLocation", location, "grgName", "YARD");
        Assert.assertFalse(submit(form, YardBizMetafield.GRV_ID_UI_VALUE, "V1").hasError());
        GraphVertex vertex = (GraphVertex) find("GraphVertex", GraphField.GRV_ID, "V1").get(0);
        Assert.assertEquals(location, vertex.getGrvLocation());
    }

    @Test
    public void testRtgLaneFormReadOnlyForActiveModel() {
        // The lane is made through the spatial facade rather than a form, owned by the test model
        // and named L1.
        FieldChanges lane = new FieldChanges();
        lane.setFieldChange(BinField.BGP_OWNING_BIN, _model.getAbnGkey());
        lane.setFieldChange(BinField.BGP_NAME, "L1");
        ISpatialBizFacade spatial = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
        Serializable gkey = spatial.createOrUpdateBinGroup(ContextHelper.getThreadUserContext(), null, null, lane);
        // Renaming works while the model is not active.
        Assert.assertFalse(submit(open("FORM_UPDATE_RTG_LANE_TABLE", "entityGkey", gkey, "masterRefFieldValue", _model.getAbnGkey()),
                BinField.BGP_NAME, "L2").hasError());
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        // With the model active, submit is expected to return no response at all rather than an
        // error, and the name must stay L2.
        Assert.assertNull(submit(open("FORM_UPDATE_RTG_LANE_TABLE", "entityGkey", gkey, "masterRefFieldValue", _model.getAbnGkey()),
                BinField.BGP_NAME, "L3"));
        ContextHelper.getThreadYard().setYrdBinModel(null);
        Assert.assertEquals(1, find("BinGroup", BinField.BGP_NAME, "L2").size());
    }

    @Test
    public void testAnchorNonStackBlock() {
        // Makes a heap block and a stack block; the anchor form for sub-type NSB must list only
        // the heap.
        AbstractBin block = (AbstractBin) create("FORM_YARD_NON_STACK_BLOCK", "NonStackBlock", values(BinField.ABN_NAME, "N2", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP));
        stackBlock("SB4");
        FormController form = open("FORM_ANCHOR_YARD_BLOCK", "yardModelGkey", _model.getAbnGkey(), "abnSubType", "NSB", "binType", "Heap",
                "abnGeodeticAnchorLatitude", 52.0, "abnGeodeticAnchorLongitude", 4.0, "abnGeodeticAnchorOrientation", 90.0);
        // With binType Heap, the title is expected to read "Place Heap".
        Assert.assertEquals("Place Heap", form.createFormViewTitle());
        Assert.assertEquals(List.of("N2"), choices(form, YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV));
        Assert.assertFalse(submit(form, YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV, block.getAbnGkey()).hasError());
        // Submitting copies the geodetic anchor attributes (52.0 latitude, 90.0 orientation) onto
        // the chosen block.
        Assert.assertEquals(Double.valueOf(52.0), block.getAbnGeodeticAnchorLatitude());
        Assert.assertEquals(Double.valueOf(90.0), block.getAbnGeodeticAnchorOrientation());
    }

    @Test
    public void testBinNameTableFormTableAndDelete() throws Exception {
        // Child-table attributes naming the owning-bin field and the model's gkey, reused for both
        // table reads.
        Map<String, Object> child = Map.of("masterRefFieldId", "bntOwningBin", "masterRefFieldValue", _model.getAbnGkey());
        FormController form = open("FORM_BIN_NAME_TABLE", "masterRefFieldId", "bntOwningBin", "masterRefFieldValue", _model.getAbnGkey());
        Assert.assertFalse(submit(form, BinField.BNT_TABLE_NAME, "ROWS").hasError());
        Assert.assertEquals(List.of("ROWS"), column("TABLE_CHILD_BIN_NAME_TABLES", BinField.BNT_TABLE_NAME, child));
        BinNameTable table = (BinNameTable) find("BinNameTable", BinField.BNT_OWNING_BIN, _model.getAbnGkey()).get(0);
        // Delete by gkey, then YES; the child table must end up empty.
        new ShowBinNameTableDeleteFormCommand("FORM_BIN_NAME_TABLE").execute("BinNameTable", new Serializable[]{table.getBntGkey()});
        OptionDialog.answer(ButtonType.YES);
        Assert.assertTrue(column("TABLE_CHILD_BIN_NAME_TABLES", BinField.BNT_TABLE_NAME, child).isEmpty());
    }

    @Test
    public void testLogicalBlockFormAndTable() throws Exception {
        // The yard model is given through the source table controller's attribute rather than as a
        // form attribute.
        DefaultTableController table = new DefaultTableController();
        table.setAttribute("yardModelGkey", _model.getAbnGkey());
        BizResponse response = submit(open("FORM_LOGICAL_BLOCK", "sourceTableController", table), BinField.ABN_NAME, "LB1");
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(List.of("LB1"), column("TABLE_LOGICAL_BLOCKS", BinField.ABN_NAME, Map.of("yardModelGkey", _model.getAbnGkey())));
    }

    @Test
    public void testCheLocationsTableSortedByCheId() throws Exception {
        // The yard key is cast to Long because the location cache is fetched per yard key.
        Long yard = (Long) ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
        CheLocationStore store = (CheLocationStore) PortalApplicationContext.getBean("cheLocationStore");
        // Added in the order 30, 10, 20, so sorted output cannot come from insertion order; each
        // CHE_ID is a boxed Long, which matches List.of(10L, ...).
        for (long id : new long[]{30, 10, 20}) {
            store.getCheLastLocationCache(yard).put("C" + id, new CheLastLocation(Map.of("CHE_ID", id, "CHE_NAME", "C" + id)));
        }
        List<Object> ids = new ArrayList<>();
        for (ValueHolder row : new CheLocationSharedUiTableManager().createModel(Map.of())) {
            ids.add(row.getFieldValue(ArgoField.CHE_ID));
        }
        Assert.assertEquals(List.of(10L, 20L, 30L), ids);
    }

    @Test
    public void testVariformCatalogueDefinitionsResolve() throws Exception {
        int defined = 0;
        // Every public field's value is cast to String before the name is tested, so a non-String
        // public field throws here.
        for (java.lang.reflect.Field id : YardVariforms.class.getFields()) {
            VariformUiCommand.Definition form = VariformUiCommand.Definition.load((String) id.get(null));
            // Ids that load no definition, and fields not named FORM_ or TABLE_, are skipped and
            // not counted.
            if (form == null || !id.getName().matches("(FORM|TABLE)_.*")) {
                continue;
            }
            defined++;
            Assert.assertEquals(id.getName(), form.getId());
            // The definition's entity name must resolve to a mapped entity class; the form id
            // serves as the failure message.
            Assert.assertNotNull(form.getId(), HiberCache.getEntityClass(form.getEntityName()));
            // A "default" manager and an absent controller become null and are skipped; any other
            // name must load as a class.
            for (String type : new String[]{form.getController(), "default".equals(form.getManager()) ? null : form.getManager()}) {
                if (type != null) {
                    Class.forName(type);
                }
            }
            for (String bean : new String[]{form.getSubmitCommand(), form.getBeforeSubmitCommand()}) {
                // A null command is allowed; a named one must resolve to a bean.
                Assert.assertTrue(form.getId(), bean == null || PortalApplicationContext.getBean(bean) != null);
            }
        }
        // More than 50 definitions must have matched and passed.
        Assert.assertTrue(defined > 50);
    }
}

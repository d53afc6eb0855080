/*
 * Drives yard forms the way a user does and checks what reaches the saved entities. Each test
 * opens a form controller with the imported open helper, types into its text boxes or picks from
 * its combo boxes, submits, and then looks entities up with find. The ZK server starts once for
 * the class. Every test gets a fresh yard bin model and runs its body inside a ZK execution of
 * index.zul. The block and railTrack helpers build the entities a test needs through their own
 * forms, so a test's later steps depend on those submits succeeding.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.command.ShowCloneFormCommand;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Textbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;
import static com.talbero.yard.presentation.ui.YardModelFormsTest.choices;

/** What a user enters in a form (typed, picked from a list) reaches the project's code as the code takes it. */
public class FormValuesTest {

    /**
     * One default-configured factory builds every point, line and buffered polygon passed to forms
     * and to the facade.
     */
    private static final GeometryFactory GF = new GeometryFactory();
    /**
     * Replaced before each test, so lookups by parent bin, such as the track plan in railTrack,
     * only see what the current test made.
     */
    private YardBinModel _model;

    /**
     * Runs once for the class, before any setUp, because every test needs the running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        InZk.start();
    }

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test its own model name, for example FV plus a long
        // number, so a repeat run finds a new model rather than an earlier one.
        _model = YardBinModel.findOrCreateYardBinModel("FV" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /**
     * Wraps a test body so it runs inside an execution on index.zul; the execution object handed
     * in is ignored, and anything the body throws propagates to the test.
     */
    private static void inZk(Runnable inBody) throws Throwable {
        InZk.get("index.zul", inExec -> inBody.run());
    }

    /** Types inText into the field's box as a user does. */
    static void type(FormController inForm, MetafieldId inField, String inText) {
        // Assumes the field's widget is backed by a Textbox; a widget of another kind fails here
        // with a ClassCastException.
        Textbox box = (Textbox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        box.setValue(inText);
        // Setting the value alone does not notify the form; the onChange event is what lets the
        // controller read the new text, as a user's edit would.
        Events.sendEvent(Events.ON_CHANGE, box, null);
    }

    /** Picks the entry labelled inLabel from the field's list as a user does. */
    static void pick(FormController inForm, MetafieldId inField, String inLabel) {
        // Assumes the field is rendered as a Combobox, so this works only for list fields.
        Combobox box = (Combobox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        // The loop does not stop at a match, so if several items carry the label the last one
        // stays selected; with no match the selection is left unchanged and the event below still
        // fires.
        for (Comboitem item : box.getItems()) {
            if (item.getLabel().equals(inLabel)) {
                box.setSelectedItem(item);
            }
        }
        Events.sendEvent(Events.ON_CHANGE, box, null);
    }

    private static String shown(FormController inForm, MetafieldId inField) {
        // Reads the text the user would see, which can differ from the widget's typed value read
        // through getValue.
        return ((Textbox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent()).getValue();
    }

    /** A stack block made through its form as a user fills it in. */
    private Serializable block(String inName, String inType) {
        // The x and y arguments of 0.0 place the new block at the origin.
        FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
        type(form, BinField.ABN_NAME, inName);
        pick(form, YardField.AYBLK_BLOCK_TYPE, inType);
        // Both label-scheme fields are filled, because testBlockHasLabelSchemes shows the form
        // will not submit a block without them.
        type(form, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        type(form, YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        BizResponse response = form.submit();
        // Passing the response as the message shows its contents if the submit reports an error.
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // Looks the block up by name and takes the first hit, so callers must use names that no
        // other stack block in the test carries.
        return ((AbstractBin) find("StackBlock", BinField.ABN_NAME, inName).get(0)).getAbnGkey();
    }

    /** The block type picked from its list is the type itself (its defaults follow); the block is saved with it. */
    @Test
    public void testBlockTypePicked() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
            pick(form, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID.getName());
            // The widget's value is the enum constant itself, not the label string that was
            // picked.
            Assert.assertEquals(YardBlockTypeEnum.GRID, form.getFormWidget(YardField.AYBLK_BLOCK_TYPE).getValue());
            // The text box still shows the label, so value and display differ in type while naming
            // the same entry.
            Assert.assertEquals(YardBlockTypeEnum.GRID.getName(), shown(form, YardField.AYBLK_BLOCK_TYPE));
            // This creates a second block through a new form; the GRID form opened above is never
            // submitted.
            Serializable gkey = block("FB1", YardBlockTypeEnum.TRANSTAINER.getName());
            Assert.assertEquals(YardBlockTypeEnum.TRANSTAINER, ((StackBlock) find("StackBlock", BinField.ABN_NAME, "FB1").get(0)).getAyblkBlockType());
            Assert.assertNotNull(gkey);
        });
    }

    /** A field of atoms that names no list offers its atoms; the berth marker is saved with the type picked. */
    @Test
    public void testBerthMarkerTypePicked() throws Throwable {
        inZk(() -> {
            // The berth the marker form needs is made first through the shared submit helper,
            // which fills the name and submits.
            Assert.assertFalse(submit(open("FORM_BERTH", "yardModelGkey", _model.getAbnGkey()), BinField.ABN_NAME, "BT1").hasError());
            Serializable berth = ((AbstractBin) find("Berth", BinField.ABN_NAME, "BT1").get(0)).getAbnGkey();
            FormController form = open("FORM_BERTH_MARKER", "yardModelGkey", _model.getAbnGkey(), "berthGkey", berth);
            type(form, YardField.BHM_NAME, "BMT1");
            pick(form, YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD.getName());
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // Compares against the enum constant, which proves the picked label was turned back
            // into the atom before saving.
            Assert.assertEquals(BerthMarkerTypeEnum.BOLLARD, ((BerthMarker) find("BerthMarker", YardField.BHM_NAME, "BMT1").get(0)).getBhmType());
        });
    }

    /** A preset bin's list (a dynamic list) offers it by name; the saved association shows its blocks by name. */
    @Test
    public void testTzAssociationListsShowNames() throws Throwable {
        inZk(() -> {
            Serializable stowage = block("FS1", YardBlockTypeEnum.GRID.getName());
            Serializable tz = block("FT1", YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.getName());
            // Both bins are preset by passing their keys under the fields' ids, the same way the
            // form would receive them from a caller.
            FormController form = open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey(), "masterRefFieldValue", _model.getAbnGkey(),
                    YardField.TZA_STOWAGE_BIN.getFieldId(), stowage, YardField.TZA_TRANSFER_ZONE_BIN.getFieldId(), tz);
            // With the stowage bin preset, its list holds only that bin's name, FS1, rather than
            // its key.
            Assert.assertEquals(List.of("FS1"), choices(form, YardField.TZA_STOWAGE_BIN));
            Assert.assertEquals("FS1", shown(form, YardField.TZA_STOWAGE_BIN));
            pick(form, YardField.TZA_STOWAGE_BIN, "FS1");
            Assert.assertFalse(String.valueOf(form.submit()), form.submit().hasError());
            // Finds the new association by its stowage bin key and reads its primary key so the
            // form can be reopened on it.
            Serializable tza = ((com.talbero.framework.persistence.HibernatingEntity) find("TransferZoneAssociation", YardField.TZA_STOWAGE_BIN, stowage)
                    .get(0)).getPrimaryKey();
            // Opening with entityGkey edits the saved association instead of creating one.
            FormController edit = open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey(), "entityGkey", tza);
            // The transfer zone is shown as FT1, its name, not the stored key.
            Assert.assertEquals("FT1", shown(edit, YardField.TZA_TRANSFER_ZONE_BIN));
        });
    }

    /** The transfer zone list offers only what the association takes as transfer zone: stack blocks. */
    @Test
    public void testTransferZoneListOffersStackBlocks() throws Throwable {
        inZk(() -> {
            block("FS2", YardBlockTypeEnum.GRID.getName());
            // A HEAP block made through the non-stack form gives the list a candidate that must be
            // left out.
            FormController nonStack = open("FORM_YARD_NON_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
            type(nonStack, BinField.ABN_NAME, "FN2");
            pick(nonStack, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP.getName());
            Assert.assertFalse(nonStack.submit().hasError());
            // The association form is opened with only the model, so its transfer zone list is
            // built without any preset bin.
            List<String> offered = choices(open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey()), YardField.TZA_TRANSFER_ZONE_BIN);
            Assert.assertTrue(offered.toString(), offered.contains("FS2"));
            Assert.assertFalse(offered.toString(), offered.contains("FN2"));
        });
    }

    /** The id the vertex form proposes is the field's value: OK saves the vertex under it. */
    @Test
    public void testVertexProposedIdSaved() throws Throwable {
        inZk(() -> {
            // The grgName YARD argument and a point at 10,10 supply the graph and location the
            // vertex form needs.
            FormController form = open("FORM_YARD_VERTEX", "yardModelGkey", _model.getAbnGkey(), "grgName", "YARD",
                    GraphField.GRV_LOCATION.getFieldId(), GF.createPoint(new Coordinate(10, 10)));
            Object proposed = form.getFormWidget(YardBizMetafield.GRV_ID_UI_VALUE).getValue();
            Assert.assertNotNull(proposed);
            // Since the shown text equals the widget value, the proposed id is a String and the
            // user sees exactly what will be saved.
            Assert.assertEquals(proposed, shown(form, YardBizMetafield.GRV_ID_UI_VALUE));
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            Assert.assertNotNull(response.getReturnValue());
        });
    }

    /** The row and column numbers typed in the bulk-create form reach the facade as numbers. */
    @Test
    public void testSectionsFromTypedNumbers() throws Throwable {
        inZk(() -> {
            // The block is made first so its key can be handed to the bulk form through
            // masterRefFieldValue.
            Serializable block = block("FB3", YardBlockTypeEnum.GRID.getName());
            FormController form = open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block);
            // Rows run from 1 to 2 and columns from 1 to 3, all entered as text.
            type(form, YardBizMetafield.FORM_DATA_FIRST_ROW, "1");
            type(form, YardBizMetafield.FORM_DATA_LAST_ROW, "2");
            type(form, YardBizMetafield.FORM_DATA_FIRST_COLUMN, "1");
            type(form, YardBizMetafield.FORM_DATA_LAST_COLUMN, "3");
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // The test expects exactly two YardSection children under the block, which matches the
            // two rows, 1 and 2, that were typed.
            Assert.assertEquals(2, find("YardSection", BinField.ABN_PARENT_BIN, block).size());
        });
    }

    /** A track plan (spots relative to the track when inRelative) with one rail track "R1" made through their forms; answers the rail track. */
    private AbstractBin railTrack(String inRelative) {
        LineString line = GF.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
        // Buffering the line by 500 gives a polygon reaching 500 units around it, used as the
        // plan's outline.
        FormController plan = open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", line.buffer(500));
        // The % is applied before the concatenation, so the name is TP followed by 0 to 999, for
        // example TP417.
        type(plan, BinField.ABN_NAME, "TP" + System.nanoTime() % 1000);
        type(plan, YardField.TPP_SPOTS_ARE_RELATIVE, inRelative);
        Assert.assertFalse(plan.submit().hasError());
        // The fresh model holds only this plan, so the first track plan under it is the one just
        // made.
        TrackPlan tp = (TrackPlan) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        FormController rail = open("FORM_RAIL_TRACK", "trackPlanGkey", tp.getAbnGkey(), "abnCenterline", line, "yardModelGkey", _model.getAbnGkey());
        type(rail, BinField.ABN_NAME, "R1");
        // A spot length is typed only when spots are not relative to the track.
        if ("false".equals(inRelative)) {
            type(rail, YardBizMetafield.TPS_SPOT_LENGTH, "10");
        }
        BizResponse response = rail.submit();
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // Answers the first rail track under the plan, which is R1 because it is the plan's only
        // track.
        return (AbstractBin) find("RailTrack", BinField.ABN_PARENT_BIN, tp.getAbnGkey()).get(0);
    }

    /** Cloning a rail track names the copy from its track plan (read as the plan's key). */
    @Test
    public void testRailTrackCloned() throws Throwable {
        inZk(() -> {
            AbstractBin rail = railTrack("false");
            // The clone command is built with the clone form's name, and its source is set to the
            // rail track's key before it runs.
            ShowCloneFormCommand clone = new ShowCloneFormCommand("FORM_CLONE_RAIL_TRACK");
            clone.setSource(List.of(rail.getAbnGkey()));
            // The arguments name the entity type, the track to copy and the plan's key, from which
            // the copy's name is taken.
            clone.execute(Map.of("entityId", "RailTrack", "entityGkey", rail.getAbnGkey(), "trackPlanGkey", rail.getAbnParentBin().getAbnGkey()));
            // The command leaves the opened form's controller under the controller attribute; it
            // is read from there to fill in and submit.
            FormController form = (FormController) clone.getAttribute("controller");
            type(form, BinField.ABN_NAME, "R2");
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // The original and the R2 copy should both sit under the same plan.
            Assert.assertEquals(2, find("RailTrack", BinField.ABN_PARENT_BIN, rail.getAbnParentBin().getAbnGkey()).size());
        });
    }

    /** Editing a rail track (on a plan whose spots are relative) submits what changed, not the form-only fields left empty. */
    @Test
    public void testRailTrackEdited() throws Throwable {
        inZk(() -> {
            AbstractBin rail = railTrack("true");
            // Opening with entityGkey loads the existing track for editing, together with its plan
            // and model.
            FormController form = open("FORM_RAIL_TRACK", "entityGkey", rail.getAbnGkey(), "trackPlanGkey", rail.getAbnParentBin().getAbnGkey(),
                    "yardModelGkey", _model.getAbnGkey());
            // The form shows the track's current name before the edit.
            Assert.assertEquals(rail.getAbnName(), shown(form, BinField.ABN_NAME));
            type(form, BinField.ABN_NAME, "R9");
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // Re-reads the name from the entity loaded earlier and only checks that it contains
            // R9, not that it equals it.
            Assert.assertTrue(rail.getAbnName().contains("R9"));
        });
    }

    /** A submit whose command fails leaves no block behind. */
    @Test
    public void testFailedSubmitSavesNothing() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
            type(form, BinField.ABN_NAME, "FB4");
            type(form, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
            type(form, YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
            // a value the block cannot take: the facade fails after it made the block
            form.getFormWidget(YardField.AYBLK_BLOCK_TYPE).setValue("GRID");
            // The submit must report an error, because the facade fails on the string value after
            // the block has been made.
            Assert.assertTrue(form.submit().hasError());
            // No block named FB4 may remain, so the block made before the failure must not have
            // been kept.
            Assert.assertTrue(find("StackBlock", BinField.ABN_NAME, "FB4").isEmpty());
        });
    }

    /** The stack block form asks for the label schemes; a block made through it passes the naming-scheme review. */
    @Test
    public void testBlockHasLabelSchemes() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
            type(form, BinField.ABN_NAME, "FB5");
            // The label-scheme fields are left empty on this form.
            pick(form, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID.getName());
            // Without the label schemes, submit answers no response at all, which is what is
            // asserted here, rather than a response holding an error.
            Assert.assertNull(form.submit());
            block("FB6", YardBlockTypeEnum.GRID.getName());
            // The facade is fetched from the portal context under the name yardBizFacade.
            IYardBizFacade facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            // Checks that the review returns a result for the model that now holds FB6.
            Assert.assertNotNull(facade.reviewStackBlockNamingSchemes(ContextHelper.getThreadUserContext(),
                    MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey()));
        });
    }

    /** The path picked in the convert form reaches the command as the path's key: that path is removed. */
    @Test
    public void testOneWayPathPicked() throws Throwable {
        // The paths are prepared through the facade before any ZK execution starts; only the
        // convert form needs the execution.
        IYardBizFacade facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.FROM_VERTEX_ID, "V1");
        fc.setFieldChange(GraphField.GRE_FROM_VERTEX, GF.createPoint(new Coordinate(0, 0)));
        fc.setFieldChange(YardBizMetafield.TO_VERTEX_ID, "V2");
        fc.setFieldChange(GraphField.GRE_TO_VERTEX, GF.createPoint(new Coordinate(1000, 0)));
        fc.setFieldChange(GraphField.GRE_PATH_SPACE, GF.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(1000, 0)}));
        // The first key in the answered list is the new path from V1 to V2.
        Serializable path = facade.processYardNodePath(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                _model.getAbnGkey(), fc, null, null, new ArrayList<>(), new ArrayList<>(), "YARD").get(0);
        // Converting to two-way answers the key of the added reverse path, from V2 to V1.
        Serializable other = facade.convertYardPathToTwoWayPath(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), path);
        inZk(() -> {
            FormController form = open("FORM_CONVERT_TWO_WAY_TO_ONE_WAY_PATH", "entityGkey", path, "greOtherPathGkey", other, "yardModelGkey", _model.getAbnGkey());
            // V2 -> V1 is the label of the reverse path, so picking it selects the path to remove.
            pick(form, YardBizMetafield.GRE_FORMATED_PATH, "V2 -> V1");
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
        });
        // These checks run after the execution has ended: the picked reverse path is gone and the
        // original V1 to V2 path is still there.
        Assert.assertTrue(find("GraphPath", GraphField.GRE_GKEY, other).isEmpty());
        Assert.assertEquals(1, find("GraphPath", GraphField.GRE_GKEY, path).size());
    }
}

/*
 * Drives yard forms and the yard editor inside a ZK execution. It checks that typed or picked
 * values of form fields and list fields reach the code as the values it takes, and that unusable
 * text is refused naming the field. The class setup prepares the editor's shared model through
 * YardEditorMapFormsTest, and setUp adds a fresh model for tests that build outside the editor.
 * Helpers read the open message box, the editor map's layers and a list field's labels, make stack
 * blocks through the facade, and fire map events that draw the perimeter and set the visible
 * bounds. A refusal shows as a null submit together with a message box whose text starts with the
 * field's label.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZMarkerLayer;
import com.talbero.framework.zk.view.map.ZVectorLayer;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.ReeferMonitorRange;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;
import com.talbero.yard.web.YardGuiMetafield;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MessageboxDlg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.talbero.yard.presentation.ui.FormValuesTest.pick;
import static com.talbero.yard.presentation.ui.FormValuesTest.type;
import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardModelFormsTest.choices;
import static com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest.fire;
import static com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest.inEditor;

/** Form fields and list fields hand the code their values in the form it takes them. */
public class FormListFieldsTest {

    /**
     * Model for the tests that build outside the editor; tests in the editor use
     * YardEditorMapFormsTest._model instead.
     */
    private YardBinModel _model;

    @BeforeClass
    public static void startServer() throws Throwable {
        // the editor's model, with its reference points and map
        YardEditorMapFormsTest.setUp();
    }

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test a model of its own.
        _model = YardBinModel.findOrCreateYardBinModel("LF" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    private static void inZk(Runnable inBody) throws Throwable {
        // Runs inBody inside a ZK execution of index.zul, so Executions.getCurrent and the form
        // components are available to it.
        InZk.get("index.zul", inExec -> inBody.run());
    }

    private static String label(AtomizedEnum inAtom) {
        // List fields show an atom as the translation of its description key, so tests compare and
        // pick by this text, not the atom's name.
        return FrameworkPresentationUtils.getTranslation(inAtom.getDescriptionPropertyKey());
    }

    /** The text of the open message box (the form's refusal). */
    private static String message() {
        // Scans every component of the current desktop for a message box dialog still attached to
        // a page and returns its label's text, trimmed. It returns null when none is open, which
        // makes a caller's startsWith throw and fail the test.
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof MessageboxDlg && comp.getPage() != null) {
                return ((Label) comp.query("label")).getValue().trim();
            }
        }
        return null;
    }

    /**
     * Builds a stack block at (inX, inY) with the label scheme set, through the facade instead of
     * its form, and loads it by the returned key.
     */
    private static StackBlock block(YardBinModel inModel, String inName, double inX, double inY) {
        FieldChanges block = YardBizFacadeTest.blockChanges(inName);
        block.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        block.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        Serializable gkey = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).createOrUpdateStackBlock(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), inModel.getAbnGkey(), null, block, inX, inY);
        return HibernateApi.getInstance().get(StackBlock.class, gkey);
    }

    /** The editor map's layer inName. */
    private static Object layer(String inName) {
        // Returns the named layer of the first ZMap found on the desktop; no map fails the test
        // with an AssertionError.
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof ZMap) {
                return ((ZMap) comp).getLayer(inName);
            }
        }
        throw new AssertionError("no map");
    }

    /** Shows the editor's model with its perimeter, over the whole map. */
    private static void perimeterShown(com.talbero.yard.zk.server.application.controller.YardEditorViewController inEditor) {
        // Draws a 600 by 400 rectangle from (0,0) as the yard perimeter through a featureadded
        // event on the drawYardPerimeter control.
        fire(inEditor, "{type:'featureadded',object:{name:'drawYardPerimeter'},feature:{CLASS_NAME:'OpenLayers.Feature.Vector',geometry:{components:"
                + "[{components:[{x:0,y:0},{x:600,y:0},{x:600,y:400},{x:0,y:400},{x:0,y:0}]}]}}}");
        // Then tells the editor the visible bounds are ±9000 on both axes, at resolution 1.
        fire(inEditor, "{type:'refreshbbox',bounds:{left:-9000,right:9000,top:9000,bottom:-9000},resolution:1,zoom:1}");
    }

    /**
     * The longitude and latitude typed in Set GPS Marker reach the editor as numbers: the marker is set, then cleared;
     * text that is no number is refused naming the field.
     */
    @Test
    public void testGpsMarkerSetAndCleared() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            perimeterShown(inEditor);
            inCmds.executeCommand("setGpsMarkerCommand");
            Window gps = YardTablesTest.form("Set GPS Marker");
            // "4.005x" is not a number, so OK must be refused with a message starting with the
            // Longitude label.
            YardTablesTest.enter(gps, "Longitude", "4.005x");
            YardTablesTest.enter(gps, "Latitude", "49.995");
            YardTablesTest.press(gps, "OK");
            Assert.assertTrue(message(), message().startsWith("Longitude"));
            // The box is dismissed through InZk.confirm, and the refused input must leave the
            // marker layer empty.
            InZk.confirm();
            Assert.assertTrue(((ZMarkerLayer) layer("gpsMarkerLayer")).getMarkers().isEmpty());
            // The same form is reused with valid numbers, which must add exactly one marker.
            YardTablesTest.enter(gps, "Longitude", "4.005");
            YardTablesTest.enter(gps, "Latitude", "49.995");
            YardTablesTest.press(gps, "OK");
            Assert.assertEquals(1, ((ZMarkerLayer) layer("gpsMarkerLayer")).getMarkers().size());
            // Clearing is confirmed through InZk.confirm, after which the layer must be empty
            // again.
            inCmds.executeCommand("clearGpsMarkerCommand");
            InZk.confirm();
            Assert.assertTrue(((ZMarkerLayer) layer("gpsMarkerLayer")).getMarkers().isEmpty());
        });
    }

    /** Add Reefer Monitor Range from a block's menu makes a range of that block, with the sort key picked from its list. */
    @Test
    public void testReeferMonitorRangeAddedFromBlockMenu() throws Throwable {
        // The block is made in the editor's model at (20000, 20000); the nanoTime remainder keeps
        // its name short and varies it between runs.
        StackBlock block = block(YardEditorMapFormsTest._model, "RM" + System.nanoTime() % 1000, 20000, 20000);
        inEditor((inEditor, inCmds) -> {
            perimeterShown(inEditor);
            // The block's feature on the yard layer is found by its gkey attribute. Its id builds
            // the JSON of a click on it, for which the editor lists menu commands with their
            // parameters.
            String id = ((ZVectorLayer) layer("yard")).getVectorWithAttribute("gkey", block.getAbnGkey()).getId();
            Map<IBaseCommand, Map<String, Object>> menu = inCmds.getMenuCommandsForEvent((JSONObject) JSONValue.parse("{\"feature\":{\"id\":\"" + id + "\"}}"));
            for (Map.Entry<IBaseCommand, Map<String, Object>> entry : menu.entrySet()) {
                // Only the reefer range entry is run, with the parameters the menu gave it, and
                // its controller attribute is the form it opened. With no such entry nothing runs,
                // and the range count check below fails.
                if ("openReeferMonitorRangeCommand".equals(entry.getKey().getId())) {
                    inCmds.executeCommand(entry.getKey(), entry.getValue());
                    FormController form = (FormController) entry.getKey().getAttribute("controller");
                    // The sort key list must offer COLUMN's label before it is picked; the entry
                    // order is typed as the text "1".
                    Assert.assertTrue(choices(form, YardField.RMR_SORT_KEY).contains(label(ReeferMonitorSortKeyEnum.COLUMN)));
                    pick(form, YardField.RMR_SORT_KEY, label(ReeferMonitorSortKeyEnum.COLUMN));
                    type(form, YardField.RMR_ENTRY_ORDER, "1");
                    BizResponse response = form.submit();
                    Assert.assertFalse(String.valueOf(response), response.hasError());
                }
            }
        });
        // Outside the editor, exactly one range must exist for the block, holding the COLUMN atom
        // itself rather than its label.
        List<ReeferMonitorRange> ranges = ReeferMonitorRange.findReeferMonitorRangesForBlock(block);
        Assert.assertEquals(1, ranges.size());
        Assert.assertEquals(ReeferMonitorSortKeyEnum.COLUMN, ranges.get(0).getRmrSortKey());
        // listed for that block from the yard's blocks, with its sort key
        ContextHelper.getThreadYard().setYrdBinModel(YardEditorMapFormsTest._model);
        try {
            inZk(() -> {
                ZFrameworkUtils.executeCommand("openYardBlocksTableCommand", new HashMap<>());
                DefaultTableController blocks = YardTablesTest.table("TABLE_YARD_BLOCKS");
                YardTablesTest.select(blocks, block.getAbnName());
                YardTablesTest.press(blocks, "Reefer Monitor Ranges");
                // Column 1 of each reefer range row holds the sort key's label; exactly one row,
                // COLUMN, is expected.
                Assert.assertEquals(List.of(label(ReeferMonitorSortKeyEnum.COLUMN)),
                        YardTablesTest.rows(YardTablesTest.table("TABLE_REEFER_MONITOR_RANGE")).stream().map(inRow -> inRow.get(1)).collect(Collectors.toList()));
            });
        } finally {
            ContextHelper.getThreadYard().setYrdBinModel(null);
        }
    }

    /** A TZ association's Location lists its atoms; typed text is refused naming the field, or picks the entry it labels. */
    @Test
    public void testTzAssociationLocationTypedOrRefused() throws Throwable {
        // Two blocks at the same place serve as the stowage and transfer zone bins, preset in the
        // form through their field ids.
        Serializable stowage = block(_model, "LS1", 0, 0).getAbnGkey();
        Serializable tz = block(_model, "LT1", 0, 0).getAbnGkey();
        inZk(() -> {
            FormController form = open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey(), "masterRefFieldValue", _model.getAbnGkey(),
                    YardField.TZA_STOWAGE_BIN.getFieldId(), stowage, YardField.TZA_TRANSFER_ZONE_BIN.getFieldId(), tz);
            // Location's list must offer the ROWLOW label.
            Assert.assertTrue(choices(form, YardBizMetafield.TZA_LOCATION).contains(label(TZBlockAssociationEnum.ROWLOW)));
            // "LOW" is not a whole label, so submit must be refused naming Location, and no
            // association may be saved.
            type(form, YardBizMetafield.TZA_LOCATION, "LOW");
            Assert.assertNull(form.submit());
            Assert.assertTrue(message(), message().startsWith("Location"));
            Assert.assertTrue(find("TransferZoneAssociation", YardField.TZA_STOWAGE_BIN, stowage).isEmpty());
            // Typing ROWLOW's full label picks that entry, and the saved association holds the
            // atom.
            type(form, YardBizMetafield.TZA_LOCATION, label(TZBlockAssociationEnum.ROWLOW));
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            TransferZoneAssociation tza = (TransferZoneAssociation) find("TransferZoneAssociation", YardField.TZA_STOWAGE_BIN, stowage).get(0);
            Assert.assertEquals(TZBlockAssociationEnum.ROWLOW, tza.getTzaLocation());
            FormController edit = open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey(), "entityGkey", tza.getPrimaryKey());
            // Reopened for edit, the widget's value is the atom, not the text, so the saved value
            // round-trips through the list.
            Assert.assertEquals(TZBlockAssociationEnum.ROWLOW, edit.getFormWidget(YardBizMetafield.TZA_LOCATION).getValue());
        });
    }

    /** The naming scheme form, opened from the validate report, refuses an empty Host Label Scheme; the block keeps its scheme. */
    @Test
    public void testNamingSchemeFormAsksHostLabelScheme() throws Throwable {
        StackBlock block = block(_model, "LN1", 0, 0);
        inZk(() -> {
            // The report is run for the model so its validate panel controller can hand over the
            // command of its naming scheme sub-table.
            VariformUiCommand report = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
            report.execute(Map.of("yardModelGkey", _model.getAbnGkey()));
            VariformUiCommand table = ((ValidateYardPanelController) report.getAttribute("controller")).getCommandBelongingToSubPanel("TABLE_STACK_BLOCK_NAMING_SCHEME");
            // The form is opened as if from that table, with the table's ui manager and controller
            // as its source.
            FormController form = open("FORM_STACK_BLOCK_NAMING_SCHEME", "entityGkey", block.getAbnGkey(), "sourceTableSharedUiManager",
                    table.getAttribute("uiManager"), "sourceTableController", table.getAttribute("controller"));
            // An empty host scheme must make submit return null.
            type(form, YardField.AYBLK_LABEL_SCHEME_HOST, "");
            Assert.assertNull(form.submit());
        });
        // Read after the ZK execution: the block must still hold the scheme "B1R2C2" that block
        // gave it.
        Assert.assertEquals("B1R2C2", block.getAyblkLabelSchemeHost());
    }

    /** A berth drawn on the map and placed through "Existing" lists the model's berths; the one picked takes the drawn place. */
    @Test
    public void testBerthPlacedThroughExisting() throws Throwable {
        // One berth goes into the editor's model and one, "LY1", into the per-test model; the
        // place form must list only the first.
        YardBinModel model = YardEditorMapFormsTest._model;
        String name = "LX" + System.nanoTime() % 1000;
        Assert.assertFalse(YardFormsTest.submit(open("FORM_BERTH", "yardModelGkey", model.getAbnGkey()), BinField.ABN_NAME, name).hasError());
        Assert.assertFalse(YardFormsTest.submit(open("FORM_BERTH", "yardModelGkey", _model.getAbnGkey()), BinField.ABN_NAME, "LY1").hasError());
        AbstractBin berth = (AbstractBin) find("Berth", BinField.ABN_NAME, name).get(0);
        inEditor((inEditor, inCmds) -> {
            perimeterShown(inEditor);
            // Draws a 100 by 20 rectangle from (100,100) with the drawBerth control.
            fire(inEditor, "{type:'featureadded',object:{name:'drawBerth'},feature:{CLASS_NAME:'OpenLayers.Feature.Vector',geometry:{components:"
                    + "[{components:[{x:100,y:100},{x:200,y:100},{x:200,y:120},{x:100,y:120},{x:100,y:100}]}]}}}");
            // "Existing", the second of New / Existing
            for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
                if (comp instanceof MessageboxDlg) {
                    // Any exception from closing the box is rethrown as an AssertionError so it
                    // fails the test; the loop stops after the first box.
                    try {
                        ((MessageboxDlg) comp).endModal(Messagebox.Button.CANCEL);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
            Window place = YardTablesTest.form("Place Berth");
            // The Block list must offer exactly the editor model's berth, by name.
            Assert.assertEquals(List.of(name), blockChoices(place));
            YardTablesTest.enter(place, "Block", name);
            YardTablesTest.press(place, "OK");
        });
        // After OK, the picked berth, reloaded by key, must have a polygon.
        Assert.assertNotNull(HibernateApi.getInstance().get(AbstractBin.class, berth.getAbnGkey()).getAbnPolygon());
    }

    /** The labels the list field "Block" of the form offers. */
    private static List<String> blockChoices(Window inForm) {
        // Labels are collected in the combobox's item order, which the list equality check depends
        // on.
        List<String> labels = new java.util.ArrayList<>();
        ((org.zkoss.zul.Combobox) YardTablesTest.field(inForm, "Block")).getItems().forEach(inItem -> labels.add(inItem.getLabel()));
        return labels;
    }

    /** A berth model made for the yard's complex exports through the export form's Yard list, which hands the picked yard's key. */
    @Test
    public void testBerthsExportOfPickedYard() throws Throwable {
        // The thread yard's id and its complex's id: the berth model is made in that complex, and
        // the export's Yard list must offer just that yard.
        String yard = ContextHelper.getThreadYard().getYrdId();
        String complex = ContextHelper.getThreadYard().getYrdFacility().getFcyComplex().getCpxId();
        inZk(() -> {
            FormController model = open("FORM_BERTH_MODEL");
            type(model, YardField.BRM_NAME, "LBM" + System.nanoTime() % 1000);
            pick(model, YardField.BRM_COMPLEX, complex);
            Assert.assertFalse(model.submit().hasError());
            FormController form = open("FORM_EXPORT_BERTH_TEXT_FILE");
            Assert.assertEquals(List.of(yard), choices(form, YardGuiMetafield.EXPORT_BERTH_TEXT_FILE_YARD_LOV));
            pick(form, YardGuiMetafield.EXPORT_BERTH_TEXT_FILE_YARD_LOV, yard);
            // The Yard list's value, not its label, is handed to the facade as the yard's key, and
            // the generated file must not be empty.
            byte[] file = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).generateBerthsTextFileForYard(ContextHelper.getThreadUserContext(),
                    MessageCollectorFactory.createMessageCollector(), (Serializable) form.getFormWidget(YardGuiMetafield.EXPORT_BERTH_TEXT_FILE_YARD_LOV).getValue());
            Assert.assertTrue(file.length > 0);
        });
    }

    /** The Origin Transform form placed on the map asks its Description, as the SNX import needs it. */
    @Test
    public void testOriginTransformAsksDescription() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // A setOrigin marker at (300, 200) opens the Origin Transform form, which
            // YardEditorMapFormsTest.submit submits with LO1.
            fire(inEditor, "{type:'markeradded',object:{name:'setOrigin'},marker:{longitude:300,latitude:200}}");
            YardEditorMapFormsTest.submit("LO1");
        });
        // No origin transform with id LO1 may exist afterwards, since that submit is expected to
        // be refused.
        Assert.assertTrue(find("YardOriginTransform", YardField.XYSHIFT_ID, "LO1").isEmpty());
    }
}

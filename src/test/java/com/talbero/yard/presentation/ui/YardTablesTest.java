/*
 * Drives the yard tables and forms through ZK events, inside the callbacks of `InZk.get`, as a
 * user would click and type. The helpers first scan the current desktop for a table (by its
 * `variformId` attribute) or an attached window (by title). They then render and read the rows as
 * label text, select a row and send `ON_SELECT`, click an enabled button by label, or set a form
 * field and send `ON_CHANGE`. Each test builds its data with unique names under a fresh yard bin
 * model, walks from one table to the next through their buttons, and asserts on the rows shown,
 * the stored entities or the labels of a view.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** The tables of the navigation and of the forms, driven through their buttons as a user does. */
public class YardTablesTest {

    /**
     * Yard bin model made afresh for each test, under which the tests create their blocks,
     * sections and track plans.
     */
    private YardBinModel _model;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every test then runs its UI steps within a callback of
        // `InZk.get`.
        InZk.start();
    }

    @Before
    public void setUp() {
        YardPlatform.start();
        OptionDialog.answer(null);
        // The `System.nanoTime` suffix gives each test its own model, so `findOrCreate` does not
        // hand back a model, with its blocks, left by an earlier test or run.
        _model = YardBinModel.findOrCreateYardBinModel("YM" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** The controller of the table of inVariformId shown on the page. */
    public static DefaultTableController table(String inVariformId) {
        // Only works inside a ZK execution, because it reads the desktop of
        // `Executions.getCurrent()`; every component on that desktop is scanned.
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            // The first table whose `variformId` attribute matches wins, and its controller is
            // kept under the `controller` attribute of the `ZTable`.
            if (comp instanceof ZTable && inVariformId.equals(comp.getAttribute("variformId"))) {
                return (DefaultTableController) comp.getAttribute("controller");
            }
        }
        // Thrown as an `AssertionError`, so a missing table fails the test with the variform id in
        // the message.
        throw new AssertionError("no table " + inVariformId);
    }

    /** The text of each row's cells, as shown. */
    static List<List<String>> rows(DefaultTableController inTable) {
        // Renders every item first, so that rows not yet rendered by the listbox have their cells
        // and labels before they are read.
        inTable.getTable().renderAll();
        List<List<String>> rows = new ArrayList<>();
        for (Listitem item : inTable.getTable().getItems()) {
            List<String> cells = new ArrayList<>();
            for (Component cell : item.getChildren()) {
                // Each child of an item is taken as a `Listcell`, so a row with name `TA1` and
                // description `new` reads as `[TA1, new]`.
                cells.add(((Listcell) cell).getLabel());
            }
            rows.add(cells);
        }
        return rows;
    }

    /** Selects the row whose first cell is inName, as a click on it does. */
    public static void select(DefaultTableController inTable, String inName) {
        // Called only for its rendering, so that every item's first cell exists before the names
        // are compared.
        rows(inTable);
        for (Listitem item : inTable.getTable().getItems()) {
            // Every item whose first cell matches is selected in turn. If none matches, the
            // selection is left as it was, and `ON_SELECT` is still sent.
            if (inName.equals(((Listcell) item.getFirstChild()).getLabel())) {
                inTable.getTable().setSelectedItem(item);
            }
        }
        // `Events.sendEvent` runs the listeners at once, so the controller has taken the selection
        // before `select` returns and the next button is pressed.
        Events.sendEvent(new Event(Events.ON_SELECT, inTable.getTable()));
    }

    /** Clicks the usable button inLabel below inRoot. */
    static void press(Component inRoot, String inLabel) {
        // All buttons in the subtree of `inRoot`, in document order; the first enabled one with
        // the label is clicked.
        for (Component comp : Selectors.find(inRoot, "button")) {
            // Disabled buttons are skipped, so a test fails rather than clicking a button a user
            // could not.
            if (inLabel.equals(((Button) comp).getLabel()) && !((Button) comp).isDisabled()) {
                Events.sendEvent(new Event(Events.ON_CLICK, comp));
                return;
            }
        }
        throw new AssertionError("no usable button " + inLabel);
    }

    /**
     * Searches from the table's parent, so buttons placed beside the table, not only inside it,
     * are found.
     */
    static void press(DefaultTableController inTable, String inLabel) {
        press(inTable.getTable().getParent(), inLabel);
    }

    /** The open form window titled inTitle. */
    static Window form(String inTitle) {
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            // Only windows still attached to a page count, so a closed form with the same title is
            // not returned.
            if (comp instanceof Window && inTitle.equals(((Window) comp).getTitle()) && comp.getPage() != null) {
                return (Window) comp;
            }
        }
        throw new AssertionError("no form " + inTitle);
    }

    /** The text box of the form's field labelled inLabel. */
    static Textbox field(Window inForm, String inLabel) {
        for (Component row : Selectors.find(inForm, "row")) {
            // Drops the ` *` mark, so a label shown as `Name *` matches `Name`. Each row is taken
            // to start with a `Label` and to hold its `Textbox` as the second child.
            if (((Label) row.getFirstChild()).getValue().replace(" *", "").equals(inLabel)) {
                return (Textbox) ((Row) row).getChildren().get(1);
            }
        }
        throw new AssertionError("no field " + inLabel);
    }

    /** Types inText in the field labelled inLabel. */
    static void enter(Window inForm, String inLabel, String inText) {
        Textbox box = field(inForm, inLabel);
        box.setValue(inText);
        // `setValue` alone sends no event, so `ON_CHANGE` is sent for the form's listener to pick
        // up the typed value.
        Events.sendEvent(new Event(Events.ON_CHANGE, box));
    }

    @Test
    public void testYardModelsCreatedOpenedAndDeletedFromTheirTable() throws Throwable {
        String a = "TA" + System.nanoTime();
        String b = "TB" + System.nanoTime();
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_YARD_MODELS");
            // Both models go through `Create`, fill in the form and press `OK`; `b` is used later
            // for the delete and `a` for the edit.
            for (String name : new String[]{a, b}) {
                press(models, "Create");
                Window form = form("Yard Model");
                enter(form, "Name", name);
                enter(form, "Description", "new");
                press(form, "OK");
            }
            // Rows read as `[name, description]`, so the new model shows with description `new`.
            Assert.assertTrue(rows(models).contains(List.of(b, "new")));
            select(models, a);
            press(models, "Open");
            Window form = form("Yard Model");
            Assert.assertEquals(a, field(form, "Name").getValue());
            enter(form, "Description", "edited");
            press(form, "OK");
            // The same table, without reopening, shows the edited description after `OK`.
            Assert.assertTrue(rows(models).contains(List.of(a, "edited")));
            select(models, b);
            press(models, "Delete");
            // The deletion is checked only after `InZk.confirm`, both in the stored models and in
            // the rows shown.
            InZk.confirm();
            Assert.assertTrue(find("YardBinModel", BinField.ABN_NAME, b).isEmpty());
            Assert.assertFalse(rows(models).contains(List.of(b, "new")));
        });
    }

    /** A grid stack block of the model with inRows sections of three stacks. */
    private Serializable stackBlock(String inName, int inRows) {
        // Opens the stack block form for the model at x 0, y 0, and submits a `GRID` block with
        // its label schemes; `hasError` must be false.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0),
                BinField.ABN_NAME, inName, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2",
                YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        // The block's key is read back by name for the bulk form.
        Serializable block = ((com.talbero.spatial.business.model.AbstractBin) find("StackBlock", BinField.ABN_NAME, inName).get(0)).getAbnGkey();
        // Creates sections for rows 1 to `inRows` and columns 1 to 3. With `inRows` 2, that is two
        // sections of three stacks each, as `testBlocksSectionsAndStacksOpenFromEachOther` checks.
        Assert.assertFalse(submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block), YardBizMetafield.FORM_DATA_FIRST_ROW, 1,
                YardBizMetafield.FORM_DATA_LAST_ROW, inRows, YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 3).hasError());
        return block;
    }

    /** A bin name table's names open from the tables' table, and a CSV imported there shows in them. */
    @Test
    public void testBinNamesImportedFromCsvIntoTheNamesTable() throws Throwable {
        // `% 1000` keeps the suffix to at most three digits.
        String name = "CSV" + System.nanoTime() % 1000;
        // The name table is stored directly, so only the navigation and the import go through the
        // UI.
        com.talbero.spatial.business.model.BinNameTable.createBinNameTable(1L, name, _model);
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openBinNameTablesTableCommand", new HashMap<>());
            DefaultTableController tables = table("TABLE_CHILD_BIN_NAME_TABLES");
            select(tables, name);
            press(tables, "Bin Names");
            DefaultTableController names = table("TABLE_CHILD_BIN_NAMES");
            press(names, "Import CSV");
            // The upload dialog that `Import CSV` raises; `get()` throws if no such dialog is on
            // the desktop.
            Component dialog = inExec.getDesktop().getComponents().stream().filter(c -> c instanceof org.zkoss.zul.impl.FileuploadDlg).findFirst().get();
            // Delivers one in-memory file, `names.csv`, holding the single line `1,X`, as a
            // forwarded `onUpload` event to the dialog.
            Events.sendEvent(new org.zkoss.zk.ui.event.ForwardEvent("onUpload", dialog, new org.zkoss.zk.ui.event.UploadEvent("onUpload", dialog,
                    new org.zkoss.util.media.Media[]{new org.zkoss.util.media.AMedia("names.csv", "csv", "text/csv", "1,X\n".getBytes())})));
            // That one CSV line becomes exactly one row, with cells `1` and `X`.
            Assert.assertEquals(List.of(List.of("1", "X")), rows(names));
        });
    }

    @Test
    public void testBlocksSectionsAndStacksOpenFromEachOther() throws Throwable {
        String name = "B" + System.nanoTime() % 1000;
        stackBlock(name, 2);
        // The thread yard points at this test's model so that the blocks table lists its block;
        // the `finally` unsets it again for the tests that follow.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        try {
            InZk.get("index.zul", inExec -> {
                ZFrameworkUtils.executeCommand("openYardBlocksYardEditorTableCommand", new HashMap<>());
                DefaultTableController blocks = table("TABLE_YARD_BLOCKS_YARD_EDITOR");
                // Only this block is listed, with type `GRID`.
                Assert.assertEquals(List.of(List.of(name, "GRID")), rows(blocks));
                select(blocks, name);
                press(blocks, "Sections");
                DefaultTableController sections = table("TABLE_YARD_SECTIONS");
                // Two sections, from rows 1 and 2 of `stackBlock`.
                Assert.assertEquals(2, rows(sections).size());
                select(sections, rows(sections).get(0).get(0));
                press(sections, "Stacks");
                DefaultTableController stacks = table("TABLE_YARD_STACKS");
                // Three stacks, from columns 1 to 3.
                Assert.assertEquals(3, rows(stacks).size());
                String stack = rows(stacks).get(1).get(0);
                select(stacks, stack);
                press(stacks, "Open");
                Assert.assertEquals(stack, field(form("Yard Stack"), "Name").getValue());
            });
        } finally {
            ContextHelper.getThreadYard().setYrdBinModel(null);
        }
    }

    @Test
    public void testNamingSchemeFixedFromTheValidateReportTable() throws Throwable {
        Serializable block = stackBlock("B1C2", 2);
        FieldChanges fc = new FieldChanges();
        // Set through the facade rather than the form, so that the report has a mismatch to show;
        // the first assertion depends on it.
        fc.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1C2");
        fc.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2C1");
        ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).updateStackBlockBinNameTableReference(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), block, fc);
        // The translated text, so the comparison matches what the labels show.
        String mismatch = FrameworkPresentationUtils.getTranslation(YardPropertyKeys.BLOCK_NAME_SCHEMES_MISMATCH);
        InZk.get("index.zul", inExec -> {
            VariformUiCommand report = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
            // Running the report's variform command returns its root component. The same `view` is
            // read again after the fix.
            Component view = (Component) report.execute(new HashMap<>(Map.of("yardModelGkey", _model.getAbnGkey())));
            Assert.assertTrue(labels(view).contains(mismatch));
            DefaultTableController schemes = table("TABLE_STACK_BLOCK_NAMING_SCHEME");
            select(schemes, rows(schemes).get(0).get(0));
            press(schemes, "Open");
            Window form = form("Stack Block Naming Scheme");
            // Changing the host scheme to the full-position value ends the mismatch, and the label
            // goes from the already-open report view.
            enter(form, "Host Label Scheme", "B2C1");
            press(form, "OK");
            Assert.assertFalse(labels(view).contains(mismatch));
        });
    }

    @Test
    public void testPrestageLocationFormOpensFromTheGroupsLocationsTable() throws Throwable {
        // A straight line from (0, 0) to (0, 100). It is buffered by 500 for the track plan's
        // outline and used as the rail track's centreline.
        com.vividsolutions.jts.geom.LineString line = new com.vividsolutions.jts.geom.GeometryFactory().createLineString(
                new com.vividsolutions.jts.geom.Coordinate[]{new com.vividsolutions.jts.geom.Coordinate(0, 0), new com.vividsolutions.jts.geom.Coordinate(0, 100)});
        Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", line.buffer(500)), BinField.ABN_NAME, "TP1").hasError());
        // Found by its parent, the test's model.
        com.talbero.yard.business.model.TrackPlan plan = (com.talbero.yard.business.model.TrackPlan) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        Assert.assertFalse(submit(open("FORM_RAIL_TRACK", "trackPlanGkey", plan.getAbnGkey(), "abnCenterline", line),
                BinField.ABN_NAME, "R1", YardBizMetafield.TPS_SPOT_LENGTH, 10.0).hasError());
        String group = "G" + System.nanoTime();
        com.talbero.yard.business.model.PrestageGroup.createPrestageGroup(plan, group);
        InZk.get("index.zul", inExec -> {
            com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().setAttribute("yardModelGkey", _model.getAbnGkey());
            new VariformUiCommand("TABLE_PRESTAGE_GROUPS").execute(new HashMap<>());
            DefaultTableController groups = table("TABLE_PRESTAGE_GROUPS");
            select(groups, group);
            press(groups, "Prestage Locations");
            // A fresh group has no locations, so `Create` on the locations table is the button
            // that must open the form.
            press(table("TABLE_PRESTAGE_LOCATIONS"), "Create");
            Assert.assertNotNull(form("Prestage Location"));
        });
    }

    @Test
    public void testBerthModelExportFormOpensFromTheOpenedModel() throws Throwable {
        String name = "BM" + System.nanoTime();
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openBerthModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_BERTH_MODELS");
            press(models, "Create");
            enter(form("Berth Model"), "Name", name);
            press(form("Berth Model"), "OK");
            select(models, name);
            press(models, "Open");
            // The export button carries a translated label, so its text is looked up rather than
            // written out.
            press(form("Berth Model"), FrameworkPresentationUtils.getTranslation(com.talbero.framework.FrameworkUiPropertyKeys.LABEL__EXPORT_FILE));
            // Finding the `Yard` field shows the export form opened and laid out its rows.
            Assert.assertNotNull(field(form("Export Berths Text File"), "Yard"));
        });
    }

    /**
     * Joins the value of every label under `inView` with newlines, so `contains` finds a message
     * held in one label.
     */
    private static String labels(Component inView) {
        StringBuilder text = new StringBuilder();
        for (Component label : Selectors.find(inView, "label")) {
            text.append(((Label) label).getValue()).append('\n');
        }
        return text.toString();
    }
}

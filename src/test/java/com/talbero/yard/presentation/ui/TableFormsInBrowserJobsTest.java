/*
 * Drives yard model tables and forms inside ZK, which is started once for the class. Forms are
 * opened, filled and submitted through helpers from sibling test classes, and the stored entities
 * are then looked up by name or key. Before each test a fresh yard bin model is made with a
 * nanosecond suffix in its name, and the test builds everything under it. Some tests open forms
 * directly, while others press buttons in tables and answer dialogs inside an index.zul execution.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.controller.DefaultTableController;
import org.zkoss.zul.Window;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.FormValuesTest.pick;
import static com.talbero.yard.presentation.ui.YardModelFormsMoreTest.fixInReport;
import static com.talbero.yard.presentation.ui.YardModelFormsTest.choices;
import static com.talbero.yard.presentation.ui.YardTablesTest.enter;
import static com.talbero.yard.presentation.ui.YardTablesTest.form;
import static com.talbero.yard.presentation.ui.YardTablesTest.press;
import static com.talbero.yard.presentation.ui.YardTablesTest.rows;
import static com.talbero.yard.presentation.ui.YardTablesTest.select;
import static com.talbero.yard.presentation.ui.YardTablesTest.table;
import static com.talbero.yard.presentation.ui.FormValuesTest.type;
import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** The tables and forms, tried in the browser. */
public class TableFormsInBrowserJobsTest {

    /**
     * This model is made again before each test and becomes the parent of every block and name
     * table the test creates.
     */
    private YardBinModel _model;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; each test then runs its page steps through InZk.get.
        InZk.start();
    }

    @Before
    public void setUp() {
        // The nanosecond suffix keeps the name unique, so selecting by name in the Yard Models
        // table picks this model rather than one from an earlier run.
        _model = YardBinModel.findOrCreateYardBinModel("TB" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** The logical block form holds the icon; picking a purpose picks its icon, and the block is saved with the icon's id. */
    @Test
    public void testLogicalBlockIconFollowsPurpose() throws Throwable {
        // The steps run inside the execution of the index.zul page.
        InZk.get("index.zul", inExec -> {
            // The master ref field id and value make the new logical block a child of the model
            // bin.
            FormController form = open("FORM_LOGICAL_BLOCK", "masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId(),
                    "masterRefFieldValue", _model.getAbnGkey());
            type(form, BinField.ABN_NAME, "LBI1");
            // Picking the purpose is expected to fill the icon widget before any submit, showing
            // the icon id and the purpose joined by a dash.
            pick(form, YardField.AYBLK_BLOCK_PURPOSE, "APRN");
            Assert.assertEquals("33-APRN", form.getFormWidget(YardBizMetafield.AYBLK_ICON_ID_AND_NAME).getUiValue());
            BizResponse response = form.submit();
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // After the save, the stored NonStackBlock carries the same id, 33, that the widget
            // showed.
            Assert.assertEquals(Integer.valueOf(33), ((NonStackBlock) find("NonStackBlock", BinField.ABN_NAME, "LBI1").get(0)).getAyblkIconId());
        });
    }

    /** A yard model's bin name tables are made from its row in the Yard Models table; its blocks' forms list them. */
    @Test
    public void testYardModelBinNameTablesListedForItsBlocks() throws Throwable {
        InZk.get("index.zul", inExec -> {
            // The Yards Models table is reached through its navigation command, as a user would
            // reach it.
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_YARD_MODELS");
            select(models, _model.getAbnName());
            press(models, "Bin Name Tables");
            // The child table opened from the model's row offers Create, which brings up the Bin
            // Name Table window; that window is filled and confirmed by its visible labels.
            press(table("TABLE_CHILD_BIN_NAME_TABLES"), "Create");
            Window form = form("Bin Name Table");
            enter(form, "Table Name", "ROWS1");
            press(form, "OK");
            // A new stack block form for the same model must offer the new table as its only row
            // name choice.
            FormController block = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
            Assert.assertEquals(List.of("ROWS1"), choices(block, BlockField.ABL_CONV_ID_ROW_STD));
        });
    }

    /** The naming scheme form mends a block whose stored host scheme is refused; the block is checked with the new scheme. */
    @Test
    public void testNamingSchemeFormMendsRefusedHostScheme() throws Throwable {
        // The block is first saved through the form with host scheme B1R2C2, which the form
        // accepts.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0), BinField.ABN_NAME, "NS1",
                YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        StackBlock block = (StackBlock) find("StackBlock", BinField.ABN_NAME, "NS1").get(0);
        // The refused scheme is written straight onto the entity and not through a form, so the
        // stored value is one the form itself would reject.
        block.setFieldValue(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R1C2T1");
        InZk.get("index.zul", inExec -> {
            VariformUiCommand report = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
            Object view = report.execute(Map.of("yardModelGkey", _model.getAbnGkey()));
            // fixInReport opens the naming scheme form from the report's table for this block,
            // saves host scheme B1R2C2 and asserts that the save has no error.
            fixInReport(view, (ValidateYardPanelController) report.getAttribute("controller"), "TABLE_STACK_BLOCK_NAMING_SCHEME",
                    "FORM_STACK_BLOCK_NAMING_SCHEME", block.getAbnGkey(), YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        });
        // This is checked after the execution ends, on the same entity object that was changed
        // above.
        Assert.assertEquals("B1R2C2", block.getAyblkLabelSchemeHost());
    }

    /** A clone's name starts empty; OK without a name is refused (the name is required) and no clone is saved. */
    @Test
    public void testCloneWithoutNameRefused() {
        // A source block is saved first so that there is something to clone.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0), BinField.ABN_NAME, "CL1",
                YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        Serializable source = ((StackBlock) find("StackBlock", BinField.ABN_NAME, "CL1").get(0)).getAbnGkey();
        VariformUiCommand clone = (VariformUiCommand) PortalApplicationContext.getBean("showStackBlockCloneFormCommand");
        // The clone command gets the source key twice, once as the entity key and once as a
        // one-element list, along with the model key.
        clone.execute(Map.of("entityGkey", source, "source", new ArrayList<>(List.of(source)), "yardModelGkey", _model.getAbnGkey()));
        // Submitting while the name is still empty returns null instead of a response.
        Assert.assertNull(((FormController) clone.getAttribute("controller")).submit());
        // Only the source block remains under the model, which shows that no clone was stored.
        Assert.assertEquals(1, find("StackBlock", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).size());
    }

    /** Force Delete on a Yard Models row deletes the model (with progress) and the table drops its row. */
    @Test
    public void testForceDeleteFromYardModelsTable() throws Throwable {
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_YARD_MODELS");
            select(models, _model.getAbnName());
            press(models, "Force Delete");
            // Force Delete asks for confirmation, and InZk.confirm answers it before the checks
            // run.
            InZk.confirm();
            // The stored model and its row in the table are both expected to be gone.
            Assert.assertTrue(find("YardBinModel", BinField.ABN_GKEY, _model.getAbnGkey()).isEmpty());
            Assert.assertFalse(rows(models).toString().contains(_model.getAbnName()));
        });
    }
}

/*
 * Runs the yard's ZK commands inside a yard.zul execution started by InZk.get, so that each
 * command finds a desktop and request context. It then checks what the command stored. setUp
 * creates one model with block C1 of 2 sections by 3 stacks through the facade, and the tests
 * share it. The rebuild and apply commands finish in the background, so those tests poll the yard
 * up to 100 times at 100 ms, about 10 seconds, before asserting. Failures inside a lambda are
 * rethrown by InZk.get, so an assertion there fails the test.
 */
package com.talbero.yard.zk.command;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The yard's ZK commands run in a page as their menus and tables run them. */
public class YardZkCommandsTest {

    /**
     * Shared by every test and created once in setUp.
     */
    private static YardBinModel _model;
    private static Serializable _blockGkey;

    @BeforeClass
    public static void setUp() throws Exception {
        InZk.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        // The nanoTime suffix gives a name not used before, so findOrCreate creates a fresh model.
        _model = YardBinModel.findOrCreateYardBinModel("ZC" + System.nanoTime(), ContextHelper.getThreadYard());
        _blockGkey = facade.createOrUpdateStackBlock(uc, mc, _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("C1"), 0.0, 0.0);
        // Two sections of 3 stacks each; row 1 and row 2 are looked up by index in the scan test.
        YardBizFacadeTest.addSections(facade, uc, mc, _blockGkey, 2, 3);
    }

    /**
     * Wraps the upload in a forwarded onUpload event and sends it synchronously to the dialog, so
     * the import runs before this returns.
     */
    private static void upload(Component inDialog, Media inFile) {
        Events.sendEvent(new ForwardEvent("onUpload", inDialog, new UploadEvent("onUpload", inDialog, new Media[]{inFile})));
    }

    /** A CSV uploaded on a bin name table's list lands in that table. */
    @Test
    public void testBinNamesCsvImportedIntoTable() throws Throwable {
        // The table's gkey is set on the list as masterRefFieldValue, which is how the command
        // learns which table to fill.
        BinNameTable table = BinNameTable.createBinNameTable(1L, "ROWS", _model);
        InZk.get("yard.zul", inExec -> {
            ZTable list = new ZTable();
            list.setAttribute("masterRefFieldValue", table.getBntGkey());
            Map<String, Object> args = new HashMap<>();
            args.put("zTableToRefresh", list);
            // Two lines, position 1 named A and position 2 named B; the assertion below reads
            // position 2 back as B.
            upload((Component) new ImportBinNamesCsvFileCommand().execute(args), new AMedia("names.csv", "csv", "text/csv", "1,A\n2,B\n".getBytes()));
        });
        // Checked after the page request has returned, outside the execution.
        Assert.assertEquals("B", table.findBinNameFromLogicalPosition(2L).getBnmUserName());
    }

    /** The rebuild form, given a yard whose compiled file is stored, rebuilds that yard's model in the background. */
    @Test
    public void testRebuildYardModelFromStoredFile() throws Throwable {
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        // The other yard's compiled file is generated from the shared model, so the rebuilt model
        // must contain block C1.
        Yard other = Yard.findOrCreateYard("R" + System.nanoTime() % 100000, "rebuilt", ContextHelper.getThreadYard().getYrdFacility());
        other.setYrdCompiledYard(facade.generateCompiledYardFileForYardModel(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey()));
        InZk.get("yard.zul", inExec -> {
            // The form's combobox gets the other yard's id and its first button is clicked; a form
            // with no parent afterwards has closed.
            Window form = (Window) ZFrameworkUtils.executeCommand("rebuildYardModelFormCommand", new HashMap<>());
            ((Combobox) form.query("combobox")).setText(other.getYrdId());
            Events.sendEvent(new Event(Events.ON_CLICK, form.query("button")));
            Assert.assertNull(form.getParent());
        });
        // Waits until the background rebuild assigns a model to the yard, or about 10 seconds at
        // most.
        for (int i = 0; i < 100 && other.getYrdBinModel() == null; i++) {
            Thread.sleep(100);
        }
        Assert.assertNotNull(StackBlock.findStackBlock(YardBinModel.downcast(other.getYrdBinModel()), "C1"));
    }

    /** The scan command opens the scan view on the selected sections (its grid row renders one scan each). */
    @Test
    public void testYardScanOpensSelectedSections() throws Throwable {
        InZk.get("yard.zul", inExec -> {
            IBaseCommand scan = (IBaseCommand) Roastery.getBean("openYardScanCommand");
            // Sections of rows 1 and 2 are selected, so the first grid row must hold two keys that
            // are not null.
            scan.setSource(Arrays.asList(YardSection.findYardSectionFromBlockGkeyAndRowIndex(_blockGkey, 1).getAbnGkey(),
                    YardSection.findYardSectionFromBlockGkeyAndRowIndex(_blockGkey, 2).getAbnGkey()));
            Window view = (Window) ZFrameworkUtils.executeCommand(scan, new HashMap<>());
            Serializable[] row = (Serializable[]) ((Grid) view.query("grid")).getModel().getElementAt(0);
            Assert.assertEquals(2, Arrays.stream(row).filter(java.util.Objects::nonNull).count());
        });
    }

    /** The model applied to its yard, once confirmed, becomes (a copy of it) the yard's model with its compiled file. */
    @Test
    public void testApplyYardModelToYard() throws Throwable {
        UserContext uc = ContextHelper.getThreadUserContext();
        // A fresh yard with a model of the same id, so that the yard has no model until the apply
        // command finishes.
        Yard yard = Yard.findOrCreateYard("A" + System.nanoTime() % 100000, "applied", ContextHelper.getThreadYard().getYrdFacility());
        YardBinModel model = YardBinModel.findOrCreateYardBinModel(yard.getYrdId(), yard);
        FieldChanges block = YardBizFacadeTest.blockChanges("A1");
        // Both label schemes of block A1 are set to the same scheme.
        block.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R2C2T1");
        block.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R2C2T1");
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        // A COLUMNS table names columns 1 to 3 "1", "2" and "3"; both column conversion fields of
        // the sections refer to it.
        BinNameTable columns = BinNameTable.createBinNameTable(1L, "COLUMNS", model);
        for (long column = 1; column <= 3; column++) {
            BinName.findOrCreateBinName(columns, column, String.valueOf(column));
        }
        FieldChanges columnNames = new FieldChanges();
        columnNames.setFieldChange(BlockField.ASN_CONV_ID_COL, columns.getBntGkey());
        columnNames.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, columns.getBntGkey());
        Serializable blockGkey = facade.createOrUpdateStackBlock(uc, MessageCollectorFactory.createMessageCollector(), model.getAbnGkey(), null, block, 0.0, 0.0);
        YardBizFacadeTest.addSections(facade, uc, MessageCollectorFactory.createMessageCollector(), blockGkey, 2, 3, columnNames);
        FieldChanges vertex = new FieldChanges();
        vertex.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, "AV1");
        // The vertex is placed at 500, 500, inside the perimeter set below.
        vertex.setFieldChange(GraphField.GRV_LOCATION, new GeometryFactory().createPoint(new Coordinate(500, 500)));
        facade.createOrUpdateYardVertex(uc, MessageCollectorFactory.createMessageCollector(), model.getAbnGkey(), "PRIMARY", vertex, new ArrayList<>());
        FieldChanges perimeter = new FieldChanges();
        // The envelope of a 100000 buffer around the origin is a square from -100000 to 100000 on
        // both axes, enclosing the block and the vertex.
        perimeter.setFieldChange(BinField.ABN_POLYGON, new GeometryFactory().createPoint(new Coordinate(0, 0)).buffer(100000).getEnvelope());
        facade.updateYardBinModel(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), model.getAbnGkey(), perimeter);
        InZk.get("yard.zul", inExec -> {
            Map<String, Object> args = new HashMap<>();
            args.put("yardModelGkey", model.getAbnGkey());
            // The command only asks for confirmation at first, so the yard still has no model
            // until confirm presses the first button.
            ZFrameworkUtils.executeCommand("applyYardModelChangesToYard", args);
            Assert.assertNull(yard.getYrdBinModel());
            InZk.confirm();
        });
        // Waits up to about 10 seconds for the background apply to store the compiled file.
        for (int i = 0; i < 100 && yard.getYrdCompiledYard() == null; i++) {
            Thread.sleep(100);
        }
        Assert.assertNotNull(yard.getYrdCompiledYard());
        // The block must be found through the model now assigned to the yard.
        Assert.assertNotNull(StackBlock.findStackBlock(YardBinModel.downcast(yard.getYrdBinModel()), "A1"));
    }
}

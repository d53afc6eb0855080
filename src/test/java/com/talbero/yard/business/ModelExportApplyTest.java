/*
 * Builds yard models the way users do, through forms, facade calls and the ZK yard editor. It then
 * checks that they export to compiled files, apply into copies, merge again, or fail visibly. The
 * ZK server is started once for the class, and the user context and yardBizFacade it provides are
 * kept in static fields for all tests. Each test makes its own model with a time-based name, so
 * tests do not see each other's data. UI tests run their steps inside InZk.get on a loaded page,
 * and some poll afterwards for work the server finishes asynchronously.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.ReeferMonitorRange;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.YardTablesTest;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.controller.YardEditorCommandManager;
import com.talbero.yard.zk.server.application.controller.YardEditorViewController;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.image.AImage;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** A model made as a user makes it exports and applies; one filled from a compiled file too. */
public class ModelExportApplyTest {

    /**
     * Set once in setUp and shared read-only by every test.
     */
    private static UserContext _uc;
    private static IYardBizFacade _facade;

    @BeforeClass
    public static void setUp() throws Exception {
        // Must run before the context and beans are read, since they come from the started server.
        InZk.start();
        _uc = ContextHelper.getThreadUserContext();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
    }

    /**
     * Makes a new model on the thread's yard; the nanoTime suffix keeps names unique between tests
     * and runs.
     */
    private static YardBinModel model(String inPrefix) {
        return YardBinModel.findOrCreateYardBinModel(inPrefix + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** A column names table made through its form is written with the model's next free table index. */
    @Test
    public void testModelWithFormMadeNameTableExports() {
        YardBinModel model = model("NT");
        // An existing table at index 4 makes the expected next index 5.
        BinNameTable.createBinNameTable(4L, "ROWS", model);
        VariformUiCommand command = new VariformUiCommand("FORM_BIN_NAME_TABLE");
        // Opens the form as a child of the model: the owning-bin field is preset to this model's
        // gkey, in a mutable map.
        command.execute(new HashMap<>(Map.of("masterRefFieldId", "bntOwningBin", "masterRefFieldValue", model.getAbnGkey())));
        FormController form = (FormController) command.getAttribute("controller");
        // Only the name is typed; the table index is left for the form to assign.
        form.getFormWidget(BinField.BNT_TABLE_NAME).setValue("COLS");
        Assert.assertFalse(form.submit().hasError());
        BinNameTable columns = BinNameTable.findBinNameTableFromUserName("COLS", model);
        // The model's highest index was 4, so the form-made table gets 5.
        Assert.assertEquals(Long.valueOf(5L), columns.getBntTableIndex());
        // One name at position 1, so the table is not empty when exported.
        BinName.findOrCreateBinName(columns, 1L, "A");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable block = _facade.createOrUpdateStackBlock(_uc, mc, model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("N1"), 0.0, 0.0);
        FieldChanges names = new FieldChanges();
        // The section will use COLS as its column name table, so the export has to write that
        // table.
        names.setFieldChange(BlockField.ASN_CONV_ID_COL, columns.getBntGkey());
        // The overload that takes extra field changes applies these names to the new section.
        YardBizFacadeTest.addSections(_facade, _uc, mc, block, 1, 1, names);
        Assert.assertTrue(_facade.generateCompiledYardFileForYardModel(_uc, mc, model.getAbnGkey()).length > 0);
    }

    /** A block's reefer monitor range goes with its model into the yard: copied on the first apply, merged on the next. */
    @Test
    public void testReeferMonitorRangeAppliedWithItsBlock() {
        YardBinModel model = model("RM");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The facade returns a gkey; the entity is fetched to build a block range on it.
        StackBlock block = HibernateApi.getInstance().get(StackBlock.class,
                _facade.createOrUpdateStackBlock(_uc, mc, model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("R1"), 0.0, 0.0));
        ReeferMonitorRange.findOrCreateReeferMonitorRange(new BlockRange(block, 1, 1, 1, 1, 1, 1), (short) 1);
        IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
        // The deep copy with the yard model filter acts as the first apply and returns the copy's
        // gkey.
        Serializable applied = yardUtils.createDeepBinCopy(_uc, mc, model.getAbnGkey(), new FieldChanges(), null,
                YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
        // The copy's block is found by its name, R1.
        AbstractYardBlock appliedBlock = AbstractYardBlock.findAbstractYardBlock(HibernateApi.getInstance().get(YardBinModel.class, applied), "R1");
        // The first apply copies the range to the new block.
        Assert.assertEquals(1, ReeferMonitorRange.findReeferMonitorRangesForBlock(appliedBlock).size());
        // A second apply merges the model into the existing copy instead of copying again.
        yardUtils.mergeBinIntoOtherBin(_uc, mc, model.getAbnGkey(), applied, YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), null);
        // The merge matches the existing range rather than adding another, so the count stays 1.
        Assert.assertEquals(1, ReeferMonitorRange.findReeferMonitorRangesForBlock(appliedBlock).size());
        // The source block keeps its own single range.
        Assert.assertEquals(1, ReeferMonitorRange.findReeferMonitorRangesForBlock(block).size());
    }

    /** A model read from a compiled file (its vertices named, without location) is written again. */
    @Test
    public void testModelImportedFromCompiledFileWritesAgain() {
        YardBinModel model = model("IV");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Two named vertices at x 1000 and x 2000 on the PRIMARY graph.
        for (int i = 1; i <= 2; i++) {
            FieldChanges vertex = new FieldChanges();
            vertex.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, "V" + i);
            vertex.setFieldChange(GraphField.GRV_LOCATION, new GeometryFactory().createPoint(new Coordinate(1000 * i, 0)));
            _facade.createOrUpdateYardVertex(_uc, mc, model.getAbnGkey(), "PRIMARY", vertex, new ArrayList<>());
        }
        // A separate yard receives the file, so the import builds a new model.
        Yard other = Yard.findOrCreateYard("I" + System.nanoTime() % 100000, "imported", ContextHelper.getThreadYard().getYrdFacility());
        other.setYrdCompiledYard(_facade.generateCompiledYardFileForYardModel(_uc, mc, model.getAbnGkey()));
        ((IYardUtils) Roastery.getBean("yardUtils")).updateOrCreateYardModelFromBinaryFile(_uc, mc, other.getYrdId());
        Assert.assertFalse(mc.toString(), mc.hasError());
        // The imported model must export in its turn, not only import.
        Assert.assertTrue(_facade.generateCompiledYardFileForYardModel(_uc, mc, other.getYrdBinModel().getAbnGkey()).length > 0);
    }

    /** Import New Map closes by refreshing the editor, which tiles the new image without the editor being reopened. */
    @Test
    public void testImportNewMapRefreshesTheEditor() throws Throwable {
        YardBinModel model = model("MP");
        // A blank 60 by 40 PNG made in memory serves as the uploaded map.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        AImage image = new AImage("yard.map.png", png.toByteArray());
        // Opens the yard editor on this model; the lambda runs inside that page's execution.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + model.getAbnGkey(), inExec -> {
            // Commands are built against the editor's own view controller, as the toolbar would
            // build them.
            YardEditorCommandManager commands = new YardEditorCommandManager(InZk.composer(inExec, YardEditorViewController.class));
            IBaseCommand upload = commands.buildCommand("uploadMapImageCommand");
            // Running the upload command returns the dialog that takes the file.
            Component dialog = (Component) ZFrameworkUtils.executeCommand(upload, upload.getAttributes());
            // The upload reaches the dialog as a forwarded onUpload event wrapping an UploadEvent
            // with the image.
            Events.sendEvent(new ForwardEvent("onUpload", dialog, new UploadEvent("onUpload", dialog, new Media[]{image})));
        });
        // Tiles for a model go under images/tiles/<model gkey>; the metadata file is written last.
        File tiles = InZk._webapp.resolve("images/tiles/" + model.getAbnGkey() + "/TileSetMetadata.xml").toFile();
        // Tiling finishes after the request, so this waits up to 50 × 200 ms = 10 s for metadata
        // that parses.
        for (int i = 0; i < 50 && TileSetMetadata.createFromURL(tiles.toURI().toString()) == null; i++) {
            Thread.sleep(200);
        }
        Assert.assertTrue(tiles.exists());
    }

    /** The applied (active) model's "Yard Editor" action shows disabled; another model's is usable. */
    @Test
    public void testYardEditorActionDisabledForAppliedModel() throws Throwable {
        YardBinModel applied = model("AP");
        YardBinModel draft = model("DR");
        // A new yard takes this model as its own, which makes it an applied model; the draft
        // belongs to no yard.
        Yard.findOrCreateYard("A" + System.nanoTime() % 100000, "applied", ContextHelper.getThreadYard().getYrdFacility()).setYrdBinModel(applied);
        InZk.get("index.zul", inExec -> {
            // Opens the yard models table on the index page, as the menu would.
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            DefaultTableController models = YardTablesTest.table("TABLE_YARD_MODELS");
            YardTablesTest.select(models, applied.getAbnName());
            // The button's state follows the selected row, so each select is followed by its own
            // check.
            Assert.assertTrue(yardEditorButton(models).isDisabled());
            YardTablesTest.select(models, draft.getAbnName());
            Assert.assertFalse(yardEditorButton(models).isDisabled());
        });
    }

    /** A merge matches the copy's names by table and position: another apply leaves the copy's compiled file as it was. */
    @Test
    public void testRepeatedMergeLeavesCopysNames() {
        YardBinModel model = model("MG");
        // The source model gets one name table, COLS, with name A at position 1.
        BinName.findOrCreateBinName(BinNameTable.createBinNameTable(1L, "COLS", model), 1L, "A");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
        Serializable copy = yardUtils.createDeepBinCopy(_uc, mc, model.getAbnGkey(), new FieldChanges(), null,
                YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
        // The copy's file size before the merge is the baseline.
        int size = _facade.generateCompiledYardFileForYardModel(_uc, mc, copy).length;
        // A merge matches the copy's names by table and position, so it must not add or rename
        // any.
        yardUtils.mergeBinIntoOtherBin(_uc, mc, model.getAbnGkey(), copy, YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), null);
        // Only the byte count is compared, which catches added or dropped names.
        Assert.assertEquals(size, _facade.generateCompiledYardFileForYardModel(_uc, mc, copy).length);
    }

    /** A copied non-stack block gets only its model block's path: storing the block reads no path-making getter. */
    @Test
    public void testAppliedNonStackBlockHasOnePath() {
        YardBinModel model = model("NP");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        FieldChanges heap = YardBizFacadeTest.blockChanges("N1");
        // HEAP makes the block a non-stack block type.
        heap.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
        // One path at index 0 on the new block; the copy must carry exactly this one.
        YardBinPath.findOrCreateYardBinPath(HibernateApi.getInstance().get(NonStackBlock.class,
                _facade.createOrUpdateNonStackBlock(_uc, mc, model.getAbnGkey(), null, heap)), 0);
        Serializable copy = ((IYardUtils) Roastery.getBean("yardUtils")).createDeepBinCopy(_uc, mc, model.getAbnGkey(), new FieldChanges(), null,
                YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
        AbstractYardBlock copied = AbstractYardBlock.findAbstractYardBlock(HibernateApi.getInstance().get(YardBinModel.class, copy), "N1");
        // A second path here would mean copying the block created one as well as copying the
        // source's.
        Assert.assertEquals(1, YardBinPath.findYardBinPathsForBin(copied).size());
    }

    /** An export whose writing fails (7 sub-spot names, the record holds 6) closes its progress window and shows why. */
    @Test
    public void testFailedExportClosesItsWindowWithItsMessage() throws Throwable {
        YardBinModel model = model("EF");
        // Seven sub-spot names at positions 0 to 6, one more than the record holds.
        BinNameTable names = BinNameTable.createBinNameTable(1L, "SUB", model);
        for (long i = 0; i < 7; i++) {
            BinName.findOrCreateBinName(names, i, "S" + i);
        }
        // The track plan uses the table for sub-spot names, so exporting the model must write all
        // seven.
        TrackPlan.findOrCreateTrackPlan(model, "TP1").updateTppSubSpotNameTable(names);
        // A one-element array carries the window out of the lambda, which can only capture
        // effectively final locals.
        Window[] progress = new Window[1];
        // The command returns its progress window while the export runs on after the request.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + model.getAbnGkey(), inExec -> progress[0] =
                (Window) ZFrameworkUtils.executeCommand("exportCompiledYardFileCommand", new HashMap<>(Map.of("yardModelGkey", model.getAbnGkey()))));
        // Kept outside the execution so it can be polled after InZk.get returns.
        Desktop desktop = progress[0].getDesktop();
        // Each pass sends one AU request so the desktop runs the server-push work scheduled on it;
        // a null page means the window has been detached.
        for (int i = 0; i < 50 && progress[0].getPage() != null; i++) {
            Thread.sleep(100);
            poll(desktop);
        }
        // The failed export must close its progress window.
        Assert.assertNull(progress[0].getPage());
        // The message shown names the sub-slot name field that could not be written.
        Assert.assertTrue(desktop.getComponents().stream().anyMatch(inComp -> inComp instanceof Label
                && String.valueOf(((Label) inComp).getValue()).contains("ioRPSubSlotName")));
    }

    /** What the page's client does while server push is on: an AU request to the desktop, which runs what was scheduled on it. */
    private static void poll(Desktop inDesktop) throws Exception {
        // Posts to the zkau endpoint of the started server.
        HttpURLConnection au = (HttpURLConnection) new URL(InZk.url("zkau")).openConnection();
        // The session cookie ties the request to the desktop's HTTP session; without it the
        // desktop id would not be found.
        au.setRequestProperty("Cookie", "JSESSIONID=" + ((HttpSession) inDesktop.getSession().getNativeSession()).getId());
        // Output enables the POST body below.
        au.setDoOutput(true);
        // dtid selects the desktop; the dummy command gives ZK a request to process with no other
        // effect.
        au.getOutputStream().write(("dtid=" + inDesktop.getId() + "&cmd_0=dummy").getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request and waits until the server has handled it.
        au.getResponseCode();
    }

    /**
     * Finds the button labelled Yard Editor among the buttons under the table's parent, and fails
     * the test if there is none.
     */
    private static Button yardEditorButton(DefaultTableController inTable) {
        for (Component comp : Selectors.find(inTable.getTable().getParent(), "button")) {
            if ("Yard Editor".equals(((Button) comp).getLabel())) {
                return (Button) comp;
            }
        }
        throw new AssertionError("no Yard Editor button");
    }
}

/*
 * Tests the yard editor's map commands against one stored yard model that setUp builds once for
 * the whole class: two reference points, a stack block at the middle of the map image, an uploaded
 * and tiled map image, and a perimeter. Each test opens yardEditor.zul on that model through
 * inEditor, which hands its body the page's view controller and a command manager built on it. The
 * test then drives the editor by sending map events through fire, or by building and running
 * commands by id. The static fields are shared state, so blocks that tests add stay on the model
 * for tests that run after them. Results are checked on the editor's layers and, after the
 * execution ends, in the database.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.image.AImage;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The yard editor's map commands, run inside the ZK execution that opens yardEditor.zul on a stored model.
 */
public class YardEditorCommandsTest {

    /**
     * Model every test works on; its name carries the nano time, so each run creates a fresh model
     * in the thread's yard.
     */
    private static YardBinModel _model;
    /**
     * Gkey of block EB1, created in setUp and looked up on the bin layer by testLayersShowAndHide.
     */
    private static Serializable _blockGkey;
    /**
     * Tile metadata file under the web app's images/tiles folder for this model; once it parses,
     * tiling is done, and its folder also holds the tiles.
     */
    private static Path _tiles;
    /**
     * Point in cm that map pixel (300, 200), the middle of the 600x400 image, converts to; it must
     * be set before block is first called, since every stack block is placed here.
     */
    private static Point _at;

    @BeforeClass
    public static void setUp() throws Throwable {
        InZk.start();
        _model = YardBinModel.findOrCreateYardBinModel("ED" + System.nanoTime(), ContextHelper.getThreadYard());
        _tiles = InZk._webapp.resolve("images/tiles/" + _model.getAbnGkey() + "/TileSetMetadata.xml");
        // Each row is a map pixel x and y followed by the geodetic pair stored for it; the corners
        // (0, 0) and (600, 400) span the whole image, which is what MapReferencePoints uses to
        // convert map pixels to cm.
        for (double[] point : new double[][]{{0, 0, 4.0, 50.0}, {600, 400, 4.01, 49.99}}) {
            YardMapReferencePoint p = new YardMapReferencePoint();
            YardBinTestUtils.setRefPointFields(p, _model.getAbnGkey(), point[0], point[1], point[2], point[3]);
            HibernateApi.getInstance().save(p);
        }
        // the block in the middle of the map image
        _at = new MapReferencePoints(ContextHelper.getThreadUserContext(), _model.getAbnGkey())
                .convertMapPointToCmPoint(new GeometryFactory().createPoint(new Coordinate(300, 200)));
        // Runs only after _at is set, because block places the new block at _at.
        _blockGkey = block("EB1");
        // The Actions menu's upload dialog takes a map image; the editor then tiles it in the background
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Blank image of the same 600x400 size that the reference points span, encoded as PNG
        // bytes.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        AImage image = new AImage("yard.map.png", png.toByteArray());
        // Executing the upload command returns its dialog; the forwarded onUpload event wraps an
        // UploadEvent carrying the image, as if a file had been chosen in the dialog.
        inEditor((inEditor, inCmds) -> {
            IBaseCommand upload = inCmds.buildCommand("uploadMapImageCommand");
            Component dialog = (Component) ZFrameworkUtils.executeCommand(upload, upload.getAttributes());
            Events.sendEvent(new ForwardEvent("onUpload", dialog, new UploadEvent("onUpload", dialog, new Media[]{image})));
        });
        // The editor is opened once more with no callback after the upload; the loop below then
        // waits for the background tiling.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), null);
        // Polls at most 100 times with 200 ms between tries, about 20 s in all, and stops as soon
        // as the metadata file parses to a non-null TileSetMetadata.
        for (int i = 0; i < 100 && TileSetMetadata.createFromURL(_tiles.toUri().toString()) == null; i++) {
            Thread.sleep(200);
        }
        // The perimeter drawn with the drawYardPerimeter control
        inEditor((inEditor, inCmds) -> fire(inEditor, "{type:'featureadded',object:{name:'drawYardPerimeter'},feature:{CLASS_NAME:'OpenLayers.Feature.Vector',"
                + "geometry:{components:[{components:[{x:0,y:0},{x:600,y:0},{x:600,y:400},{x:0,y:400},{x:0,y:0}]}]}}}"));
    }

    /**
     * Creates a stack block named inName at _at through the yard facade, with a fresh message
     * collector, and returns the new block's gkey.
     */
    private static Serializable block(String inName) {
        return ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateStackBlock(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges(inName), _at.getX(), _at.getY());
    }

    /** The map's extent as the client reports it: the bin layer then loads the bins in view. */
    private static final String BBOX = "{type:'refreshbbox',bounds:{left:-9000,right:9000,top:9000,bottom:-9000},resolution:1,zoom:1}";

    /**
     * Turns the relaxed JSON into strict JSON before parsing: a key right after { or , gets
     * quoted, then every apostrophe becomes a double quote, so {type:'refreshbbox'} becomes
     * {"type":"refreshbbox"}; a value holding an apostrophe or a ",word:" sequence would be
     * changed too.
     */
    private static void fire(YardEditorViewController inEditor, String inEvent) {
        Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(inEvent.replaceAll("([{,])(\\w+):", "$1'$2':").replace('\'', '"'))));
    }

    /** Runs inBody on the editor opened on the model, with its command manager. */
    private static void inEditor(BiConsumer<YardEditorViewController, YardEditorCommandManager> inBody) throws Throwable {
        // The editor and its command manager exist only inside this callback, so an event sequence
        // and the layer checks that depend on it must run in the same call.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            inBody.accept(editor, new YardEditorCommandManager(editor));
        });
    }

    /** The image is stored on the model and cut into tiles with their metadata. */
    @Test
    public void testMapImageUploadedAndTiled() {
        // The uploaded image bytes are stored on the model.
        Assert.assertTrue(_model.getYrdmdlMapImage().length > 0);
        Assert.assertTrue(_tiles.toFile().exists());
        // More than one file in the tile folder: the metadata file plus at least one tile.
        Assert.assertTrue(_tiles.getParent().toFile().list().length > 1);
    }

    /** The perimeter and the geodetic anchor are stored on the model. */
    @Test
    public void testPerimeterStored() {
        // Five coordinates: the four corners of the drawn rectangle plus the repeated (0, 0) that
        // closes the ring.
        Assert.assertEquals(5, _model.getAbnPolygon().getCoordinates().length);
        Assert.assertNotNull(_model.getAbnGeodeticAnchorLatitude());
    }

    /** The bin layer holds the stored block; hide and show switch the layer. */
    @Test
    public void testLayersShowAndHide() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // The bin layer is filled only after the map reports its extent, so BBOX comes before
            // the lookup.
            fire(inEditor, BBOX);
            Assert.assertEquals("EB1", inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", _blockGkey).getLabel());
            inCmds.executeCommand("hideYardBinLayerCommand");
            // The layer named "yard" is the one the two commands switch.
            Assert.assertFalse(inEditor.getMap().getLayer("yard").isVisible());
            inCmds.executeCommand("showYardBinLayerCommand");
            Assert.assertTrue(inEditor.getMap().getLayer("yard").isVisible());
        });
    }

    /** A block's context menu holds its audited commands; its delete, confirmed, removes the block. */
    @Test
    public void testContextMenuDeletesBlock() throws Throwable {
        // A block of its own, so deleting it leaves EB1 in place for testLayersShowAndHide.
        Serializable gkey = block("EB2");
        inEditor((inEditor, inCmds) -> {
            fire(inEditor, BBOX);
            String id = inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", gkey).getId();
            // The event holds only the vector's id, as a right-click on that feature reports it;
            // the answer pairs each menu command with the arguments it runs with.
            Map<IBaseCommand, Map<String, Object>> menu = inCmds.getMenuCommandsForEvent((JSONObject) JSONValue.parse(
                    "{\"feature\":{\"id\":\"" + id + "\"}}"));
            Map<String, IBaseCommand> byAction = new HashMap<>();
            // Commands are keyed by user action name; if two shared an action, the later one in
            // iteration order would replace the earlier.
            menu.keySet().forEach(inCmd -> byAction.put(inCmd.getUserAction(), inCmd));
            Assert.assertTrue(byAction.containsKey(ArgoUserActions.YARD_EDIT_STACK_BLOCK.getName()));
            Assert.assertTrue(byAction.containsKey(ArgoUserActions.YARD_CLONE_STACK_BLOCK.getName()));
            IBaseCommand delete = byAction.get(ArgoUserActions.YARD_DELETE_YARD_BLOCK.getName());
            // The delete asks for confirmation, and InZk.confirm answers it before the vector is
            // checked.
            inCmds.executeCommand(delete, menu.get(delete));
            InZk.confirm();
            Assert.assertNull(inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", gkey));
        });
        // Checked after the execution has ended, against the stored entity.
        Assert.assertNull(HibernateApi.getInstance().get(AbstractBin.class, gkey));
    }

    /** The stack block form opens from its command on the map's point. */
    @Test
    public void testOpenStackBlockForm() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            IBaseCommand open = inCmds.buildCommand("openYardStackBlockCommand");
            // Executing the command sets its "controller" attribute to the opened form's
            // controller, whose variform id is checked.
            ZFrameworkUtils.executeCommand(open, open.getAttributes());
            Assert.assertEquals("FORM_YARD_STACK_BLOCK", ((FormController) open.getAttribute("controller")).getVariform().getId());
        });
    }

    /** The map command ids build commands for the model; an unknown id builds none. */
    @Test
    public void testCommandsBuild() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // Each id here must build a command bound to this model.
            for (String id : ("openYardVertexCommand deleteYardVertexCommand generatePathSpacesCommand deleteYardPathCommand "
                    + "convertYardTwoWayToOneWayPathCommand openYardBinPathCommand deleteRowVerticesAndPathsCommand openReferencePointCommand "
                    + "deleteReferencePointsCommand openAnchorOriginCommand deleteOriginTransformCommand setGpsMarkerCommand clearGpsMarkerCommand "
                    + "deleteBinGeometriesCommand regenStackBlockGeometriesCommand regenAllBinNamesCommand showBerthCloneFormCommand "
                    + "openTZAssociationCommand deleteTZAssociationCommand viewNullSpatialYardBlocksCommand openReeferMonitorRangeCommand "
                    + "applyYardModelChangesToYard").split(" ")) {
                IBaseCommand command = inCmds.buildCommand(id);
                // The id is the assertion message, so a failure names the command that lacks
                // yardModelGkey.
                Assert.assertEquals(id, _model.getAbnGkey(), command.getAttribute("yardModelGkey"));
            }
            // An id the manager does not know gives null, not an exception.
            Assert.assertNull(inCmds.buildCommand("noSuchCommand"));
        });
    }

    /** A non-stack block reshaped on the map is saved with its new outline. */
    @Test
    public void testReshapedBlockSaved() throws Throwable {
        // Built before the event so the expected centre can be converted with the same reference
        // points.
        MapReferencePoints points = new MapReferencePoints(ContextHelper.getThreadUserContext(), _model.getAbnGkey());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(BinField.ABN_NAME, "NS1");
        fcs.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
        // Starting outline: the envelope of a 100 cm buffer around _at, that is, a 200 cm square
        // centred on _at.
        fcs.setFieldChange(BinField.ABN_POLYGON, _at.buffer(100).getEnvelope());
        Serializable gkey = ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateNonStackBlock(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null, fcs);
        inEditor((inEditor, inCmds) -> {
            fire(inEditor, BBOX);
            String id = inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", gkey).getId();
            // The modified feature's geometry is a square from map pixel (100, 100) to (200, 200);
            // the block's gkey rides in the component's attributes, and subType NSB marks it as a
            // non-stack block.
            fire(inEditor, "{type:'afterfeaturemodified',feature:{id:'" + id + "',attributes:{subType:'NSB'},geometry:{components:[{attributes:{gkey:"
                    + gkey + "},components:[{components:[{x:100,y:100},{x:200,y:100},{x:200,y:200},{x:100,y:200},{x:100,y:100}]}]}]}}}");
        });
        // The modified square's centroid is map pixel (150, 150); converted to cm, it must match
        // the stored polygon's centroid within 0.01.
        Point center = points.convertMapPointToCmPoint(new GeometryFactory()
                .createPoint(new Coordinate(150, 150)));
        Assert.assertEquals(0, center.distance(HibernateApi.getInstance().get(AbstractBin.class, gkey).getAbnPolygon().getCentroid()), 0.01);
    }

    /** The list of blocks not placed on the map holds a block without outline; asked for again, the open list is reused. */
    @Test
    public void testNullSpatialBlocksListed() throws Throwable {
        // No ABN_POLYGON is set, so this block has no outline and is the one the null-spatial list
        // should hold.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(BinField.ABN_NAME, "NP1");
        fcs.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
        ((IYardBizFacade) Roastery.getBean("yardBizFacade")).createOrUpdateNonStackBlock(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null, fcs);
        inEditor((inEditor, inCmds) -> {
            inEditor.onActionClick(new Event("onActionClick", null, inCmds.buildCommand("viewNullSpatialYardBlocksCommand")));
            DefaultTableController list = (DefaultTableController) inEditor.getNullSpatialBlocksController();
            // Exactly one entry: NP1 is the only block this class creates without a polygon.
            Assert.assertEquals(1, list.getTable().getTotalCount());
            inEditor.onActionClick(new Event("onActionClick", null, inCmds.buildCommand("viewNullSpatialYardBlocksCommand")));
            // The second click returns the very same controller instead of building a new list.
            Assert.assertSame(list, inEditor.getNullSpatialBlocksController());
        });
    }

    /** A GPS marker set from the coordinates form's values is drawn on the map; cleared and confirmed, it goes. */
    @Test
    public void testGpsMarkerSetAndCleared() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // 4.005 and 49.995 lie halfway between the reference points' pairs (4.0, 50.0) and
            // (4.01, 49.99).
            FieldChanges coordinates = new FieldChanges();
            coordinates.setFieldChange(YardBizMetafield.GPS_LONGITUDE, 4.005);
            coordinates.setFieldChange(YardBizMetafield.GPS_LATITUDE, 49.995);
            Map<String, Object> form = new HashMap<>();
            form.put("formMetafieldList", coordinates);
            ((IDialogCallback<Map<String, Object>>) inCmds.buildCommand("setGpsMarkerCommand").getAttribute("actionCommand")).process(form);
            // The map under formMetafieldList is handed straight to the command's dialog callback,
            // without opening the coordinates form, and one marker is drawn.
            Assert.assertEquals(1, inEditor.getGpsMarkerLayerManager().getLayer().getMarkers().size());
            // Clearing asks for confirmation; InZk.confirm answers it so the marker layer is empty
            // at the next check.
            inCmds.executeCommand("clearGpsMarkerCommand");
            InZk.confirm();
            Assert.assertTrue(inEditor.getGpsMarkerLayerManager().getLayer().getMarkers().isEmpty());
        });
    }
}

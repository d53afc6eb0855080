/*
 * Tests forms that the yard editor opens from map controls and context menus, mostly on one shared
 * model with two reference points and a tiled map image, and in one test on a model of its own. A
 * test opens the editor through inEditor or InZk.get and sends a map event with fire that opens a
 * modal form. It fills and presses that form with submit, then checks the map layers and, through
 * find, the stored entities. Confirmation dialogs raised by delete commands are answered with
 * InZk.confirm inside the same execution. What one test stores or deletes on the shared model
 * stays there for tests that run after it.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import java.io.Serializable;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.framework.zk.view.map.ZMarkerLayer;
import com.talbero.framework.zk.view.map.ZNetworkNode;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** Forms opened from the yard editor's map controls and menus, submitted, and their results on the map. */
public class YardEditorMapFormsTest {

    /**
     * Shared model for all tests except testMarkersByReferencePointsSetInTheEditor; the nano time
     * in its name makes it new on each run.
     */
    public static YardBinModel _model;

    @BeforeClass
    public static void setUp() throws Throwable {
        InZk.start();
        _model = YardBinModel.findOrCreateYardBinModel("MF" + System.nanoTime(), ContextHelper.getThreadYard());
        // Each row is a map pixel x and y followed by the geodetic pair for it; the corners (0, 0)
        // and (600, 400) span the whole 600x400 map image.
        for (double[] point : new double[][]{{0, 0, 4.0, 50.0}, {600, 400, 4.01, 49.99}}) {
            YardMapReferencePoint p = new YardMapReferencePoint();
            YardBinTestUtils.setRefPointFields(p, _model.getAbnGkey(), point[0], point[1], point[2], point[3]);
            HibernateApi.getInstance().save(p);
        }
        // The map image comes last, after the reference points are stored.
        mapImage(_model);
    }

    /** Gives model inModel its map image: the editor opened on it cuts it into tiles, then shows the map. */
    private static void mapImage(YardBinModel inModel) throws Throwable {
        // The image is written straight to the model's map image field through a CRUD update, not
        // through the upload dialog.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        FieldChanges image = new FieldChanges();
        image.setFieldChange(YardField.YRDMDL_MAP_IMAGE, png.toByteArray());
        CrudDelegate.requestUpdate(ContextHelper.getThreadUserContext(), "YardBinModel", inModel.getAbnGkey(), image);
        // Opening the editor with no callback is what starts the tiling of the stored image.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + inModel.getAbnGkey(), null);
        String tiles = InZk._webapp.resolve("images/tiles/" + inModel.getAbnGkey() + "/TileSetMetadata.xml").toUri().toString();
        // Polls at most 100 times, 200 ms apart, about 20 s, and stops once the metadata file
        // parses.
        for (int i = 0; i < 100 && TileSetMetadata.createFromURL(tiles) == null; i++) {
            Thread.sleep(200);
        }
    }

    /**
     * Keys after { or , are quoted, then apostrophes become double quotes, so {x:300} is parsed as
     * {"x":300}.
     */
    public static void fire(YardEditorViewController inEditor, String inEvent) {
        Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(inEvent.replaceAll("([{,])(\\w+):", "$1'$2':").replace('\'', '"'))));
    }

    /**
     * The editor and the command manager are only valid inside the callback, so events and the
     * checks on their results belong in one call.
     */
    public static void inEditor(BiConsumer<YardEditorViewController, YardEditorCommandManager> inBody) throws Throwable {
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            inBody.accept(editor, new YardEditorCommandManager(editor));
        });
    }

    /**
     * Entities of inEntity whose inField holds this test class's model gkey.
     */
    private static List find(String inEntity, MetafieldId inField) {
        return find(inEntity, inField, _model.getAbnGkey());
    }

    /**
     * Runs a domain query with a single equality predicate and returns the raw list, which is
     * empty when nothing matches.
     */
    private static List find(String inEntity, MetafieldId inField, Object inValue) {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntity)
                .addDqPredicate(PredicateFactory.eq(inField, inValue)));
    }

    /** Types the texts into the text boxes of the open form (in order) and presses its OK. */
    public static void submit(String... inTexts) {
        // All desktop components are scanned and the assignment is never skipped, so when several
        // modal windows are open, the last one in iteration order is used.
        Window form = null;
        for (Component comp : org.zkoss.zk.ui.Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof Window && ((Window) comp).inModal()) {
                form = (Window) comp;
            }
        }
        Assert.assertNotNull("no form", form);
        List<Textbox> boxes = new ArrayList<>();
        Button ok = null;
        // Every text box of the form is collected in queryAll order, and the first button met is
        // taken as OK, so the form's OK must come before any other button.
        for (Component comp : form.queryAll("*")) {
            if (comp instanceof Textbox) {
                boxes.add((Textbox) comp);
            } else if (ok == null && comp instanceof Button) {
                ok = (Button) comp;
            }
        }
        // Texts go to boxes by position: extra texts throw IndexOutOfBoundsException, and boxes
        // beyond the texts keep their values.
        for (int i = 0; i < inTexts.length; i++) {
            boxes.get(i).setValue(inTexts[i]);
            // setValue raises no event by itself; ON_CHANGE makes the form take the new value
            // before OK is pressed.
            Events.sendEvent(Events.ON_CHANGE, boxes.get(i), null);
        }
        Events.sendEvent(Events.ON_CLICK, ok, null);
    }

    /** A reference point set on the map with its form is stored and drawn; deleting them, confirmed, removes all. */
    @Test
    public void testReferencePointAddedAndDeleted() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // A marker from the setReference control at the image middle opens the reference point
            // form.
            fire(inEditor, "{type:'markeradded',object:{name:'setReference'},marker:{longitude:300,latitude:200}}");
            submit("4.005", "49.995");
            // Three: the two stored in setUp plus the one just placed, both on the layer and in
            // the database.
            Assert.assertEquals(3, ((ZMarkerLayer) inEditor.getMap().getLayer("referencePoint")).getMarkers().size());
            Assert.assertEquals(3, find("YardMapReferencePoint", YardField.YMRP_BIN_MODEL).size());
            // Deletes every reference point of the shared model once the confirmation is answered.
            inCmds.executeCommand("deleteReferencePointsCommand");
            InZk.confirm();
        });
        // Checked after the execution has ended; the shared model has no reference points left.
        Assert.assertEquals(0, find("YardMapReferencePoint", YardField.YMRP_BIN_MODEL).size());
    }

    /** A GPS marker and an origin set in the editor in which the model's two reference points were set are placed by those points. */
    @Test
    public void testMarkersByReferencePointsSetInTheEditor() throws Throwable {
        // A fresh model with no stored reference points, so only the two set through the editor
        // below can place markers.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("MG" + System.nanoTime(), ContextHelper.getThreadYard());
        mapImage(model);
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            // The two corners of the image get the same geodetic pairs that setUp stores for the
            // shared model.
            fire(editor, "{type:'markeradded',object:{name:'setReference'},marker:{longitude:0,latitude:0}}");
            submit("4.0", "50.0");
            fire(editor, "{type:'markeradded',object:{name:'setReference'},marker:{longitude:600,latitude:400}}");
            submit("4.01", "49.99");
            // 4.005 and 49.995 are halfway between (4.0, 50.0) and (4.01, 49.99), so the marker
            // must land at map x 300, halfway between 0 and 600, within 1.
            FieldChanges coordinates = new FieldChanges();
            coordinates.setFieldChange(com.talbero.yard.YardBizMetafield.GPS_LONGITUDE, 4.005);
            coordinates.setFieldChange(com.talbero.yard.YardBizMetafield.GPS_LATITUDE, 49.995);
            Map<String, Object> form = new HashMap<>();
            form.put("formMetafieldList", coordinates);
            ((com.talbero.framework.presentation.ui.IDialogCallback<Map<String, Object>>) new YardEditorCommandManager(editor)
                    .buildCommand("setGpsMarkerCommand").getAttribute("actionCommand")).process(form);
            Assert.assertEquals(1, editor.getGpsMarkerLayerManager().getLayer().getMarkers().size());
            // half way between the two points
            Assert.assertEquals(300, editor.getGpsMarkerLayerManager().getLayer().getMarkers().get(0).getLonLat().getLon(), 1);
            // The setOrigin marker opens the origin form, which takes two texts; the origin is
            // placed at the image middle.
            fire(editor, "{type:'markeradded',object:{name:'setOrigin'},marker:{longitude:300,latitude:200}}");
            submit("OT1", "Origin 1");
            Assert.assertEquals(1, editor.getAnchorOriginLayerManager().getLayer().getMarkers().size());
        });
    }

    /** An origin set on the map with its form is stored and drawn with its axes; its menu edits it, then deletes it. */
    @Test
    public void testOriginTransformPlacedEditedDeleted() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            fire(inEditor, "{type:'markeradded',object:{name:'setOrigin'},marker:{longitude:300,latitude:200}}");
            submit("OT1", "Origin 1");
            Assert.assertEquals(1, inEditor.getAnchorOriginLayerManager().getLayer().getMarkers().size());
            // The origin's axes are a vector on the XY axis layer tagged with entityId
            // YardOriginTransform; its id drives the menu below.
            String id = inEditor.getXYAxisLayerManager().getLayer().getVectorWithAttribute("entityId", "YardOriginTransform").getId();
            Map<String, IBaseCommand> menu = new HashMap<>();
            // The event carries the vector id and its entityId attribute, as a right-click on the
            // axes reports them.
            Map<IBaseCommand, Map<String, Object>> args = inCmds.getMenuCommandsForEvent((JSONObject) JSONValue.parse("{\"feature\":{\"id\":\"" + id + "\",\"attributes\":{\"entityId\":\"YardOriginTransform\"}}}"));
            // Commands are keyed by command id so the edit and delete entries can be picked by
            // name.
            args.keySet().forEach(inCmd -> menu.put(inCmd.getId(), inCmd));
            inCmds.executeCommand(menu.get("editOriginTransformCommand"), args.get(menu.get("editOriginTransformCommand")));
            // Only the first text box is retyped; the rest keep what the edit form shows.
            submit("OT2");
            // The first origin transform of the model must now carry the new id.
            Assert.assertEquals("OT2", ((YardOriginTransform) find("YardOriginTransform", YardField.XYSHIFT_BIN_MODEL).get(0)).getXyshiftId());
            inCmds.executeCommand(menu.get("deleteOriginTransformCommand"), args.get(menu.get("deleteOriginTransformCommand")));
            InZk.confirm();
            Assert.assertTrue(inEditor.getAnchorOriginLayerManager().getLayer().getMarkers().isEmpty());
        });
        // Checked after the execution has ended: the model has no origin transform left.
        Assert.assertTrue(find("YardOriginTransform", YardField.XYSHIFT_BIN_MODEL).isEmpty());
    }

    /** A vertex drawn on the yard path network and named in its form is stored and shown in the network's node layer. */
    @Test
    public void testVertexDrawnAndShown() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            // A Node-class feature added at map (300, 200) opens the vertex form; the client-side
            // id n1 is not what the node is later found by.
            fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Node',id:'n1',attributes:{},geometry:{x:300,y:200}}}");
            submit("MV1");
            List vertices = find("GraphVertex", GraphField.GRV_ID, "MV1");
            Assert.assertEquals(1, vertices.size());
            // The node layer keys the new node by the vertex name typed into the form.
            ZNetworkNode node = (ZNetworkNode) inEditor.getYardPathNetworkManager().getNetwork().getNodeLayer().getVector("MV1");
            Assert.assertEquals("GraphVertex", node.getAttribute("entityId"));
            // The node's gkey attribute ties it to the stored vertex.
            Assert.assertEquals(((GraphVertex) vertices.get(0)).getGrvGkey(), node.getAttribute("gkey"));
        });
    }

    /** "Edit Yard Block" in a block's menu on the map opens the form on that block; OK saves it, no new block. */
    @Test
    public void testBlockEditedFromMapMenu() throws Throwable {
        // Map pixel (300, 200), the image middle, converted to cm with the shared model's
        // reference points.
        Point at = new MapReferencePoints(ContextHelper.getThreadUserContext(), _model.getAbnGkey())
                .convertMapPointToCmPoint(new GeometryFactory().createPoint(new Coordinate(300, 200)));
        FieldChanges block1 = YardBizFacadeTest.blockChanges("FE1");
        // The label fields are set on top of the standard block field changes.
        block1.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        block1.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        Serializable block = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).createOrUpdateStackBlock(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null,
                block1, at.getX(), at.getY());
        // The block must already be stored before the editor opens, so the bin layer can load it
        // from the extent reported below.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            YardEditorCommandManager commands = new YardEditorCommandManager(editor);
            // the model's perimeter drawn on the map, then the map's extent as the client reports it
            Events.sendEvent(new Event("onMapEvent", editor.getMap(), JSONValue.parse("{\"type\":\"featureadded\",\"object\":{\"name\":\"drawYardPerimeter\"},"
                    + "\"feature\":{\"CLASS_NAME\":\"OpenLayers.Feature.Vector\",\"geometry\":{\"components\":[{\"components\":[{\"x\":0,\"y\":0},"
                    + "{\"x\":600,\"y\":0},{\"x\":600,\"y\":400},{\"x\":0,\"y\":400},{\"x\":0,\"y\":0}]}]}}}")));
            // The extent of -9000 to 9000 covers the whole 600x400 image, so the block at its
            // middle is loaded into the bin layer.
            Events.sendEvent(new Event("onMapEvent", editor.getMap(), JSONValue.parse(
                    "{\"type\":\"refreshbbox\",\"bounds\":{\"left\":-9000,\"right\":9000,\"top\":9000,\"bottom\":-9000},\"resolution\":1,\"zoom\":1}")));
            String id = editor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", block).getId();
            Map<IBaseCommand, Map<String, Object>> menu = commands.getMenuCommandsForEvent((JSONObject) JSONValue.parse("{\"feature\":{\"id\":\"" + id + "\"}}"));
            // Only the menu entry with id editStackBlockCommand is run; the other entries are left
            // alone.
            for (Map.Entry<IBaseCommand, Map<String, Object>> entry : menu.entrySet()) {
                if ("editStackBlockCommand".equals(entry.getKey().getId())) {
                    commands.executeCommand(entry.getKey(), entry.getValue());
                    // Running the command sets its "controller" attribute to the form it opened.
                    FormController form = (FormController) entry.getKey().getAttribute("controller");
                    // The name box shows FE1, so the form opened on the existing block rather than
                    // on a new one.
                    Assert.assertEquals("FE1", ((Textbox) ((CarinaWidget) form.getFormWidget(BinField.ABN_NAME)).getComponent()).getValue());
                    Textbox name = (Textbox) ((CarinaWidget) form.getFormWidget(BinField.ABN_NAME)).getComponent();
                    name.setValue("FE2");
                    // ON_CHANGE makes the form take the typed name before it is submitted.
                    Events.sendEvent(Events.ON_CHANGE, name, null);
                    // Submitted through the controller instead of a button; the response text is
                    // the failure message if it holds an error.
                    BizResponse response = form.submit();
                    Assert.assertFalse(String.valueOf(response), response.hasError());
                }
            }
        });
        Assert.assertEquals("FE2", HibernateApi.getInstance().get(AbstractBin.class, block).getAbnName());
        // Exactly one stack block under the model: the edit updated FE1 and created no new block.
        Assert.assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("StackBlock").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, _model.getAbnGkey()))).size());
    }
}

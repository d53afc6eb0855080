/*
 * Tests what the yard editor's map draws and offers, and one REST answer, on a model set up once
 * and made the bin model of the thread's yard. setUp gives the model two reference points, a
 * square perimeter from 0 to 100000 on both axes, a stack block at (10000, 10000), and a stored
 * map image that opening the editor tiles. Each map test opens the editor through inEditor, sends
 * map or control events to its ZMap, and reads the map's rendered markup through drawn. The last
 * test calls the yard REST service over HTTP instead.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Html;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/** The yard editor's map: what it offers and draws; JTSUtils' transforms. */
public class YardEditorMapTest {

    private static YardBinModel _model;
    private static Serializable _block;

    /** A model of the start's yard with two reference points, a perimeter, a stack block (polygon in cm) and a map image. */
    @BeforeClass
    public static void setUp() throws Throwable {
        InZk.start();
        Yard yard = ContextHelper.getThreadYard();
        _model = YardBinModel.findOrCreateYardBinModel("MP" + System.nanoTime(), yard);
        // The yard's bin model is set to this model, so the REST query scoped to the yard answers
        // with this model's geometry.
        yard.setYrdBinModel(_model);
        for (double[] point : new double[][]{{0, 0, 4.0, 50.0}, {600, 400, 4.01, 49.99}}) {
            YardMapReferencePoint p = new YardMapReferencePoint();
            YardBinTestUtils.setRefPointFields(p, _model.getAbnGkey(), point[0], point[1], point[2], point[3]);
            HibernateApi.getInstance().save(p);
        }
        // Perimeter built by JTS as a rectangle polygon from the envelope's corners.
        _model.updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(0, 100000, 0, 100000)));
        IYardManager manager = (IYardManager) PortalApplicationContext.getBean("yardManager");
        // The block is created through the yard manager at (10000, 10000), inside the perimeter,
        // and only its gkey is kept.
        _block = manager.createStackBlock(_model, YardBizFacadeTest.blockChanges("A"), 10000.0, 10000.0).getAbnGkey();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        FieldChanges image = new FieldChanges();
        image.setFieldChange(YardField.YRDMDL_MAP_IMAGE, png.toByteArray());
        CrudDelegate.requestUpdate(ContextHelper.getThreadUserContext(), "YardBinModel", _model.getAbnGkey(), image);
        // Opening the editor with no callback starts the tiling; the loop waits at most 100 times
        // 200 ms for the metadata file.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), null);
        String tiles = InZk._webapp.resolve("images/tiles/" + _model.getAbnGkey() + "/TileSetMetadata.xml").toUri().toString();
        for (int i = 0; i < 100 && TileSetMetadata.createFromURL(tiles) == null; i++) {
            Thread.sleep(200);
        }
    }

    private static void inEditor(java.util.function.Consumer<YardEditorViewController> inBody) throws Throwable {
        // The callback gets only the view controller; no command manager is built here.
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> inBody.accept(InZk.composer(inExec, YardEditorViewController.class)));
    }

    private static String drawn(ZMap inMap) {
        // The map's first child is an Html component whose content is the map markup; tests search
        // this text.
        return ((Html) inMap.getFirstChild()).getContent();
    }

    /** The map offers the editor's draw tools; a tool chosen in its toolbar is the one the map draws with. */
    @Test
    public void testToolbarOffersAndActivatesDrawTools() throws Throwable {
        inEditor(inEditor -> {
            ZMap map = inEditor.getMap();
            // The toolbar markup lists the drawStackBlock control.
            Assert.assertTrue(drawn(map).contains("data-control=\"drawStackBlock\""));
            // An onMapControl event naming a control activates it, and the markup then names the
            // same tool with its control type and handler.
            Events.sendEvent(new Event("onMapControl", map, JSONValue.parse("{\"name\":\"drawTrackPlan\"}")));
            Assert.assertTrue(map.findControl("drawTrackPlan").isActive());
            Assert.assertTrue(drawn(map).contains("data-tool=\"drawTrackPlan\" data-ctype=\"ZDrawFeature\" data-handler=\"ZPolygonHandler\""));
        });
    }

    /** Once the map reports its view (map pixels), the stack block (polygon in cm) is drawn, and the map keeps that view. */
    @Test
    public void testStackBlockDrawnInReportedView() throws Throwable {
        inEditor(inEditor -> {
            // Bounds 0 to 1024 on both axes at resolution 2, as the client reports its view.
            Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(
                    "{\"type\":\"refreshbbox\",\"bounds\":{\"left\":0,\"bottom\":0,\"right\":1024,\"top\":1024},\"resolution\":2,\"zoom\":2}")));
            Assert.assertNotNull(inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", _block));
            // The viewBox is left, top, width (right minus left), height (top minus bottom): 0,
            // 1024, 1024, 1024 for the bounds sent.
            Assert.assertTrue(drawn(inEditor.getMap()).contains("viewBox=\"0.0 1024.0 1024.0 1024.0\""));
        });
    }

    /** After a right-click opened a feature's menu, the page refreshes (as Reset Geometries does) with its map. */
    @Test
    public void testRefreshAfterContextMenuKeepsMap() throws Throwable {
        inEditor(inEditor -> {
            Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(
                    "{\"type\":\"refreshbbox\",\"bounds\":{\"left\":0,\"bottom\":0,\"right\":1024,\"top\":1024},\"resolution\":2,\"zoom\":2}")));
            String id = inEditor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", _block).getId();
            // A right-click at page position (5, 5) on the block's vector opens its context menu
            // before the refresh.
            Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(
                    "{\"type\":\"contextMenuClick\",\"pageX\":5,\"pageY\":5,\"feature\":{\"id\":\"" + id + "\"}}")));
            inEditor.refreshPage();
            // After the refresh, the map is still attached to a page.
            Assert.assertNotNull(inEditor.getMap().getPage());
        });
    }

    /** The uploaded map image's tiles are painted. */
    @Test
    public void testMapImageTilesPainted() throws Throwable {
        // The markup references tile images under this model's tile folder.
        inEditor(inEditor -> Assert.assertTrue(drawn(inEditor.getMap()).contains("images/tiles/" + _model.getAbnGkey() + "/")));
    }

    /** The bins' geodetic info without an origin answers with the model's geometry as it is. */
    @Test
    public void testGeodeticInfoWithoutOrigin() throws Exception {
        // The query parameters name the scope the service looks up.
        HttpURLConnection connection = (HttpURLConnection) new URL(InZk.url(
                "rest/yard/bizFacade/getYardBinsGeodeticInfo?operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=YRD")).openConnection();
        Assert.assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // JTS builds an envelope's polygon starting at (minx, miny) and then (minx, maxy), so
            // the unchanged perimeter begins with 0 0, 0 100000.
            Assert.assertTrue(new String(in.readAllBytes()).contains("POLYGON ((0 0, 0 100000"));
        }
    }
}

package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.yard.YardField;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Textbox;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Map;

/** Issue 22: forms opened from the yard editor's map menus edit the feature they were opened on. */
public class EditorFormsTest {

    private static YardBinModel _model;

    @BeforeClass
    public static void setUp() throws Throwable {
        InZk.start();
        _model = YardBinModel.findOrCreateYardBinModel("EF" + System.nanoTime(), ContextHelper.getThreadYard());
        for (double[] point : new double[][]{{0, 0, 4.0, 50.0}, {600, 400, 4.01, 49.99}}) {
            YardMapReferencePoint p = new YardMapReferencePoint();
            YardBinTestUtils.setRefPointFields(p, _model.getAbnGkey(), point[0], point[1], point[2], point[3]);
            HibernateApi.getInstance().save(p);
        }
        // the map image: the editor opened on it cuts it into tiles, then shows the map
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        FieldChanges image = new FieldChanges();
        image.setFieldChange(YardField.YRDMDL_MAP_IMAGE, png.toByteArray());
        CrudDelegate.requestUpdate(ContextHelper.getThreadUserContext(), "YardBinModel", _model.getAbnGkey(), image);
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), null);
        String tiles = InZk._webapp.resolve("images/tiles/" + _model.getAbnGkey() + "/TileSetMetadata.xml").toUri().toString();
        for (int i = 0; i < 100 && TileSetMetadata.createFromURL(tiles) == null; i++) {
            Thread.sleep(200);
        }
    }

    /** E6, M2: "Edit Yard Block" in a block's menu on the map opens the form on that block; OK saves it, no new block. */
    @Test
    public void testBlockEditedFromMapMenu() throws Throwable {
        Point at = new MapReferencePoints(ContextHelper.getThreadUserContext(), _model.getAbnGkey())
                .convertMapPointToCmPoint(new GeometryFactory().createPoint(new Coordinate(300, 200)));
        FieldChanges block1 = YardBizFacadeTest.blockChanges("FE1");
        block1.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        block1.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        Serializable block = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).createOrUpdateStackBlock(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), _model.getAbnGkey(), null,
                block1, at.getX(), at.getY());
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            YardEditorCommandManager commands = new YardEditorCommandManager(editor);
            // the model's perimeter drawn on the map, then the map's extent as the client reports it
            Events.sendEvent(new Event("onMapEvent", editor.getMap(), JSONValue.parse("{\"type\":\"featureadded\",\"object\":{\"name\":\"drawYardPerimeter\"},"
                    + "\"feature\":{\"CLASS_NAME\":\"OpenLayers.Feature.Vector\",\"geometry\":{\"components\":[{\"components\":[{\"x\":0,\"y\":0},"
                    + "{\"x\":600,\"y\":0},{\"x\":600,\"y\":400},{\"x\":0,\"y\":400},{\"x\":0,\"y\":0}]}]}}}")));
            Events.sendEvent(new Event("onMapEvent", editor.getMap(), JSONValue.parse(
                    "{\"type\":\"refreshbbox\",\"bounds\":{\"left\":-9000,\"right\":9000,\"top\":9000,\"bottom\":-9000},\"resolution\":1,\"zoom\":1}")));
            String id = editor.getYardBinLayerManager().getLayer().getVectorWithAttribute("gkey", block).getId();
            Map<IBaseCommand, Map<String, Object>> menu = commands.getMenuCommandsForEvent((JSONObject) JSONValue.parse("{\"feature\":{\"id\":\"" + id + "\"}}"));
            for (Map.Entry<IBaseCommand, Map<String, Object>> entry : menu.entrySet()) {
                if ("editStackBlockCommand".equals(entry.getKey().getId())) {
                    commands.executeCommand(entry.getKey(), entry.getValue());
                    FormController form = (FormController) entry.getKey().getAttribute("controller");
                    Assert.assertEquals("FE1", ((Textbox) ((CarinaWidget) form.getFormWidget(BinField.ABN_NAME)).getComponent()).getValue());
                    Textbox name = (Textbox) ((CarinaWidget) form.getFormWidget(BinField.ABN_NAME)).getComponent();
                    name.setValue("FE2");
                    Events.sendEvent(Events.ON_CHANGE, name, null);
                    BizResponse response = form.submit();
                    Assert.assertFalse(String.valueOf(response), response.hasError());
                }
            }
        });
        Assert.assertEquals("FE2", ((AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, block)).getAbnName());
        Assert.assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("StackBlock").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, _model.getAbnGkey()))).size());
    }
}

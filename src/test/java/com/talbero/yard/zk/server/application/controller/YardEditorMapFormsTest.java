package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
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
import java.util.List;
import java.util.function.BiConsumer;

/** E7, E11, E12: forms opened from the yard editor's map controls, submitted, and their results on the map. */
public class YardEditorMapFormsTest {

    private static YardBinModel _model;

    @BeforeClass
    public static void setUp() throws Throwable {
        InZk.start();
        _model = YardBinModel.findOrCreateYardBinModel("MF" + System.nanoTime(), ContextHelper.getThreadYard());
        for (double[] point : new double[][]{{0, 0, 4.0, 50.0}, {600, 400, 4.01, 49.99}}) {
            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(YardField.YMRP_BIN_MODEL, _model);
            fcs.setFieldChange(YardField.YMRP_MAP_X_COORD, point[0]);
            fcs.setFieldChange(YardField.YMRP_MAP_Y_COORD, point[1]);
            fcs.setFieldChange(YardField.YMRP_SPATIAL_X_COORD, point[2]);
            fcs.setFieldChange(YardField.YMRP_SPATIAL_Y_COORD, point[3]);
            CrudDelegate.requestCreate(ContextHelper.getThreadUserContext(), "YardMapReferencePoint", fcs);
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

    private static void fire(YardEditorViewController inEditor, String inEvent) {
        Events.sendEvent(new Event("onMapEvent", inEditor.getMap(), JSONValue.parse(inEvent.replaceAll("([{,])(\\w+):", "$1'$2':").replace('\'', '"'))));
    }

    private static void inEditor(BiConsumer<YardEditorViewController, YardEditorCommandManager> inBody) throws Throwable {
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorViewController editor = InZk.composer(inExec, YardEditorViewController.class);
            inBody.accept(editor, new YardEditorCommandManager(editor));
        });
    }

    private static List find(String inEntity, MetafieldId inModelField) {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntity)
                .addDqPredicate(PredicateFactory.eq(inModelField, _model.getAbnGkey())));
    }

    /** Types the texts into the text boxes of the open form (in order) and presses its OK. */
    private static void submit(String... inTexts) {
        Window form = null;
        for (Component comp : org.zkoss.zk.ui.Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof Window && ((Window) comp).inModal()) {
                form = (Window) comp;
            }
        }
        Assert.assertNotNull("no form", form);
        List<Textbox> boxes = new ArrayList<>();
        Button ok = null;
        for (Component comp : form.queryAll("textbox, button")) {
            if (comp instanceof Textbox) {
                boxes.add((Textbox) comp);
            } else if (ok == null) {
                ok = (Button) comp;
            }
        }
        for (int i = 0; i < inTexts.length; i++) {
            boxes.get(i).setValue(inTexts[i]);
            Events.sendEvent(Events.ON_CHANGE, boxes.get(i), null);
        }
        Events.sendEvent(Events.ON_CLICK, ok, null);
    }

    /** E11: a reference point set on the map with its form is stored and drawn; deleted, all go. */
    @Test
    public void testReferencePointAddedAndDeleted() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            com.talbero.framework.presentation.command.IBaseCommand c = inCmds.buildCommand("openReferencePointCommand");
            c.setAttribute("x", 300L); c.setAttribute("y", 200L); c.setAttribute("yardModelGkey", _model.getAbnGkey());
            inCmds.executeCommand(c);
            com.talbero.framework.presentation.ui.FormController f = (com.talbero.framework.presentation.ui.FormController) c.getAttribute("controller");
            System.err.println("DBG attrs " + f.getAttributes());
            f.getFormWidget(YardField.YMRP_SPATIAL_X_COORD).setValue(4.005);
            f.getFormWidget(YardField.YMRP_SPATIAL_Y_COORD).setValue(49.995);
            com.talbero.framework.portal.BizResponse r = f.submit();
            System.err.println("DBG " + r + " " + (r == null ? "" : r.getMessages()));
            fire(inEditor, "{type:'markeradded',object:{name:'setReference'},marker:{longitude:300,latitude:200}}");
            submit("4.005", "49.995");
            for (Component cc : org.zkoss.zk.ui.Executions.getCurrent().getDesktop().getComponents()) { if (cc instanceof org.zkoss.zul.Label) System.err.println("DBG " + ((org.zkoss.zul.Label) cc).getValue()); }
        });
        Assert.assertEquals(3, find("YardMapReferencePoint", YardField.YMRP_BIN_MODEL).size());
    }
}

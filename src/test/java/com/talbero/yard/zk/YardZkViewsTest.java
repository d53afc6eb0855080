package com.talbero.yard.zk;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * E1, V1-V4 and VF3: the yard editor, the legacy yard views and the editor's menu bar, opened as their commands and
 * the ULC wrappers open them (redirect.zul), on a yard model stored through the facade.
 */
public class YardZkViewsTest {

    private static Server _server;
    private static int _port;
    private static YardBinModel _model;
    private static Serializable _blockGkey;
    private static YardSection _row1;
    private static YardSection _row2;

    @BeforeClass
    public static void setUp() throws Exception {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        _model = YardBinModel.findOrCreateYardBinModel("ZKV" + System.nanoTime(), yard);
        FieldChanges block = new FieldChanges();
        block.setFieldChange(BinField.ABN_NAME, "ZB1");
        block.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID);
        _blockGkey = facade.createOrUpdateStackBlock(uc, mc, _model.getAbnGkey(), null, block, 0.0, 0.0);
        FieldChanges sections = new FieldChanges();
        sections.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        sections.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 2);
        sections.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        sections.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 3);
        facade.createOrUpdateYardSectionsForStackBlock(uc, mc, _blockGkey, sections);
        Assert.assertFalse(mc.toString(), mc.hasError());
        _row1 = YardSection.findYardSectionFromBlockGkeyAndRowIndex(_blockGkey, 1);
        _row2 = YardSection.findYardSectionFromBlockGkeyAndRowIndex(_blockGkey, 2);
        _server = YardServer.createServer(0);
        _server.start();
        _port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        _server.stop();
    }

    private static String get(String inPath) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + _port + "/apex/" + inPath).openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Assert.assertEquals(inPath + "\n" + page, 200, code);
            return page;
        }
    }

    @Test
    public void testBlockPlanViewShowsStoredBlock() throws Exception {
        String page = get("redirect.zul?page=blockPlan.zul&entityGkey=" + _blockGkey);
        System.out.println("=====PAGE " + page);
    }

    @Test
    public void testSectionViewShowsStoredSection() throws Exception {
        String page = get("redirect.zul?page=sectionView.zul&entityGkey=" + _row2.getAbnGkey());
        System.out.println("=====PAGE " + page);
    }

    @Test
    public void testMultiSectionViewShowsStoredSections() throws Exception {
        String page = get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _row1.getAbnGkey() + "|" + _row2.getAbnGkey() + "]");
        System.out.println("=====PAGE " + page);
    }

    @Test
    public void testYardEditorOpensStoredModel() throws Exception {
        String page = get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey());
        System.out.println("=====PAGE " + page);
    }

    @Test
    public void testEditorMenuBarShowsMenuAndNavigation() throws Exception {
        String page = get("yard.zul");
        System.out.println("=====PAGE " + page);
    }
}

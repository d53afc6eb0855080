package com.talbero.yard.zk;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.StackBlockPolygonGenerator;
import com.vividsolutions.jts.geom.Geometry;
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
import java.util.List;

/**
 * The yard editor, the legacy yard views and the editor's menu bar, opened as their commands and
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
        _blockGkey = facade.createOrUpdateStackBlock(uc, mc, _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("ZB1"), 0.0, 0.0);
        YardBizFacadeTest.addSections(facade, uc, mc, _blockGkey, 2, 3);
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

    private static int count(String inPage, String inText) {
        return inPage.split(java.util.regex.Pattern.quote(inText), -1).length - 1;
    }

    /** The page of ULC BlockPlanViewController: the block's 2 rows of 3 stacks are drawn. */
    @Test
    public void testBlockPlanViewShowsStoredBlock() throws Exception {
        String page = get("redirect.zul?page=blockPlan.zul&entityGkey=" + _blockGkey);
        Assert.assertEquals(6, count(page, "data-id=\"S"));
        Assert.assertTrue(page.contains("R2C3"));
    }

    /** The section's 3 stacks are drawn. */
    @Test
    public void testSectionViewShowsStoredSection() throws Exception {
        String page = get("redirect.zul?page=sectionView.zul&entityGkey=" + _row2.getAbnGkey());
        Assert.assertTrue(page.contains("C3T0"));
        Assert.assertFalse(page.contains("C4T0"));
    }

    /** The page of openYardScanCommand: one section scan per key, titled with block and row. */
    @Test
    public void testMultiSectionViewShowsStoredSections() throws Exception {
        String page = get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _row1.getAbnGkey() + "|" + _row2.getAbnGkey() + "]");
        Assert.assertTrue(page.contains("Block ZB1, Section 1"));
        Assert.assertTrue(page.contains("Block ZB1, Section 2"));
    }

    /**
     * Each section's window is sized to its canvas (3 columns of 16px and margins: 88px) and the grid to the
     * windows, so neither the windows nor the grid's cells may pad them (the theme's padding cropped all but a column).
     */
    @Test
    public void testMultiSectionViewShowsWholeSections() throws Exception {
        String page = get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _row1.getAbnGkey() + "|" + _row2.getAbnGkey() + "]");
        Assert.assertEquals(2, count(page, "width:'88px',height:'113px',style:'padding:0',contentStyle:'padding:0'"));
        Assert.assertTrue(page.contains(".sectionGrid .z-row-content { padding: 0; }") && page.contains("sclass:'sectionGrid'"));
    }

    /** The editor opens on the model; its Actions menu holds the beans' commands. */
    @Test
    public void testYardEditorOpensStoredModel() throws Exception {
        String page = get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey());
        for (String label : new String[]{"Import New Map", "Import Compiled Yard File", "Export Compiled Yard File",
                "Import Berths Text File", "Apply Yard Model Changes To Yard"}) {
            Assert.assertTrue(label, page.contains("label:'" + label + "'"));
        }
    }

    /** The menu bar of yard.zul shows the menu tree, then the navigation tree. */
    @Test
    public void testEditorMenuBarShowsMenuAndNavigation() throws Exception {
        String page = get("yard.zul");
        Assert.assertTrue(page.indexOf("label:'Rebuild Yard Model'") < page.indexOf("label:'Yard Models'"));
        Assert.assertTrue(page.contains("label:'Tile Map Image'"));
        Assert.assertEquals(1, count(get(""), "Yard Models"));
    }

    /** Each row outline of a generated stack block covers its row's slots: one slot wide, as high as its slots together. */
    @Test
    public void testGeneratedRowOutlinesCoverTheirSlots() {
        List<Geometry> geometries = StackBlockPolygonGenerator.generateTransverseGeometries(0d, 0d, 2L, 3L);
        Assert.assertEquals(8, geometries.size());
        Assert.assertEquals(3 * geometries.get(0).getArea(), geometries.get(3).getArea(), 0.01);
        Assert.assertTrue(geometries.get(7).covers(geometries.get(6)));
    }

    /** A block that is not stored stops the view with the facade's failure; redirect.zul opens only its listed pages. */
    @Test
    public void testUnknownBlockAndUnlistedPage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + _port
                + "/apex/redirect.zul?page=blockPlan.zul&entityGkey=987654321").openConnection();
        Assert.assertEquals(500, connection.getResponseCode());
        Assert.assertFalse(get("redirect.zul?page=zProgressBar.zul").contains("Progressmeter"));
    }
}

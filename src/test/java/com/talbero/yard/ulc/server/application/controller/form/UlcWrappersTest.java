/*
 * Checks that four ULC browser panel controllers each point their browser at redirect.zul and that
 * the page behind that URL shows a stored yard. A model with block UB1 of 2 sections by 3 stacks
 * is created through the facade. Each controller is given the key it needs, and open builds its
 * panel inside a yard.zul execution and captures the browser URL. It then checks the URL's form
 * and GETs that URL. Each test asserts text that only the stored data can produce.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Test;

import java.io.Serializable;

/**
 * From the ULC client: each wrapper builds its browser panel on redirect.zul with a sign-on token,
 * and the page it opens shows the stored yard.
 */
public class UlcWrappersTest {

    /**
     * Carries the URL out of the lambda, which cannot assign a local variable; each call to open
     * overwrites it.
     */
    private static String _url;

    /** Builds the panel of inController in a UI request; returns the page it opens. */
    private static String open(AbstractBrowserLazyPanelController inController) throws Throwable {
        // The panel is built inside the page's execution so that the ZK request context is in
        // place.
        InZk.get("yard.zul", inExec -> _url = ((ULCCarinaBrowser) inController.getPanel().getComponent()).getUrl());
        // The token must be 36 characters of hex digits and hyphens, followed by more parameters.
        Assert.assertTrue(_url, _url.matches(".*/apex/redirect.zul\\?page=\\w+\\.zul&etoken=[-0-9a-f]{36}&.*"));
        // The body is null, so this only fetches the page; the result starts with the status code
        // and Location header before the page text.
        return InZk.get(_url, null);
    }

    @Test
    public void testWrappersOpenTheirPages() throws Throwable {
        InZk.start();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("ULC" + System.nanoTime(), ContextHelper.getThreadYard());
        Serializable blockGkey = facade.createOrUpdateStackBlock(ContextHelper.getThreadUserContext(), mc, model.getAbnGkey(), null,
                YardBizFacadeTest.blockChanges("UB1"), 0.0, 0.0);
        // Adds 2 rows of 3 stacks to the block, so R2C3 and C3T0 exist but no fourth column does.
        YardBizFacadeTest.addSections(facade, ContextHelper.getThreadUserContext(), mc, blockGkey, 2, 3);
        // Key of the row 2 section, used by both section controllers.
        Serializable row2 = YardSection.findYardSectionFromBlockGkeyAndRowIndex(blockGkey, 2).getAbnGkey();

        BlockPlanViewController plan = new BlockPlanViewController();
        plan.setBlockGkey(blockGkey);
        Assert.assertTrue(open(plan).contains("R2C3"));
        SectionViewController section = new SectionViewController();
        section.setSectionGkey(row2);
        Assert.assertTrue(open(section).contains("C3T0"));
        MultiSectionViewController multi = new MultiSectionViewController();
        multi.setSectionGkeys(new Serializable[]{row2});
        // The multi-section view titles each section with its block code and row index.
        Assert.assertTrue(open(multi).contains("Block UB1, Section 2"));
        YardEditorViewController editor = new YardEditorViewController();
        editor.setYardModelKey(model.getAbnGkey());
        // The editor's page must hold its Import New Map menu item.
        Assert.assertTrue(open(editor).contains("label:'Import New Map'"));
    }
}

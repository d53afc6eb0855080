/*
 * Exercises SNX export and import of a yard bin model. Before each test, a new model is given
 * block X1 through the yard facade, with two sections of three stacks, and setup fails if the
 * facade's message collector holds an error. One test exports the model and checks the document's
 * element counts. It then moves the model to another yard by rewriting the owning-yard-code
 * attribute, imports it and checks the copy. The other test checks that exporting two keys at
 * once, and importing into an unknown yard, are both refused.
 */
package com.talbero.yard.business.model;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.EntityXmlStream;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;

/**
 * A yard model made through the facade is exported to SNX and imported into another yard.
 */
public class SnxYardModelTest {

    private UserContext _uc;
    private YardBinModel _model;

    @Before
    public void setUp() throws Exception {
        YardPlatform.start();
        _uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix gives each test its own model name, so findOrCreate makes a new
        // model rather than finding an earlier one.
        _model = YardBinModel.findOrCreateYardBinModel("SNX" + System.nanoTime(), yard);
        Serializable blockGkey = facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("X1"), 0.0, 0.0);
        // Adds two sections of three stacks each, which is why the export below holds 2 sections
        // and 2 × 3 = 6 stacks.
        YardBizFacadeTest.addSections(facade, _uc, mc, blockGkey, 2, 3);
        Assert.assertFalse(mc.toString(), mc.hasError());
    }

    /**
     * Streams the SNX export of the given model keys as XML and parses it into a JDOM document.
     */
    private Document export(Serializable... inKeys) throws Exception {
        return new SAXBuilder().build(new EntityXmlStream("YardBinModel", inKeys, "snx", null));
    }

    @Test
    public void testExportThenImportIntoAnotherYard() throws Exception {
        Document doc = export(_model.getAbnGkey());
        Element root = doc.getRootElement();
        // The model element is the root's first child, ahead of the block, sections and stacks.
        Assert.assertEquals("yard-model", ((Element) root.getChildren().get(0)).getName());
        Assert.assertEquals(1, root.getChildren("stack-block").size());
        Assert.assertEquals(2, root.getChildren("yard-section").size());
        Assert.assertEquals(6, root.getChildren("yard-stack").size());

        Yard other = Yard.findOrCreateYard("S" + System.nanoTime() % 100000, "snx copy", ContextHelper.getThreadFacility());
        // Retargeting the owning yard makes the import build a copy under that yard; the copy is
        // then found by the original model name.
        root.getChild("yard-model").setAttribute("owning-yard-code", other.getYrdId());
        ArgoUtils.importSnx(doc, _uc);

        YardBinModel copy = SnxYardBinModelImporter.getYardBinModel(_model.getAbnName());
        Assert.assertNotSame(_model, copy);
        Assert.assertSame(other, copy.getYrdmdlOwningYard());
        StackBlock block = StackBlock.findStackBlock(copy, "X1");
        Assert.assertNotNull(block);
        // Section row index 2 still holds its three stacks in the copy.
        Assert.assertEquals(3, YardStack.findYardStacksByBlockAndSectionRowIndex(block.getAbnGkey(), 2L).length);
        // the copy exports as the original did
        Assert.assertEquals(6, export(copy.getAbnGkey()).getRootElement().getChildren("yard-stack").size());
    }

    @Test
    public void testBadInputIsRefused() throws Exception {
        try {
            // Two keys, even when they are the same key twice, are refused with a BizFailure.
            new SnxYardBinModelExporter().setPrimaryKeys(new Serializable[]{_model.getAbnGkey(), _model.getAbnGkey()});
            Assert.fail("two models exported at once");
        } catch (BizFailure expected) {
            // one model per export
        }
        Document doc = export(_model.getAbnGkey());
        doc.getRootElement().getChild("yard-model").setAttribute("owning-yard-code", "NOSUCHYARD");
        try {
            ArgoUtils.importSnx(doc, _uc);
            Assert.fail("imported into an unknown yard");
        } catch (BizViolation expected) {
            // The unknown yard code arrives as the violation's second parameter.
            Assert.assertEquals("NOSUCHYARD", expected.getParms()[1]);
        }
    }
}

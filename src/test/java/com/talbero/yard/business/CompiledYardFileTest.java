/*
 * Round-trips a yard model through its compiled yard file. A model is built through yardBizFacade,
 * exported to bytes, set on a second yard, and rebuilt there by yardUtils from that yard's id. The
 * checks then find the block, section and stacks in the new model. The second test repeats the
 * export and import twice, each time starting from the model the previous import produced, to show
 * tier limits survive more than one pass.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Test;

import java.io.Serializable;

/**
 * The compiled yard file written for a model is read back into a yard of its own.
 */
public class CompiledYardFileTest {

    @Test
    public void testWriteThenReadCompiledYardFile() {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("NYD" + System.nanoTime(), yard);
        // The model is made the yard's own model before it is built and exported.
        yard.setYrdBinModel(model);
        // A null gkey makes the facade create the block C1 rather than update one.
        Serializable blockGkey = facade.createOrUpdateStackBlock(uc, mc, model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("C1"), 0.0, 0.0);
        // Adds sections and stacks to C1; the section at row index 2 is expected below to hold
        // five stacks.
        YardBizFacadeTest.addSections(facade, uc, mc, blockGkey, 2, 5);

        // The whole model serialised; an empty array would mean nothing was written.
        byte[] file = facade.generateCompiledYardFileForYardModel(uc, mc, model.getAbnGkey());
        Assert.assertTrue(file.length > 0);

        // The modulo keeps the new yard's id short while still differing between runs.
        Yard other = Yard.findOrCreateYard("Y" + System.nanoTime() % 100000, "copy", yard.getYrdFacility());
        // The bytes go on the other yard; the import below reads them from there by yard id.
        other.setYrdCompiledYard(file);
        ((IYardUtils) Roastery.getBean("yardUtils")).updateOrCreateYardModelFromBinaryFile(uc, mc, other.getYrdId());
        // The import reports problems through the collector rather than by throwing.
        Assert.assertFalse(mc.toString(), mc.hasError());

        YardBinModel read = YardBinModel.downcast(other.getYrdBinModel());
        StackBlock block = StackBlock.findStackBlock(read, "C1");
        Assert.assertNotNull(block);
        // The import builds a separate model instead of reusing the exported one.
        Assert.assertNotSame(model, read);
        YardSection section = YardSection.findYardSectionFromBlockGkeyAndRowIndex(block.getAbnGkey(), 2);
        Assert.assertNotNull(section);
        // Five stacks, as the export's section at row index 2 had.
        Assert.assertEquals(5, facade.getYardStacksForYardSection(uc, mc, section.getAbnGkey()).getTotalResultCount());
    }

    /** A block read from a compiled file answers its stacks' tiers; its export carries them to the next model. */
    @Test
    public void testStackTiersKeptThroughCompiledFile() {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        // This model is not set on any yard; it is only exported.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("TRS" + System.nanoTime(), ContextHelper.getThreadYard());
        FieldChanges tiers = YardBizFacadeTest.blockChanges("T1");
        // Tiers 1 to 4 on the block, so each import must report 4 as the top tier.
        tiers.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1L);
        tiers.setFieldChange(BinField.ABN_Z_INDEX_MAX, 4L);
        YardBizFacadeTest.addSections(facade, uc, mc, facade.createOrUpdateStackBlock(uc, mc, model.getAbnGkey(), null, tiers, 0.0, 0.0), 1, 2);
        // Two passes: the second exports a model that was itself read from a file, so tiers must
        // survive the file format both ways.
        for (int i = 0; i < 2; i++) {
            Yard other = Yard.findOrCreateYard("T" + System.nanoTime() % 100000, "copy", ContextHelper.getThreadYard().getYrdFacility());
            other.setYrdCompiledYard(facade.generateCompiledYardFileForYardModel(uc, mc, model.getAbnGkey()));
            ((IYardUtils) Roastery.getBean("yardUtils")).updateOrCreateYardModelFromBinaryFile(uc, mc, other.getYrdId());
            // The next pass exports the model just read, not the original.
            model = YardBinModel.downcast(other.getYrdBinModel());
            StackBlock block = StackBlock.findStackBlock(model, "T1");
            // Both the block's max tier and its section's last tier must still be 4.
            Assert.assertEquals(Long.valueOf(4), facade.getMaxTierForStackBlock(uc, mc, block.getAbnGkey()));
            Assert.assertEquals(Long.valueOf(4), facade.getYardSectionLastTier(uc, mc,
                    YardSection.findYardSectionFromBlockGkeyAndRowIndex(block.getAbnGkey(), 1).getAbnGkey()));
        }
        // One collector gathers both passes, so any error in either fails here.
        Assert.assertFalse(mc.toString(), mc.hasError());
    }
}

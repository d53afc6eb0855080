/*
 * Creates a fresh block A1 with two sections of three stacks, then checks its snapshot two ways.
 * First, the yardStoreBuilder bean builds a store for a request naming the block. Second, the
 * facade fills an empty store, built by hand, for the same request.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import org.junit.Assert;
import org.junit.Test;

/**
 * The yard-store snapshot of a block (block, sections, stacks) built by the yardStoreBuilder bean and through the facade.
 */
public class YardStoreBuilderTest {

    @Test
    public void testSnapshotOfBlock() {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix makes findOrCreate create a new model on every run.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("YS" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        StackBlock block = ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(model, YardBizFacadeTest.blockChanges("A1"), 0.0, 0.0);
        // Two sections of three stacks each, which the counts below check.
        YardBizFacadeTest.addSections(facade, uc, mc, block.getAbnGkey(), 2, 3);
        Long blockGkey = block.getAbnGkey();

        IYardStore built = ((IYardStoreBuilder) Roastery.getBean("yardStoreBuilder")).buildYardStore(new YardBinStoreRequest(blockGkey));
        Assert.assertTrue(built.findBlockByName("A1").isPresent());

        // The store starts empty, keyed by yard, yard id and bin model; the facade then adds the
        // block's bins into it.
        YardStore store = new YardStore(yard.getYrdGkey(), yard.getYrdId(), model.getAbnGkey(), null);
        facade.populateYardStoreForBinRequest(uc, mc, new YardBinStoreRequest(blockGkey), store);
        Assert.assertEquals(2, store.findAllSections(blockGkey).size());
        // Stacks are looked up under section row 2, the second section.
        Assert.assertEquals(3, store.findAllStacks(blockGkey, 2L).size());
        // The block's own bin is in the store, as well as its sections and stacks.
        Assert.assertTrue(store.containsBin(blockGkey));
    }
}

package com.talbero.yard.cache;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** C2: the live positionable cache of a yard, by bin (the yard inventory), built from the store by the yardCacheProvider bean. */
public class LivePositionableCacheTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void cacheHoldsTheYardsUnitsByBin() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        session().openAndRun(() -> {
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            IYardCacheProvider provider = (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            ILivePositionableCache cache = provider.getLivePositionableCache(yardGkey, true).get();
            Assert.assertTrue(cache.getUfvMap().containsKey(unit.getUfvGkey()));
            IStoreBin block = provider.getYardStore(yardGkey).findYardStoreBin("A");
            Assert.assertEquals(unit.getUfvGkey(), cache.get(block).iterator().next().getKey());
            Assert.assertEquals(1, cache.get(block, TimeFrame.CURRENT).size());
        });
    }
}

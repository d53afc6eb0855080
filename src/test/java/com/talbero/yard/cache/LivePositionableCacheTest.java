/*
 * Checks the yard's live positionable cache, which the cache provider builds from the yard store
 * once live data caching is on. Each test places units through the fixtures and turns the caching
 * setting on inside the session. It then fetches the cache and queries it by store bin: the block,
 * a slot, a section or a stack. One test changes a unit's position and then deletes the unit, and
 * checks that the cache, and subscribers to its entity updates, follow each change.
 */
package com.talbero.yard.cache;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The live positionable cache of a yard, by bin (the yard inventory), built from the store by the yardCacheProvider bean. */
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
        // The unit is at A row 2, column 1, tier 1, so every query below should find it.
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        // The caching setting must be saved before the provider is asked for the cache; the same
        // step opens each test below.
        session().openAndRun(() -> {
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            IYardCacheProvider provider = (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            ILivePositionableCache cache = provider.getLivePositionableCache(yardGkey, true).get();
            // The cache indexes units both by ufv gkey and by bin.
            Assert.assertTrue(cache.getUfvMap().containsKey(unit.getUfvGkey()));
            IStoreBin block = provider.getYardStore(yardGkey).findYardStoreBin("A");
            // The whole block "A" is a bin too; its set holds just this unit, which is also the
            // only unit in the current time frame.
            Assert.assertEquals(unit.getUfvGkey(), cache.get(block).iterator().next().getKey());
            Assert.assertEquals(1, cache.get(block, TimeFrame.CURRENT).size());
        });
    }

    /** The store's committed changes reach the built cache: a moved unit is at its new slot (and its subscribers see the move), a unit gone is gone. */
    @Test
    public void cacheFollowsAUnitsMove() {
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
            IYardStore store = provider.getYardStore(yardGkey);
            UnitFacilityVisit ufv = HibernateApi.getInstance().load(UnitFacilityVisit.class, unit.getUfvGkey());
            String oldSlot = ufv.getUfvLastKnownPosition().getPosSlot();
            // The new slot differs from the old one only in its last character: an old slot ending
            // in "1" gives the same slot ending in "2".
            String newSlot = oldSlot.substring(0, oldSlot.length() - 1) + "2";
            LinkedBlockingQueue<Tuple<LivePositionable, LivePositionable>> updates = new LinkedBlockingQueue<>();
            // Updates arrive as pairs whose first element carries the new position. They are
            // queued, so a late delivery can still be read below.
            cache.getEntityUpdateObservable().subscribe(updates::add);
            // Right after the correction the cache already has the unit at its new slot and
            // nothing left at the old one.
            ufv.correctPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), newSlot, null, null, false), false);
            Assert.assertTrue(cache.get(store.findYardStoreBin(oldSlot)).isEmpty());
            Assert.assertEquals(unit.getUfvGkey(), cache.get(store.findYardStoreBin(newSlot)).iterator().next().getKey());
            // The poll waits up to 5 seconds and returns null on timeout, so a missing update
            // fails here with an exception.
            Assert.assertEquals(newSlot, updates.poll(5, TimeUnit.SECONDS).getFirst().getPosSlot());
            // An unknown position takes the unit out of every yard bin, so block "A" becomes
            // empty.
            ufv.correctPosition(LocPosition.getUnknownPosition(), false);
            Assert.assertTrue(cache.get(store.findYardStoreBin("A")).isEmpty());
            HibernateApi.getInstance().delete(ufv);
            // Deleting the visit drops it from the ufv map as well.
            Assert.assertFalse(cache.getUfvMap().containsKey(unit.getUfvGkey()));
        });
    }

    /** A stack's inventory holds only that stack's units, not those of the other stacks in its section. */
    @Test
    public void stackHoldsOnlyItsOwnUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        // The second unit lies at a coordinate in the same section as the first one but not in its
        // stack.
        inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 2, 1));
        harness().writeModels(inv);
        session().openAndRun(() -> {
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            IYardCacheProvider provider = (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
            Long yardGkey = ContextHelper.getThreadYard().getYrdGkey();
            ILivePositionableCache cache = provider.getLivePositionableCache(yardGkey, true).get();
            String slot = HibernateApi.getInstance().load(UnitFacilityVisit.class, unit.getUfvGkey()).getUfvLastKnownPosition().getPosSlot();
            // The store bin for the slot is cast to YardSlot to reach its section and its stack.
            YardSlot yardSlot = (YardSlot) provider.getYardStore(yardGkey).findYardStoreBin(slot);
            // The section holds both units, while the stack set below holds only the first.
            Assert.assertEquals(2, cache.get(yardSlot.getSection()).size());
            Set<IPositionable> inStack = cache.get(yardSlot.getStack());
            Assert.assertEquals(1, inStack.size());
            Assert.assertEquals(unit.getUfvGkey(), inStack.iterator().next().getKey());
        });
    }
}

/*
 * Checks which decking data accessor the provider bean hands out, before and after the live data
 * cache is switched on and rebuilt. The first session reads block "A" through the database
 * accessor. The test then enables the cache and rebuilds it, and a second session checks that the
 * provider still answers with the database accessor. In that second session some caches are ready
 * but not all of them, and the provider needs every cache ready before it switches.
 */
package com.talbero.yard.business;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.access.YardDbDeckingDataAccessor;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Bean yardDeckingDataAccessorProvider reads decking data from the database unless every live data cache it needs is ready.
 */
public class YardDeckingDataAccessorProviderTest extends BaseN4Test implements LiveDataCacheMixin {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /**
     * The provider is asked again on every call, so each session gets the accessor that matches
     * the cache state at that moment, not one picked earlier.
     */
    private static IYardDeckingDataAccessor accessor() {
        return ((IYardDeckingDataAccessorProvider) YardPlatform.start().getBean("yardDeckingDataAccessorProvider"))
                .getYardDeckingDataAccessor();
    }

    @Test
    public void testProviderPicksDbOrLiveCache() {
        // The model is written outside any session, so both sessions below see the same block "A".
        harness().writeModel(YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest());
        session().openAndRun(() -> {
            IYardDeckingDataAccessor db = accessor();
            assertTrue(db instanceof YardDbDeckingDataAccessor);
            Long blockGkey = StackBlock.findStackBlock("A").getAbnGkey();
            assertEquals("A", db.getBlockName(blockGkey));
            assertEquals(YardBlockTypeEnum.TRANSTAINER, db.getBlockType(blockGkey));
        });
        // The cache switch and the rebuild both happen between the two sessions. The second
        // session's lookup must come after both, or it would not reflect the new cache state.
        setLiveDataCacheEnabled(true);
        rebuildLiveDataCache();
        session().openAndRun(() -> {
            IYardDeckingDataAccessor cache = accessor();
            // The live positionables and the yard store are cached now, but not the allocations: all or nothing, so DB.
            YardDataAccessorProviderHelper helper = (YardDataAccessorProviderHelper) YardPlatform.start().getBean(YardDataAccessorProviderHelper.BEAN_ID);
            // This proves one cache really is built, so the database answer below comes from the
            // cache set being incomplete, not from no caching at all.
            assertNotNull(helper.getLivePositionableCache(helper.getThreadUserContext(), helper.getThreadYardKey()));
            assertTrue(cache instanceof YardDbDeckingDataAccessor);
        });
    }
}

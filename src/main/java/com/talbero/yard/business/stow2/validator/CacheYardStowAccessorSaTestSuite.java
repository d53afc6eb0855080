/*
 * Runs the parent accessor test suite against a CacheYardStowAccessor instead. Before each test,
 * the live data cache is switched on. createAccessor rebuilds that cache and then builds the
 * accessor from the positionable cache and the yard store that the helper bean returns for the
 * thread's user context and yard key.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.yard.business.YardDataAccessorProviderHelper;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.testharness.LiveDataCacheMixin;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;

/**
 * Yard Test harness for CacheYardStowAccessor.
 */
public class CacheYardStowAccessorSaTestSuite extends DbYardStowAccessorSaTestSuite implements LiveDataCacheMixin {

    private static final Logger LOGGER = Logger.getLogger(CacheYardStowAccessorSaTestSuite.class);

    @Before
    public void enableLiveDataCache() {
        setLiveDataCacheEnabled(true);
    }

    @Override
    IYardStowAccessor createAccessor() {
        UserContext uc = ContextHelper.getThreadUserContext();
        Long yardKey = (Long) ContextHelper.getThreadYardKey();
        // The rebuild happens before the helper lookups below, so the accessor gets the cache as
        // rebuilt for this test.
        rebuildLiveDataCache();

        YardDataAccessorProviderHelper helper = (YardDataAccessorProviderHelper) PortalApplicationContext.getBean("yardDataAccessorProviderHelper");
        ILivePositionableCache livePositionableCache = helper.getLivePositionableCache(uc, yardKey);
        // Asserting here fails the test with a readable message before the accessor constructor's
        // null check would throw.
        Assert.assertNotNull("livePositionableCache creation failed", livePositionableCache);
        IYardStore yardStore = helper.getYardStore(uc, yardKey);
        Assert.assertNotNull("yardStore creation failed", yardStore);

        return new CacheYardStowAccessor(livePositionableCache, yardStore);
    }
}

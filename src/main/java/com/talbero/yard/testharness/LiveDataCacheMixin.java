package com.talbero.yard.testharness;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.N4TestMixin;
import com.talbero.argo.testharness.RequiredFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.argo.testharness.framework.FrameworkFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Interface for adding live data cache methods to a test which will update the yard live data as needed so that tests
 * can run with LDC enabled and get consistent results.  Also includes a couple of utility methods for freezing the
 * LDC so it won't cause unexpected invalidation within a test.
 *
 */
public interface LiveDataCacheMixin extends N4TestMixin {

  /**
   * Holds the test id of the last rebuild; -1 means no rebuild yet or invalidated, so the next
   * rebuild call always proceeds.
   */
  AtomicInteger LDC_MOST_RECENT_REBUILD = new AtomicInteger(-1);
  /**
   * Holds the id of the test in which the cache is frozen; it stops applying once another test id
   * is current.
   */
  AtomicInteger LDC_FREEZE = new AtomicInteger(-1);

  @RequiredFixture
  static TestFixture required() {
    return FrameworkFixture.INSTANCE;
  }

  default void setLiveDataCacheEnabled(boolean inEnabled) {
    // Invalidated first so the next rebuild runs under the new config and does not reuse state
    // from the old setting.
    invalidateLiveDataCache();
    ConfigModel configModel = new ConfigModel()
            .withConfig(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, inEnabled)
            .withConfig(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, inEnabled);
    harness().writeModel(configModel);
  }

  default void rebuildLiveDataCache() {
    int currentTest = BaseN4Test.getCurrentTestId();
    // A frozen cache is never rebuilt within the same test, even after invalidateLiveDataCache.
    if (LDC_FREEZE.get() == currentTest) {
      return;
    }
    // Records this test before any work, so repeated calls in one test rebuild at most once until
    // invalidated.
    int previousRebuild = LDC_MOST_RECENT_REBUILD.getAndSet(currentTest);
    if (currentTest == previousRebuild) {
      return;
    }
    UserContext yardUser = harness().getUserForYard();
    // something has changed, if live data caching is enabled, clear and rebuild
    if (FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(yardUser)) {
      String testName = BaseN4Test.getTestName();
      Logger logger = Logger.getLogger(LiveDataCacheMixin.class);
      LogUtils.forceLogAtInfo(logger, "rebuilding live data cache in " + testName);
      Long yardGkey = (Long) yardUser.getScopeCoordinate().getScopeLevelCoord(ScopeEnum.YARD.getScopeLevel().intValue());
      IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
      // Clears every yard, then repopulates only the current user's yard.
      yardCacheProvider.clearCachesForAllYards();
      yardCacheProvider.getAllCachesForTheYard(yardGkey, true);
    }
  }

  /**
   * Disables any further rebuilds of the LDC for the remainder of the current test.
   */
  default void setLiveDataCacheFrozen() {
    Logger logger = Logger.getLogger(LiveDataCacheMixin.class);
    LogUtils.forceLogAtInfo(logger, "setLiveDataCacheFrozen, rebuilds of the live data cache will be disabled for the remainder of this test");
    LDC_FREEZE.set(BaseN4Test.getCurrentTestId());
  }

  /**
   * Directly invalidates the LDC, next rebuild call will re-population the cache unless blocked by the frozen status.
   */
  default void invalidateLiveDataCache() {
    // Resets to -1, which matches no test id, so the next rebuild call runs unless frozen.
    LDC_MOST_RECENT_REBUILD.set(-1);
  }
}

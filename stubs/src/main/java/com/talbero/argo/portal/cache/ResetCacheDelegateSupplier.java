/* Stand-in for the platform's reset cache delegate of a cluster node (bean "resetCacheDelegateSupplier"), which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.business.atoms.BooleanTriStateEnum;
import com.talbero.framework.esb.server.ESBServerHelper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.server.IResetCacheDelegate;
import com.talbero.framework.portal.context.server.IResetCacheDelegateSupplier;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * The one node's delegate: it stops and rebuilds the live data caches of the yard cache providers (beans
 * "yardCacheProvider" for the system caches and "yardCustomCacheProvider" for the custom ones). Stopping the consumer
 * stops the node's {@link LiveDataCacheConsumer}s taking the store's changes.
 */
public class ResetCacheDelegateSupplier implements IResetCacheDelegateSupplier {

    @Override
    public IResetCacheDelegate get() {
        return new IResetCacheDelegate() {
            @Override
            public boolean isCurrentNodeAllowedToProcessLiveDataCacheMessages() {
                return !BooleanTriStateEnum.TRUE.equals(ESBServerHelper.isCurrentNodeAsCenter());
            }

            @Override
            public List<Long> getActiveYardKeys() {
                return provider("yardCacheProvider").getAllActiveYardKeys();
            }

            @Override
            public void stopAllCachesInTheClusterNode() {
                provider("yardCacheProvider").clearCachesForAllYards();
                provider("yardCustomCacheProvider").clearCachesForAllYards();
            }

            @Override
            public void stopAllCustomCachesInTheClusterNode() {
                provider("yardCustomCacheProvider").clearCachesForAllYards();
            }

            @Override
            public void resetSystemCachesForAllActiveYards() {
                rebuild(provider("yardCacheProvider"));
            }

            @Override
            public void resetCustomCachesForAllActiveYards() {
                rebuild(provider("yardCustomCacheProvider"));
            }

            @Override
            public void resetCacheBasedOnNodeInclusionExclusionRules() {
                if (isCurrentNodeAllowedToProcessLiveDataCacheMessages()) {
                    resetSystemCachesForAllActiveYards();
                    resetCustomCachesForAllActiveYards();
                }
            }

            @Override
            public void stopConsumer() {
                PortalApplicationContext.getApplicationContext().getBeansOfType(LiveDataCacheConsumer.class).values()
                        .forEach(LiveDataCacheConsumer::stop);
                LOGGER.info("stopConsumer: the live data cache consumer of this node is stopped");
            }
        };
    }

    /** Builds every cache of each active yard (those whose live data caching setting is on). */
    private static void rebuild(IYardBasedCacheProvider inProvider) {
        for (Long yardGkey : inProvider.getAllActiveYardKeys()) {
            if (inProvider.checkLiveDataCachingSetting(yardGkey)) {
                inProvider.getAllCachesForTheYard(yardGkey, true);
            }
        }
        inProvider.markCacheAsInitialized();
    }

    private static IYardBasedCacheProvider provider(String inBeanId) {
        return (IYardBasedCacheProvider) PortalApplicationContext.getBean(inBeanId);
    }

    private static final Logger LOGGER = Logger.getLogger(ResetCacheDelegateSupplier.class);
}

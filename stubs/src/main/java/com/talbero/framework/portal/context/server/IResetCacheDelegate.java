/* Stand-in for the platform's com.talbero.framework.portal.context.server.IResetCacheDelegate, which is not in this tree. */
package com.talbero.framework.portal.context.server;

import java.util.List;

/** Stops and rebuilds the live data caches of this cluster node. */
public interface IResetCacheDelegate {
    boolean isCurrentNodeAllowedToProcessLiveDataCacheMessages();

    List<Long> getActiveYardKeys();

    void stopAllCachesInTheClusterNode();

    void stopAllCustomCachesInTheClusterNode();

    void resetSystemCachesForAllActiveYards();

    void resetCustomCachesForAllActiveYards();

    void resetCacheBasedOnNodeInclusionExclusionRules();

    void stopConsumer();
}

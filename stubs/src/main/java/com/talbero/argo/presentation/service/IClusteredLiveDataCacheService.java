/* Stand-in for the platform's com.talbero.argo.presentation.service.IClusteredLiveDataCacheService, which is not in this tree. */
package com.talbero.argo.presentation.service;

import com.talbero.argo.zk.view.models.LiveDataCacheNode;

import java.util.Map;

/** The cluster's nodes holding live data caches (bean "clusteredLiveDataCacheService"). */
public interface IClusteredLiveDataCacheService {
    /** The nodes by name. */
    Map<String, LiveDataCacheNode> getLiveDataCacheNodes();
}

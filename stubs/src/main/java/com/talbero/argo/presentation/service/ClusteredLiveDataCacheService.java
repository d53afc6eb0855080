/* Stand-in for the platform's implementation of IClusteredLiveDataCacheService (bean "clusteredLiveDataCacheService"). */
package com.talbero.argo.presentation.service;

import com.talbero.argo.zk.view.models.LiveDataCacheNode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

/** A cluster of one: this process is the only node holding live data caches. */
public class ClusteredLiveDataCacheService implements IClusteredLiveDataCacheService {

    @Override
    public Map<String, LiveDataCacheNode> getLiveDataCacheNodes() {
        LiveDataCacheNode node = new LiveDataCacheNode();
        node.setName(localNodeName());
        node.setConnectable(true);
        return Collections.singletonMap(node.getName(), node);
    }

    private static String localNodeName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}

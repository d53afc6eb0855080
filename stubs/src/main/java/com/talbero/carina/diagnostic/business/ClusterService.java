/* Stand-in for the platform's com.talbero.carina.diagnostic.business.ClusterService, which is not in this tree. */
package com.talbero.carina.diagnostic.business;

/**
 * The role of this server in a cluster. This platform runs as a single, stand-alone node.
 */
public final class ClusterService {

    private static final String STANDALONE_NODE = "StandaloneNode";

    private ClusterService() {
    }

    public static String getClusterNodeType() {
        return STANDALONE_NODE;
    }
}

/* Stand-in for the platform's com.talbero.framework.esb.server.ESBServerHelper, which is not in this tree. */
package com.talbero.framework.esb.server;

import com.talbero.framework.business.atoms.BooleanTriStateEnum;

/**
 * The roles of the cluster nodes on the service bus. The stand-in runs as one node that is not the bus's center
 * node; system property "esb.center.node" (a host name or address) names the center node if there is one.
 */
public class ESBServerHelper {
    private ESBServerHelper() {
    }

    /** Whether this node is the center node (system property "esb.current.node.center"). */
    public static BooleanTriStateEnum isCurrentNodeAsCenter() {
        return Boolean.getBoolean("esb.current.node.center") ? BooleanTriStateEnum.TRUE : BooleanTriStateEnum.FALSE;
    }

    /** Whether the node known by any of inNodeNamesAndAddresses is the center node (UNKNOWN if none is named). */
    public static BooleanTriStateEnum isNodeCenterNode(String[] inNodeNamesAndAddresses) {
        String center = System.getProperty("esb.center.node");
        if (center == null || inNodeNamesAndAddresses == null) {
            return BooleanTriStateEnum.FALSE;
        }
        boolean known = false;
        for (String name : inNodeNamesAndAddresses) {
            if (name != null) {
                known = true;
                if (name.equalsIgnoreCase(center)) {
                    return BooleanTriStateEnum.TRUE;
                }
            }
        }
        return known ? BooleanTriStateEnum.FALSE : BooleanTriStateEnum.UNKNOWN;
    }
}

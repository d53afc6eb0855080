/* Stand-in for the platform's com.talbero.framework.util.ClusterNodeUtils, which is not in this tree. */
package com.talbero.framework.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Names and addresses of the cluster node this JVM runs on. */
public class ClusterNodeUtils {
    private ClusterNodeUtils() {
    }

    /** The node's name: system property "node.name", else the host name. */
    public static String getUniqueConstantNodeName() {
        String name = System.getProperty("node.name");
        return name != null ? name : localHost().getHostName();
    }

    public static String getHostAddress() {
        return localHost().getHostAddress();
    }

    /** Host name, IP address and canonical host name of inAddress. */
    public static String[] getHostNameAndIP(InetAddress inAddress) {
        return new String[]{inAddress.getHostName(), inAddress.getHostAddress(), inAddress.getCanonicalHostName()};
    }

    private static InetAddress localHost() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }
}

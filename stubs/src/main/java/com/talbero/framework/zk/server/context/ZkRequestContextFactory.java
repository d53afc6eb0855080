/* Stand-in for the platform's com.talbero.framework.zk.server.context.ZkRequestContextFactory, which is not in this tree. */
package com.talbero.framework.zk.server.context;

public class ZkRequestContextFactory {
}

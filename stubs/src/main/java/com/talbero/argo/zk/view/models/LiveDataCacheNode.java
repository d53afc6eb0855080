/* Stand-in for the platform's com.talbero.argo.zk.view.models.LiveDataCacheNode, which is not in this tree. */
package com.talbero.argo.zk.view.models;

public class LiveDataCacheNode {
}

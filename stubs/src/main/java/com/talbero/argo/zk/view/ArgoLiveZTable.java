/* Stand-in for the platform's com.talbero.argo.zk.view.ArgoLiveZTable, which is not in this tree. */
package com.talbero.argo.zk.view;

public class ArgoLiveZTable {
}

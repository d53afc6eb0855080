/* Stand-in for the platform's com.talbero.framework.zk.view.ZkScriptWrapper, which is not in this tree. */
package com.talbero.framework.zk.view;

public class ZkScriptWrapper {
}

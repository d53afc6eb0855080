/* Stand-in for the platform's com.talbero.framework.zk.view.ZTable, which is not in this tree. */
package com.talbero.framework.zk.view;

public class ZTable {
}

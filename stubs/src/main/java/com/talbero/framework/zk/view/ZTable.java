/* Stand-in for the platform's com.talbero.framework.zk.view.ZTable, which is not in this tree. */
package com.talbero.framework.zk.view;

/** The standard ZK table. */
public class ZTable extends AbstractZTable {
}

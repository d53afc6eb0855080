/* Stand-in for the platform's com.talbero.framework.zk.model.ZTableModel, which is not in this tree. */
package com.talbero.framework.zk.model;

public class ZTableModel<T> {
}

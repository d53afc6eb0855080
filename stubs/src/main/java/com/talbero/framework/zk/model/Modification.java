/* Stand-in for the platform's com.talbero.framework.zk.model.Modification, which is not in this tree. */
package com.talbero.framework.zk.model;

public class Modification<T> {
}

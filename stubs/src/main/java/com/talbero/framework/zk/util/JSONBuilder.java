/* Stand-in for the platform's com.talbero.framework.zk.util.JSONBuilder, which is not in this tree. */
package com.talbero.framework.zk.util;

public class JSONBuilder {
}

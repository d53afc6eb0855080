/* Stand-in for the platform's com.talbero.framework.zk.util.ZFrameworkUtils, which is not in this tree. */
package com.talbero.framework.zk.util;

public class ZFrameworkUtils {
}

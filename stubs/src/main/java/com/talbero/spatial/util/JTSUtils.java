/* Stand-in for the platform's com.talbero.spatial.util.JTSUtils, which is not in this tree. */
package com.talbero.spatial.util;

public class JTSUtils {
}

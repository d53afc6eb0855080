/* Stand-in for the platform's com.talbero.framework.util.SerializableUtils, which is not in this tree. */
package com.talbero.framework.util;

public class SerializableUtils {
}

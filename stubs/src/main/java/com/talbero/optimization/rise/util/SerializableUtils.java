/* Stand-in for the platform's com.talbero.optimization.rise.util.SerializableUtils, which is not in this tree. */
package com.talbero.optimization.rise.util;

public class SerializableUtils {
}

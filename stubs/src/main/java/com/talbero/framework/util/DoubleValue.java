/* Stand-in for the platform's com.talbero.framework.util.DoubleValue, which is not in this tree. */
package com.talbero.framework.util;

public class DoubleValue<T, U> {
}

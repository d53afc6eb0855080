/* Stand-in for the platform's com.talbero.framework.util.DateUtil, which is not in this tree. */
package com.talbero.framework.util;

public class DateUtil {
}

/* Stand-in for the platform's com.talbero.framework.util.time.TimeUtils, which is not in this tree. */
package com.talbero.framework.util.time;

public class TimeUtils {
}

/* Stand-in for the platform's com.talbero.framework.util.time.TimeUtils, which is not in this tree. */
package com.talbero.framework.util.time;

import java.util.Date;

/** The current time. */
public class TimeUtils {
    private TimeUtils() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date getCurrentTime() {
        return new Date(getCurrentTimeMillis());
    }
}

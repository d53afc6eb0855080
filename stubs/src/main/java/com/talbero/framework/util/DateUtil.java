/* Stand-in for the platform's com.talbero.framework.util.DateUtil, which is not in this tree. */
package com.talbero.framework.util;

import java.util.Date;

/** Date helpers. */
public class DateUtil {
    private DateUtil() {
    }

    /** The time inSeconds from now (in the past when negative). */
    public static Date getDateSecondsFromNow(long inSeconds) {
        return new Date(System.currentTimeMillis() + inSeconds * 1000L);
    }

    /** A plain java.util.Date of the same instant as inDate (e.g. of a java.sql.Timestamp), or null. */
    public static Date getDateFromTimestamp(Date inDate) {
        return inDate == null ? null : new Date(inDate.getTime());
    }
}

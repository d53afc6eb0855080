/* Stand-in for the platform's com.talbero.framework.hibernate.util.HibernateStatisticsUtil, which is not in this tree. */
package com.talbero.framework.hibernate.util;

import com.talbero.framework.persistence.HibernateApi;

import java.util.Map;

/**
 * Entity statistics of the persistence store: while enabled, the log shows per entity how many are stored now and
 * how that changed since the statistics were last cleared.
 */
public class HibernateStatisticsUtil {
    private static volatile boolean _enabled;
    private static volatile Map<String, Integer> _baseline = new java.util.TreeMap<>();

    private HibernateStatisticsUtil() {
    }

    public static void enableStatistics(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public static void clearStatistics() {
        _baseline = HibernateApi.getInstance().getStoredEntityCounts();
    }

    public static String getEntityStatisticsLog() {
        if (!_enabled) {
            return "Statistics are not enabled";
        }
        StringBuilder log = new StringBuilder();
        for (Map.Entry<String, Integer> count : HibernateApi.getInstance().getStoredEntityCounts().entrySet()) {
            int change = count.getValue() - _baseline.getOrDefault(count.getKey(), 0);
            log.append(count.getKey()).append(": stored=").append(count.getValue()).append(", change=").append(change).append('\n');
        }
        return log.toString();
    }
}

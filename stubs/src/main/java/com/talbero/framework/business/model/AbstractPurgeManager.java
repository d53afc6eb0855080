/* Stand-in for the platform's com.talbero.framework.business.model.AbstractPurgeManager, which is not in this tree. */
package com.talbero.framework.business.model;

import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.UserContext;

import java.util.Date;
import java.util.Map;

/** Supplies a module's purge queries: entities older than a cutoff set by a setting (in days) are purged. */
public abstract class AbstractPurgeManager {
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    /** The purge queries by job name, for cutoffs counted back from inNowInMillis. */
    public abstract Map<String, PurgeQuery> getPurgeQueries(UserContext inUserContext, long inNowInMillis);

    /** inNowInMillis less the number of days inDaysSetting holds for inUserContext. */
    public Date getCutoffDate(UserContext inUserContext, long inNowInMillis, Config inDaysSetting) {
        Object days = inDaysSetting.getValue(inUserContext);
        long dayCount = days instanceof Number ? ((Number) days).longValue() : Long.parseLong(String.valueOf(days));
        return new Date(inNowInMillis - dayCount * MILLIS_PER_DAY);
    }
}

/* Stand-in for the platform's com.talbero.framework.quartz.triggers.TriggerHelper, which is not in this tree. */
package com.talbero.framework.quartz.triggers;

import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.util.Date;

/** Ready-made Quartz triggers. */
public class TriggerHelper {
    private TriggerHelper() {
    }

    /** Fires now and then every inIntervalMillis, until the job is deleted. */
    public static Trigger makeSecondlyTriggerInMillis(String inName, String inGroup, long inIntervalMillis) {
        return new SimpleTrigger(inName, inGroup, new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY, inIntervalMillis);
    }
}

/* Stand-in for the platform's com.talbero.framework.quartz.triggers.TriggerHelper, which is not in this tree. */
package com.talbero.framework.quartz.triggers;

public class TriggerHelper {
}

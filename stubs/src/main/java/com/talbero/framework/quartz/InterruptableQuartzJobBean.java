/* Stand-in for the platform's com.talbero.framework.quartz.InterruptableQuartzJobBean, which is not in this tree. */
package com.talbero.framework.quartz;

public class InterruptableQuartzJobBean {
}

/* Stand-in for the platform's com.talbero.framework.quartz.QuartzJobDetail, which is not in this tree. */
package com.talbero.framework.quartz;

public class QuartzJobDetail {
}

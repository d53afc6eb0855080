/* Stand-in for the platform's com.talbero.framework.quartz.IBackgroundTask, which is not in this tree. */
package com.talbero.framework.quartz;

import com.talbero.framework.portal.UserContext;
import org.quartz.JobExecutionContext;

/** Work run on a Quartz thread by {@link BackgroundQuartzJob}, as the user who scheduled it. */
public interface IBackgroundTask {
    void perform(JobExecutionContext inJobExecutionContext, UserContext inContext);
}

/* Stand-in for the platform's com.talbero.framework.quartz.QuartzHelper, which is not in this tree. */
package com.talbero.framework.quartz;

import com.talbero.framework.util.BizFailure;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/** Access to the one Quartz scheduler (the default StdSchedulerFactory scheduler, started on first use). */
public class QuartzHelper {
    private static Scheduler _scheduler;

    private QuartzHelper() {
    }

    public static synchronized Scheduler getScheduler() {
        try {
            if (_scheduler == null) {
                _scheduler = StdSchedulerFactory.getDefaultScheduler();
            }
            if (!_scheduler.isStarted()) {
                _scheduler.start();
            }
            return _scheduler;
        } catch (SchedulerException e) {
            throw BizFailure.wrap(e);
        }
    }

    /** The job scheduled under inName in inGroup, or null if there is none. */
    public static QuartzJobDetail getQuartzJobDetail(String inName, String inGroup) {
        try {
            JobDetail detail = getScheduler().getJobDetail(inName, inGroup);
            return detail == null ? null : new QuartzJobDetail(detail);
        } catch (SchedulerException e) {
            throw BizFailure.wrap(e);
        }
    }

    /** Whether the running job was asked to stop. */
    public static boolean isInterrupted(JobExecutionContext inContext) {
        Object job = inContext == null ? null : inContext.getJobInstance();
        return job instanceof InterruptableQuartzJobBean && ((InterruptableQuartzJobBean) job).isInterrupted();
    }
}

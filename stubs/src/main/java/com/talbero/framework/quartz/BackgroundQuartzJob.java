/* Stand-in for the platform's com.talbero.framework.quartz.BackgroundQuartzJob, which is not in this tree. */
package com.talbero.framework.quartz;

import com.talbero.framework.portal.UserContext;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/** A Quartz job that runs one {@link IBackgroundTask} as the user who scheduled it. */
public class BackgroundQuartzJob extends InterruptableQuartzJobBean {
    private static final String TASK = "backgroundTask";
    private static final String USER_CONTEXT = "userContext";
    private static final AtomicLong COUNTER = new AtomicLong();

    /** Runs inTask once on a Quartz thread, inDelayMillis from now. */
    public static void scheduleTask(IBackgroundTask inTask, UserContext inContext, long inDelayMillis) {
        String name = "background." + COUNTER.incrementAndGet() + "." + System.currentTimeMillis();
        QuartzJobDetail job = new QuartzJobDetail(name, BackgroundQuartzJob.class);
        job.setJobParm(TASK, inTask);
        job.setJobParm(USER_CONTEXT, inContext);
        job.setTrigger(new SimpleTrigger(name + ".trigger", job.getGroup(), new Date(System.currentTimeMillis() + inDelayMillis)));
        job.fire();
    }

    @Override
    protected void executeInternal(JobExecutionContext inContext) {
        JobDataMap data = inContext.getJobDetail().getJobDataMap();
        ((IBackgroundTask) data.get(TASK)).perform(inContext, (UserContext) data.get(USER_CONTEXT));
    }
}

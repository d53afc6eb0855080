/* Stand-in for the platform's com.talbero.framework.quartz.QuartzJobDetail, which is not in this tree. */
package com.talbero.framework.quartz;

import com.talbero.framework.util.BizFailure;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.util.Date;

/**
 * A Quartz job to schedule: its class, name, parameters and trigger. fire() hands it to the shared scheduler
 * (replacing a job of the same name); without a trigger it runs once, at once.
 */
public class QuartzJobDetail {
    private final JobDetail _jobDetail;
    private Trigger _trigger;

    public QuartzJobDetail(String inName, Class inJobClass) {
        this(new JobDetail(inName, Scheduler.DEFAULT_GROUP, inJobClass));
    }

    QuartzJobDetail(JobDetail inJobDetail) {
        _jobDetail = inJobDetail;
    }

    public String getName() {
        return _jobDetail.getName();
    }

    public String getGroup() {
        return _jobDetail.getGroup();
    }

    /** A value the job reads from its JobDataMap under inKey. */
    public void setJobParm(String inKey, Object inValue) {
        _jobDetail.getJobDataMap().put(inKey, inValue);
    }

    public void setTrigger(Trigger inTrigger) {
        _trigger = inTrigger;
    }

    public void fire() {
        Trigger trigger = _trigger;
        if (trigger == null) {
            trigger = new SimpleTrigger(getName() + ".trigger", getGroup(), new Date());
        }
        trigger.setJobName(getName());
        trigger.setJobGroup(getGroup());
        try {
            Scheduler scheduler = QuartzHelper.getScheduler();
            if (scheduler.getJobDetail(getName(), getGroup()) != null) {
                scheduler.deleteJob(getName(), getGroup());
            }
            scheduler.scheduleJob(_jobDetail, trigger);
        } catch (SchedulerException e) {
            throw BizFailure.wrap(e);
        }
    }

    /** Unschedules the job (a running execution finishes). */
    public void deleteJob() throws DeleteJobException {
        boolean deleted;
        try {
            deleted = QuartzHelper.getScheduler().deleteJob(getName(), getGroup());
        } catch (SchedulerException e) {
            throw new DeleteJobException("Could not delete job " + getName(), e);
        }
        if (!deleted) {
            throw new DeleteJobNotFoundException("No job " + getGroup() + "." + getName() + " is scheduled");
        }
    }
}

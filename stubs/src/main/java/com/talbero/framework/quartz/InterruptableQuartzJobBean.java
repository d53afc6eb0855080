/* Stand-in for the platform's com.talbero.framework.quartz.InterruptableQuartzJobBean, which is not in this tree. */
package com.talbero.framework.quartz;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** Base of Quartz jobs that can be interrupted: the work goes in executeInternal, which may poll isInterrupted(). */
public abstract class InterruptableQuartzJobBean implements InterruptableJob {
    private volatile boolean _interrupted;

    @Override
    public final void execute(JobExecutionContext inContext) throws JobExecutionException {
        _interrupted = false;
        executeInternal(inContext);
    }

    protected abstract void executeInternal(JobExecutionContext inContext) throws JobExecutionException;

    @Override
    public void interrupt() {
        if (isInterruptable()) {
            _interrupted = true;
        }
    }

    public boolean isInterruptable() {
        return true;
    }

    public boolean isInterrupted() {
        return _interrupted;
    }
}

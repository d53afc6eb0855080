/* Stand-in for the platform's com.talbero.framework.quartz.ObservableBackgroundInfoTask, which is not in this tree. */
package com.talbero.framework.quartz;

/** An observable background task that also reports what it is doing. */
public abstract class ObservableBackgroundInfoTask extends ObservableBackgroundTask {
    public void updateProgress(String inMessage, int inPercent) {
        setProgress(inMessage, inPercent);
    }

    /** Sets the percentage done, keeping the message. */
    public void updateProgress(int inPercent) {
        setProgress(getProgressMessage(), inPercent);
    }

    /** Sets what the task is doing now, keeping the percentage. */
    public void updateTitle(String inTitle) {
        setProgress(inTitle, getProgress());
    }
}

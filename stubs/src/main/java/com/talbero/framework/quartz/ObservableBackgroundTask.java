/* Stand-in for the platform's com.talbero.framework.quartz.ObservableBackgroundTask, which is not in this tree. */
package com.talbero.framework.quartz;

import java.util.Observable;
import java.util.Observer;

/**
 * A background task whose progress can be followed: it observes the Observables added to it, and an Integer they
 * notify is taken as the percentage done.
 */
public abstract class ObservableBackgroundTask implements IBackgroundTask, Observer {
    private volatile int _progress;
    private volatile String _progressMessage;

    public void addObservable(Observable inObservable) {
        inObservable.addObserver(this);
    }

    @Override
    public void update(Observable inObservable, Object inArgument) {
        if (inArgument instanceof Number) {
            _progress = ((Number) inArgument).intValue();
        } else if (inArgument != null) {
            _progressMessage = inArgument.toString();
        }
    }

    protected void setProgress(String inMessage, int inPercent) {
        _progressMessage = inMessage;
        _progress = inPercent;
    }

    /** Percentage done, 0 to 100. */
    public int getProgress() {
        return _progress;
    }

    public String getProgressMessage() {
        return _progressMessage;
    }
}

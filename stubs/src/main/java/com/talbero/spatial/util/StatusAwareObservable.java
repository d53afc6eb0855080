/* Stand-in for the platform's com.talbero.spatial.util.StatusAwareObservable, which is not in this tree. */
package com.talbero.spatial.util;

import java.util.Observable;

import org.apache.log4j.Logger;

/** An observable long-running task with a name; observers receive its progress in percent. */
public class StatusAwareObservable extends Observable {

    private static final Logger LOGGER = Logger.getLogger(StatusAwareObservable.class);
    private final String _taskName;

    public StatusAwareObservable(String inTaskName) {
        _taskName = inTaskName;
    }

    public String getTaskName() {
        return _taskName;
    }

    /** Logs the current step of the task (observers receive only the percentages). */
    protected void updateStatus(String inStatus) {
        LOGGER.debug(_taskName + ": " + inStatus);
    }
}

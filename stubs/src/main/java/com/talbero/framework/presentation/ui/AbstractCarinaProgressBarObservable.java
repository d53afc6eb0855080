/* Stand-in for the platform's com.talbero.framework.presentation.ui.AbstractCarinaProgressBarObservable, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

/**
 * Long work done in tasks that a progress bar follows: processTask is called while tasks remain; each finished
 * task is counted with setCurrentTaskComplete.
 */
public abstract class AbstractCarinaProgressBarObservable {

    protected boolean _started;
    protected int _currentTask;
    protected int _numberOfTasks;
    private final MessageCollector _messageCollector = MessageCollectorFactory.createMessageCollector();

    public abstract void processTask(UserContext inUserContext, MessageCollector inMessageCollector);

    /** Whether the work stops at the first error. */
    public boolean exitOnError() {
        return true;
    }

    public boolean tasksRemain() {
        return !_started || _currentTask < _numberOfTasks;
    }

    protected void setCurrentTaskComplete() {
        _currentTask++;
    }

    public int getCurrentTask() {
        return _currentTask;
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    public String getStatus() {
        return " " + _currentTask + " of " + _numberOfTasks;
    }
}

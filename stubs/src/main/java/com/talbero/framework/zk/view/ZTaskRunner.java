/* Stand-in helper shared by the progress meter stand-ins (not a platform type). */
package com.talbero.framework.zk.view;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.quartz.ObservableBackgroundTask;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Timer;

/**
 * Runs a task in a background thread for a progress component: a timer polls the task's progress
 * into the component, and finish() (called by the task, else when it ends) posts "onFinish" to it on its desktop
 * (via server push).
 */
final class ZTaskRunner {

    private static final Logger LOGGER = Logger.getLogger(ZTaskRunner.class);
    private static final int POLL_MILLIS = 500;

    interface ProgressView {
        void showProgress(ObservableBackgroundTask inTask);
    }

    private final Component _owner;
    private final ProgressView _view;
    private ObservableBackgroundTask _task;
    private Desktop _desktop;
    private Timer _timer;
    private volatile boolean _finished;
    private volatile RuntimeException _failure;

    ZTaskRunner(Component inOwner, ProgressView inView) {
        _owner = inOwner;
        _view = inView;
    }

    void setTask(ObservableBackgroundTask inTask) {
        _task = inTask;
    }

    void start(final UserContext inUserContext) {
        if (_task == null) {
            throw new IllegalStateException("no task to start");
        }
        _finished = false;
        _desktop = _owner.getDesktop();
        if (_desktop != null && !_desktop.isServerPushEnabled()) {
            _desktop.enableServerPush(true);
        }
        if (_owner.getParent() != null) {
            _timer = new Timer(POLL_MILLIS);
            _timer.setRepeats(true);
            _timer.addEventListener(Events.ON_TIMER, inEvent -> _view.showProgress(_task));
            _owner.getParent().appendChild(_timer);
        }
        final ObservableBackgroundTask task = _task;
        Thread thread = new Thread(() -> {
            try {
                task.perform(null, inUserContext);
            } catch (RuntimeException e) {
                LOGGER.error("background task failed", e);
                _failure = e;
            }
            // the task has ended: finished now unless it said so itself
            finish();
        }, "zk-task-" + _owner.getUuid());
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the run: the last progress is shown and "onFinish" goes to the owner (once). */
    void finish() {
        if (_finished) {
            return;
        }
        _finished = true;
        Event finishEvent = new Event("onFinish", _owner);
        if (_desktop == null || Executions.getCurrent() != null && Executions.getCurrent().getDesktop() == _desktop) {
            afterFinish();
            Events.postEvent(finishEvent);
            return;
        }
        Executions.schedule(_desktop, inEvent -> {
            afterFinish();
            Events.sendEvent(inEvent);
        }, finishEvent);
    }

    private void afterFinish() {
        if (_timer != null) {
            _timer.stop();
            _timer.detach();
            _timer = null;
        }
        if (_task != null) {
            _view.showProgress(_task);
        }
        if (_failure != null) {
            // a task that failed ends: its progress window closes and its message shows
            _owner.getRoot().detach();
            MessageDialog.showMessageDialog(BizFailure.create(_failure.getMessage()), FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE,
                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }
    }
}

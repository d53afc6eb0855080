/* Stand-in for the platform's com.talbero.framework.zk.view.ZTaskProgressMeter, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.ObservableBackgroundTask;
import org.zkoss.zul.Progressmeter;

/** A progress meter running a background task and showing its percentage; posts "onFinish" when the task calls finish(). */
public class ZTaskProgressMeter extends Progressmeter {

    private final ZTaskRunner _runner = new ZTaskRunner(this, inTask -> setValue(Math.max(0, Math.min(100, inTask.getProgress()))));

    public void setTask(ObservableBackgroundTask inTask) {
        _runner.setTask(inTask);
    }

    public void start(UserContext inUserContext) {
        setValue(0);
        _runner.start(inUserContext);
    }

    public void finish() {
        _runner.finish();
    }
}

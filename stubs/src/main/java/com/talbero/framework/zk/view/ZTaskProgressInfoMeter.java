/* Stand-in for the platform's com.talbero.framework.zk.view.ZTaskProgressInfoMeter, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.ObservableBackgroundInfoTask;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Progressmeter;

/** A progress meter with a line telling what the background task is doing; posts "onFinish" when finished. */
public class ZTaskProgressInfoMeter extends Div {

    private final Label _info = new Label();
    private final Progressmeter _meter = new Progressmeter(0);
    private final ZTaskRunner _runner = new ZTaskRunner(this, inTask -> {
        _meter.setValue(Math.max(0, Math.min(100, inTask.getProgress())));
        _info.setValue(inTask.getProgressMessage() == null ? "" : inTask.getProgressMessage());
    });

    public ZTaskProgressInfoMeter() {
        _meter.setWidth("100%");
        appendChild(_info);
        appendChild(_meter);
    }

    public void setTask(ObservableBackgroundInfoTask inTask) {
        _runner.setTask(inTask);
    }

    public void start(UserContext inUserContext) {
        _meter.setValue(0);
        _runner.start(inUserContext);
    }

    public void finish() {
        _runner.finish();
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.ui.ProgressBarEnabledCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import org.apache.log4j.Logger;

import java.util.Map;

/**
 * Runs the observable given as argument "carinaObservable" task by task until no task remains (or, if it asks so,
 * until the first error), then calls onFinish.
 */
public abstract class ProgressBarEnabledCommand extends AbstractNoUiCommand {

    private static final Logger LOGGER = Logger.getLogger(ProgressBarEnabledCommand.class);
    private static final long WAIT_MILLIS = 50;

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        AbstractCarinaProgressBarObservable observable = (AbstractCarinaProgressBarObservable) inArguments.get("carinaObservable");
        while (observable.tasksRemain()) {
            int before = observable.getCurrentTask();
            observable.processTask(FrameworkPresentationUtils.getUserContext(), observable.getMessageCollector());
            LOGGER.debug(inArguments.get("title") + ": " + observable.getStatus());
            if (observable.exitOnError() && observable.getMessageCollector().hasError()) {
                break;
            }
            if (observable.getCurrentTask() == before) {
                try {
                    // work going on in the background: wait for it to report progress
                    Thread.sleep(WAIT_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        onFinish();
        return null;
    }

    /** Called once the work is over. */
    protected abstract void onFinish();
}

/*
 * Shows a small form for choosing a yard and rebuilds that yard's model in the background.
 * createComponents builds a window holding a labelled yard lookup popup and OK and CANCEL buttons.
 * OK schedules a Quartz background task that asks the "yardUtils" bean to update or create the
 * yard model from its binary file for the text in the popup, then detaches the window without
 * waiting for the task. Errors collected during the task are shown in a validation-error message
 * dialog.
 */
package com.talbero.yard.zk.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.quartz.BackgroundQuartzJob;
import com.talbero.framework.quartz.IBackgroundTask;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.server.context.ZkRequestContext;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.yard.business.api.IYardUtils;

import java.util.Map;

import org.quartz.JobExecutionContext;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class RebuildYardModelFormCommand extends AbstractCustomUiCommand {

    public Object createComponents(Map<String, Object> inArguments) {
        // The third constructor argument, true, makes the window closable.
        Window window = new Window(getTitle(), "normal", true);
        window.setWidth("300px");

        Label label = new Label(FrameworkPresentationUtils.getFieldLongLabel(ArgoField.YBS_YARD) + ":");
        label.setParent(window);

        // Declared final so the background task can read it; popup.getText() is evaluated when the
        // task performs, not at the moment OK is clicked.
        final ZPopupLov popup = ZPopupLov.newInstance(new FieldUsageImp(ArgoField.YBS_YARD, ZkRequestContextFactory.currentZkRequestContext()), null);
        popup.setParent(window);

        Separator sep = new Separator();
        sep.setSpacing("0px");
        sep.setParent(window);

        Button okButton = new Button("OK");
        okButton.addEventListener("onClick", new EventListener() {
            public void onEvent(Event inEvent) {
                // The context is taken while the click is still being handled, so that its user
                // context can be passed to scheduleTask together with the delay argument 0L.
                final ZkRequestContext wrc = ZkRequestContextFactory.currentZkRequestContext();
                BackgroundQuartzJob.scheduleTask(new IBackgroundTask() {
                    public void perform(JobExecutionContext inJobExecutionContext, UserContext inContext) {
                        IYardUtils yardUtils = (IYardUtils)Roastery.getBean("yardUtils");
                        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
                        try {
                            yardUtils.updateOrCreateYardModelFromBinaryFile(inContext, messageCollector, popup.getText());

                        } catch (Exception inException) {
                            // Any exception from the update is recorded in the collector, so the
                            // error check below reports it the same way as collected validation
                            // messages.
                            messageCollector.registerExceptions(inException);
                        }

                        if (messageCollector.hasError()) {
                            MessageDialog.showMessageDialog(null, messageCollector, null, FrameworkUiPropertyKeys.ERROR__VALIDATION_ERROR);
                        }
                    }
                }, wrc.getUserContext(), 0L);
                window.detach();
            }
        });
        okButton.setParent(window);

        Button cancelButton = new Button("CANCEL");
        cancelButton.addEventListener("onClick", new EventListener() {
            public void onEvent(Event inEvent) {
                // Cancel only removes the window; nothing is scheduled.
                window.detach();
            }
        });
        cancelButton.setParent(window);

        return window;
    }

    public static final String BEAN = "rebuildYardModelFormCommand";
}

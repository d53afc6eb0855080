/*
 * Builds a modal progress window that generates a compiled yard file in a background task and then
 * offers it for download. createComponents loads the progress-bar page, adds hidden Save and
 * Cancel buttons, and gives the progress meter a task that asks the yard business facade for the
 * file bytes and stores them in _compiledYardFile. When the meter fires onFinish, collected errors
 * close the window and clear the bytes. Otherwise Cancel is shown, and Save is shown too if bytes
 * were produced. The Save listener sends those bytes to the browser under getFileName() and
 * removes the window, so the field links the background task to the UI listeners.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.quartz.ObservableBackgroundTask;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZTaskProgressMeter;
import com.talbero.framework.zk.view.ZViewHelper;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Window;

/**
 * yard file export command.
 *
 */
public class ExportCompiledYardFileCommand extends AbstractNoUiCommand {

  private static final Logger LOGGER = Logger.getLogger(ExportCompiledYardFileCommand.class);

  /**
   * ID of the progress meter component inside the progress-bar page, looked up with getFellow.
   */
  private static final String PROGRESS = "progress";
  private static final String Z_PROGRESS_BAR_ZUL = "zProgressBar.zul";

  /**
   * Written by the background task and read by the Save listener; set back to null when the task
   * reports errors.
   */
  private byte[] _compiledYardFile;

  /**
   * Title of the Command.
   *
   * @return title
   */
  public String getTitle() {
    // Assumes a request context exists; the label is resolved through the current request's
    // translator.
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.LABEL_EXPORT_COMPILED_YARD);
  }

  /**
   * Use this to perform some UI from the Command.
   *
   * @param inArguments method arguments
   * @return progress window
   */
  public Object createComponents(final Map<String, Object> inArguments) {
    final RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    String progressTitle = translator.getMessage(YardPropertyKeys.LABEL_EXPORTING_COMPILED_YARD_FILE);
    // Key of the yard model to export, taken from the caller's "yardModelGkey" argument and passed
    // unchanged to the facade.
    final Serializable yardBinModelGkey = (Serializable) inArguments.get("yardModelGkey");
    //Progress Bar component
    final Window progressWindow = (Window) Executions.createComponents(Z_PROGRESS_BAR_ZUL, null, null);
    final ZTaskProgressMeter progressMeter = (ZTaskProgressMeter) progressWindow.getFellow(PROGRESS);
    progressWindow.setTitle(progressTitle);
    progressWindow.setPosition("center");
    //Download and Cancel buttons for progress bar
    final ZButton saveButton = ZViewHelper.createSaveButton();
    // Fixed IDs let the onFinish listener find these buttons again through getFellowIfAny.
    saveButton.setId("progressSave");
    saveButton.addEventListener(new AbstractCarinaEventListener() {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        // Sends the bytes with a null content type, then hides and detaches the window so the
        // modal ends.
        Filedownload.save(_compiledYardFile, null, getFileName());
        progressWindow.setVisible(false);
        progressWindow.detach();
      }
    });
    // Stays hidden until onFinish has checked the outcome, so the user cannot save before bytes
    // exist.
    saveButton.setVisibility(false);
    progressWindow.appendChild(saveButton);
    final ZButton cancelButton = ZViewHelper.createCancelButton();
    cancelButton.setId("progressCancel");
    cancelButton.addEventListener(new AbstractCarinaEventListener() {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        progressWindow.setVisible(false);
        progressWindow.detach();
      }
    });
    cancelButton.setVisibility(false);
    progressWindow.appendChild(cancelButton);

    // One collector is shared: the facade records problems in it during the task, and onFinish
    // checks it with hasError.
    final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    progressMeter.setTask(new ObservableBackgroundTask() {
      @Override
      public void perform(final JobExecutionContext inJobExecutionContext, final UserContext inContext) {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The task passes itself, an ObservableBackgroundTask, to the facade along with the
        // collector and the model key.
        _compiledYardFile = yardBizFacade.generateCompiledYardFileForYardModel(inContext, mc, yardBinModelGkey, this);
        progressMeter.finish();
      }
    });
    // The task runs with the current request's user context, which arrives in perform as
    // inContext.
    progressMeter.start(rc.getUserContext());
    progressMeter.addEventListener("onFinish", new EventListener() {
      public void onEvent(Event inEvnt) throws Exception {
        // Work is done only while the window is still shown.
        if (progressWindow.isVisible()) {
          if (mc.hasError()) {
            showErrorMessages(mc);
            progressWindow.setVisible(false);
            progressWindow.detach();
            // Clearing the bytes means a later Save can never send the output of a failed run.
            _compiledYardFile = null;
          } else {
            // Save is revealed only when bytes are non-null, while Cancel is revealed in both
            // cases so the window can always be closed.
            if (_compiledYardFile != null) {
              ZButton saveButton = (ZButton) progressWindow.getFellowIfAny("progressSave");
              if (saveButton != null) {
                saveButton.setVisibility(true);
              }
            }
            ZButton cancelButton = (ZButton) progressWindow.getFellowIfAny("progressCancel");
            if (cancelButton != null) {
              cancelButton.setVisibility(true);
            }
          }
        }
      }
    });
    // Opens the window as a modal; the Save and Cancel listeners detach it to end the modal state.
    progressWindow.doModal();
    progressWindow.setFocus(true);
    return progressWindow;
  }

  /**
   * Generate error messages.
   *
   * @param inMc Message collector
   */
  private void showErrorMessages(MessageCollector inMc) {
    // The error dialog needs a request context; without one the errors are only logged, and the
    // collected messages are not written out.
    if (PresentationContextUtils.getRequestContext() != null) {
      MessageDialog.showMessageDialog(inMc,
              FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE,
              FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    } else {
      LOGGER.error("PresentationContextUtils.getRequestContext() is null");
    }
  }

  /**
   * File name.
   *
   * @return file name
   */
  protected String getFileName() {
    // Fixed download name; subclasses can override it because the method is protected.
    return "yard.nyd";
  }
}

/*
 * Uploads a compiled yard file and rebuilds yard entities from it in a background task behind a
 * modal progress window. The onUpload listener accepts exactly one binary file, reads it fully
 * into memory with getFileByteArray, and opens a progress window whose task passes those bytes to
 * the yardUtils bean. When onFinish fires, the window is removed. On success it runs
 * deleteBinGeometriesCommand for the same yard model; on errors it shows them in a text dialog
 * built by formatMessages. In both cases the command then closes. Files that are missing, multiple
 * or not binary are reported as an invalid yard file.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.quartz.ObservableBackgroundTask;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZTaskProgressMeter;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.FileuploadDlg;

/**
 * Import command for yard file.
 *
 */
public class ImportCompiledYardFileCommand extends AbstractCustomUiCommand {

  private static final Logger LOGGER = Logger.getLogger(ImportCompiledYardFileCommand.class);

  /**
   * ID of the progress meter inside the progress-bar page.
   */
  private static final String PROGRESS = "progress";
  private static final String Z_PROGRESS_BAR_ZUL = "zProgressBar.zul";
  /**
   * ID of the upload dialog's submit button, hidden so that only onUpload handles files.
   */
  private static final String SUBMIT = "submit";
  private static final String ZUL_HTML_FILEUPLOADDLG_ZUL = "~./zul/html/fileuploaddlg.zul";
  private static final String MESSAGE = "message";
  private static final String MAX = "max";
  private static final String NATIVE = "native";
  private static final String MAXSIZE = "maxsize";


  /**
   * Title of the Command.
   *
   * @return title
   */
  @Override
  public String getTitle() {
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.LABEL_IMPORT_COMPILED_YARD);
  }

  /**
   * Use this to perform some UI from the Command.
   *
   * @param inArguments method arguments
   * @return upload dialog
   */
  public Object createComponents(final Map<String, Object> inArguments) {
    // The request context and translator are captured as finals because the nested listeners use
    // them after this method returns.
    final RequestContext rc = PresentationContextUtils.getRequestContext();
    final MessageTranslator translator = rc.getMessageTranslator();

    Map params = new HashMap(8);
    Execution exec = Executions.getCurrent();

    params.put(MESSAGE, translator.getMessage(YardPropertyKeys.LABEL_SPECIFY_COMPILED_YARD_FILE));
    params.put(MAX, new Integer(1000));
    params.put(NATIVE, false);
    params.put(MAXSIZE, "-1");
    // The title and yard model key are resolved up front so the nested listeners can use them
    // directly.
    final String progressTitle = translator.getMessage(YardPropertyKeys.LABEL_IMPORTING_YARD_FILE);
    final Serializable yardBinModelGkey = (Serializable) inArguments.get("yardModelGkey");

    FileuploadDlg dlg = (FileuploadDlg) exec.createComponents(ZUL_HTML_FILEUPLOADDLG_ZUL, null, params);
    dlg.getFellow(SUBMIT).setVisible(false);
    dlg.addEventListener("onUpload", new EventListener() {
      public void onEvent(Event inEvent) throws Exception {
        Media[] media = ((UploadEvent) ((ForwardEvent) inEvent).getOrigin()).getMedias();
        Media file = (media != null && media.length == 1) ? media[0] : null;
        // Text uploads are rejected as well as missing or multiple files.
        if (file != null && file.isBinary()) {
          // The whole upload is copied into a byte array before the task starts, so the background
          // task works only on these bytes.
          final byte[] bytes = getFileByteArray(file);
          //Progress bar component
          final Window progressWindow = (Window) Executions.createComponents(Z_PROGRESS_BAR_ZUL, null, null);
          final ZTaskProgressMeter progressMeter = (ZTaskProgressMeter) progressWindow.getFellow(PROGRESS);
          progressWindow.setTitle(progressTitle);
          progressWindow.setPosition("center");
          // The collector is shared: yardUtils records problems in it during the task, and
          // onFinish checks it with hasError.
          final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
          progressMeter.setTask(new ObservableBackgroundTask() {
            @Override
            public void perform(final JobExecutionContext inJobExecutionContext, final UserContext inContext) {
              IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
              // The task passes itself to yardUtils together with the user context, collector,
              // model key and file bytes.
              yardUtils.updateOrCreateYardEntitiesFromBinaryFile(inContext, mc, yardBinModelGkey, bytes, this);
              progressMeter.finish();
            }
          });
          progressMeter.start(rc.getUserContext());
          progressMeter.addEventListener("onFinish", new EventListener() {
            public void onEvent(Event inEvnt) throws Exception {
              // Work is done only while the progress window is still shown; the window is hidden
              // and detached before the outcome is handled.
              if (progressWindow.isVisible()) {
                progressWindow.setVisible(false);
                progressWindow.detach();
                if (!mc.hasError()) {
                  // On success, a follow-up command is fetched from the request context by bean
                  // name and run for the same yard model.
                  AbstractBaseCommand command = (AbstractBaseCommand) rc.getBean("deleteBinGeometriesCommand");
                  // This local map hides the method's own inArguments and holds two entries: the
                  // translated imported-model label under the ABN_NAME field ID, and the model key
                  // under "entityGkey".
                  Map<String, Object> inArguments = new HashMap<String, Object>(2);
                  inArguments.put(BinField.ABN_NAME.getFieldId(), translator.getMessage(YardPropertyKeys.LABEL_IMPORTED_YARD_MODEL));
                  inArguments.put("entityGkey", yardBinModelGkey);
                  command.setAttribute("executeOnlyInZk", true);
                  ZFrameworkUtils.executeCommand(command, inArguments);
                } else {
                  showErrorMessages(mc);
                }
                // close runs after either outcome, which also ends the upload dialog's command.
                close();
              }
            }
          });
          progressWindow.doModal();
          progressWindow.setFocus(true);
        } else {
          // When no single file arrived, file is null and the message ends in "null"; the upload
          // dialog stays open.
          MessageUtils.handleException(BizFailure.create("Not an valid yard file: " + file));
          LOGGER.error("Not an valid yard file: " + file);
        }
      }
    });
    dlg.addEventListener("onClose", new EventListener() {
      public void onEvent(Event inEvent) throws Exception {
        close();
      }
    });
    return dlg;
  }

  /**
   * Generate error messages.
   *
   * @param inMc Message collector
   */
  private void showErrorMessages(MessageCollector inMc) {
    if (PresentationContextUtils.getRequestContext() != null) {
      // Errors go to a text dialog whose body comes from formatMessages; without a request context
      // they are only logged.
      TextDialog.show(YardPropertyKeys.LABEL_IMPORT_COMPILED_YARD, formatMessages(inMc), false, null, true, null);
    } else {
      LOGGER.error("PresentationContextUtils.getRequestContext() is null");
    }
  }

  /**
   * Format messages.
   *
   * @param inMc Message collector
   * @return formatted messages
   */
  private String formatMessages(MessageCollector inMc) {
    StringBuilder messages = new StringBuilder();
    // Builds a translated heading, two line breaks, then the collected messages as returned by
    // stripMessages with 2500 passed.
    messages.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.IMPORT_YARD_FILE_FAILED));
    messages.append("\n");
    messages.append("\n");
    messages.append(YardEditorUtils.stripMessages(inMc, 2500));
    return messages.toString();
  }

  /**
   * @param inFile input file.
   * @return file contents as bytes.
   * @throws IOException exception
   */
  private static byte[] getFileByteArray(Media inFile) throws IOException {
    // Copies the upload stream in 1024-byte chunks until read returns no data; for example, a
    // 2500-byte file is read as 1024, 1024 and 452 bytes, then read returns -1.
    InputStream fileStreamData = inFile.getStreamData();
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int len;
    while ((len = fileStreamData.read(buf)) > 0) {
      byteStream.write(buf, 0, len);
    }

    return byteStream.toByteArray();
  }
}

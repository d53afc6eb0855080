/*
 * Opens an upload dialog for a berths text file and, on upload, passes the file's text as bytes to
 * the yard business facade to update or create the berth model of one yard model. The onUpload
 * listener checks these in turn: the yard model key is present, exactly one file arrived, the file
 * is not binary, and it has string data. Each failed check sets its own failMessage. Only success
 * with an empty message collector logs and closes the command. Every other path falls through to
 * log the failure, register it as a BizFailure and show an error dialog. Closing the dialog also
 * closes the command.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.impl.FileuploadDlg;

public class ImportBerthsTextFileCommand extends AbstractCustomUiCommand {

  private static final Logger LOGGER = Logger.getLogger(ImportBerthsTextFileCommand.class);

  /**
   * Title of the Command.
   *
   * @return title
   */
  @Override
  public String getTitle() {
    // Each lookup is null-checked, so a missing request context, translator or label yields an
    // empty title instead of an exception.
    RequestContext rc = PresentationContextUtils.getRequestContext();
    if (rc != null) {
      MessageTranslator translator = rc.getMessageTranslator();
      if (translator != null) {
        String label = translator.getMessage(YardPropertyKeys.LABEL_IMPORT_BERTHS_TEXT_FILE);
        if (label != null) {
          return label;
        }
      }
    }
    return "";
  }

  /**
   * Use this to perform some UI from the Command.
   *
   * @param inArguments method arguments
   * @return components
   */
  public Object createComponents(final Map<String, Object> inArguments) {
    // Parameters read by the upload dialog page; "message" is added only when a translator is
    // available.
    final Map params = new HashMap(8);
    RequestContext rc = PresentationContextUtils.getRequestContext();
    if (rc != null) {
      MessageTranslator translator = rc.getMessageTranslator();
      if (translator != null) {
        params.put("message", translator.getMessage(YardPropertyKeys.LABEL_SPECIFY_BERTHS_TEXT_FILE));
      }
    }
    params.put("max", new Integer(1000));
    params.put("native", false);
    params.put("maxsize", "-1");

    // The "~./" path loads the upload dialog page from class-path web resources.
    final FileuploadDlg dlg = (FileuploadDlg) Executions.getCurrent().createComponents("~./zul/html/fileuploaddlg.zul", null, params);
    // The dialog's own submit button is hidden, so uploads are handled only through the onUpload
    // listener below.
    dlg.getFellow("submit").setVisible(false);
    dlg.addEventListener("onUpload", new EventListener() {
      public void onEvent(Event inEvent) throws Exception {
        // A fresh user context, collector and facade are fetched for every upload, so messages
        // from an earlier attempt do not carry over.
        UserContext userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        String failMessage = "Failed to load berths text file!";

        // Placeholders keep the failure messages readable when the file or yard name was never
        // resolved.
        String berthsTextFileName = "UNKNOWN";
        String yardModelName = "UNKNOWN";
        Serializable yardBinModelGkey = (Serializable) inArguments.get("yardModelGkey");
        if (yardBinModelGkey != null) {
          // The yard model name is looked up only so it can appear in log and dialog messages.
          yardModelName = yardBizFacade.getYardModelName(userContext, messageCollector, yardBinModelGkey);

          // The listener receives a ForwardEvent wrapping the UploadEvent, and the cast assumes
          // that shape.
          Media[] media = ((UploadEvent) ((ForwardEvent) inEvent).getOrigin()).getMedias();
          // Zero or several uploaded files both give null; for example, two files lead to the
          // "file is null" message.
          Media file = (media != null && media.length == 1) ? media[0] : null;
          if (file != null) {
            berthsTextFileName = file.getName();
            // Binary uploads are rejected, and text is read through getStringData.
            if (!file.isBinary()) {
              String stringData = file.getStringData();
              if (stringData != null) {
                // String.getBytes encodes with the platform default charset.
                byte[] berthsTextBytes = stringData.getBytes();
                if (berthsTextBytes != null) {
                  yardBizFacade.updateOrCreateBerthModelForOneYardBinModel(userContext, messageCollector, yardBinModelGkey, berthsTextBytes);
                  // Any message in the collector, not only an error, counts as a parsing failure
                  // here.
                  if (!messageCollector.containsMessage()) {
                    String successMessage = "Successfully loaded berths text file '" + berthsTextFileName + "' for yard '" + yardModelName + "'!";
                    LOGGER.info(successMessage);
                    // close followed by return skips the shared failure handling below.
                    close();
                    return;
                  } else {
                    failMessage = "Failed to load file '" + berthsTextFileName + "' as the berths text file for yard '" + yardModelName + "' due to parsing problem!";
                  }
                } else {
                  failMessage = "Failed to load file '" + berthsTextFileName + "' as the berths text file for yard '" + yardModelName + "' because file is empty!";
                }
              } else {
                failMessage = "Failed to load file '" + berthsTextFileName + "' as the berths text file for yard '" + yardModelName + "'!";
              }
            } else {
              failMessage = "Failed to load file '" + berthsTextFileName + "' as the berths text file for yard '" + yardModelName + "' because file is a binary file instead of a text file!";
            }
          } else {
            failMessage = "Failed to load berths text file for yard '" + yardModelName + "' becuase file is null!";
          }
        } else {
          failMessage = "Failed to load berths text file because yard bin model gkey os null!";
        }
        // Every failure path ends here; close() is not called, so the upload dialog stays open for
        // another try.
        LOGGER.error(failMessage);
        messageCollector.registerExceptions(BizFailure.create(failMessage));
        MessageDialog.showMessageDialog(messageCollector, FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE,
                                        FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
      }
    });
    // Closing the dialog window ends the command as well.
    dlg.addEventListener("onClose", new EventListener() {
      public void onEvent(Event event) throws Exception {
        close();
      }
    });
    return dlg;
  }
}

/*
 * Lets the user upload a single image to replace a yard model's map image. createComponents opens
 * ZK's file upload dialog with its submit button hidden. The dialog's "onUpload" listener reads
 * the uploaded media: when it is exactly one image within the size limit, the bytes and the
 * current time are written to the "YardBinModel" identified by "yardModelGkey" through a CRUD
 * update, and the command closes. Oversized files show a validation error and close the command,
 * while non-images are reported as a failure without calling close; closing the dialog also closes
 * the command.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.image.Image;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.impl.FileuploadDlg;

public class UploadMapImageCommand extends AbstractCustomUiCommand{

  public String getTitle(){
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.DIALOG_MAP_IMAGE_UPDATE);
  }

  public Object createComponents(Map<String, Object> inArguments) {
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    // These parameters configure the fileuploaddlg.zul page; MAXSIZE is the byte limit divided by
    // 1000, so 18,000,000 / 1000 gives 18000.
    Map params = new HashMap(8);
    Execution exec = Executions.getCurrent();
    params.put(MESSAGE, translator.getMessage(YardPropertyKeys.MAP_IMAGE_UPDATE));
    params.put(MAX, new Integer(1000));
    params.put(NATIVE, false);
    params.put(MAXSIZE, MAXIMUM_FILE_UPLOAD_SIZE / 1000);
    final Serializable yardModelGkey = (Serializable) inArguments.get("yardModelGkey");
    final FileuploadDlg dlg =(FileuploadDlg) exec.createComponents(UPLOAD_FILE_COMPONENT, null, params);
    dlg.getFellow(SUBMIT).setVisible(false);
    dlg.addEventListener("onUpload", new EventListener() {

      public void onEvent(Event inEvent) throws Exception {
        final Media file;
        // The upload reaches this listener as a ForwardEvent, so the UploadEvent and its media are
        // taken from its origin.
        final Media[] media=((UploadEvent)((ForwardEvent)inEvent).getOrigin()).getMedias();
        // No media, or more than one file, counts as no file; null then fails the Image test and
        // falls into the "Not an image file" branch.
        if (media != null && media.length == 1) {
          file = media[0];
        } else {
          file = null;
        }
        if (file instanceof Image) {
          Image image = (Image)file;
          byte[] imageBytes = getFileByteArray(image);
          // The size is checked on the fully read bytes; for example 18,000,001 bytes exceeds 18 *
          // 1000 * 1000 and is rejected, with 18000 given as the limit in the message.
          if (imageBytes != null && imageBytes.length > MAXIMUM_FILE_UPLOAD_SIZE) {
            UserMessage errorMsg = BizViolation.create(FrameworkUiPropertyKeys.FAILURE__FILE_UPLOAD_TOO_LARGE, null, Integer.valueOf(MAXIMUM_FILE_UPLOAD_SIZE / 1000));
            MessageDialog.showMessageDialog(errorMsg, FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE, FrameworkUiPropertyKeys.ERROR__VALIDATION_ERROR);
            close();
            return;
          }

          Date generationTime = TimeUtils.getCurrentTime();
          // Without a model key the image is still read and the command closes, but nothing is
          // stored.
          if (yardModelGkey != null) {
            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(YardField.YRDMDL_MAP_IMAGE, imageBytes);
            fcs.setFieldChange(YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME, generationTime);
            BizResponse response = CrudDelegate.requestUpdate(rc.getUserContext(), "YardBinModel", yardModelGkey, fcs);
            // An update error is shown as an application error, and the command still closes
            // afterwards.
            if (response.hasError()) {
              MessageDialog.showMessageDialog(response, FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            }
          }
          close();
        } else {
          // This branch does not call close.
          MessageUtils.handleException(BizFailure.create("Not an image file: " + file));
          LOGGER.error("Not an image file: " + file);
        }
      }
    });

    dlg.addEventListener("onClose", new EventListener() {

      public void onEvent(Event inEvent) throws Exception {
        UploadMapImageCommand.this.close();
      }
    });
    return dlg;
  }

  /**
   * The whole stream is copied into memory in 1024-byte chunks; the loop stops at the first read
   * that returns 0 or -1.
   */
  private static byte[] getFileByteArray(Media inFile) throws IOException {
    InputStream fileStreamData = inFile.getStreamData();
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int len;
    while ((len = fileStreamData.read(buf)) > 0) {
      byteStream.write(buf, 0, len);
    }
    return  byteStream.toByteArray();
  }

  private static final Logger LOGGER = Logger.getLogger(UploadMapImageCommand.class);

  private static final String MESSAGE = "message";
  private static final String MAX = "max";
  private static final String NATIVE = "native";
  private static final String MAXSIZE = "maxsize";
  private static final String UPLOAD_FILE_COMPONENT = "~./zul/html/fileuploaddlg.zul";
  private static final String SUBMIT = "submit";
  /**
   * 18 * 1000 * 1000 = 18,000,000 bytes, counted in decimal thousands.
   */
  private static final int MAXIMUM_FILE_UPLOAD_SIZE = 18 * 1000 * 1000;
}

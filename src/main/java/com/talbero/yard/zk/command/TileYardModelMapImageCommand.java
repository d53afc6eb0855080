/*
 * Cuts a yard model's stored map image into tiles under the web app's images/tiles directory while
 * a modal progress window is shown. createComponents loads the model's map image bytes and update
 * time by the "yardModelGkey" argument and returns null when either the model or the image is
 * missing. It then creates the progress window from zProgressBar.zul and gives the window's
 * progress meter a background task that runs ImageTiler. The meter's "onFinish" event hides and
 * detaches the window and calls close, which notifies the "closeListener" taken from the
 * arguments.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.util.map.ImageTiler;
import com.talbero.framework.quartz.ObservableBackgroundTask;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.view.ZTaskProgressMeter;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.quartz.JobExecutionContext;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Window;

public class TileYardModelMapImageCommand extends AbstractNoUiCommand {

  public Object createComponents(Map<String, Object> inArguments) {
    RequestContext rc = PresentationContextUtils.getRequestContext();
    MessageTranslator translator = rc.getMessageTranslator();
    final String progressTitle = translator.getMessage(YardPropertyKeys.LABEL_PROCESS_MAP);

    final String directoryName = (String)inArguments.get("directoryName");
    final Serializable yardModelGkey = (Serializable)inArguments.get("yardModelGkey");
    // Only the map image and its update time are fetched; they are the two fields read below.
    final ValueObject yardModelVao = getYardModelVao(rc.getUserContext(), yardModelGkey);
    if (yardModelVao == null) {
      LOGGER.error("yardModelVao is null no component created");
      return  null;
    }

    InputStream mapImage = getMapImageInputStream(yardModelVao);
    if (mapImage == null) {
      LOGGER.error("yardModelVao is null no component created");
      return null;
    }
    final Date generationTime = (Date)yardModelVao.getFieldDate(YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME);
    // Kept as a command attribute so that close, called later from the finish listener after this
    // method has returned, can still find it.
    setAttribute("closeListener", inArguments.get("closeListener"));
    final Window progressWindow = (Window)Executions.createComponents(Z_PROGRESS_BAR_ZUL, null, null);
    final ZTaskProgressMeter progressMeter = (ZTaskProgressMeter) progressWindow.getFellow(PROGRESS);
    progressWindow.setTitle(progressTitle);
    progressWindow.setPosition(CENTER);
    // The real filesystem path is resolved here while a ZK execution is current, because
    // Executions.getCurrent is only available on a request thread and the task runs elsewhere.
    final String imagesPath = Executions.getCurrent().getDesktop().getWebApp().getRealPath("images/tiles");
    progressMeter.setTask(new ObservableBackgroundTask() {
      public void perform(JobExecutionContext inJobExecutionContext, UserContext inContext) {
        try{
          // Tiles are keyed by the user's business scope coordinates joined with "."; when these
          // are empty, the scope coordinate's string form is used instead.
          String businessCoords = inContext.getScopeCoordinate().getBusinessCoords(".");
          if (businessCoords.isEmpty()) {
            businessCoords = inContext.getScopeCoordinate().toString();
          }

          final ImageTiler tiler = new ImageTiler(mapImage, businessCoords, imagesPath, directoryName);
          // The tiler is added to the task's observables, and on each tiler notification the
          // observer checks whether the Quartz job was interrupted; if so it flags the tiler as
          // interrupted.
          addObservable(tiler);
          tiler.addObserver(new Observer() {
            public void update(Observable inObservable, Object inArgument) {
              if (QuartzHelper.isInterrupted(inJobExecutionContext)) {
                tiler.setInterrupted(true);
              }
            }
          });
          tiler.generateTiles(generationTime, inContext);
        } catch (IOException e) {
          LOGGER.error(e);
        } catch (InterruptedException e) {
          LOGGER.error(e);
        }catch (Exception e) {
          LOGGER.error(e);
        } finally {
          // Placed in finally so the meter is finished after successful tiling and after every
          // caught exception alike.
          progressMeter.finish();
        }
      }
    });

    progressMeter.start(rc.getUserContext());
    progressMeter.addEventListener("onFinish", new EventListener() {
      public void onEvent(Event inEvnt) throws Exception {
        // The visibility check makes the cleanup happen once: after the first onFinish the window
        // is hidden, so a repeated event neither detaches it again nor calls close a second time.
        if (progressWindow.isVisible()) {
          progressWindow.setVisible(false);
          progressWindow.detach();
          close();
        }
      }
    });

    progressWindow.setMode("modal");
    progressWindow.setFocus(true);

    return progressWindow;
  }

  @Nullable
  private static ValueObject getYardModelVao(UserContext inUserContext, Serializable inYardModelGkey) {
    return CrudDelegate.retrieveValueObjectForEntity(inUserContext, "YardBinModel", inYardModelGkey,
        new String[]{YardField.YRDMDL_MAP_IMAGE.getFieldId(), YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME.getFieldId()});
  }

  @Nullable
  private static InputStream getMapImageInputStream(ValueObject inValueObject) {
    // A null value object and a missing image field both yield null, which createComponents treats
    // as no component.
    byte[] mapImage = (inValueObject != null) ? (byte[])inValueObject.getFieldValue(YardField.YRDMDL_MAP_IMAGE) : null;
    if (mapImage != null) {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(mapImage);
      return byteStream;
    }
    return null;
  }

  public void close() {
    // The instanceof test also covers a missing attribute, since null is never an instance; the
    // listener receives a null event.
    if (getAttribute("closeListener") instanceof ICarinaEventListener) {
      final ICarinaEventListener listener = (ICarinaEventListener) getAttribute("closeListener");
      listener.actionPerformed(null);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(TileYardModelMapImageCommand.class);

  private static final String CENTER = "center";
  private static final String PROGRESS = "progress";
  private static final String Z_PROGRESS_BAR_ZUL = "zProgressBar.zul";
}

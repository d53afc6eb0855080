/*
 * Asks the user to confirm deleting a berth marker, named in the prompt, and on YES deletes it
 * through the yard business facade. The marker gkey, its name and an optional close listener are
 * read from the argument map before the dialog is shown. After the delete, any errors in the
 * collector are shown in an application-error dialog, and then the listener is notified.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteBerthMarkerCommand extends AbstractNoUiCommand {

  @Override
  public Object createComponents(Map<String, Object> inArguments) {
    // The marker name is read under BHM_NAME's field id and fills the single placeholder of the
    // prompt.
    Object[] options = {
        (String) inArguments.get(YardField.BHM_NAME.getFieldId())
    };
    // The collector is created up front; errors from the delete are shown once it returns.
    final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // The gkey must be present under "entityGkey".
    final Serializable berthMarkerGkey = (Serializable) inArguments.get("entityGkey");
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_BERTH_MARKER_YESNO,
            options,
            AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE,
            "questionMessage",
            ButtonTypes.YES_NO,
            new AbstractCarinaOptionCommand() {

              protected void safeExecute(final ButtonType inOption) {
                if (inOption != null && inOption.equals(ButtonType.YES)) {
                  final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                  final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                  // Failures are reported through the collector, which is checked right after this
                  // call.
                  yardBizFacade.deleteBerthMarker(userContext, mc, berthMarkerGkey, true);
                  // Only errors bring up a dialog; a clean delete shows nothing here.
                  if (mc.hasError()) {
                    MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                  }
                  // Runs even when the delete failed, so the caller always gets the close event
                  // after a YES.
                  if (eventListener != null) {
                    eventListener.actionPerformed(new CarinaUIEvent(inOption));
                  }
                }
              }
            });

    return null;
  }
}

/*
 * Confirms and deletes one yard bin: the bin's name fills the prompt, and on YES the yard business
 * facade deletes the bin given by "entityGkey". Errors collected during the delete are shown in an
 * application-error dialog, and then any close listener from the arguments receives an event
 * carrying YES. A NO answer or a null button does nothing.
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
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteBinCommand extends AbstractNoUiCommand {

  @Override
  public Object createComponents(Map<String, Object> inArguments) {
    // The bin name is read under ABN_NAME's field id.
    Object[] options = {
        (String) inArguments.get(BinField.ABN_NAME.getFieldId())
    };
    final Serializable binGkey = (Serializable) inArguments.get("entityGkey");
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_BIN_YESNO,
            options,
            AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE,
            "questionMessage",
            ButtonTypes.YES_NO,
            new AbstractCarinaOptionCommand() {

              protected void safeExecute(final ButtonType inOption) {
                if (inOption != null && inOption.equals(ButtonType.YES)) {
                  final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                  final IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                  // Created inside the callback, so each confirmation starts with an empty
                  // collector.
                  final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                  bizFacade.deleteYardBin(userContext, mc, binGkey, true);
                  // Only errors bring up a dialog; success is silent.
                  if (mc.hasError()) {
                    MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                  }

                  // The listener is notified whether or not the delete failed.
                  if (eventListener != null) {
                    eventListener.actionPerformed(new CarinaUIEvent(inOption));
                  }
                }
              }
            });

    return null;
  }
}

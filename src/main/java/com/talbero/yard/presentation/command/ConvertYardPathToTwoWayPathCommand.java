/*
 * Confirms with the user that an existing yard path, named by its start and end nodes, should
 * become a two-way path, then asks the yard business facade to convert it. The path gkey, both
 * node names and an optional close listener come from the argument map and are captured before the
 * dialog opens. On YES the facade is called, and then the listener, if there is one, receives an
 * event carrying the chosen button.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class ConvertYardPathToTwoWayPathCommand extends AbstractNoUiCommand {

  public Object createComponents(Map<String, Object> inArguments) {

    // The two node names fill the placeholders of the confirmation text in order: start first,
    // then end.
    Object[] options = {(String) inArguments.get("startNode"),
            (String) inArguments.get("endNode")};
    // Created before the dialog and reused by the callback, so the facade writes into this single
    // collector.
    final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    final Serializable existingPathGkey = (Serializable) inArguments.get("entityGkey");
    // May be null; the callback checks for that before using it.
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    OptionDialog.showMessage(YardPropertyKeys.LABEL_CONVERT_PATH_TO_TWO_WAY_YESNO,
            options,
            YardPropertyKeys.LABEL_CONVERT_TO_TWO_WAY_PATH,
            "questionMessage",
            ButtonTypes.YES_NO,
            new AbstractCarinaOptionCommand() {

              protected void safeExecute(final ButtonType inOption) {
                if (inOption != null && inOption.equals(ButtonType.YES)) {
                  final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                  final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                  yardBizFacade.convertYardPathToTwoWayPath(userContext, mc, existingPathGkey);
                  if (eventListener != null) {
                    // The listener fires after the conversion call whether or not the collector
                    // holds errors.
                    eventListener.actionPerformed(new CarinaUIEvent(inOption));
                  }
                }
              }
            });
    return null;
  }
}

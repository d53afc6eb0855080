/*
 * Confirms with the user, then asks the yard business facade to cascade one or more name tables to
 * bins, and reports the outcome. The name table gkeys come from the command's source, which must
 * be a List of Serializable, and are turned into an array only when YES is chosen. handleResponse
 * then shows either an info dialog with a completion message added, or a text dialog with the
 * collected messages cut down by YardEditorUtils.stripMessages.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CascadeNameTableToBinCommand extends AbstractNoUiCommand {

  @Override
  public Object createComponents(Map<String, Object> inArguments) {
    // Unchecked cast: a source of another type fails here with ClassCastException before any
    // dialog appears.
    final List<Serializable> nameTableGkeys = (List<Serializable>)getSource();

    OptionDialog.showMessage(YardPropertyKeys.LABEL_CASCADE_NAME_TABLE_TO_BINS_YES_NO,
                             YardPropertyKeys.LABEL_REGEN_BINNAMES,
                             "questionMessage",
                             ButtonTypes.YES_NO,
                             new AbstractCarinaOptionCommand() {

                               @Override
                               protected void safeExecute(final ButtonType inOption) {
                                 // The null-safe comparison means that closing the dialog without
                                 // a button does nothing.
                                 if (inOption != null && inOption.equals(ButtonType.YES)) {
                                   // A fresh collector for each confirmation gathers the facade's
                                   // messages for handleResponse.
                                   final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                   final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                                   final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
                                   yardBizFacade.cascadeNameTableToBins(userContext, mc, nameTableGkeys.toArray(new Serializable[0]));
                                   handleResponse(mc);
                                 }
                               }
                             });

    return null;
  }

  private static void handleResponse(MessageCollector inMessageCollector) {
    // Display generation results
    if (!inMessageCollector.hasError()) {
      // The completion message is appended to the same collector, so any warnings from the cascade
      // are shown alongside it.
      inMessageCollector.appendMessage(MessageLevel.INFO, YardPropertyKeys.LABEL_BIN_NAME_GENERATION_DONE, null, null);
      // display messages to inform user
      MessageDialog.showMessageDialog(inMessageCollector, null, YardPropertyKeys.LABEL_REGEN_SLOT_NAMES);
    }
    else {
      // With errors, the messages go to a plain text dialog instead of the message dialog, under
      // the same slot-names title.
      TextDialog.show(YardPropertyKeys.LABEL_REGEN_SLOT_NAMES, formatMessages(inMessageCollector), false, null, true, null);
    }
  }

  private static String formatMessages(MessageCollector inMc) {
    // 2500 is the limit handed to stripMessages.
    return YardEditorUtils.stripMessages(inMc, 2500);
  }


}

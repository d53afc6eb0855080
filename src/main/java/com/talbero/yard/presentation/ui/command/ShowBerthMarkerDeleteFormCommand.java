/*
 * Asks the user to confirm deleting the selected berth markers and, on Yes, deletes them one at a
 * time through the yard biz facade. Each deletion gets a fresh message collector. The first
 * deletion with errors shows a message dialog and ends the loop, so markers earlier in the array
 * stay deleted and later ones are not attempted.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

@SuppressWarnings({"serial"})
public class ShowBerthMarkerDeleteFormCommand extends ShowDeleteFormCommand {
    public ShowBerthMarkerDeleteFormCommand(String inFormId) {
        super(inFormId);
    }

    @Override
    public void execute(String inEntityName, final Serializable[] inPrimaryKeys) {
        // The user context is read before the dialog opens and is captured for the callback, which
        // runs only after the user answers.
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys),
                getTitleMessage(),
                ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                    @Override
                    protected void safeExecute(ButtonType inOption) {
                        // A null option and No both leave every marker untouched.
                        if (inOption != null && inOption.equals(ButtonType.YES)) {
                            for (Serializable primaryKey : inPrimaryKeys) {
                                IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                                // A new collector for each key keeps one marker's errors from
                                // being reported again for the next.
                                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                bizFacade.deleteBerthMarker(userContext, mc, primaryKey, true);
                                if (mc.hasError()) {
                                    MessageDialog.showMessageDialog(
                                            mc,
                                            FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                                            FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);

                                    // The return exits safeExecute, so the remaining primary keys
                                    // are skipped.
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    // Overrides the inherited primary key support with the fixed value 4.
    public int getPrimaryKeySupport() {
        return 4;
    }
}

/*
 * Replaces the default delete flow for bin coordinate detail records with a yes/no confirmation
 * that deletes each selected key through the yard business facade. The user context is captured
 * before the dialog opens and used by the callback after the user answers. Deletion runs one key
 * at a time with a fresh message collector, and the first failure shows an error dialog and ends
 * the loop. A delete event naming the selected keys is then published to the UI event manager.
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
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

/**
 * show the delete form for delete bin coordinate detail entity.
 *
 */
public class ShowBinCoordinateDetailDeleteFormCommand extends ShowDeleteFormCommand {

    public ShowBinCoordinateDetailDeleteFormCommand(String inFormId) {
        super(inFormId);
    }
        @Override
        public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
            // Read while the command runs and held in a final local so the anonymous callback,
            // which runs only after the user answers, can use it.
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();

            OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                protected void safeExecute(ButtonType inOption) {
                    // A null answer is treated the same as NO and deletes nothing.
                    if ((inOption != null) && (inOption.equals(ButtonType.YES))) {
                        for (Serializable primaryKey : inPrimaryKeys) {
                            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                            yardBizFacade.deleteBinCoordinateDetail(userContext, mc, primaryKey);
                            // Keys after a failed one are not attempted: with keys A, B and C
                            // where B fails, A is deleted, C is left alone, and one error dialog
                            // appears.
                            if(mc.hasError())
                            {
                               				MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                break;
                            }

                        }
                        // Reached whether or not the loop stopped early, so listeners receive the
                        // whole inPrimaryKeys array, not only the keys that were deleted.
                        CarinaEntityUIEvent entityEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, inEntityName, inPrimaryKeys);
                        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
                    }
                }
            });
        }
}

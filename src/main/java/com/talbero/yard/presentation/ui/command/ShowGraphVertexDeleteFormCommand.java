/*
 * Asks the user to confirm deleting the selected graph vertices, then deletes them one key at a
 * time through the yard business facade's vertex delete. Each key gets its own message collector;
 * the first key that reports an error shows an error dialog and the remaining keys are skipped.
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

public class ShowGraphVertexDeleteFormCommand extends ShowDeleteFormCommand {
    public ShowGraphVertexDeleteFormCommand(String inFormId) {
        super(inFormId);
    }

  @Override
  public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
        // Captured before the dialog opens and kept final so the callback can use it once the user
        // answers.
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();

        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            protected void safeExecute(ButtonType inOption) {
                // Any answer other than YES, including null, leaves every vertex in place.
                if ((inOption != null) && (inOption.equals(ButtonType.YES))) {
                    for (Serializable primaryKey : inPrimaryKeys) {
                        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        // One facade call per key, passing the constant true as the last argument,
                        // so an error can be tied to a single vertex before the next is tried.
                        yardBizFacade.deleteYardVertex(userContext, mc, primaryKey, true);
                        // Stops at the first failure: with keys A, B and C where B fails, A is
                        // deleted, C is untouched, and one error dialog shows B's messages.
                        if(mc.hasError())
                        {
                            MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports a fixed primary-key support value of 4 in place of the inherited one.
     */
    public int getPrimaryKeySupport() {
        return 4;
    }


}

/*
 * Confirms and deletes the selected prestage locations through the yard business facade, one key
 * at a time. After a YES answer each key is deleted with its own message collector, and the first
 * error shows a failure dialog and ends the loop. A delete event carrying the selected keys is
 * then published through the UI event manager so listeners can react.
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
 * @see com.talbero.framework.presentation.command.ShowDeleteFormCommand
 */
public class ShowPrestageLocationDeleteFormCommand extends ShowDeleteFormCommand {

    public ShowPrestageLocationDeleteFormCommand(String inFormId) {
        super(inFormId);
    }

    @Override
    public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
        // Taken before the dialog opens and held final so the callback, which runs only after the
        // user answers, can pass it to the facade.
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();

        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            protected void safeExecute(ButtonType inOption) {
                // A null or NO answer deletes nothing and publishes no event.
                if ((inOption != null) && (inOption.equals(ButtonType.YES))) {
                    for (Serializable primaryKey : inPrimaryKeys) {
                        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        // Each key is deleted in its own call with the constant true as the last
                        // argument, so a failure is known before the next key is tried.
                        yardBizFacade.deletePrestageLocation(userContext, mc, primaryKey, true);
                        // With keys A, B and C where B fails, A is deleted, C is never tried, and
                        // one dialog reports B's errors.
                        if (mc.hasError()) {
                            MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                            break;
                        }
                    }
                    // Published after the loop whether or not it stopped early, with the full
                    // inPrimaryKeys array rather than only the keys that were deleted.
                    CarinaEntityUIEvent entityEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, inEntityName, inPrimaryKeys);
                    FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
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

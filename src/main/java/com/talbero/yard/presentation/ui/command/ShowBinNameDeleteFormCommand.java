/*
 * Checks whether the selected bin names are referenced elsewhere before deleting them. When the
 * facade's review returns TRUE, the user sees a references warning with YES and NO, and YES
 * deletes all selected keys in one facade call, showing any errors in a dialog. Any other review
 * result, FALSE or null, falls back to the inherited delete form flow.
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
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

public class ShowBinNameDeleteFormCommand extends ShowDeleteFormCommand {
    public ShowBinNameDeleteFormCommand(String inFormId) {
        super(inFormId);
    }

    @Override
    public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The review is given the whole key array at once, and its single Boolean result picks
        // which of the two paths below runs.
        Boolean reviewSuccess = yardBizFacade.reviewBinNameReferences(userContext, mc, inPrimaryKeys);
        // Comparing through Boolean.TRUE.equals keeps a null result from throwing on unboxing and
        // sends it to the inherited flow.
        if (Boolean.TRUE.equals(reviewSuccess)) {
            OptionDialog.showQuestion(YardPropertyKeys.BIN_NAME_HAS_REFERENCES, getTitleMessage(), ButtonTypes.YES_NO,
                    new AbstractCarinaOptionCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            // Calling equals on the constant makes a null answer count as NO.
                            if (ButtonType.YES.equals(inOption)) {
                                // A new facade lookup and collector are taken inside the callback,
                                // so delete errors are checked apart from any messages gathered
                                // during the review.
                                IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                yardBizFacade.deleteBinName(userContext, mc, inPrimaryKeys);
                                if (mc.hasError()) {
                                    MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                }
                            }
                        }
                    });
        } else {
            // Hands the keys to ShowDeleteFormCommand's own confirmation and delete handling.
            super.execute(inEntityName, inPrimaryKeys);
        }
    }


}

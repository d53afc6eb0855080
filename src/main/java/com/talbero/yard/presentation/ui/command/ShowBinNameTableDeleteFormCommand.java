/*
 * Checks whether the selected bin name tables are referenced before deleting them. A TRUE result
 * from the facade's review opens a references warning with YES and NO; YES removes every selected
 * table in a single facade call and shows a dialog if the collector reports errors. FALSE or null
 * from the review sends the keys through the inherited delete form flow instead.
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

public class ShowBinNameTableDeleteFormCommand extends ShowDeleteFormCommand {

    public ShowBinNameTableDeleteFormCommand(String inFormId) {
        super(inFormId);
    }

    @Override
    public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The whole key array is reviewed in one call; its Boolean result decides between the
        // warning dialog and the inherited flow.
        Boolean reviewSuccess = yardBizFacade.reviewBinNameTablesReferences(userContext, mc, inPrimaryKeys);
        // Boolean.TRUE.equals avoids unboxing a null result, so null is handled like FALSE.
        if (Boolean.TRUE.equals(reviewSuccess)) {
            OptionDialog.showQuestion(YardPropertyKeys.BIN_NAME_TABLE_HAS_REFERENCES, getTitleMessage(), ButtonTypes.YES_NO,
                    new AbstractCarinaOptionCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            // The constant is on the left so a null answer is simply treated as
                            // NO.
                            if (ButtonType.YES.equals(inOption)) {
                                // A fresh facade lookup and collector are used in the callback, so
                                // only delete errors decide whether the failure dialog appears.
                                IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
                                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                yardBizFacade.deleteBinNameTable(userContext, mc, inPrimaryKeys);
                                if (mc.hasError()) {
                                    MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                }
                            }
                        }
                    });
        } else {
            // Falls back to the inherited confirmation and delete behaviour of
            // ShowDeleteFormCommand.
            super.execute(inEntityName, inPrimaryKeys);
        }
    }
}

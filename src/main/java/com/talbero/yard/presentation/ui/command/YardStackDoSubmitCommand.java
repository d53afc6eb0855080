/*
 * Submits edits to a yard stack through the yard business facade. It first warns the user when the
 * minimum Z index is being changed to an empty value or to a value of at most 1. execute reads the
 * field changes to decide whether the warning is needed. If it is, the update is handed to the
 * dialog's OK callback; otherwise it runs at once. Either way the facade writes its messages into
 * the collector of the response that execute returns, and any exception thrown while preparing or
 * running the update is registered on that response.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * This is a submit class for yard stack edits.
 *
 */
public class YardStackDoSubmitCommand extends DefaultSubmitCommand {

    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        try {
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

            boolean showMessage = false;
            // The warning is only considered when the minimum Z index is among the changed fields,
            // so edits that leave it alone go straight to the update.
            if (inOutFieldChanges.hasFieldChange(BinField.ABN_Z_INDEX_MIN)) {
                Long zIndexMin = (Long) inOutFieldChanges.getFieldChange(BinField.ABN_Z_INDEX_MIN).getNewValue();
                // For example, a new value of 1 or an empty value shows the warning, while a value
                // of 2 skips it.
                showMessage = (zIndexMin == null || zIndexMin <= 1) ? true : false;
            }

            if (showMessage) {
                // The update runs only after the user presses OK, so it happens after execute has
                // already returned its response.
                OptionDialog.showInformation(YardPropertyKeys.OVERWRITE_YARD_STACK_LENGTHS_ALLOWED,
                    YardPropertyKeys.OVERWRITE_YARD_STACK_LENGTHS_ALLOWED_TITLE
                    , ButtonTypes.OK, new AbstractCarinaOptionCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            // Only an OK button is offered, so the chosen option is not checked
                            // before updating.
                            yardBizFacade.updateYardStack(userContext,response.getMessageCollector(), inEntityGkey,inOutFieldChanges);
                        }
                    }
                );
            } else {
                yardBizFacade.updateYardStack(userContext,response.getMessageCollector(), inEntityGkey,inOutFieldChanges);
            }
        } catch (Exception e) {
            response.registerExceptions(e);
        }
        return response;
    }
}

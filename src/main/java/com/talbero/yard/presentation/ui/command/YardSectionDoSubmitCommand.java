/*
 * Saves yard section edits through the yard facade's updateYardSection. When the allowed lengths
 * override has changed, the update runs inside the callback of an OK warning dialog instead of
 * directly. Both paths write into the same response's message collector.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.argo.OverridesField;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Yard Section DoSubmit submission command.
 */
public class YardSectionDoSubmitCommand implements IDoSubmitCommand {
    /**
     * Shows a warning dialog if the allowed lengths have been changed and updates the YardSection once it is confirmed;
     * otherwise updates the YardSection directly through YardBizFacade.
     */
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // This is final so that the dialog callback can use it. Messages from an update run in the
        // callback land in this same object.
        final BizResponse response = new BizResponse();
        try {
            final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();
            // A change to the allowed lengths override is the only edit that shows the stack
            // overwrite warning first.
            if (inOutFieldChanges.hasFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED)) {
                OptionDialog.showWarning(YardPropertyKeys.OVERWRITE_YARD_STACK_MSG, YardPropertyKeys.OVERWRITE_YARD_STACK_TITLE, ButtonTypes.OK, new AbstractCarinaOptionCommand() {
                    // The update runs for whatever button value arrives, since inOption is not
                    // read and the dialog offers only OK.
                    protected void safeExecute(ButtonType inOption) {
                        // This uses inEntityGkey and inOutFieldChanges from the enclosing method,
                        // so they must stay effectively final.
                        yardBizFacade.updateYardSection(userContext, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);
                    }
                });
            }
            else {
                yardBizFacade.updateYardSection(userContext, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);
            }
        }
        catch (Exception e) {
            // Exceptions from the bean lookup, the dialog or a direct update are registered on the
            // response rather than thrown.
            response.registerExceptions(e);
        }

        return response;
    }

    /**
     * Empty method.
     */
    public void dispose() {
        // Do nothing
    }
}

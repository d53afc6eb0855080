/*
 * Reverts the work instructions currently selected in the session's positionable selection model.
 * execute reads the selected keys from the "positionableSelectionModel" session bean and logs them
 * at warn level. With no selection it shows an error dialog and stops; otherwise it hands all the
 * keys to a WorkInstructionViewHelper built for the current user. A BizViolation from the revert
 * is shown in an error dialog rather than propagated, and the command returns null on every path.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.WorkInstructionViewHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RevertWorkInstructionsCommand extends AbstractBaseCommand {

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {

        // The cast assumes a rich UI request context; any other context type throws here.
        IRichUiRequestContext reqCtx = (IRichUiRequestContext) getRequestContext();
        PositionableSelectionModel positionableSelectionModel = (PositionableSelectionModel) reqCtx.getSessionLocalBean("positionableSelectionModel");
        Serializable[] selectedWiGkeys = positionableSelectionModel.getWiSelectionAsArray();

        LOGGER.warn("RevertWorkInstructionsCommand");
        LOGGER.warn("   WIs: " + Arrays.toString(selectedWiGkeys));

        // An empty selection produces a dialog, not an exception, and the helper is never called.
        if(selectedWiGkeys.length == 0) {
            BizFailure bizFailure = BizFailure.create("No WIs selected");
            MessageDialog.showMessageDialog(bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR );
            return null;
        }

        // A new helper is created on each run, bound to the current user context.
        WorkInstructionViewHelper moveHelper = new WorkInstructionViewHelper(FrameworkPresentationUtils.getUserContext());
        try {
            // All selected keys are sent in one call.
            moveHelper.revertWorkInstructions(selectedWiGkeys);
        } catch(BizViolation e) {
            // Only BizViolation is caught here; any other exception propagates out of execute.
            MessageDialog.showMessageDialog(e, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR );
        }

        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(RevertWorkInstructionsCommand.class);

}

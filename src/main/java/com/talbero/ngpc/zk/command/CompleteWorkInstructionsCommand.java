/*
 * Completes the work instructions that are selected in the session's positionable selection model.
 * execute reads the selected WI keys from the session-local bean. If the selection is empty, it
 * shows an error dialog and stops. Otherwise it passes the keys to a WorkInstructionViewHelper
 * built for the current user context. A BizViolation from the helper is shown in the same kind of
 * dialog, and execute returns null either way.
 */
package com.talbero.ngpc.zk.command;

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

public class CompleteWorkInstructionsCommand  extends AbstractBaseCommand {

  private static final Logger LOGGER = Logger.getLogger(CompleteWorkInstructionsCommand.class);

  public CompleteWorkInstructionsCommand() {
  }

  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {
    // Both casts expect a rich UI request context whose session holds a PositionableSelectionModel
    // under the "positionableSelectionModel" key.
    PositionableSelectionModel positionableSelectionModel = (PositionableSelectionModel) ((IRichUiRequestContext) getRequestContext()).getSessionLocalBean("positionableSelectionModel");
    Serializable[] selectedWiGkeys = positionableSelectionModel.getWiSelectionAsArray();
    LOGGER.warn("CompleteWorkInstructionsCommand");
    LOGGER.warn( "   WIs: " + Arrays.toString(selectedWiGkeys));

    // With nothing selected, the helper is never called; the user gets a BizFailure dialog
    // instead.
    if (selectedWiGkeys.length == 0) {
      BizFailure bizFailure = BizFailure.create("No WIs selected");
      MessageDialog.showMessageDialog(
          bizFailure, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
      return null;
    }

    WorkInstructionViewHelper moveHelper = new WorkInstructionViewHelper( FrameworkPresentationUtils.getUserContext());
    // Only BizViolation is caught and shown. Any other exception from completeWorkInstructions
    // leaves execute.
    try {
      moveHelper.completeWorkInstructions(selectedWiGkeys);
    }
    catch (BizViolation inBizViolation) {
      MessageDialog.showMessageDialog(
          inBizViolation, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }
    return null;
  }
}

/*
 * After a form saves successfully, runs the default handling and then refreshes the messages of
 * the validate-yard panel. It reaches that panel through a chain of attributes: the form's source
 * table manager, that manager's parent command, and the command's controller.
 */
package com.talbero.yard.presentation;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;

public class ReconcileValidateYardFormListener extends DefaultCreateAndUpdateListener {

    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
        super.updateSuccessful(inSource, inResponse);

        // Precondition: each attribute in the chain must be present and of the cast type, or the
        // chain fails here.
        ISharedUiTableManager parentTableManager = (ISharedUiTableManager)inSource.getAttribute("sourceTableSharedUiManager");
        VariformUiCommand variformUiCommand = (VariformUiCommand) parentTableManager.getAttribute("parent");
        ValidateYardPanelController panelController = (ValidateYardPanelController)variformUiCommand.getAttribute("controller");
        panelController.getValidateYardFormController().refreshMessages();
    }
}

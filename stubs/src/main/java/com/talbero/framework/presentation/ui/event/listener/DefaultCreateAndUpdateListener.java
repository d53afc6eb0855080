/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;

/** On success closes the form's window and refreshes the table it was opened from; on failure shows the messages. */
public class DefaultCreateAndUpdateListener implements ISubmitFormListener {

    @Override
    public void createSuccessful(IFormController inSource, BizResponse inResponse) {
        hideWindow(inSource);
        refreshSourceTable(inSource);
    }

    @Override
    public void createFailed(IFormController inSource, BizResponse inResponse) {
        MessageDialog.showMessageDialog(inResponse, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }

    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
        hideWindow(inSource);
        refreshSourceTable(inSource);
    }

    /** Reloads the rows of the table the form was opened from (attribute "sourceTableController"). */
    protected void refreshSourceTable(IFormController inSource) {
        Object table = inSource.getAttribute("sourceTableController");
        if (table instanceof com.talbero.framework.presentation.ui.table.ITableController) {
            ((com.talbero.framework.presentation.ui.table.ITableController) table).refresh();
        }
    }

    @Override
    public void updateFailed(IFormController inSource, BizResponse inResponse) {
        MessageDialog.showMessageDialog(inResponse, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }

    /** Makes the form's buttons unusable (the form stays open). */
    protected void disableButtons(IFormController inSource) {
        if (inSource instanceof FormController && ((FormController) inSource).getParentWindow() != null) {
            for (org.zkoss.zk.ui.Component c : ((FormController) inSource).getParentWindow().getLastChild().getChildren()) {
                if (c instanceof org.zkoss.zul.Button) {
                    ((org.zkoss.zul.Button) c).setDisabled(true);
                }
            }
        }
    }

    protected void hideWindow(IFormController inSource) {
        if (inSource instanceof FormController) {
            ((FormController) inSource).close();
        }
    }
}

/*
 * Table manager that keeps all shared table behaviour of its base class and replaces only the
 * delete action, so deleting a row opens the bin coordinate detail delete form.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.yard.presentation.ui.command.ShowBinCoordinateDetailDeleteFormCommand;

import java.util.Map;

public class BinCoordinateDetailUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Returns the command to show the detail delete form.
     */
    @Override
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        // The form id is handed straight to the new command.
        return new ShowBinCoordinateDetailDeleteFormCommand(inFormId);
    }

}

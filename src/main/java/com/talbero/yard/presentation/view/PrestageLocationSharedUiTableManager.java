package com.talbero.yard.presentation.view;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.yard.presentation.ui.command.ShowPrestageLocationDeleteFormCommand;

import java.util.Map;

/**
 * Customizes delete command
 */

public class PrestageLocationSharedUiTableManager extends DefaultSharedUiTableManager{

    /**
     * Returns command which shows the entity delete form
     *
     * @param inFormId Form id
     * @param inArgs   Arguments
     * @return Entity delete command
     */
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        // Replaces the default delete form so prestage locations are removed through their own
        // command.
        return new ShowPrestageLocationDeleteFormCommand(inFormId);
    }

}

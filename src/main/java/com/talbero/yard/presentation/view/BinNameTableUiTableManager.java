/*
 * Table manager for bin name tables that limits users to viewing when the entity open in the
 * source form belongs to an active yard model. init reads the source form controller from the
 * request context and caches the active-yard flag once. isGrantedBySecurity then consults that
 * flag on every check, so init must have run for the limit to apply. Deleting a row opens the bin
 * name table delete form.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.presentation.ui.command.ShowBinNameTableDeleteFormCommand;

import java.io.Serializable;
import java.util.Map;

public class BinNameTableUiTableManager extends DefaultSharedUiTableManager{
    private FormController _sourceFormController;
    private boolean _isActiveYard;

    @Override
    protected void init() {
        super.init();
        _sourceFormController = (FormController) PresentationContextUtils.getRequestContext().getAttribute("sourceFormController");
        // With no source form, or a form with no entity key, the flag keeps its default of false
        // and only the base security decides.
        if (_sourceFormController != null) {
            Serializable entityGkey = _sourceFormController.getEntityGkey();
            if (entityGkey != null) {
                // The single key is wrapped in a one-element array because the check takes an
                // array of keys.
                _isActiveYard = YardPresentationUtils.containsActiveYardModel(new Serializable[]{entityGkey});
            }
        }
    }

    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        boolean isAllowedBySecurity = super.isGrantedBySecurity(inAction);

        // This only narrows permissions: an action the base denies stays denied. On an active
        // yard, an allowed VIEW stays true and any other allowed action becomes false.
        if (_isActiveYard && isAllowedBySecurity) {
            return (FrameworkUserActions.VIEW == inAction);
        }

        return isAllowedBySecurity;
    }

    /**
     * Returns the command to show the detail delete form.
     */
    @Override
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        return new ShowBinNameTableDeleteFormCommand(inFormId);
    }
}

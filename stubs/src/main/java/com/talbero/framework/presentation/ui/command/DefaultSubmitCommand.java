/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.DefaultSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

import java.io.Serializable;
import java.util.Map;

/** Saves the form through the CRUD delegate: creates the entity when there is no gkey, else updates it. */
public class DefaultSubmitCommand implements IDoSubmitCommand {

    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        if (inEntityGkey == null) {
            return CrudDelegate.requestCreate(FrameworkPresentationUtils.getUserContext(), inEntityName, inOutFieldChanges);
        }
        return CrudDelegate.requestUpdate(FrameworkPresentationUtils.getUserContext(), inEntityName, inEntityGkey, inOutFieldChanges);
    }

    @Override
    public void dispose() {
    }
}

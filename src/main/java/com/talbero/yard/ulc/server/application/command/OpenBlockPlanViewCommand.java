/*
 * Enables a block-plan command only when the first selected key loads as a StackBlock value
 * object, fetching just its gkey and name fields.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class OpenBlockPlanViewCommand extends VariformUiCommandOverride
{
    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys)
    {
    }

    @Override
    public boolean isEnabled()
    {
        // Only the first source entry is checked, and an empty source disables the command; each
        // call does a fresh server lookup.
        if (getSource().size() >= 1)
            return getValueObject((Serializable)getSource().get(0)) != null;

        return false;
    }

	/**
	 * Returns whatever the retrieval yields, and a null result makes isEnabled return false.
	 */
	@Nullable
    private static ValueObject getValueObject(Serializable inPrimaryKey)
    {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext,  "StackBlock", inPrimaryKey,
                new String[]{BinField.ABN_GKEY.getFieldId(), BinField.ABN_NAME.getFieldId()});
        return vo;
    }
}

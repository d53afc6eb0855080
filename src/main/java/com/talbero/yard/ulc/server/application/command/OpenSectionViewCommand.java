/*
 * Takes a section key and an optional view mode from either a primary-key array or an arguments
 * map and passes both to internalExecute.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.util.ValueObject;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OpenSectionViewCommand extends VariformUiCommandOverride
{
    @Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys)
    {
        // Only the first key is used, so the array must hold at least one element; the view mode
        // is null on this path.
        internalExecute(inPrimaryKeys[0], null);
    }

    private void internalExecute(Serializable sectionGkey, String viewMode)
    {
    }

    /**
     * The map path first sets the title from "title" and stores the whole map as attributes, then
     * passes "entityGkey" and "viewMode"; the map must not be null here. It returns null in every
     * case.
     */
    @Override
    public Object execute(@Nullable Map<String, Object> inArguments)
    {
        setTitle((String)inArguments.get("title"));
        setAttributes(inArguments);
        internalExecute((Serializable)inArguments.get("entityGkey"), (String)inArguments.get("viewMode"));
        return null;
    }

    @Nullable
    private static ValueObject getValueObject(Serializable primaryKey)
    {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext,  "AbstractSection", primaryKey,
                new String[]{YardCompoundField.ABN_PARENT_BIN_NAME.getQualifiedId(),YardBizMetafield.ASN_ROW_NAME_STANDARD.getFieldId(),
                        YardBizMetafield.ASN_ROW_NAME_ALTERNATE.getFieldId()});
        return vo;
    }
}

/*
 * Opens a block plan view for a stack block, titled with the block's name. getValueObject fetches
 * the StackBlock's gkey and name through CrudDelegate. isEnabled enables the command only when the
 * first source item resolves to an entity. createComponents takes the key from the arguments or
 * the first source item, writes it back under "entityGkey", sets a translated title and then
 * delegates to ZkUriUiCommand.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.command.ZkUriUiCommand;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;

public class OpenBlockPlanViewCommand extends ZkUriUiCommand<Component> {

    @Nullable
    private static ValueObject getValueObject(Serializable inPrimaryKey) {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(userContext,
                "StackBlock",
                inPrimaryKey,
                new String[]{BinField.ABN_GKEY.getFieldId(), BinField.ABN_NAME.getFieldId()});
        return vo;
    }

    @Override
    public boolean isEnabled() {
        // Only the first source item is looked up, and any further items are ignored.
        if (getSource().size() >= 1) {
            ValueObject vo = getValueObject((Serializable) getSource().get(0));
            if (vo != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component createComponents(Map<String, Object> inArguments) {
        Serializable primaryKey = (Serializable) inArguments.get("entityGkey");
        // An "entityGkey" argument takes priority, and the first source item is used only when
        // that argument is missing.
        if (primaryKey == null && !getSource().isEmpty()) {
            primaryKey = (Serializable) getSource().get(0);
        }
        // The resolved key is written back, even when null, so the superclass reads the same key.
        inArguments.put("entityGkey", primaryKey);
        if (primaryKey != null) {
            ValueObject vao = getValueObject(primaryKey);
            // When no entity is found the name is empty, so the title becomes the stack-block
            // label followed by a single space.
            String blockName = vao != null ? vao.getFieldString(BinField.ABN_NAME) : "";
            RequestContext rc = PresentationContextUtils.getRequestContext();
            MessageTranslator translator = rc.getMessageTranslator();
            String label = translator.getMessage(YardPropertyKeys.LABEL_STACK_BLOCK) + " " + blockName;
            setTitle(label);
        }

        return super.createComponents(inArguments);
    }
}

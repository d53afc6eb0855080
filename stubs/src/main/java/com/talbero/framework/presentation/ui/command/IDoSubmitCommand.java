/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.IDoSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;

import java.io.Serializable;
import java.util.Map;

/** Saves what a form entered: the form's attributes, the entity (null gkey: a new one) and the field changes. */
public interface IDoSubmitCommand {

    BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges);

    void dispose();
}

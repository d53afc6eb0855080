/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.IDoBeforeSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;

import java.io.Serializable;
import java.util.Map;

/** Runs before a form's submit; may adjust the field changes or answer errors that stop the submit. */
public interface IDoBeforeSubmitCommand {

    BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges);

    void dispose();
}

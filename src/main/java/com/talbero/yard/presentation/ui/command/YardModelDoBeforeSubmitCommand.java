/*
 * Runs before a yard model form is submitted and blocks edits to an active yard model by
 * registering a violation on the response.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.IDoBeforeSubmitCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Checks that a yard model can be edited
 */
public class YardModelDoBeforeSubmitCommand implements IDoBeforeSubmitCommand {

    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // A null key has no stored model to check, so an empty response is returned without doing
        // the lookup.
        if (inEntityGkey == null) {
            return new BizResponse();
        }
        // An active yard model cannot be edited.
        BizResponse bizResponse = new BizResponse();
        // The single key is wrapped in an array because containsActiveYardModel takes an array of
        // keys.
        if (YardPresentationUtils.containsActiveYardModel(new Serializable[]{inEntityGkey})) {
            bizResponse.registerExceptions(BizViolation.create(YardPropertyKeys.CANNOT_EDIT_ACTIVE_YARD_MODEL, null));
        }
        return bizResponse;
    }

	/**
	 * Empty method.
	 */
	public void dispose() {
		// Do nothing
	}
}

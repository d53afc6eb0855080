/*
 * Opens an RTG lane form read-only when its yard model is active.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;

public class RtgLaneFormController extends FormController {

	@Override
	public boolean initForm() {

		// Check if part of active yard. If yes, VIEW
		Serializable yardModelGkey = (Serializable) getAttribute("masterRefFieldValue");
		// A null master key skips the check and keeps the requested action; an active model
		// switches to VIEW before super.initForm builds the form.
		if (yardModelGkey != null) {
			boolean isActiveYardModel = YardPresentationUtils.containsActiveYardModel(new Serializable[]{yardModelGkey});
			if (isActiveYardModel) {
				setFormAction(FormAction.VIEW);
			}
		}

		return super.initForm();
	}
}

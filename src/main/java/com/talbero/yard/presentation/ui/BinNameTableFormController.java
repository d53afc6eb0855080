/*
 * Before the bin name table form initialises, switches it to view-only when its owning yard model
 * (passed as the master reference value) is an active yard model, unless the form was opened as a
 * clone. Without a master reference the form keeps its configured action.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BinNameTableFormController extends FormController {
	
	/**
	 * @return whether initialization of form was successful.
	 */
	public boolean initForm() {
		Serializable yardModelGkey = (Serializable) getAttribute("masterRefFieldValue");
		if (yardModelGkey != null) {
			Boolean isClone = (Boolean) this.getAttribute("clone");
			// A missing clone attribute counts as not a clone.
			if (isClone == null || !isClone.booleanValue()) {
				// Bin names of an active yard model are shown read-only
                boolean isActiveYardModel = YardPresentationUtils.containsActiveYardModel(new Serializable[]{yardModelGkey});
                if (isActiveYardModel) {
                    setFormAction(FormAction.VIEW);
                }
			}
		}
		return super.initForm();
	}
}

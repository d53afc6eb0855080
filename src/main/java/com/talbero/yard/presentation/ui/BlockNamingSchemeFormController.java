/*
 * Sets up the block naming scheme form. The top-left and bottom-right stack UI and host name
 * fields go into the framework's ignore list, and submitting the form goes through a
 * ReconcileValidateYardFormListener.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.presentation.ReconcileValidateYardFormListener;

@SuppressWarnings("serial")
public class BlockNamingSchemeFormController extends FormController {

	/**
	 * The ignore list is applied only after the base configuration has finished.
	 */
	protected void configure() {
		super.configure();
		setFieldsToIgnore();

	}

	public ISubmitFormListener createSubmitFormListener() {
		return new ReconcileValidateYardFormListener(); 
	}
	private void setFieldsToIgnore() {
		MetafieldIdList ignoreFields = new MetafieldIdList();
		ignoreFields.add(YardBizMetafield.STKBLK_TOP_LEFT_STACK_UI_NAME);
		ignoreFields.add(YardBizMetafield.STKBLK_TOP_LEFT_STACK_HOST_NAME);
		ignoreFields.add(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_UI_NAME);
		ignoreFields.add(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_HOST_NAME);
		super.setFieldsToIgnore(ignoreFields);
	}
}

/*
 * Shows errors from a bin form submit in a text dialog, with the collected messages cut down by
 * YardEditorUtils.stripMessages to a limit of 2500.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.yard.presentation.YardEditorUtils;

/**
 * Strip the Carina messages if they are too long, for bins
 *
 */
@SuppressWarnings({"serial"})
public class DefaultBinSubmitFormCommand extends SubmitFormCommand {

	@Override
	protected void  handleApplicationError(BizResponse inBizResponse) {
		// DefaultBinDoSubmitCommand uses the same 2500 limit for its cloning failure dialog, so
		// both dialogs cut messages alike.
		TextDialog.show(FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
				YardEditorUtils.stripMessages(inBizResponse.getMessageCollector(), 2500), false, null, true, null);
	}
}

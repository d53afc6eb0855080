package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.yard.presentation.YardEditorUtils;

import java.util.Map;

/**
 * Submit command for the Yard Model Editor.
 */
public class YardModelSubmitFormCommand extends SubmitFormCommand {

    /**
     * {@inheritDoc}
     * Enables the progress bar before submitting.
     */
    @Override
    public void execute(Map<String, Object> inAttributes) {
        // The flag is set before the superclass runs so that the submit shows a progress bar.
        setAttribute("progressBarEnabled", Boolean.TRUE);
        super.execute(inAttributes);
    }


    /**
     * {@inheritDoc}
     */

    @Override

    protected void handleApplicationError(BizResponse inBizResponse) {
        // Shows the collected messages, truncated, in a text dialog.
        TextDialog.show(FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR, YardEditorUtils.stripMessages(inBizResponse.getMessageCollector(), 2500), false, null, true, null);
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.MessageUtils;

/** Told which button the user chose in an option dialog (null when the dialog was closed). */
public abstract class AbstractCarinaOptionCommand {

    public void execute(ButtonType inOption) {
        try {
            safeExecute(inOption);
        } catch (Exception e) {
            MessageUtils.handleException(e);
        }
    }

    protected abstract void safeExecute(ButtonType inOption);
}

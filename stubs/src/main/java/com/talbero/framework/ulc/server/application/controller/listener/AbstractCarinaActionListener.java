/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

/** An action listener whose failures are reported to the user instead of escaping. */
public abstract class AbstractCarinaActionListener implements IActionListener {

    @Override
    public void actionPerformed(ActionEvent inEvent) {
        try {
            safeActionPerformed(inEvent);
        } catch (RuntimeException e) {
            MessageUtils.handleException(e);
        }
    }

    protected abstract void safeActionPerformed(ActionEvent inEvent);
}

/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.ulcjava.base.application.event.IWindowListener;
import com.ulcjava.base.application.event.WindowEvent;

/** A window listener whose failures are reported to the user instead of escaping. */
public abstract class AbstractCarinaWindowListener implements IWindowListener {

    @Override
    public void windowClosing(WindowEvent inEvent) {
        try {
            safeWindowClosing(inEvent);
        } catch (RuntimeException e) {
            MessageUtils.handleException(e);
        }
    }

    @Override
    public void windowClosed(WindowEvent inEvent) {
        try {
            safeWindowClosed(inEvent);
        } catch (RuntimeException e) {
            MessageUtils.handleException(e);
        }
    }

    protected abstract void safeWindowClosing(WindowEvent inEvent);

    protected abstract void safeWindowClosed(WindowEvent inEvent);
}

/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.message.MessageUtils;

/** A listener whose failures are shown to the user instead of breaking the request. */
public abstract class AbstractCarinaEventListener implements ICarinaEventListener {

    @Override
    public void actionPerformed(CarinaUIEvent inEvent) {
        try {
            safeActionPerformed(inEvent);
        } catch (Exception e) {
            MessageUtils.handleException(e);
        }
    }

    protected abstract void safeActionPerformed(CarinaUIEvent inCarinaUIEvent);
}

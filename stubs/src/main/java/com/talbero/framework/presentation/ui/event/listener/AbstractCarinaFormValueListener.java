/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.message.MessageUtils;

/** Told when a form widget's value changes; failures are shown to the user. */
public abstract class AbstractCarinaFormValueListener {

    public void valueChanged(CarinaFormValueEvent inEvent) {
        try {
            safeValueChanged(inEvent);
        } catch (Exception e) {
            MessageUtils.handleException(e);
        }
    }

    protected abstract void safeValueChanged(CarinaFormValueEvent inCarinaFormValueEvent);
}

/* Stand-in for the platform's com.talbero.framework.presentation.ui.CarinaButton, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.zk.view.ZButton;
import org.zkoss.zk.ui.event.Events;

/** A button of the UI; its ZK button is the adapter button. */
public class CarinaButton {

    private final ZButton _button;

    public CarinaButton(String inLabel, String inImage) {
        _button = new ZButton(inLabel, inImage);
    }

    public ZButton getAdapterButton() {
        return _button;
    }

    public void setLabel(String inLabel) {
        _button.setLabel(inLabel == null ? "" : inLabel);
    }

    public void setEnabled(boolean inEnabled) {
        _button.setDisabled(!inEnabled);
    }

    public void addListener(final ICarinaEventListener inListener) {
        _button.addEventListener(Events.ON_CLICK, e -> inListener.actionPerformed(new CarinaUIEvent(this)));
    }
}

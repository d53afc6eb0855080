/* Stand-in for the platform's com.talbero.framework.zk.view.ZButton, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;

/** A ZK button. */
public class ZButton extends Button {

    public ZButton() {
    }

    public ZButton(String inLabel, String inImage) {
        super(inLabel, inImage);
    }

    public void setVisibility(boolean inVisible) {
        setVisible(inVisible);
    }

    /** Tells the listener of each click, with this button as the event source. */
    public void addEventListener(final ICarinaEventListener inListener) {
        addEventListener(Events.ON_CLICK, inEvent -> inListener.actionPerformed(new CarinaUIEvent(this)));
    }
}

/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/** Told of UI events. */
public interface ICarinaEventListener {

    void actionPerformed(CarinaUIEvent inEvent);
}

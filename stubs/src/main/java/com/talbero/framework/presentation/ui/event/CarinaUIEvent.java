/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.CarinaUIEvent, which is not in this tree. */
package com.talbero.framework.presentation.ui.event;

import java.util.EventObject;

/** A UI event; its source is what it is about (a chosen button, a result map, the command that ran...). */
public class CarinaUIEvent extends EventObject {

    public CarinaUIEvent(Object inSource) {
        super(inSource == null ? NO_SOURCE : inSource);
    }

    @Override
    public Object getSource() {
        Object source = super.getSource();
        return source == NO_SOURCE ? null : source;
    }

    private static final Object NO_SOURCE = new Object();
}

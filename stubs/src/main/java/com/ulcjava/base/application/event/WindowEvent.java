/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.WindowEvent, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

import java.util.EventObject;

/** A window is closing or closed. */
public class WindowEvent extends EventObject {

    public WindowEvent(Object inSource) {
        super(inSource);
    }
}

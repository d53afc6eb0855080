/* Stand-in for the ULC toolkit's com.ulcjava.base.application.event.ActionEvent, which Maven Central does not serve. */
package com.ulcjava.base.application.event;

import java.util.EventObject;

/** A button was pressed. */
public class ActionEvent extends EventObject {

    private final String _actionCommand;

    public ActionEvent(Object inSource, String inActionCommand) {
        super(inSource);
        _actionCommand = inActionCommand;
    }

    public String getActionCommand() {
        return _actionCommand;
    }
}

/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.ScriptEvent, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

import java.util.EventObject;

/** The result (as text) of a script that a browser ran. */
public class ScriptEvent extends EventObject {

    private final String _result;

    public ScriptEvent(Object inSource, String inResult) {
        super(inSource);
        _result = inResult;
    }

    public String getResult() {
        return _result;
    }
}

/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.IScriptEventListener, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

/** Receives the result of a script run in an embedded browser. */
public interface IScriptEventListener {
    void scriptEvent(ScriptEvent inScriptEvent);
}

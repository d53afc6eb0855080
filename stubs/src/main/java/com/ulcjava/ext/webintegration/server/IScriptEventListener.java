/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.IScriptEventListener, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

public class IScriptEventListener {
}

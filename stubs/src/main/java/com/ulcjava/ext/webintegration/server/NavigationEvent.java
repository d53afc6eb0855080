/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.NavigationEvent, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

public class NavigationEvent {
}

/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.INavigationListener, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

/** Told when an embedded browser starts and finishes loading a page. */
public interface INavigationListener {
    void navigationStarted(NavigationEvent inNavigationEvent);

    void navigationFinished(NavigationFinishedEvent inNavigationFinishedEvent);
}

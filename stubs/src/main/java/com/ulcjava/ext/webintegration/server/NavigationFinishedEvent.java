/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.NavigationFinishedEvent, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

/** A browser has loaded a URL. */
public class NavigationFinishedEvent extends NavigationEvent {

    public NavigationFinishedEvent(Object inSource, String inUrl) {
        super(inSource, inUrl);
    }
}

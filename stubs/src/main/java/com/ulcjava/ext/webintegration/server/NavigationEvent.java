/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.NavigationEvent, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

import java.util.EventObject;

/** A browser starts loading a URL. */
public class NavigationEvent extends EventObject {

    private final String _url;

    public NavigationEvent(Object inSource, String inUrl) {
        super(inSource);
        _url = inUrl;
    }

    public String getUrl() {
        return _url;
    }
}

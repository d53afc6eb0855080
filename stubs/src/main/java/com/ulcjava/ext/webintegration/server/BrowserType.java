/* Stand-in for the ULC toolkit's com.ulcjava.ext.webintegration.server.BrowserType, which Maven Central does not serve. */
package com.ulcjava.ext.webintegration.server;

/** The kind of browser an embedded browser component uses. */
public final class BrowserType {

    private static final BrowserType CROSS_PLATFORM = new BrowserType("crossPlatform");

    private final String _name;

    private BrowserType(String inName) {
        _name = inName;
    }

    /** The browser that runs on every client platform. */
    public static BrowserType getCrossPlatformBrowser() {
        return CROSS_PLATFORM;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}

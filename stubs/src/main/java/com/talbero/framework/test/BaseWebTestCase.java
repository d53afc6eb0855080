/* Stand-in for the platform's com.talbero.framework.test.BaseWebTestCase, which is not in this tree. */
package com.talbero.framework.test;

import net.sourceforge.jwebunit.WebTestCase;

/** Base of the web test cases, run against the application server of the build (BC tells where it listens). */
public class BaseWebTestCase extends WebTestCase {
    /** Where the application server of the build listens. */
    protected static final BuildConfig BC = new BuildConfig();

    public BaseWebTestCase() {
    }

    public BaseWebTestCase(String inName) {
        super(inName);
    }

    /** The server the web tests address: port from system property "test.web.port" (default 8080). */
    public static class BuildConfig {
        public int getPort() {
            return Integer.getInteger("test.web.port", 8080);
        }
    }
}

/* Stand-in for the platform's com.talbero.framework.logging.LdcMessageTracker, which is not in this tree. */
package com.talbero.framework.logging;

import org.apache.log4j.Logger;

/** The logger tracing live data cache (LDC) messages; turn it to DEBUG to follow cache updates. */
public class LdcMessageTracker {
    private static final Logger LOGGER = Logger.getLogger(LdcMessageTracker.class);

    private LdcMessageTracker() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}

/* Stand-in for the platform's com.talbero.framework.logging.LdcMessageTracker, which is not in this tree. */
package com.talbero.framework.logging;

public class LdcMessageTracker {
}

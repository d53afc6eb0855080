/* Stand-in for the platform's com.talbero.framework.esb.server.ESBServerHelper, which is not in this tree. */
package com.talbero.framework.esb.server;

public class ESBServerHelper {
}

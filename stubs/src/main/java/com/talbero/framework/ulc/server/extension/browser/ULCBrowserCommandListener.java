/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.browser.ULCBrowserCommandListener, which is not in this tree. */
package com.talbero.framework.ulc.server.extension.browser;

public class ULCBrowserCommandListener {
}

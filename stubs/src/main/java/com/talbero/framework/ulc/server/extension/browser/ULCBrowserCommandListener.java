/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.browser.ULCBrowserCommandListener, which is not in this tree. */
package com.talbero.framework.ulc.server.extension.browser;

import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.ulcjava.base.application.ULCWindow;

/** Listens to a browser's status for commands sent by the page; dialogs it opens go over the parent window. */
public class ULCBrowserCommandListener {

    private final ULCCarinaBrowser _browser;
    private ULCWindow _parentWindow;

    public ULCBrowserCommandListener(ULCCarinaBrowser inBrowser) {
        _browser = inBrowser;
    }

    public ULCCarinaBrowser getBrowser() {
        return _browser;
    }

    public ULCWindow getParentWindow() {
        return _parentWindow;
    }

    public void setParentWindow(ULCWindow inParentWindow) {
        _parentWindow = inParentWindow;
    }
}

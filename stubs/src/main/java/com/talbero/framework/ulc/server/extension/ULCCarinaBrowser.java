/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.ULCCarinaBrowser, which is not in this tree. */
package com.talbero.framework.ulc.server.extension;

import com.talbero.framework.ulc.server.extension.browser.ULCBrowserCommandListener;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.ext.webintegration.server.BrowserType;
import com.ulcjava.ext.webintegration.server.INavigationListener;
import com.ulcjava.ext.webintegration.server.IScriptEventListener;
import com.ulcjava.ext.webintegration.server.NavigationEvent;
import com.ulcjava.ext.webintegration.server.NavigationFinishedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An embedded browser showing a web page (here: a ZK page of this application). With no ULC client there is no
 * browser engine: navigating records the URL and tells the navigation listeners; scripts are queued for a client
 * that never runs them, so their listeners are not called back.
 */
public class ULCCarinaBrowser extends ULCComponent {

    private final BrowserType _browserType;
    private String _url;
    private boolean _stopped;
    private boolean _disposed;
    private final List<INavigationListener> _navigationListeners = new ArrayList<>();
    private final List<ULCBrowserCommandListener> _statusListeners = new ArrayList<>();
    private final List<String> _pendingScripts = new ArrayList<>();

    public ULCCarinaBrowser(BrowserType inBrowserType) {
        _browserType = inBrowserType;
    }

    public BrowserType getBrowserType() {
        return _browserType;
    }

    public String getUrl() {
        return _url;
    }

    /** Opens inUrl: the navigation listeners are told it started and finished. */
    public void navigate(String inUrl) {
        if (_disposed) {
            throw new IllegalStateException("browser disposed");
        }
        _url = inUrl;
        _stopped = false;
        for (INavigationListener listener : new ArrayList<>(_navigationListeners)) {
            listener.navigationStarted(new NavigationEvent(this, inUrl));
        }
        for (INavigationListener listener : new ArrayList<>(_navigationListeners)) {
            listener.navigationFinished(new NavigationFinishedEvent(this, inUrl));
        }
    }

    public void executeScript(String inScript, IScriptEventListener inListener) {
        _pendingScripts.add(inScript);
    }

    public List<String> getPendingScripts() {
        return new ArrayList<>(_pendingScripts);
    }

    public void addNavigationListener(INavigationListener inListener) {
        _navigationListeners.add(inListener);
    }

    public void removeNavigationListener(INavigationListener inListener) {
        _navigationListeners.remove(inListener);
    }

    public void addStatusListener(ULCBrowserCommandListener inListener) {
        _statusListeners.add(inListener);
    }

    public void removeStatusListener(ULCBrowserCommandListener inListener) {
        _statusListeners.remove(inListener);
    }

    public void stop() {
        _stopped = true;
        _pendingScripts.clear();
    }

    public boolean isStopped() {
        return _stopped;
    }

    public void dispose() {
        stop();
        _disposed = true;
        _navigationListeners.clear();
        _statusListeners.clear();
    }
}

/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.panel;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;

/** Controls a lazy panel: the subclass makes the panel in preparePanel, which runs on the first getPanel. */
public abstract class AbstractLazyPanelController {

    protected AbstractLazyPanel _panel;
    private boolean _disposed;

    protected abstract void preparePanel();

    public AbstractLazyPanel getPanel() {
        if (_panel == null) {
            preparePanel();
        }
        return _panel;
    }

    /** The request context of the current UI request. */
    protected RequestContext getUlcRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }

    public boolean isDisposed() {
        return _disposed;
    }

    /** Disposes the controller once: the subclass cleans up in internalDispose. */
    public void dispose() {
        if (!_disposed) {
            _disposed = true;
            internalDispose();
        }
    }

    /** Disposes the panel. */
    protected void internalDispose() {
        if (_panel != null) {
            _panel.dispose();
            _panel = null;
        }
    }
}

/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** A panel whose component is only built (by prepareComponent) when it is first asked for. */
public abstract class AbstractLazyPanel extends AbstractPanel {

    protected ULCComponent _component;

    @Override
    public ULCComponent getComponent() {
        if (_component == null) {
            prepareComponent();
        }
        return _component;
    }

    /** Builds the component and puts it in _component. */
    protected abstract void prepareComponent();

    public void dispose() {
        _component = null;
    }
}

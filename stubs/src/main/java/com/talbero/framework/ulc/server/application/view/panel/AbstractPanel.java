/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.panel.AbstractPanel, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** A view that builds one ULC component. */
public abstract class AbstractPanel {

    public abstract ULCComponent getComponent();
}

/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.panel.AbstractPanel, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view.panel;

public class AbstractPanel {
}

/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.panel;

public class AbstractLazyPanelController {
}

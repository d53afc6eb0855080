/* Stand-in for the platform's com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController, which is not in this tree. */
package com.talbero.framework.presentation.ui.panel;

public class DefaultCarinaPanelController {
}

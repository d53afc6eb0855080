/* Stand-in for the platform's com.talbero.framework.presentation.ui.panel.ICarinaPanelController, which is not in this tree. */
package com.talbero.framework.presentation.ui.panel;

import java.util.Map;

/** Controls a panel: a view made of the views of the variforms it includes. */
public interface ICarinaPanelController {

    /** The panel's attributes (those it was opened with, and "variformId"). */
    Map<String, Object> getAttributes();
}

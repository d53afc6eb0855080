/* Stand-in for the platform's com.talbero.framework.zk.help.HelpManager, which is not in this tree. */
package com.talbero.framework.zk.help;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.CarinaButton;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

/** Opens the help page of a view ("help/&lt;variformId&gt;.html") in a new browser window. */
public final class HelpManager {

    private HelpManager() {
    }

    public static String getHelpUrl(String inVariformId) {
        return "help/" + inVariformId + ".html";
    }

    /** Makes the button open the view's help page. */
    public static void enableHelpOnButton(CarinaButton inButton, Window inWindow, final String inVariformId) {
        inButton.addListener((CarinaUIEvent inEvent) -> {
            if (Executions.getCurrent() != null) {
                Executions.getCurrent().sendRedirect(getHelpUrl(inVariformId), "_blank");
            }
        });
    }
}

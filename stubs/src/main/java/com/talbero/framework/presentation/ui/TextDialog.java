/* Stand-in for the platform's com.talbero.framework.presentation.ui.TextDialog, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/** Shows a text in a window with a scrolling text area (logged outside a ZK request). */
public class TextDialog {

    private static final Logger LOGGER = Logger.getLogger(TextDialog.class);

    private TextDialog() {
    }

    /**
     * @param inEditable whether the text can be edited
     * @param inParent   the component to open the window in (null: the current page)
     * @param inModal    whether the window is modal
     * @param inCallback told of the (edited) text when the window closes, or null
     */
    public static void show(PropertyKey inTitle, String inText, boolean inEditable, Object inParent, boolean inModal,
                            IDialogCallback<String> inCallback) {
        String title = FrameworkPresentationUtils.getTranslation(inTitle);
        if (Executions.getCurrent() == null) {
            LOGGER.warn(title + ": " + inText);
            return;
        }
        Window window = new Window(title, "normal", true);
        window.setWidth("600px");
        final Textbox text = new Textbox(inText);
        text.setMultiline(true);
        text.setRows(20);
        text.setHflex("1");
        text.setReadonly(!inEditable);
        window.appendChild(text);
        if (inCallback != null) {
            window.addEventListener("onClose", e -> inCallback.process(text.getValue()));
        }
        window.setPage(Executions.getCurrent().getDesktop().getFirstPage());
        if (inModal) {
            window.doModal();
        } else {
            window.doOverlapped();
        }
    }
}

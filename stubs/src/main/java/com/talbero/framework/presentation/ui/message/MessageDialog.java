/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.MessageDialog, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Messagebox;

/** Shows the messages of a piece of work in a ZK Messagebox (logged when there is no ZK request). */
public class MessageDialog {

    private static final Logger LOGGER = Logger.getLogger(MessageDialog.class);

    private MessageDialog() {
    }

    public static void showMessageDialog(MessageCollector inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        StringBuilder sb = new StringBuilder();
        if (inHeader != null) {
            sb.append(OptionDialog.translate(inHeader, null)).append('\n');
        }
        if (inMessages != null) {
            for (Object message : inMessages.getMessages()) {
                UserMessage um = (UserMessage) message;
                sb.append(OptionDialog.translate(um.getMessageKey(), um.getParms())).append('\n');
            }
        }
        String title = OptionDialog.translate(inTitle, null);
        boolean error = inMessages != null && inMessages.hasError();
        if (Executions.getCurrent() == null) {
            LOGGER.warn(title + ": " + sb);
            return;
        }
        Messagebox.show(sb.toString().trim(), title, Messagebox.OK, error ? Messagebox.ERROR : Messagebox.INFORMATION);
    }

    public static void showMessageDialog(BizResponse inResponse, PropertyKey inHeader, PropertyKey inTitle) {
        showMessageDialog(inResponse == null ? null : inResponse.getMessageCollector(), inHeader, inTitle);
    }

    public static void showMessageDialog(BizViolation inViolation, PropertyKey inHeader, PropertyKey inTitle) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        mc.registerExceptions(inViolation);
        showMessageDialog(mc, inHeader, inTitle);
    }

    public static void showMessageDialog(UserMessage inMessage, PropertyKey inHeader, PropertyKey inTitle) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        mc.appendMessage(inMessage);
        showMessageDialog(mc, inHeader, inTitle);
    }

    /** The same, for a dialog opened from the given parent window. */
    public static void showMessageDialog(Object inParentWindow, MessageCollector inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        showMessageDialog(inMessages, inHeader, inTitle);
    }
}

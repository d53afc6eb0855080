/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.MessageUtils, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import org.apache.log4j.Logger;

/** Shows failures to the user. */
public class MessageUtils {

    private static final Logger LOGGER = Logger.getLogger(MessageUtils.class);

    private MessageUtils() {
    }

    /** Logs the exception and shows it (its violations, or the failure) in a message dialog. */
    public static void handleException(Exception inException) {
        LOGGER.error("UI action failed", inException);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        mc.registerExceptions(inException);
        MessageDialog.showMessageDialog(mc, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }
}

/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorUtils, which is not in this tree. */
package com.talbero.framework.util.message;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.util.Locale;

/** Helpers over message collectors. */
public class MessageCollectorUtils {
    private MessageCollectorUtils() {
    }

    /** Adds the messages of inFrom to inTo. */
    public static void appendMessages(MessageCollector inTo, MessageCollector inFrom) {
        for (Object message : inFrom.getMessages()) {
            inTo.appendMessage((UserMessage) message);
        }
    }

    /** Records the violation chain in the collector of the transaction running on this thread. */
    public static void appendExceptionChain(BizViolation inViolation) {
        TransactionParms parms = TransactionParms.getBoundParms();
        if (parms == null) {
            throw new IllegalStateException("appendExceptionChain called outside a transaction", inViolation);
        }
        parms.getMessageCollector().registerExceptions(inViolation);
    }

    /** The message text; the stand-in has the default (English) wording only, whatever inLocale. */
    public static String expandMessage(PropertyKey inKey, Locale inLocale, Object[] inParms) {
        return inKey.format(inParms);
    }
}

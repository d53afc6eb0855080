/* Stand-in for the platform's com.talbero.framework.util.CarinaUtils, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

/** Exception helpers. */
public class CarinaUtils {
    private CarinaUtils() {
    }

    /** The root cause of inException (itself if it has none). */
    public static Throwable unwrap(Exception inException) {
        Throwable cause = inException;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    /** The messages of inMessageCollector as one chain of violations, in their order. */
    public static BizViolation convertToBizViolation(MessageCollector inMessageCollector) {
        BizViolation chain = null;
        for (Object message : inMessageCollector.getMessages()) {
            BizViolation violation;
            if (message instanceof BizViolation) {
                violation = (BizViolation) message;
            } else if (message instanceof UserMessage) {
                violation = BizViolation.create(((UserMessage) message).getMessageKey(), null, ((UserMessage) message).getParms());
            } else {
                violation = BizViolation.create(PropertyKeyFactory.keyWithFormat(String.valueOf(message), String.valueOf(message)), null);
            }
            if (chain == null) {
                chain = violation;
            } else {
                chain.appendToChain(violation);
            }
        }
        return chain != null ? chain : BizViolation.create(PropertyKeyFactory.keyWithFormat("NO_MESSAGES", "No messages"), null);
    }
}

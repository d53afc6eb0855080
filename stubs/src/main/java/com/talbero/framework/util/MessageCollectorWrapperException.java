/* Stand-in for the platform's com.talbero.framework.util.MessageCollectorWrapperException, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.util.message.MessageCollector;

/** Carries the messages of a failed operation up as an unchecked exception. */
public class MessageCollectorWrapperException extends RuntimeException {
    private final transient MessageCollector _messageCollector;

    public MessageCollectorWrapperException(MessageCollector inMessageCollector) {
        super(inMessageCollector == null ? null : inMessageCollector.toCompactString());
        _messageCollector = inMessageCollector;
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }
}

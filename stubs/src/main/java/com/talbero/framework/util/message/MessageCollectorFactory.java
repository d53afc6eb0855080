/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorFactory, which is not in this tree. */
package com.talbero.framework.util.message;

/** Makes empty message collectors. */
public class MessageCollectorFactory {
    private MessageCollectorFactory() {
    }

    public static MessageCollector createMessageCollector() {
        return new MessageCollector();
    }
}

/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorSupplier, which is not in this tree. */
package com.talbero.framework.util.message;

import java.util.function.Supplier;

/** Supplies a new, empty message collector on each call. */
public class MessageCollectorSupplier implements Supplier<MessageCollector> {
    @Override
    public MessageCollector get() {
        return MessageCollectorFactory.createMessageCollector();
    }
}

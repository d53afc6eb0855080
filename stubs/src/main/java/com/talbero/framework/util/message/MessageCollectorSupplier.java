/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorSupplier, which is not in this tree. */
package com.talbero.framework.util.message;

public class MessageCollectorSupplier {
}

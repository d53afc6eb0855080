/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorFactory, which is not in this tree. */
package com.talbero.framework.util.message;

public class MessageCollectorFactory {
}

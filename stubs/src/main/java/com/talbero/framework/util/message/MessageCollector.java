/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollector, which is not in this tree. */
package com.talbero.framework.util.message;

public class MessageCollector {
}

/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollectorUtils, which is not in this tree. */
package com.talbero.framework.util.message;

public class MessageCollectorUtils {
}

/* Stand-in for the platform's com.talbero.framework.util.message.MessageLevel, which is not in this tree. */
package com.talbero.framework.util.message;

public class MessageLevel {
}

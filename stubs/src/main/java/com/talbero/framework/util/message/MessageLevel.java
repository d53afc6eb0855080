/* Stand-in for the platform's com.talbero.framework.util.message.MessageLevel, which is not in this tree. */
package com.talbero.framework.util.message;

/** Severity of a message, lowest first. */
public enum MessageLevel {
    INFO, WARNING, SEVERE
}

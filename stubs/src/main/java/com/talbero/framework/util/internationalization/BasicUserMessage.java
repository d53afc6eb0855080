/* Stand-in for the platform's com.talbero.framework.util.internationalization.BasicUserMessage, which is not in this tree. */
package com.talbero.framework.util.internationalization;

public class BasicUserMessage {
}

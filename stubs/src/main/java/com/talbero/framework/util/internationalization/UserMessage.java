/* Stand-in for the platform's com.talbero.framework.util.internationalization.UserMessage, which is not in this tree. */
package com.talbero.framework.util.internationalization;

public class UserMessage {
}

/* Stand-in for the platform's com.talbero.framework.util.internationalization.UserMessage, which is not in this tree. */
package com.talbero.framework.util.internationalization;

import com.talbero.framework.util.message.MessageLevel;

/** A message for the user: a key, its parameters and a severity. */
public interface UserMessage extends IParameterAware {
    PropertyKey getMessageKey();

    MessageLevel getSeverity();
}

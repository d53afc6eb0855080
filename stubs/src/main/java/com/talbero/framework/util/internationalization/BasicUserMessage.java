/* Stand-in for the platform's com.talbero.framework.util.internationalization.BasicUserMessage, which is not in this tree. */
package com.talbero.framework.util.internationalization;

import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

/** A plain user message. */
public class BasicUserMessage implements UserMessage, Serializable {
    private final MessageLevel _severity;
    private final PropertyKey _key;
    private final Object[] _parms;

    public BasicUserMessage(MessageLevel inSeverity, PropertyKey inKey, Object[] inParms) {
        _severity = inSeverity;
        _key = inKey;
        _parms = inParms;
    }

    /** A severe message. */
    public static BasicUserMessage create(PropertyKey inKey, Object... inParms) {
        return new BasicUserMessage(MessageLevel.SEVERE, inKey, inParms);
    }

    @Override
    public PropertyKey getMessageKey() {
        return _key;
    }

    @Override
    public Object[] getParms() {
        return _parms;
    }

    @Override
    public MessageLevel getSeverity() {
        return _severity;
    }

    @Override
    public String toString() {
        return _severity + ": " + (_key == null ? "" : _key.format(_parms));
    }
}

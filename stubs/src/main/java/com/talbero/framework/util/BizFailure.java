/* Stand-in for the platform's com.talbero.framework.util.BizFailure, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

/** An unchecked failure: a message key with parameters, or a wrapped exception. */
public class BizFailure extends RuntimeException implements UserMessage {
    private static final PropertyKey FAILURE = PropertyKeyFactory.keyWithFormat("FRAMEWORK__FAILURE", "{0}");
    private static final PropertyKey PROGRAMMING_FAILURE =
            PropertyKeyFactory.keyWithFormat("FRAMEWORK__PROGRAMMING_FAILURE", "Programming error: {0}");

    private final PropertyKey _messageKey;
    private final Object[] _parms;

    public BizFailure(PropertyKey inKey, Throwable inCause, Object[] inParms) {
        super(inKey == null ? null : inKey.format(inParms), inCause);
        _messageKey = inKey;
        _parms = inParms;
    }

    public static BizFailure create(String inMessage) {
        return new BizFailure(FAILURE, null, new Object[]{inMessage});
    }

    public static BizFailure create(PropertyKey inKey, Throwable inCause, Object... inParms) {
        return new BizFailure(inKey, inCause, inParms);
    }

    public static BizFailure createProgrammingFailure(String inMessage) {
        return new BizFailure(PROGRAMMING_FAILURE, null, new Object[]{inMessage});
    }

    /** A failure carrying the key and parameters of inCause when it has them. */
    public static BizFailure wrap(Throwable inCause) {
        if (inCause instanceof BizFailure) {
            return (BizFailure) inCause;
        }
        if (inCause instanceof UserMessage) {
            UserMessage um = (UserMessage) inCause;
            return new BizFailure(um.getMessageKey(), inCause, um.getParms());
        }
        return new BizFailure(FAILURE, inCause, new Object[]{String.valueOf(inCause)});
    }

    @Override
    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    @Override
    public Object[] getParms() {
        return _parms;
    }

    @Override
    public MessageLevel getSeverity() {
        return MessageLevel.SEVERE;
    }
}

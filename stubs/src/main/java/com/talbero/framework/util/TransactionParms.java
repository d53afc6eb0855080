/* Stand-in for the platform's com.talbero.framework.util.TransactionParms, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/** The user and message collector of the transaction running on this thread (bound by PersistenceTemplate). */
public class TransactionParms {
    private static final ThreadLocal<TransactionParms> BOUND = new ThreadLocal<>();

    private final UserContext _userContext;
    private final MessageCollector _messageCollector;

    public TransactionParms(UserContext inUserContext, MessageCollector inMessageCollector) {
        _userContext = inUserContext;
        _messageCollector = inMessageCollector;
    }

    public static boolean isBound() {
        return BOUND.get() != null;
    }

    /** The parms of the running transaction, or null outside one. */
    public static TransactionParms getBoundParms() {
        return BOUND.get();
    }

    /** Binds inParms to this thread; answers the parms bound before (null for none), to restore with bind. */
    public static TransactionParms bind(TransactionParms inParms) {
        TransactionParms previous = BOUND.get();
        if (inParms == null) {
            BOUND.remove();
        } else {
            BOUND.set(inParms);
        }
        return previous;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }
}

/* Stand-in for the platform's com.talbero.framework.util.BizViolation, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A checked business rule violation: a message key with parameters, possibly chained to further violations. */
public class BizViolation extends Exception implements UserMessage {
    private MessageLevel _severity = MessageLevel.SEVERE;
    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private BizViolation _nextViolation;

    public BizViolation(PropertyKey inKey, Throwable inCause, MetafieldId inFieldId, Object inFieldValue, Object[] inParms) {
        super(inKey == null ? null : inKey.format(inParms), inCause);
        _messageKey = inKey;
        _parms = inParms;
    }

    /** A new violation with inNext chained behind it. */
    public static BizViolation create(PropertyKey inKey, BizViolation inNext, Object... inParms) {
        BizViolation bv = new BizViolation(inKey, null, null, null, inParms);
        bv._nextViolation = inNext;
        return bv;
    }

    /** A violation reporting the business failure inFailure (its message key and parameters). */
    public static BizViolation create(BizFailure inFailure) {
        return new BizViolation(inFailure.getMessageKey(), inFailure, null, null, inFailure.getParms());
    }

    /** A violation about the field inFieldId, with inNext chained behind it. */
    public static BizViolation createFieldViolation(PropertyKey inKey, BizViolation inNext, MetafieldId inFieldId, Object... inParms) {
        BizViolation bv = new BizViolation(inKey, null, inFieldId, null, inParms);
        bv._nextViolation = inNext;
        return bv;
    }

    /** Appends inViolation at the end of this chain; answers this (the head of the chain). */
    public BizViolation appendToChain(BizViolation inViolation) {
        BizViolation last = this;
        while (last._nextViolation != null) {
            last = last._nextViolation;
        }
        if (inViolation != this) {
            last._nextViolation = inViolation;
        }
        return this;
    }

    public BizViolation getNextViolation() {
        return _nextViolation;
    }

    /** This violation and those chained behind it, in order. */
    public Iterator iterator() {
        List<BizViolation> chain = new ArrayList<>();
        for (BizViolation bv = this; bv != null; bv = bv._nextViolation) {
            chain.add(bv);
        }
        return chain.iterator();
    }

    @Override
    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    @Override
    public Object[] getParms() {
        return _parms;
    }

    /** SEVERE unless set otherwise. */
    @Override
    public MessageLevel getSeverity() {
        return _severity;
    }

    public void setSeverity(MessageLevel inSeverity) {
        _severity = inSeverity;
    }
}

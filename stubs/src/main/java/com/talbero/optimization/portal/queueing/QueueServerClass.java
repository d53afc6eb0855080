/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueServerClass, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

import java.io.Serializable;

/**
 * The transfer type a server offers or a job asks for (synchronous, asynchronous or undefined), and
 * whether a request for it is a hard requirement.
 */
public class QueueServerClass implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String SYNCHRONOUS = "SYNCHRONOUS";
    private static final String ASYNCHRONOUS = "ASYNCHRONOUS";
    private static final String UNDEFINED = "UNDEFINED";

    private final String _transferType;
    private final boolean _hardRequirement;

    protected QueueServerClass(String inTransferType, boolean inHardRequirement) {
        _transferType = inTransferType;
        _hardRequirement = inHardRequirement;
    }

    public static QueueServerClass getSynchronousTransferTypeRequest(boolean inHardRequirement) {
        return new QueueServerClass(SYNCHRONOUS, inHardRequirement);
    }

    public static QueueServerClass getAsynchronousTransferTypeRequest(boolean inHardRequirement) {
        return new QueueServerClass(ASYNCHRONOUS, inHardRequirement);
    }

    public static QueueServerClass getUndefinedTransferTypeRequest() {
        return new QueueServerClass(UNDEFINED, false);
    }

    public boolean isSynchronous() {
        return SYNCHRONOUS.equals(_transferType);
    }

    public boolean isAsynchronous() {
        return ASYNCHRONOUS.equals(_transferType);
    }

    public boolean isHardTransferTypeRequirement() {
        return _hardRequirement;
    }

    /**
     * "SYNCHRONOUS", "ASYNCHRONOUS" or "UNDEFINED".
     */
    public String getPreferrableTransferTypeAsString() {
        return _transferType;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof QueueServerClass && _transferType.equals(((QueueServerClass) inOther)._transferType)
                && _hardRequirement == ((QueueServerClass) inOther)._hardRequirement;
    }

    @Override
    public int hashCode() {
        return _transferType.hashCode() * 2 + (_hardRequirement ? 1 : 0);
    }

    @Override
    public String toString() {
        return _transferType + (_hardRequirement ? " (hard)" : "");
    }
}

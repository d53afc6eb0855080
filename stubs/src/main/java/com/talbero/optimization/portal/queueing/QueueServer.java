/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueServer, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A server (a stack position at a tier) with the jobs reserved on it, the transfer type it offers and
 * an external score the decker accumulates (lower is better).
 */
public class QueueServer {

    /**
     * Identifies a server: its stack key and tier.
     */
    public static class QSKeyRecord implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Serializable _key;
        private final long _tier;

        public QSKeyRecord(Serializable inKey, long inTier) {
            _key = inKey;
            _tier = inTier;
        }

        public Serializable getKey() {
            return _key;
        }

        public long getTier() {
            return _tier;
        }

        @Override
        public boolean equals(Object inOther) {
            return inOther instanceof QSKeyRecord && Objects.equals(_key, ((QSKeyRecord) inOther)._key)
                    && _tier == ((QSKeyRecord) inOther)._tier;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(_key) * 31 + Long.hashCode(_tier);
        }

        @Override
        public String toString() {
            return _key + ":" + _tier;
        }
    }

    private final List<QueueJob> _reservations;
    private final Object _state;
    private final QueueServerClass _serverClass;
    private final QSKeyRecord _keyRecord;
    private final String _name;
    private final String _altName;
    private long _externalScore;
    private boolean _unavailable;

    public QueueServer(List<QueueJob> inReservations, Object inState, QueueServerClass inServerClass, QSKeyRecord inKeyRecord,
                       String inName, String inAltName) {
        _reservations = inReservations;
        _state = inState;
        _serverClass = inServerClass;
        _keyRecord = inKeyRecord;
        _name = inName;
        _altName = inAltName;
    }

    public List<QueueJob> getReservations() {
        return _reservations;
    }

    public Object getState() {
        return _state;
    }

    public QSKeyRecord getKeyRecord() {
        return _keyRecord;
    }

    public Serializable getKey() {
        return _keyRecord.getKey();
    }

    public long getTier() {
        return _keyRecord.getTier();
    }

    /**
     * Unique per server (stack and tier).
     */
    public Serializable getSerializableKey() {
        return _keyRecord;
    }

    public String getName() {
        return _name;
    }

    public String getAltName() {
        return _altName;
    }

    public long getLaneIndex() {
        return 0L;
    }

    public boolean isSynchronous() {
        return _serverClass != null && _serverClass.isSynchronous();
    }

    public boolean isAsynchronous() {
        return _serverClass != null && _serverClass.isAsynchronous();
    }

    public long getExternalScore() {
        return _externalScore;
    }

    public void setExternalScore(long inExternalScore) {
        _externalScore = inExternalScore;
    }

    public boolean isUnavailable() {
        return _unavailable;
    }

    public void setUnavailable(boolean inUnavailable) {
        _unavailable = inUnavailable;
    }

    @Override
    public String toString() {
        return "QueueServer{" + _name + " " + _keyRecord + ", score=" + _externalScore + (_unavailable ? ", unavailable" : "") + "}";
    }
}

/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueJob, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

import java.io.Serializable;
import java.util.Date;

/**
 * A job (client) using a server for a reservation window: the server (stack) and tier it is on, its
 * direction, transfer type and urgency.
 */
public class QueueJob implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum JobDirection {
        INBOUND, OUTBOUND, UNDEFINED
    }

    public enum JobUrgency {
        UNDEFINED
    }

    private final QueueTimeWindow _reservationWindow;
    private final Long _duration;
    private final Serializable _serverKey;
    private final long _tier;
    private final Serializable _clientKey;
    private final JobDirection _direction;
    private final QueueServerClass _serverClass;
    private final JobUrgency _urgency;
    private Serializable _pairedJobKey;

    /**
     * @param inDuration job duration in milliseconds; null means the length of the reservation window
     */
    public QueueJob(QueueTimeWindow inReservationWindow, Long inDuration, Serializable inServerKey, long inTier,
                    Serializable inClientKey, JobDirection inDirection, QueueServerClass inServerClass, JobUrgency inUrgency) {
        _reservationWindow = inReservationWindow;
        _duration = inDuration;
        _serverKey = inServerKey;
        _tier = inTier;
        _clientKey = inClientKey;
        _direction = inDirection;
        _serverClass = inServerClass;
        _urgency = inUrgency;
    }

    public QueueTimeWindow getReservationWindow() {
        return _reservationWindow;
    }

    public Date getReservationStart() {
        return _reservationWindow == null ? null : _reservationWindow.getStart();
    }

    public Date getReservationEnd() {
        return _reservationWindow == null ? null : _reservationWindow.getEnd();
    }

    public long getDurationMillis() {
        if (_duration != null) {
            return _duration;
        }
        return _reservationWindow == null ? 0L : _reservationWindow.getDurationMillis();
    }

    public Serializable getServerKey() {
        return _serverKey;
    }

    public long getTier() {
        return _tier;
    }

    public Serializable getClientKey() {
        return _clientKey;
    }

    public JobDirection getDirection() {
        return _direction;
    }

    public QueueServerClass getServerClass() {
        return _serverClass;
    }

    public JobUrgency getUrgency() {
        return _urgency;
    }

    /**
     * Key of the job twinned with this one, or null.
     */
    public Serializable getPairedJobKey() {
        return _pairedJobKey;
    }

    public void setPairedJobKey(Serializable inPairedJobKey) {
        _pairedJobKey = inPairedJobKey;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{client=" + _clientKey + ", server=" + _serverKey + ":" + _tier + ", " + _direction
                + ", " + _urgency + ", window=" + _reservationWindow + "}";
    }
}

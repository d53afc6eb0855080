/*
 * Describes one transfer zone slot as a queue server. Alongside the base reservations and key
 * record, it carries fixed facts from construction: the twin and blocking slots, move-kind and
 * blocking flags, and data on the Che occupying the slot. It also carries state the solve sets
 * afterwards: lane and index positions, a priority job, the adjacent slot and a score map.
 * incrementScore raises the external score and marks the server unavailable once the score reaches
 * MAX_POSSIBLE_PENALTY or overflows. compareLaneWith orders servers by lane index, in a direction
 * taken from a global preference.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServer;
import com.talbero.optimization.portal.queueing.QueueServerClass;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Queue server representing a transfer zone slot for the transfer zone decker.
 */
public class TZDeckerServer extends QueueServer {

    /**
     * Only the first six arguments go to QueueServer; everything else is kept here. The adjacent
     * slot record always starts null and can only be filled later through
     * setAdjacentServerKeyRecord.
     */
    public TZDeckerServer(List<QueueJob> inReservations, Object inState, QueueServerClass inServerClass,
                          QSKeyRecord inServerKeyRecord, QSKeyRecord inQsTwinPairedServerKeyRecord, String inServerName,
                          String inServerAltName, List<QSKeyRecord> inBlockingServerKeyRecords,
                          boolean inRequestedMoveKindIsAllowed, boolean inSomeMoveKindIsAllowed,
                          boolean inIsBlocked, boolean inIsTierRestricted, boolean inIsMenWorking,
                          boolean inStackLengthValidationPassed, String inOccCheName, String inOccCheJSS,
                          boolean inOccCheAvail, CheKindEnum inOccCheKind, Serializable inIncomingDriveWAKey,
                          String inCheBatteryStateString, boolean inCheIsCharging) {

        super(inReservations, inState, inServerClass, inServerKeyRecord, inServerName, inServerAltName);

        _qsTwinPairedServerKeyRecord = inQsTwinPairedServerKeyRecord;
        _blockingServerKeyRecords = inBlockingServerKeyRecords;
        _requestedMoveKindIsAllowed = inRequestedMoveKindIsAllowed;
        _someMoveKindIsAllowed = inSomeMoveKindIsAllowed;
        _isBlocked = inIsBlocked;
        _isTierRestricted = inIsTierRestricted;
        _isMenWorking = inIsMenWorking;
        _stackLengthValidationPassed = inStackLengthValidationPassed;

        _occCheName = inOccCheName;
        _occCheJSS = inOccCheJSS;
        _occCheAvail = inOccCheAvail;
        _occCheKind = inOccCheKind;
        _incomingDriveWAKey = inIncomingDriveWAKey;
        _qsAdjacentServerKeyRecord = null;
        _occCheBatteryState = inCheBatteryStateString;
        _occCheIsCharging = inCheIsCharging;

        // until proven otherwise
        _isAvailableNoReservations = true;
    }

    /**
     * Stays null until setPriorityJobInLane is called; readers must handle null.
     */
    private QueueJob _priorityJobInLane = null;

    public void setPriorityJobInLane(QueueJob inPriorityJobInLane) {
        _priorityJobInLane = inPriorityJobInLane;
    }

    public QueueJob getPriorityJobInLane() {
        return _priorityJobInLane;
    }

    public QSKeyRecord getPairedServerKeyRecord() {
        return _qsTwinPairedServerKeyRecord;
    }

    /**   Get Slot keyRecords that are necessary to place the transferZone
     * @return List<QSKeyRecord> of blocking slot keyRecords.*/
    public List<QSKeyRecord> getBlockingServerRecords() {
        // The list given to the constructor is returned itself, not a copy, so changes made
        // through it are seen by every holder of this server.
        return _blockingServerKeyRecords;
    }

    public boolean getRequestedMoveKindIsAllowed() {
        return _requestedMoveKindIsAllowed;
    }

    public boolean getSomeMoveKindIsAllowed() {
        return _someMoveKindIsAllowed;
    }

    public boolean getIsBlocked() {
        return _isBlocked;
    }

    public boolean getIsTierRestricted() {
        return _isTierRestricted;
    }

    public boolean getIsMenWorking() {
        return _isMenWorking;
    }

    public boolean getStackLengthValidationPassed() {
        return _stackLengthValidationPassed;
    }

    public String getOccCheName() {
        return _occCheName;
    }

    public String getOccCheJSS() {
        return _occCheJSS;
    }

    public String getOccCheBatteryState() {
        return _occCheBatteryState;
    }

    public boolean getOccCheIsCharging() {
        return _occCheIsCharging;
    }


    public void setIsAvailableNoReservations(boolean inIsAvailableNoReservations) {
        _isAvailableNoReservations = inIsAvailableNoReservations;
    }

    public boolean isAvailableNoReservations() {
        return _isAvailableNoReservations;
    }

    public boolean getOccCheAvail() {
        return _occCheAvail;
    }

    public CheKindEnum getOccCheKind() {
        return _occCheKind;
    }

    public Serializable getIncomingDriveWAKey() {
        return _incomingDriveWAKey;
    }

    public QueueServer.QSKeyRecord getAdjacentServerKeyRecord() {
        return _qsAdjacentServerKeyRecord;
    }

    public void setAdjacentServerKeyRecord(QueueServer.QSKeyRecord inQsAdjacentServerKeyRecord) {
        this._qsAdjacentServerKeyRecord = inQsAdjacentServerKeyRecord;
    }

    public Map<String, Serializable> getScoresMap() {
        return _scoresMap;
    }

    private final QSKeyRecord _qsTwinPairedServerKeyRecord;
    private QSKeyRecord _qsAdjacentServerKeyRecord;
    private final List<QSKeyRecord> _blockingServerKeyRecords;
    private final boolean _requestedMoveKindIsAllowed;
    private final boolean _someMoveKindIsAllowed;
    private final boolean _isBlocked;
    private final boolean _isTierRestricted;
    private final boolean _isMenWorking;
    private final boolean _stackLengthValidationPassed;
    private final String _occCheName;
    private final String _occCheJSS;
    private final boolean _occCheAvail;
    private final CheKindEnum _occCheKind;
    private final Serializable _incomingDriveWAKey;
    private final String _occCheBatteryState;
    private final boolean _occCheIsCharging;
    private boolean _isAvailableNoReservations;

    /**
     * Both indexes default to 0 until their setters are called.
     */
    public long getTpIndex() {
        return _tpIndex;
    }

    public void setTpIndex(long inTpIndex) {
        this._tpIndex = inTpIndex;
    }

    public long getMaxTpIndex() {
        return _maxTpIndex;
    }

    /**
     * Once the score is at or above MAX_POSSIBLE_PENALTY, further calls only mark the server
     * unavailable and leave the score unchanged. For example, a score of 100 plus 50 stores 150. A
     * score of MAX_POSSIBLE_PENALTY - 1 plus 10 reaches the limit, so the server is marked
     * unavailable and the score stays where it was.
     */
    public void incrementScore(long inAddScoreValue) {
        if (getExternalScore() >= MAX_POSSIBLE_PENALTY) {
            setUnavailable(true);
            return;
        }

        final long newPenalty = getExternalScore() + inAddScoreValue;
        // An overflow of a non-negative score shows up as a negative sum. For example, a score of
        // 10 plus Long.MAX_VALUE wraps below zero and is caught here. A negative starting score
        // or a negative addition skips that sign test.
        if (newPenalty < MAX_POSSIBLE_PENALTY && (getExternalScore() <= 0 || inAddScoreValue <= 0 || newPenalty >= 0)) {
            setExternalScore(newPenalty);
        } else {
            //if the new score reaches the maximum penalty or overflows then the server will be unavailable
            setUnavailable(true);
        }
    }

    private long _tpIndex;
    private long _maxTpIndex;
    private long _laneIndex;
    /**
     * A TreeMap keeps the score entries sorted by key. getScoresMap returns this live map, so
     * callers fill it in place.
     */
    private Map<String, Serializable> _scoresMap = new TreeMap<>();

    /**
     * Returns the value stored by setLaneIndex, 0 if it was never set, instead of the base class's
     * value.
     */
    @Override
    public long getLaneIndex() {
        return _laneIndex;
    }

    public void setLaneIndex(long inLaneIndex) {
        this._laneIndex = inLaneIndex;
    }

    /**
     * compare lane with given server based on the preferred lane order
     *
     * @param inSrv2 Second server
     * @return -1 if this server's lane comes first in the preferred order,
     * 1 if the second server's lane comes first,
     * 0 if lane is same
     */
    public int compareLaneWith(QueueServer inSrv2) {
        // The preference is read again on each call, so the order can change between calls if that
        // setting changes. With lanes 2 and 5, ascending order gives -1 and descending order gives
        // 1.
        final boolean isLaneOrderAscending = TransferZoneDeckerUtils.isAscendingLaneOrderPreferred();
        if (isLaneOrderAscending) {
            if (getLaneIndex() < inSrv2.getLaneIndex()) {
                return -1;
            } else if (getLaneIndex() > inSrv2.getLaneIndex()) {
                return 1;
            }
        } else {
            if (getLaneIndex() < inSrv2.getLaneIndex()) {
                return 1;
            } else if (getLaneIndex() > inSrv2.getLaneIndex()) {
                return -1;
            }
        }

        // Equal lane indexes give 0 in either direction.
        return 0;
    }

    public void setMaxTpIndex(long inMaxTpIndex) {
        this._maxTpIndex = inMaxTpIndex;
    }

    /**
     * Equals 4611686018427387903. Scores at or above this value make the server unavailable in
     * incrementScore.
     */
    public static final long MAX_POSSIBLE_PENALTY = Long.MAX_VALUE / 2;
}

/*
 * Holds a move time, the _obCvETD date and a flag telling whether the move time is based on vessel
 * time; no setters exist, but both Date objects are stored and returned by reference.
 */
package com.talbero.yard.business.decking;

import java.util.Date;

/**
 * Stores data needed to calculate CMT
 *
 */
public class ContainerMoveTimeData {

    public ContainerMoveTimeData(Date inMoveTime, Date inObCvETD, boolean inMoveTimeBasedOnVesselTime) {
        _moveTime = inMoveTime;
        _obCvETD = inObCvETD;
        _moveTimeBasedOnVesselTime = inMoveTimeBasedOnVesselTime;
    }

    public Date getMoveTime() {
        return _moveTime;
    }

    public Date getObCvETD() {
        return _obCvETD;
    }

    public boolean isMoveTimeBasedOnVesselTime() {
        return _moveTimeBasedOnVesselTime;
    }

    private Date _moveTime;
    private Date _obCvETD;
    private boolean _moveTimeBasedOnVesselTime;
}

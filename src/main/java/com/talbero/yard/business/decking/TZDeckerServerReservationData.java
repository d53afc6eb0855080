/*
 * Holds data on the Che parked at a slot and the Che leaving it, added to the base queue
 * reservation data. The names default to null, the battery state to an empty string and the
 * charging flag to false. Each value changes only through its setter.
 */
package com.talbero.yard.business.decking;

import com.talbero.optimization.portal.queueing.QueueServerReservationData;

public class TZDeckerServerReservationData extends QueueServerReservationData {

    String _parkedCheName = null;
    String _outgoingCheName = null;
    String _parkedCheBatteryState = "";
    boolean _parkedCheisCharging = false;


    public String getParkedCheName() {
        return _parkedCheName;
    }

    public void setParkedCheName(String inParkedCheName) {
        this._parkedCheName = inParkedCheName;
    }

    public String getOutgoingCheName() {
        return _outgoingCheName;
    }

    public void setOutgoingCheName(String inOutgoingCheName) {
        this._outgoingCheName = inOutgoingCheName;
    }

    public String getParkedCheBatteryState() {
        return _parkedCheBatteryState;
    }

    public void setParkedCheBatteryState(String inParkedCheBatteryState) {
        this._parkedCheBatteryState = inParkedCheBatteryState;
    }

    public boolean getParkedCheIsCharging() {
        return this._parkedCheisCharging;
    }

    public void setParkedCheIsCharging(boolean inParkedCheIsCharging) {
        this._parkedCheisCharging = inParkedCheIsCharging;
    }

}

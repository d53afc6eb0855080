/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueServerReservationData, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

/**
 * What the reservations on and around a server leave for a new job: the time window still available,
 * whether the server is free of reservations, and how many jobs would have to shift.
 */
public class QueueServerReservationData {

    private QueueTimeWindow _availableTimeWindow;
    private boolean _noExistingReservations = true;
    private int _numShiftedJobs;

    public QueueTimeWindow getAvailableTimeWindow() {
        return _availableTimeWindow;
    }

    public void setAvailableTimeWindow(QueueTimeWindow inAvailableTimeWindow) {
        _availableTimeWindow = inAvailableTimeWindow;
    }

    public boolean getNoExistingReservations() {
        return _noExistingReservations;
    }

    public void setNoExistingReservations(boolean inNoExistingReservations) {
        _noExistingReservations = inNoExistingReservations;
    }

    public int getNumShiftedJobs() {
        return _numShiftedJobs;
    }

    public void setNumShiftedJobs(int inNumShiftedJobs) {
        _numShiftedJobs = inNumShiftedJobs;
    }
}

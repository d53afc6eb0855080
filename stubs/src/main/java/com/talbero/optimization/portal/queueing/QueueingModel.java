/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueingModel, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The servers of a transfer zone with their reservations. A grounded zone stacks containers in tiers,
 * otherwise each stack is one server at tier 1.
 */
public class QueueingModel {

    public enum TrafficRegime {
        LIGHT
    }

    private final List<QueueServer> _servers;
    private final boolean _grounded;

    public QueueingModel(List<QueueServer> inServers, boolean inGrounded) {
        _servers = inServers;
        _grounded = inGrounded;
    }

    public List<QueueServer> getServers() {
        return _servers;
    }

    public boolean isGrounded() {
        return _grounded;
    }

    /**
     * The server with the given key record, or null (also for a null record).
     */
    public QueueServer getServerByKeyRecord(QueueServer.QSKeyRecord inKeyRecord) {
        if (inKeyRecord == null) {
            return null;
        }
        for (QueueServer server : _servers) {
            if (inKeyRecord.equals(server.getKeyRecord())) {
                return server;
            }
        }
        return null;
    }

    /**
     * How long a job wanting the given window must wait on the server: the window is pushed past every
     * reservation it overlaps, in start order, keeping its length; the result is the total push in
     * milliseconds (0 when the server is free then).
     */
    public long getWaitingTimeMillis(QueueServer inServer, QueueTimeWindow inRequestedWindow) {
        List<QueueJob> reservations = new ArrayList<>(inServer.getReservations());
        reservations.removeIf(job -> job.getReservationWindow() == null);
        reservations.sort(Comparator.comparing(QueueJob::getReservationStart));
        long length = inRequestedWindow.getDurationMillis();
        QueueTimeWindow window = new QueueTimeWindow(inRequestedWindow.getStart(), inRequestedWindow.getEnd());
        for (QueueJob job : reservations) {
            if (window.overlaps(job.getReservationWindow())) {
                Date newStart = job.getReservationEnd();
                window = new QueueTimeWindow(newStart, new Date(newStart.getTime() + length));
            }
        }
        return window.getStart().getTime() - inRequestedWindow.getStart().getTime();
    }
}

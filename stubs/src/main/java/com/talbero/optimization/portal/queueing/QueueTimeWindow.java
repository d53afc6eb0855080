/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueTimeWindow, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

import java.io.Serializable;
import java.util.Date;

/**
 * A time interval [start, end] in which a job uses a server.
 */
public class QueueTimeWindow implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date _start;
    private Date _end;

    public QueueTimeWindow(Date inStart, Date inEnd) {
        _start = inStart;
        _end = inEnd;
    }

    public Date getStart() {
        return _start;
    }

    public Date getEnd() {
        return _end;
    }

    public void setStartAndEndTimesFrom(QueueTimeWindow inOther) {
        _start = inOther._start;
        _end = inOther._end;
    }

    public long getDurationMillis() {
        return _end.getTime() - _start.getTime();
    }

    /**
     * True when the two windows share a moment.
     */
    public boolean overlaps(QueueTimeWindow inOther) {
        return !_end.before(inOther._start) && !_start.after(inOther._end);
    }

    @Override
    public String toString() {
        return "[" + _start + " - " + _end + "]";
    }
}

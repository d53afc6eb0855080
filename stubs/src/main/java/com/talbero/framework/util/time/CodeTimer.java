/* Stand-in for the platform's com.talbero.framework.util.time.CodeTimer, which is not in this tree. */
package com.talbero.framework.util.time;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Measures elapsed time since it was made (total) and since the last interval report, and logs it at its level;
 * with a threshold, only reports taking at least that many milliseconds are logged.
 */
public class CodeTimer {
    private final Logger _logger;
    private final Level _level;
    private final long _thresholdMillis;
    private final long _startMillis = System.currentTimeMillis();
    private long _intervalStartMillis = _startMillis;

    public CodeTimer(Logger inLogger) {
        this(inLogger, Level.INFO);
    }

    public CodeTimer(Logger inLogger, Level inLevel) {
        this(inLogger, inLevel, 0L);
    }

    public CodeTimer(Logger inLogger, Level inLevel, long inThresholdMillis) {
        _logger = inLogger;
        _level = inLevel;
        _thresholdMillis = inThresholdMillis;
    }

    public long getTotalMillis() {
        return System.currentTimeMillis() - _startMillis;
    }

    /** Logs inMessage with the total time. */
    public void report(String inMessage) {
        report(_level, inMessage, false);
    }

    public void report(Level inLevel, String inMessage) {
        report(inLevel, inMessage, false);
    }

    /** Logs inMessage with the total time; inForce logs it whatever the threshold. */
    public void report(Level inLevel, String inMessage, boolean inForce) {
        log(inLevel, inMessage, getTotalMillis(), inForce);
    }

    /** Logs inMessage with the time since the last interval, and starts a new interval. */
    public void reportInterval(String inMessage) {
        reportInterval(inMessage, false);
    }

    public void reportInterval(String inMessage, boolean inForce) {
        long now = System.currentTimeMillis();
        long interval = now - _intervalStartMillis;
        _intervalStartMillis = now;
        log(_level, inMessage, interval, inForce);
    }

    /** Logs inMessage with the time since the last interval and the total time. */
    public void reportTotalInterval(String inMessage) {
        long now = System.currentTimeMillis();
        long interval = now - _intervalStartMillis;
        _intervalStartMillis = now;
        log(_level, inMessage + " (interval " + interval + " ms)", now - _startMillis, false);
    }

    private void log(Level inLevel, String inMessage, long inMillis, boolean inForce) {
        if (inForce || inMillis >= _thresholdMillis) {
            _logger.log(inForce ? Level.INFO : inLevel, inMessage + " " + inMillis + " ms");
        }
    }
}

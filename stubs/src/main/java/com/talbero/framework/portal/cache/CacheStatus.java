/* Stand-in for the platform's com.talbero.framework.portal.cache.CacheStatus, which is not in this tree. */
package com.talbero.framework.portal.cache;

import java.util.Date;

/**
 * Initialization state of one entity cache. Made with a start time it is initializing until
 * setFinishInitializationTime(); made without one (nobody is building it), or reset after a failed build, it is stopped.
 */
public class CacheStatus {
    private final String _entityName;
    private volatile Date _startTime;
    private volatile Date _finishTime;

    public CacheStatus(String inEntityName) {
        this(inEntityName, null);
    }

    public CacheStatus(String inEntityName, Date inStartTime) {
        _entityName = inEntityName;
        _startTime = inStartTime;
    }

    public String getEntityName() {
        return _entityName;
    }

    public void setFinishInitializationTime() {
        _finishTime = new Date();
    }

    public void reset() {
        _startTime = null;
        _finishTime = null;
    }

    public boolean isNotInitialized() {
        return _finishTime == null;
    }

    public boolean isStopped() {
        return _startTime == null && _finishTime == null;
    }

    public String getCacheStatusString() {
        if (!isNotInitialized()) {
            return "INITIALIZED (started " + _startTime + ", finished " + _finishTime + ")";
        }
        return isStopped() ? "STOPPED" : "INITIALIZING (started " + _startTime + ")";
    }

    @Override
    public String toString() {
        return _entityName + ": " + getCacheStatusString();
    }
}

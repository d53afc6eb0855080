/* Stand-in for the platform's com.talbero.framework.portal.cache.LiveDataCacheStatus, which is not in this tree. */
package com.talbero.framework.portal.cache;

/** Initialization state of the live data caches. */
public enum LiveDataCacheStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED
}

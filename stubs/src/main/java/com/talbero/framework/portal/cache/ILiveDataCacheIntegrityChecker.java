/* Stand-in for the platform's com.talbero.framework.portal.cache.ILiveDataCacheIntegrityChecker, which is not in this tree. */
package com.talbero.framework.portal.cache;

/** Checks the live data caches of this node against the store. */
public interface ILiveDataCacheIntegrityChecker {
    /** Runs the check; answers its log. */
    String execute();
}

/* Stand-in for the platform's com.talbero.framework.portal.cache.ILiveDataCacheIntegrityChecker, which is not in this tree. */
package com.talbero.framework.portal.cache;

public interface ILiveDataCacheIntegrityChecker {
}

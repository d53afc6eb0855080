/* Stand-in for the platform's com.talbero.framework.portal.cache.LiveDataCacheStatus, which is not in this tree. */
package com.talbero.framework.portal.cache;

public class LiveDataCacheStatus {
}

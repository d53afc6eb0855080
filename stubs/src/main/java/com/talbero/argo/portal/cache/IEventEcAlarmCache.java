/* Stand-in for the platform's com.talbero.argo.portal.cache.IEventEcAlarmCache, which is not in this tree. */
package com.talbero.argo.portal.cache;

public interface IEventEcAlarmCache {
}

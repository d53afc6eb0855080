/* Stand-in for the platform's com.talbero.cache.NavisCacheEntryEvent, which is not in this tree. */
package com.talbero.cache;

public class NavisCacheEntryEvent {
}

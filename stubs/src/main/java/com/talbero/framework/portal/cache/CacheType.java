/* Stand-in for the platform's com.talbero.framework.portal.cache.CacheType, which is not in this tree. */
package com.talbero.framework.portal.cache;

/** Which entity caches are meant: the system caches, the custom ones, or all. */
public enum CacheType {
    SYSTEM,
    CUSTOM,
    ALL
}

/* Stand-in for the platform's com.talbero.cache.ICacheManager, which is not in this tree. */
package com.talbero.cache;

public interface ICacheManager {
}

/* Stand-in for the platform's com.talbero.cache.ICache, which is not in this tree. */
package com.talbero.cache;

public interface ICache<T, U> {
}

/* Stand-in for the platform's com.talbero.framework.portal.cache.IEntityCache, which is not in this tree. */
package com.talbero.framework.portal.cache;

public interface IEntityCache<T, U> {
}

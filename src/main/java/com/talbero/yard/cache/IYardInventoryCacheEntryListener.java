/*
 * Generic JCache entry listener that combines the created, updated and removed callback interfaces
 * with one extra method handling a single entry event.
 */
package com.talbero.yard.cache;

import javax.cache.event.CacheEntryCreatedListener;
import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryRemovedListener;
import javax.cache.event.CacheEntryUpdatedListener;

public interface IYardInventoryCacheEntryListener<K, V>
		extends CacheEntryCreatedListener<K, V>, CacheEntryUpdatedListener<K, V>, CacheEntryRemovedListener<K, V> {

	void update(final CacheEntryEvent<? extends K, ? extends V> cacheEntryEvent);
}

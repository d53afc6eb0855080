/*
 * JCache listener for a cache mapping String keys to sets of IPositionable, combining the created,
 * updated and removed callbacks for that cache.
 */
package com.talbero.yard.cache;

import com.talbero.inventory.util.position.IPositionable;

import java.util.Set;

import javax.cache.event.CacheEntryCreatedListener;
import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryRemovedListener;
import javax.cache.event.CacheEntryUpdatedListener;

public interface IYardMapCacheEntryListener
		extends CacheEntryCreatedListener<String, Set<IPositionable>>,
		CacheEntryUpdatedListener<String, Set<IPositionable>>,
		CacheEntryRemovedListener<String, Set<IPositionable>> {

	/**
	 * Takes one entry event, unlike the inherited callbacks, which each receive an Iterable of
	 * events.
	 */
	void update(final CacheEntryEvent<? extends String, ? extends Set<IPositionable>> cacheEntryEvent);
}

/*
 * Adapter for cache entry events on string keys mapped to sets of positionables. Created, removed
 * and updated events all go to the one update method, so a subclass handles every kind of change
 * in one place.
 */
package com.talbero.yard.cache;

import com.talbero.inventory.util.position.IPositionable;

import java.util.Set;

import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryListenerException;

public abstract class YardInventoryCacheEntryListener implements IYardInventoryCacheEntryListener<String, Set<IPositionable>> {
    public void entryCreated(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> event) throws CacheEntryListenerException {
        update(event);
    }

    public void entryRemoved(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> event) throws CacheEntryListenerException {
        update(event);
    }

    public void entryUpdated(CacheEntryEvent<? extends String, ? extends Set<IPositionable>> event) throws CacheEntryListenerException {
        update(event);
    }

}

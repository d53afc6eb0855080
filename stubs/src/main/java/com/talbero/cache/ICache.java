/* Stand-in for the platform's com.talbero.cache.ICache, which is not in this tree. */
package com.talbero.cache;

import javax.cache.event.CacheEntryListener;
import javax.cache.event.Filter;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A named key/value cache with per-key and whole-cache locks; listeners are told of created, updated and removed
 * entries that their filter accepts.
 */
public interface ICache<K, V> {

    String getName();

    V get(K inKey);

    void put(K inKey, V inValue);

    void putAll(Map<? extends K, ? extends V> inEntries);

    void removeAll();

    void lock(K inKey);

    boolean tryLock(K inKey, long inTimeout, TimeUnit inUnit);

    void unlock(K inKey);

    /** Locks the whole cache, waiting at most the given time; whether the lock was obtained. */
    boolean lock(long inTimeout, TimeUnit inUnit);

    /** Releases the whole-cache lock. */
    void unlock();

    void registerCacheEntryListener(CacheEntryListener<K, V> inListener, Filter inFilter);

    void unregisterCacheEntryListener(CacheEntryListener<K, V> inListener);

    /** The cache seen as the given type (the entries as a Map). */
    <T> T unwrap(Class<T> inClass);
}

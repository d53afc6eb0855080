/* Stand-in for the platform's cache implementation behind com.talbero.cache.ICache, which is not in this tree. */
package com.talbero.cache;

import javax.cache.Cache;
import javax.cache.event.CacheEntryCreatedListener;
import javax.cache.event.CacheEntryListener;
import javax.cache.event.CacheEntryRemovedListener;
import javax.cache.event.CacheEntryUpdatedListener;
import javax.cache.event.Filter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.log4j.Logger;

/**
 * An in-memory cache: entries in a concurrent map, a reentrant lock per key and one for the whole cache, and
 * listeners notified synchronously of the changes their filter accepts.
 */
class MapCache<K, V> implements ICache<K, V> {

    private static final Logger LOGGER = Logger.getLogger(MapCache.class);

    private final String _name;
    private final Map<K, V> _entries = new ConcurrentHashMap<>();
    private final Map<K, ReentrantLock> _keyLocks = new ConcurrentHashMap<>();
    private final ReentrantLock _cacheLock = new ReentrantLock();
    private final List<Registration<K, V>> _listeners = new CopyOnWriteArrayList<>();
    private final Cache<K, V> _eventSource;

    @SuppressWarnings("unchecked")
    MapCache(String inName) {
        _name = inName;
        // the JSR-107 events need a javax.cache.Cache as their source; this view answers its name and entries
        _eventSource = (Cache<K, V>) Proxy.newProxyInstance(Cache.class.getClassLoader(), new Class<?>[]{Cache.class},
                (inProxy, inMethod, inArgs) -> {
                    switch (inMethod.getName()) {
                        case "getName":
                            return _name;
                        case "get":
                            return _entries.get(inArgs[0]);
                        case "containsKey":
                            return _entries.containsKey(inArgs[0]);
                        case "unwrap":
                            return unwrap((Class<?>) inArgs[0]);
                        case "toString":
                            return "Cache[" + _name + "]";
                        case "hashCode":
                            return System.identityHashCode(inProxy);
                        case "equals":
                            return inProxy == inArgs[0];
                        // Any other javax.cache.Cache method, such as put, remove or iterator,
                        // throws UnsupportedOperationException on this event source, whereas a
                        // real javax.cache.Cache supports them. A filter or listener that calls
                        // one on the event's source fails here, and fire() logs the error and goes
                        // on to the next listener.
                        default:
                            throw new UnsupportedOperationException(inMethod.getName());
                    }
                });
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public V get(K inKey) {
        return _entries.get(inKey);
    }

    @Override
    public void put(K inKey, V inValue) {
        V old = _entries.put(inKey, inValue);
        fire(old == null ? EventKind.CREATED : EventKind.UPDATED, inKey, inValue);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> inEntries) {
        for (Map.Entry<? extends K, ? extends V> entry : inEntries.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void removeAll() {
        Map<K, V> removed = new HashMap<>(_entries);
        _entries.clear();
        for (Map.Entry<K, V> entry : removed.entrySet()) {
            fire(EventKind.REMOVED, entry.getKey(), entry.getValue());
        }
    }

    private ReentrantLock keyLock(K inKey) {
        return _keyLocks.computeIfAbsent(inKey, inK -> new ReentrantLock());
    }

    @Override
    public void lock(K inKey) {
        keyLock(inKey).lock();
    }

    @Override
    public boolean tryLock(K inKey, long inTimeout, TimeUnit inUnit) {
        try {
            return keyLock(inKey).tryLock(inTimeout, inUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unlock(K inKey) {
        ReentrantLock lock = _keyLocks.get(inKey);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Override
    public boolean lock(long inTimeout, TimeUnit inUnit) {
        try {
            return _cacheLock.tryLock(inTimeout, inUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unlock() {
        if (_cacheLock.isHeldByCurrentThread()) {
            _cacheLock.unlock();
        }
    }

    @Override
    public void registerCacheEntryListener(CacheEntryListener<K, V> inListener, Filter inFilter) {
        _listeners.add(new Registration<>(inListener, inFilter));
    }

    @Override
    public void unregisterCacheEntryListener(CacheEntryListener<K, V> inListener) {
        _listeners.removeIf(inRegistration -> inRegistration._listener == inListener);
    }

    @Override
    public <T> T unwrap(Class<T> inClass) {
        if (inClass.isInstance(_entries)) {
            return inClass.cast(Collections.unmodifiableMap(_entries));
        }
        if (inClass.isInstance(this)) {
            return inClass.cast(this);
        }
        throw new IllegalArgumentException("Cache " + _name + " cannot be seen as " + inClass.getName());
    }

    private enum EventKind { CREATED, UPDATED, REMOVED }

    private void fire(EventKind inKind, K inKey, V inValue) {
        if (_listeners.isEmpty()) {
            return;
        }
        NavisCacheEntryEvent<K, V> event = new NavisCacheEntryEvent<>(_eventSource, inKey, inValue);
        for (Registration<K, V> registration : new ArrayList<>(_listeners)) {
            try {
                if (registration._filter != null && !registration._filter.evaluate(event)) {
                    continue;
                }
                CacheEntryListener<K, V> listener = registration._listener;
                if (inKind == EventKind.CREATED && listener instanceof CacheEntryCreatedListener) {
                    ((CacheEntryCreatedListener<K, V>) listener).entryCreated(event);
                } else if (inKind == EventKind.UPDATED && listener instanceof CacheEntryUpdatedListener) {
                    ((CacheEntryUpdatedListener<K, V>) listener).entryUpdated(event);
                } else if (inKind == EventKind.REMOVED && listener instanceof CacheEntryRemovedListener) {
                    ((CacheEntryRemovedListener<K, V>) listener).entryRemoved(event);
                }
            } catch (Exception e) {
                LOGGER.error("Cache " + _name + ": listener failed on " + inKind + " of " + inKey, e);
            }
        }
    }

    private static final class Registration<K, V> {
        private final CacheEntryListener<K, V> _listener;
        private final Filter _filter;

        private Registration(CacheEntryListener<K, V> inListener, Filter inFilter) {
            _listener = inListener;
            _filter = inFilter;
        }
    }
}

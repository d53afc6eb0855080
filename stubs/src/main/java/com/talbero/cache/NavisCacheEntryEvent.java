/* Stand-in for the platform's com.talbero.cache.NavisCacheEntryEvent, which is not in this tree. */
package com.talbero.cache;

import javax.cache.Cache;
import javax.cache.event.CacheEntryEvent;

/**
 * A change of one cache entry: its key and (new or removed) value.
 */
public class NavisCacheEntryEvent<K, V> extends CacheEntryEvent<K, V> {

    private final K _key;
    private final V _value;

    public NavisCacheEntryEvent(Cache<K, V> inSource, K inKey, V inValue) {
        super(inSource);
        _key = inKey;
        _value = inValue;
    }

    @Override
    public K getKey() {
        return _key;
    }

    @Override
    public V getValue() {
        return _value;
    }
}

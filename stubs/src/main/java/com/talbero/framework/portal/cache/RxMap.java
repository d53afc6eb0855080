/* Stand-in for the platform's com.talbero.framework.portal.cache.RxMap, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.talbero.framework.portal.Tuple;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map that publishes its changes: a put of a new key on the put observable (the value), a put over an existing
 * key on the update observable (new and previous value), a remove on the remove observable (the removed value).
 * Subclasses hook in through afterPut/afterRemove. The views it answers are read-only, so every change goes
 * through put/remove.
 */
public class RxMap<K, V> implements Map<K, V> {
    private final String _name;
    private final Map<K, V> _map;
    private Subject<V, V> _puts = newSubject();
    private Subject<V, V> _removes = newSubject();
    private Subject<Tuple<V, V>, Tuple<V, V>> _updates = newSubject();

    public RxMap(String inName, Map<K, V> inBackingMap) {
        _name = inName;
        _map = inBackingMap;
    }

    private static <T> Subject<T, T> newSubject() {
        return new SerializedSubject<>(PublishSubject.<T>create());
    }

    public String getName() {
        return _name;
    }

    public Observable<V> getPutObservable() {
        return _puts.asObservable();
    }

    public Observable<V> getRemoveObservable() {
        return _removes.asObservable();
    }

    /** Emits (new value, previous value) for each put over an existing key. */
    public Observable<Tuple<V, V>> getUpdateObservable() {
        return _updates.asObservable();
    }

    @Override
    public V put(K inKey, V inValue) {
        V previous = _map.put(inKey, inValue);
        afterPut(inKey, previous, inValue);
        return previous;
    }

    @Override
    public V remove(Object inKey) {
        V removed = _map.remove(inKey);
        if (removed != null) {
            afterRemove(inKey, removed);
        }
        return removed;
    }

    protected void afterPut(K inKey, V inPreviousValue, V inNewValue) {
        if (inPreviousValue == null) {
            _puts.onNext(inNewValue);
        } else {
            _updates.onNext(Tuple.create(inNewValue, inPreviousValue));
        }
    }

    protected void afterRemove(Object inKey, V inRemovedValue) {
        _removes.onNext(inRemovedValue);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> inEntries) {
        for (Map.Entry<? extends K, ? extends V> entry : inEntries.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        for (Object key : new java.util.ArrayList<>(_map.keySet())) {
            remove(key);
        }
    }

    /** Completes every observable (their subscribers are released) and starts new ones for later subscribers. */
    public void disposeSubscribers() {
        _puts.onCompleted();
        _removes.onCompleted();
        _updates.onCompleted();
        _puts = newSubject();
        _removes = newSubject();
        _updates = newSubject();
    }

    /** Releases the subscribers and empties the map (without publishing the removals). */
    public void dispose() {
        disposeSubscribers();
        _map.clear();
    }

    /** Passes inThrowable to the subscribers, then empties the map. */
    public void dispose(Throwable inThrowable) {
        _puts.onError(inThrowable);
        _removes.onError(inThrowable);
        _updates.onError(inThrowable);
        _puts = newSubject();
        _removes = newSubject();
        _updates = newSubject();
        _map.clear();
    }

    @Override
    public int size() {
        return _map.size();
    }

    @Override
    public boolean isEmpty() {
        return _map.isEmpty();
    }

    @Override
    public boolean containsKey(Object inKey) {
        return _map.containsKey(inKey);
    }

    @Override
    public boolean containsValue(Object inValue) {
        return _map.containsValue(inValue);
    }

    @Override
    public V get(Object inKey) {
        return _map.get(inKey);
    }

    @Override
    public Set<K> keySet() {
        return Collections.unmodifiableSet(_map.keySet());
    }

    @Override
    public Collection<V> values() {
        return Collections.unmodifiableCollection(_map.values());
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(_map).entrySet();
    }

    @Override
    public String toString() {
        return "RxMap[" + _name + ", size=" + _map.size() + "]";
    }
}

/*
 * Wraps a Map and calls every registered MapChangeListener after put and remove, passing the key,
 * the new value and the displaced or removed value. All other operations forward unchanged to the
 * wrapped map. Changes made on the wrapped map directly, or through its views, reach no listener.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A map that triggers change events when entries are put or removed.
 *
 */
@SuppressWarnings("unchecked")
public class ObservableMap<K,V> extends ForwardingMap<K,V> {

	private final Map<K,V> _delegate;
	private final Set<MapChangeListener> _listeners = Sets.newHashSet();

	public ObservableMap(@NotNull final Map<K,V> inMap) {
		_delegate = inMap;
	}

	static <K,V> ObservableMap<K,V> wrap(@NotNull final Map<K,V> inMap){
		return new ObservableMap<>(inMap);
	}

	@Override
	protected Map<K,V> delegate() {
		return _delegate;
	}

	@Override
	public V put(K inKey, V inValue){
		V previousValue = _delegate.put(inKey, inValue);
		for (MapChangeListener curListener : _listeners){
			curListener.elementPut(inKey, inValue, previousValue);
		}

		return previousValue;
	}

	@Override
	public V remove(Object inKey){
		// Listeners hear every call, including one for an absent key, where removed is null.
		V removed = _delegate.remove(inKey);
		for (MapChangeListener curListener : _listeners){
			curListener.elementRemoved(inKey, removed);
		}
		return removed;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> inMap) {
		// standardPutAll calls put for each entry, so each one is reported.
		super.standardPutAll(inMap);
	}

	@Override
	public void clear(){
		super.standardClear();
	}

	void addListener(@NotNull final MapChangeListener inChangeListener){
		_listeners.add(inChangeListener);
	}

	void removeListener(@NotNull final MapChangeListener inChangeListener){
		_listeners.remove(inChangeListener);
	}
}

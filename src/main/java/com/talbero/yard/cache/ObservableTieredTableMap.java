/*
 * Wraps a TieredTableMap and reports changes made through its block, row, column and tier keyed
 * put and remove to each registered TieredTableMapChangeListener, passing the displaced or removed
 * value. As a ForwardingMap it exposes the delegate as a map keyed by block. The inherited
 * single-key Map methods are not overridden, so changes made through them notify nobody.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tiered table map that triggers change events when entries are put or removed.
 */
@SuppressWarnings("unchecked")
public class ObservableTieredTableMap<B, L, R, C, V, T, P> extends ForwardingMap<B, L> {

	private final TieredTableMap<B, L, R, C, V, T, P> _delegate;
	private final Set<TieredTableMapChangeListener<B, R, C, T, P>> _listeners = Sets.newHashSet();

	public ObservableTieredTableMap(@NotNull final TieredTableMap<B, L, R, C, V, T, P> inDelegate) {
		_delegate = inDelegate;
	}

	static <B, L, R, C, V, T, P> ObservableTieredTableMap<B, L, R, C, V, T, P>
	wrap(@NotNull final TieredTableMap<B, L, R, C, V, T, P> inMap){
		return new ObservableTieredTableMap<B, L, R, C, V, T, P>(inMap);
	}

	@Override
	protected Map<B, L> delegate() {
		return _delegate;
	}

	@Nullable
	public P put(@NotNull final B inBlockKey,
	             @NotNull final R inRowKey,
	             @NotNull final C inColumnKey,
	             @NotNull final T inTier,
	             @NotNull final P inValue){
		// The delegate is updated first, so listeners run after the change is in place; if put
		// throws, none are called.
		P previousValue = _delegate.put(inBlockKey, inRowKey, inColumnKey, inTier, inValue);
		for (TieredTableMapChangeListener<B, R, C, T, P> curListener : _listeners){
			curListener.elementPut(inBlockKey, inRowKey, inColumnKey, inTier, inValue, previousValue);
		}

		return previousValue;
	}

	@Nullable
	public P remove(@NotNull final B inBlockKey, @NotNull final R inRowKey, @NotNull final C inColumnKey, @NotNull final T inTier){
		// removed is whatever the delegate returned, possibly null per its contract, and listeners
		// are called either way.
		P removed = _delegate.remove(inBlockKey, inRowKey, inColumnKey, inTier);
		for (TieredTableMapChangeListener<B, R, C, T, P> curListener : _listeners){
			curListener.elementRemoved(inBlockKey, inRowKey, inColumnKey, inTier, removed);
		}
		return removed;
	}

	void addListener(@NotNull final TieredTableMapChangeListener<B, R, C, T, P> inChangeListener){
		_listeners.add(inChangeListener);
	}

	void removeListener(@NotNull final TieredTableMapChangeListener<B, R, C, T, P> inChangeListener){
		_listeners.remove(inChangeListener);
	}
}

/*
 * Wraps a TieredTable so that puts and removes made through its tier-aware overloads notify change
 * listeners, chosen by the position models the change touches. Each listener is registered under
 * the model returned by its getModel. On a change, getTieredListeners gathers the listeners
 * registered under every parent of the row key, under the row key itself, under the column key and
 * under the tier. The delegate is updated before any listener is called. Calls inherited from
 * ForwardingTable bypass notification.
 */
package com.talbero.yard.cache;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ForwardingTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TieredTableModel is essentially a wrapper around a TieredTable
 * that is observed by listeners.
 *
 */
public class ObservableTieredTableModel<R extends Model, C extends Model, V extends Map<T, P>, T extends Model, P> extends ForwardingTable<R, C, V> {
	private final TieredTable<R, C, V, T, P> _delegate;
	private final Set<TieredTableChangeListenerModel<R, C, T, P>> _listeners = Sets.newHashSet();
	/**
	 * Maps each model to the listeners registered for it; notification reads only this multimap,
	 * while the plain set is what getListeners returns.
	 */
	private final Multimap<Model, TieredTableChangeListenerModel<R, C, T, P>> _modelListeners = HashMultimap.create();

	/**
	 *
	 * @param inTable
	 *            Underlying {@link TieredTable} implementation
	 */
	public ObservableTieredTableModel(@NotNull TieredTable<R, C, V, T, P> inTable) {
		_delegate = inTable;
	}

	public static <R extends Model, C extends Model, V extends Map<T, P>, T extends Model, P> ObservableTieredTableModel<R, C, V, T, P> from(
			@NotNull TieredTable<R, C, V, T, P> inTable) {
		return new ObservableTieredTableModel<>(inTable);
	}

	@Override
	protected Table<R, C, V> delegate() {
		return _delegate;
	}

	@Nullable
	public P get(@NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
		return _delegate.get(inRowKey, inColumnKey, inTier);
	}

	@Nullable
	public P put(R inRowKey, C inColumnKey, T inTier, P inValue) {
		// The delegate is updated first, then listeners are notified, so they see the stored value
		// and the one it replaced (null if the cell was empty).
		P previous = _delegate.put(inRowKey, inColumnKey, inTier, inValue);
		notifyPut(inRowKey, inColumnKey, inTier, inValue, previous);

		return previous;
	}

	@Nullable
	public P remove(R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
		P removed = _delegate.remove(inRowKey, inColumnKey, inTier);

		// Notification happens even if nothing was removed, with null as the removed value.
		notifyRemove(inRowKey, inColumnKey, inTier, removed);

		return removed;
	}

	public void notifyPut(@NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull P inValue, @Nullable P inPreviousValue) {
		Iterable<TieredTableChangeListenerModel<R, C, T, P>> listeners = getTieredListeners(inRowKey, inColumnKey, inTier);
		for (TieredTableChangeListenerModel<R, C, T, P> listener : listeners) {
			listener.elementPut(inRowKey, inColumnKey, inTier, inValue, inPreviousValue);
		}
	}

	public void notifyRemove(@NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, P inRemoved) {
		Iterable<TieredTableChangeListenerModel<R, C, T, P>> listeners =
				getTieredListeners(inRowKey, inColumnKey, inTier);

		for (TieredTableChangeListenerModel<R, C, T, P> listener : listeners) {
			listener.elementRemoved(inRowKey, inColumnKey, inTier, inRemoved);
		}
	}

	@NotNull
	public Iterable<TieredTableChangeListenerModel<R, C, T, P>> getTieredListeners(
			@NotNull R inRowKey,
			@NotNull C inColumnKey,
			@NotNull T inTier) {
		// Walks the row key's parents, then appends the row, column and tier keys;
		// HashMultimap.get yields an empty collection for a model with no listeners. For a stack
		// row key whose parents are its section and block, a listener on the block and one on the
		// tier are both returned. toSet drops duplicates, so a listener reachable through two of
		// these models is called once per change.
		return FluentIterable.from(inRowKey.getParents())
				.transformAndConcat(new Function<Model, Iterable<TieredTableChangeListenerModel<R, C, T, P>>>() {
					@Override
					public Iterable<TieredTableChangeListenerModel<R, C, T, P>> apply(@Nullable Model inModel) {
						return _modelListeners.get(inModel);
					}
				})
				.append(_modelListeners.get(inRowKey))
				.append(_modelListeners.get(inColumnKey))
				.append(_modelListeners.get(inTier))
				.toSet();
	}

	void addListener(@NotNull TieredTableChangeListenerModel<R, C, T, P> inChangeListener) {
		_listeners.add(inChangeListener);

		Model model = inChangeListener.getModel();
		// A HashMultimap keeps one copy of an equal key-value pair, so registering the same
		// listener twice has no extra effect.
		_modelListeners.put(model, inChangeListener);
	}

	void removeListener(@NotNull TieredTableChangeListenerModel<R, C, T, P> inChangeListener) {
		_listeners.remove(inChangeListener);
		if (inChangeListener != null) {
			_modelListeners.remove(inChangeListener.getModel(), inChangeListener);
		}
	}

	protected Set<TieredTableChangeListenerModel<R, C, T, P>> getListeners() {
		return _listeners;
	}
}

/*
 * Wraps a TieredTableMap so that changes made through its five-key put and four-key remove are
 * reported to registered change listeners, after the underlying map has been updated. Ordinary Map
 * calls inherited from ForwardingMap go straight to the delegate and notify no one. Listeners sit
 * in one set, and each listener receives every change, whatever keys the change concerns.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TieredTableMapModel is essentially a wrapper around a TieredTableMap that is
 * observed by listeners.
 *
 */
public class ObservableTieredTableMapModel<B, L, R, C, V, T, P> extends ForwardingMap<B, L>
{
    /**
     * Holds all the data; the put and remove overloads below are the only paths that notify
     * listeners.
     */
    private final TieredTableMap<B, L, R, C, V, T, P> _delegate;
    /**
     * Being a hash set, a listener added twice is held once, and listeners are called in no fixed
     * order; a callback that adds or removes listeners would disturb the iteration in progress.
     */
    private final Set<TieredTableMapChangeListenerModel<B, R, C, T, P>> _listeners = Sets.newHashSet();

    public ObservableTieredTableMapModel(@NotNull final TieredTableMap<B, L, R, C, V, T, P> inDelegate)
    {
        _delegate = inDelegate;
    }

    static <B, L, R, C, V, T, P> ObservableTieredTableMapModel<B, L, R, C, V, T, P> wrap(
            @NotNull final TieredTableMap<B, L, R, C, V, T, P> inMap)
    {
        return new ObservableTieredTableMapModel<>(inMap);
    }

    @Override
    protected Map<B, L> delegate()
    {
        return _delegate;
    }

    @Nullable
    public P put(
            @NotNull final B inBlockKey,
            @NotNull final R inRowKey,
            @NotNull final C inColumnKey,
            @NotNull final T inTier,
            @NotNull final P inValue)
    {

        // The delegate is updated first, so listeners see the new state and receive the value it
        // replaced, or null when the cell was empty.
        final P previousValue = _delegate.put(inBlockKey, inRowKey, inColumnKey, inTier, inValue);

        for (final TieredTableMapChangeListenerModel<B, R, C, T, P> listener : _listeners)
        {
            listener.elementPut(inBlockKey, inRowKey, inColumnKey, inTier, inValue, previousValue);
        }

        return previousValue;
    }

    @Nullable
    public P remove(
            @NotNull final B inBlockKey,
            @NotNull final R inRowKey,
            @NotNull final C inColumnKey,
            @NotNull final T inTier)
    {

        // Listeners are told of the removal even when nothing was stored; in that case they
        // receive null.
        final P removed = _delegate.remove(inBlockKey, inRowKey, inColumnKey, inTier);

        for (final TieredTableMapChangeListenerModel<B, R, C, T, P> listener : _listeners)
        {
            listener.elementRemoved(inBlockKey, inRowKey, inColumnKey, inTier, removed);
        }

        return removed;
    }

    void addListener(
            @NotNull final TieredTableMapChangeListenerModel<B, R, C, T, P> inChangeListener)
    {
        _listeners.add(inChangeListener);
    }

    void removeListener(
            @NotNull final TieredTableMapChangeListenerModel<B, R, C, T, P> inChangeListener)
    {
        _listeners.remove(inChangeListener);
    }
}

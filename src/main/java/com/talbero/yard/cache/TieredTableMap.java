package com.talbero.yard.cache;

import com.google.common.collect.ForwardingMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TieredTableMap is a Map of TieredTable. This is similar to a Map (given by Google guava), where values are Map.
 * <pre>
 * <code>
 *  final TieredTableMap<String, Map<Integer, String>, String, Integer, Map<String, String>, String, String> tableMap = TieredTableMap.wrap(HashMap.<String, Map<Integer, String>> create());
 *
 *  Table<String, Integer, Map<String, String>> t1 = new HashBasedTable<String, Integer, Map<String, String>>();
 *  t1.put("100.00", 10000, Hashmap.<String, String>create());
 *
 *  Table<String, Integer, Map<String, String>> t2 = new HashBasedTable<String, Integer, Map<String, String>>();
 *  t2.put("200.00", 20000, Hashmap.<String, String>create());
 *
 *  tableMap.put(getModel(), t1);
 *  tableMap.put(getModel2(), t2);
 *
 *
 *  tableMap.put("Yard_1", getModel(), "Access", "Populate", "Bin_0004");
 *
 * </code>
 * </pre>
 *
 * @param <B>
 * @param <L>
 * @param <R>
 * @param <C>
 * @param <V>
 */
public class TieredTableMap<B, L, R, C, V, T, P> extends ForwardingMap<B, L> {

    private final Map<B, ? extends TieredTable<R, C, V, T, P>> _delegate;

    private TieredTableMap(@NotNull Map<B, ? extends TieredTable<R, C, V, T, P>> inDelegate) {
        _delegate = inDelegate;
    }

    /**
     * Wraps without copying. The factory is package-private, so only this package can create
     * instances.
     */
    static <B, L, R, C, V, T, P> TieredTableMap<B, L, R, C, V, T, P> wrap(@NotNull Map<B, ? extends TieredTable<R, C, V, T, P>> inMap)  {
        return new TieredTableMap<>(inMap);
    }

    /**
     * Unchecked cast: L is expected to be the TieredTable type held per block, so plain Map reads
     * return the same tables the four-key methods use.
     */
    @Override
    protected Map<B, L> delegate() {
        //noinspection unchecked
        return (Map<B, L>)_delegate;
    }

    @Nullable
    public P get(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
        // The block must already be in the map. A missing block yields null from the map and this
        // throws NullPointerException. A missing row and column cell fails the same way inside
        // TieredTable.
        return _delegate.get(inBlockKey).get(inRowKey, inColumnKey, inTier);
    }

    @Nullable
    public P put(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull P inValue) {
        return _delegate.get(inBlockKey).put(inRowKey, inColumnKey, inTier, inValue);
    }

    @Nullable
    public P remove(@NotNull B inBlockKey, @NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
        return _delegate.get(inBlockKey).remove(inRowKey, inColumnKey, inTier);
    }
}

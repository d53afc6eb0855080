package com.talbero.yard.cache;

import com.google.common.collect.ForwardingTable;
import com.google.common.collect.Table;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Usage:
 * final TieredTable<String, Integer, Map<Integer, String>, Integer, String> table = TieredTable.wrap(HashBasedTable.<String, Integer, Map<Integer, String>>create());
 *
 * initialize values:
 *  table.put("Yard_1", 2015, new HashMap<Integer, String>());
 *  table.put("Yard_1", 2016, new HashMap<Integer, String>());
 *  table.put("Yard_2", 2015, new HashMap<Integer, String>());
 *  table.put("Yard_2", 2016, new HashMap<Integer, String>());
 *
 *  table.put("Yard_1", 2015, 1, "Unit 1");
 *  table.put("Yard_2", 2015, 5, "Unit 5 !");
 *  table.put("Yard_1", 2015, 1, "Unit 13");
 *  table.put("Yard_1", 2015, 10,"Unit 10");
 *  table.put("Yard_1", 2015, 10,"Unit 50");
 *  table.put("Yard_1", 2016, 6, "Unit 6");
 *  table.put("Yard_2", 2016, 7, "Unit 7");
 *
 *  read values:
 *  Map<Integer, String>  yard_1_2015 = table.get("Yard_1", 2015);
 *  System.out.println(yard_1_2015.get(1)); //outputs: Unit 13
 *
 *  Map<Integer, String>  yard_2_2015 = table.get("Yard_2", 2015);
 *  System.out.println(yard_2_2015.get(5));  //outputs: Unit 5 !
 *
 * @param <R>
 * @param <C>
 * @param <V>
 */
public class TieredTable<R, C, V, T, P> extends ForwardingTable<R, C, V> {

    private final Table<R, C, ? extends Map<T, P>> _delegate;

    /**
     * Wraps without copying, so tier writes change the maps held by the given table. Instances are
     * created through wrap.
     */
    private TieredTable(@NotNull Table<R, C, ? extends Map<T, P>> inTable) {
        _delegate = inTable;
    }

    public static <R, C, V, T, P> TieredTable<R, C, V, T, P> wrap(@NotNull Table<R, C, ? extends Map<T, P>> inTable) {
        return new TieredTable<>(inTable);
    }

    @Nullable
    public P get(@NotNull  R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
        // The cell map for the row and column must already exist. Guava's Table.get returns null
        // for an absent cell, so get, put and remove then throw NullPointerException. Put also
        // needs the cell map to be mutable.
        return _delegate.get(inRowKey, inColumnKey).get(inTier);
    }

    @Nullable
    public P put(@NotNull R inRowKey, @NotNull C inColumnKey, @NotNull T inTier, @NotNull P inValue) {
        return _delegate.get(inRowKey, inColumnKey).put(inTier, inValue);
    }

    @Nullable
    public P remove(@NotNull  R inRowKey, @NotNull C inColumnKey, @NotNull T inTier) {
        return _delegate.get(inRowKey, inColumnKey).remove(inTier);
    }

    @Override
    protected Table<R, C, V> delegate() {
        // Unchecked cast: V is expected to be the cell map type, as in the usage example, so the
        // two-key Table methods return the same maps the tier methods use.
        return (Table<R,C,V>)_delegate;
    }

}

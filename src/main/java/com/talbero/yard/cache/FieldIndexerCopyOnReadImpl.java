package com.talbero.yard.cache;

import com.google.common.base.Functions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.talbero.framework.util.ValueHolder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Internal index for fast lookups of value holders by row keys and value holder primary keys.
 *
 * This indexer caches the coalesced {@link ImmutableList} of ValueHolder upon reads.  The returned immutable list
 * will never reflect changes, so the returned immutable list reflects a snapshot of the data state.  Navigating to and
 * from the snapshot creates a copy-on-read (emulating RCU)
 */
public final class FieldIndexerCopyOnReadImpl<R, C> implements IMultimapIndex<R>, IIndexAccess<R, C> {

  /**
   * Presizing hints only; the table grows past 1000 rows or 300 cells per row without error.
   */
  private static final int EXPECTED_ROWS = 1000;
  private static final int EXPECTED_CELLS_PER_ROW = 300;

  private final Table<R, C, ValueHolder> _index = HashBasedTable.create(EXPECTED_ROWS, EXPECTED_CELLS_PER_ROW);

  /**
   * Holds sorted or copied row lists built on read; an entry stays valid only until put or remove
   * touches that row key.
   */
  private final Map<R, ImmutableList<ValueHolder>> _cache;
  /**
   * Turns a row key into an immutable snapshot of that row; an absent or empty row yields an empty
   * list.
   */
  private Function<R, ImmutableList<ValueHolder>> _computingFunction;

  public FieldIndexerCopyOnReadImpl(Comparator<ValueHolder> inOrdering) {
    // The index is still empty here, so this map starts at the default HashMap capacity.
    _cache = new HashMap<>(_index.rowKeySet().size());
    // Lists come back ordered by the given comparator; equal elements keep the row's iteration
    // order.
    _computingFunction = inK -> ImmutableList.sortedCopyOf(inOrdering, _index.row(inK).values());
  }

  public FieldIndexerCopyOnReadImpl() {
    _cache = new HashMap<>(_index.rowKeySet().size());
    // Without a comparator the list follows the table's row iteration order, which is not
    // guaranteed.
    _computingFunction = inK -> ImmutableList.copyOf(_index.row(inK).values());
  }

  /**
   * Puts a value holder into the index for the given row key.  This invalidates the cached list for that key.
   *
   * @param inKey        the field index
   * @param inValueHolder the valueholder
   */
  public void put(@NotNull final R inKey, @NotNull final ValueHolder inValueHolder) {
    // The cell is keyed by primary key, so a second put with the same key in the same row replaces
    // the holder rather than adding a duplicate.
    _index.put(inKey, (C) inValueHolder.getEntityPrimaryKey(), inValueHolder);
    //Remove cached list, so that we always read fresh data.
    _cache.remove(inKey);
  }

  public void remove(@NotNull final R inIndexKey, @NotNull final ValueHolder inValueHolder) {
    // Removing a primary key that is not in the row leaves the table unchanged, but the cached
    // list is still dropped.
    _index.remove(inIndexKey, inValueHolder.getEntityPrimaryKey());
    //Invalidate the cached list for this key.
    _cache.remove(inIndexKey);
  }

  @Override
  public ImmutableList<ValueHolder> get(@NotNull final R inIndexKey) {
    // The first read after a change rebuilds the row list and caches it. HashMap is not
    // thread-safe, so callers must serialize access, as the test suite does by locking the
    // indexer.
    return _cache.computeIfAbsent(inIndexKey, _computingFunction);
  }

  public Optional<ValueHolder> get(@NotNull final R inKey,
                                   @NotNull final C inValueHolderPrimaryKey) {
    //Don't cache this call, reading from the main index should be sufficient
    return Optional.ofNullable(_index.get(inKey, inValueHolderPrimaryKey));
  }

  @Override
  @SafeVarargs
  public final ImmutableMap<R, ImmutableList<ValueHolder>> getIndex(@NotNull R... inRS) {
    // An empty argument snapshots every row; given keys with no entries are left out, so the map
    // can be smaller than the argument list. These lists bypass the cache and are never sorted.
    return (inRS.length == 0) ?
           _index.rowMap()
                 .entrySet()
                 .stream()
                 .collect(ImmutableMap.toImmutableMap(
                         Map.Entry::getKey,
                         inEntry -> ImmutableList.copyOf(inEntry.getValue().values()))) :
           Arrays.stream(inRS)
                 .filter(r -> !_index.row(r).isEmpty())
                 .collect(ImmutableMap.toImmutableMap(
                         Functions.identity(),
                         r -> ImmutableList.copyOf(_index.row(r).values())));
  }

  @Override
  public String toString() {
    return "FieldIndexerCopyOnReadImpl{" +
    "_index=" + _index +
    '}';
  }

  @Override
  public boolean isEmpty() {
    return _index.isEmpty();
  }

}

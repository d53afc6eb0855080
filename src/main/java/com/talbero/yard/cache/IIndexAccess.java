/*
 * Read side of a two-level index: one holder by row and primary key, immutable row snapshots, and
 * an emptiness test.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.talbero.framework.util.ValueHolder;

import java.util.Optional;

interface IIndexAccess<R, C> {
  Optional<ValueHolder> get(R inIndexKey, C inPrimaryKey);

  ImmutableMap<R, ImmutableList<ValueHolder>> getIndex(R... inIndexKeys);

  boolean isEmpty();

}

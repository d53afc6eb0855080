/*
 * Write side and row read of a multi-valued index: many ValueHolders per row key, read back as
 * immutable collections.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.talbero.framework.util.ValueHolder;

import org.jetbrains.annotations.NotNull;

public interface IMultimapIndex<R> {

  void put(@NotNull R inIndexKey, @NotNull ValueHolder inValueHolder);

  void remove(@NotNull R inIndexKey, @NotNull ValueHolder inValueHolder);

  ImmutableCollection<ValueHolder> get(@NotNull R inIndexKey);


}

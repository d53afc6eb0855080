/*
 * Contract for an index that groups ValueHolders by the value of one field, named by getFieldId,
 * for one position type. Because put and remove take only the holder, the row key must come from
 * the holder itself.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.util.position.IPositionable;

import org.jetbrains.annotations.NotNull;

public interface IPositionableEntityFieldIndexer<R> {

  void put(@NotNull ValueHolder inValueHolder);

  void remove(@NotNull ValueHolder inValueHolder);

  IPositionable.PositionType getPositionType();

  MetafieldId getFieldId();

  ImmutableCollection<ValueHolder> row(R inRowKey);

}

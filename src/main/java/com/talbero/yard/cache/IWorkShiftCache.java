/*
 * Long-keyed work shift entity cache that also lists the work queues of one shift, declared
 * non-null.
 */
package com.talbero.yard.cache;

import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IWorkShiftCache extends IEntityCache<Long, ValueHolder> {
  @NotNull
  List<ValueHolder> getAllWorkQueues(@NotNull Long inWorkShiftKey);
}

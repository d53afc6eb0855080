/*
 * Long-keyed work queue entity cache that also returns one queue's work instructions as a non-null
 * immutable collection.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableCollection;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;

import org.jetbrains.annotations.NotNull;

public interface IWorkQueueCache extends IEntityCache<Long, ValueHolder> {
  @NotNull
  ImmutableCollection<ValueHolder> getWorkInstructionsInSequence(@NotNull Long inWorkQueueKey);
}

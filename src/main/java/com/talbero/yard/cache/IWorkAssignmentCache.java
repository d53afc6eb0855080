package com.talbero.yard.cache;

import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;

/**
 * Entity cache of value holders keyed by Long primary key.
 */
public interface IWorkAssignmentCache extends IEntityCache<Long, ValueHolder> {
}

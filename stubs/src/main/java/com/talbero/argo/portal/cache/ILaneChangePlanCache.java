/* Stand-in for the platform's com.talbero.argo.portal.cache.ILaneChangePlanCache, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;

/** The live cache of the lane change plans of a yard, keyed by gkey. */
public interface ILaneChangePlanCache extends IEntityCache<Long, ValueHolder> {
}

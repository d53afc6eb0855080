/* Stand-in for the platform's com.talbero.argo.portal.cache.IItvMoveCache, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;

/** The live cache of the ITV moves of a yard, keyed by gkey. */
public interface IItvMoveCache extends IEntityCache<Long, ValueHolder> {
}

/* Stand-in for the platform's com.talbero.argo.portal.cache.IScopedEntityCacheConfiguration, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;

/** A cache configuration whose cached entities each belong to a scope (yard, facility ...) through one of their fields. */
public interface IScopedEntityCacheConfiguration extends IEntityCacheConfiguration {
    /** The scope of the cached entity inEntityName and its field holding the scope's key; null when not scoped. */
    Tuple<ScopeEnum, MetafieldId> getScopeFieldOfCachedEntity(String inEntityName);
}

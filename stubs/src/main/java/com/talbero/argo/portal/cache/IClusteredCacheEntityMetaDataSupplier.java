/* Stand-in for the platform's com.talbero.argo.portal.cache.IClusteredCacheEntityMetaDataSupplier, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** Metadata (entity name, status, object count ...) of this node's live data caches (bean "clusteredCacheEntityMetaDataSupplier"). */
public interface IClusteredCacheEntityMetaDataSupplier {
    /** One value holder per cache of the given yards. */
    List<ValueHolder> getNodeLiveDataCacheEntityMetaData(List<Long> inYardGkeys);
}

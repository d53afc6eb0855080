/*
 * Extends the entity cache configuration with the work instruction field lists and domain queries
 * used to build a live positionable cache, split by whether unit-qualified fields are included,
 * plus a flag for indexing vessel positionables.
 */
package com.talbero.yard.portal.cache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.query.DomainQuery;

import java.util.List;

public interface ILivePositionableCacheConfiguration extends IEntityCacheConfiguration {
    public MetafieldIdList getWiFieldListWithoutUnitFields();

    public DomainQuery getDomainQueryForWiWithoutUnitFields();

    public DomainQuery getBaseDomainQueryForWorkInstruction(boolean inIsYardActiveUnitsOnly);

    public List<MetafieldId> getWiQualifiedUnitFields();

    public List<MetafieldId> getWiQualifiedTbdUnitFields();

    public boolean shouldVesselPositionablesBeIndexed();
}

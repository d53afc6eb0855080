/*
 * Declares spatial lookups that return positionables inside a yard polygon measured in centimetres
 * for a time frame. The lookups cover all visible positionables, UFVs located in bins, or WIs
 * located in bins. Each takes a properties map, and the bin lookups also take an optional
 * metafield list.
 */
package com.talbero.yard.business.api;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface ISpatialPositionablesFinder {
	String BEAN_ID = "spatialPositionablesFinder";

	List<IPositionable> findVisiblePositionablesInPolygonCm(Yard inYard, Geometry inPolygonCm, TimeFrame inTimeFrame,
															Map<MetafieldId, Object> inOrferedBroprtiesMapMaybeNull);

	List<IPositionable> findUfvsLocatedInBinsInPolygonCm(Yard inYard, Geometry inPolygonCm, TimeFrame inTimeFrame,
														 @Nullable MetafieldIdList inMetafieldsMaybeNull,
														 @Nullable Map<MetafieldId, Object> inOrferedPropertiesMapMaybeNull);

	/**
	 * Only the metafield list is marked nullable here; the properties map is not, unlike in the
	 * UFV lookup above.
	 */
	List<IPositionable> findWisLocatedInBinsInPolygonCm(Yard inYard, Geometry inPolygonCm, TimeFrame inTimeFrame,
	                                                    @Nullable MetafieldIdList inMetafieldsMaybeNull,
														Map<MetafieldId, Object> inOrferedPropertiesMapMaybeNull);
}

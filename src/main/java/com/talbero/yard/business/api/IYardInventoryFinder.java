/*
 * Declares queries over yard inventory. These cover keys of UFVs, CHEs and WIs in given bins, and
 * value queries for UFVs and for WIs planned to or from bins within a time frame. They also cover
 * positionables per bin or stack, UFVs in a stack by tier, UFVs at a position or overlapping a
 * polygon, and top occupied tier lookups. Depending on the method, results come back as key lists,
 * QueryResult sets, value holders, positionables or UFV entities.
 */
package com.talbero.yard.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IYardInventoryFinder {
	String BEAN_ID = "yardInventoryFinder";

	/**
	 * Overloaded: one form takes a bin entity and the other a list of bin keys, and both return
	 * UFV keys.
	 */
	List<Serializable> findUfvKeysListForYardBin(@NotNull AbstractBin inBin);

	List<Serializable> findUfvKeysListForYardBin(List<Serializable> inBinKeys);

	List<Serializable> findCheKeysListForYardBin(List<Serializable> inBinKeys);

	QueryResult findUfvValuesForYardBins(List<Serializable> inBinKeys, MetafieldIdList inMetafields);

	List<Serializable> findWiGkeysListForYardBins(List<Serializable> inBinKeys, boolean inTo);

	/**
	 * The planned-to and planned-from WI queries take the same bin keys, time frame and metafields
	 * and differ only in direction.
	 */
	QueryResult findWiValuesPlannedToYardBins(List<Serializable> inBinKeys, TimeFrame inTimeFrame,
											  MetafieldIdList inMetafields);

	QueryResult findWiValuesPlannedFromYardBins(List<Serializable> inBinKeys, TimeFrame inTimeFrame,
												MetafieldIdList inMetafields);

	List<IPositionable> findVisiblePositionablesForYardBins(List<Serializable> inBinKeys, TimeFrame inTimeFrame,
															@Nullable MetafieldIdList inProperties);

	List<IPositionable> findVisiblePositionablesForYardStacks(List<Serializable> inStackKeys, TimeFrame inTimeFrame,
															  @Nullable MetafieldIdList inProperties);

	//////////
	List<UnitFacilityVisit> findUfvsListForYardStackOrderedByTier(@NotNull YardStack inYardStack);

	/**
	 * The above-tier lookups take either a stack entity or its gkey, return entities or a gkey
	 * array, and are all marked not null.
	 */
	@NotNull
	List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(@NotNull YardStack inYardStack, int inTier);
	@NotNull
	List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(@NotNull Long inYardStackGkey, int inTier);
	@NotNull
	Serializable[] findUfvsGkeyListForYardStackAboveTier(@NotNull YardStack inYardStack, int inTier);
	//////////

	QueryResult findUfvsAtPosition(Serializable inPositionKey);

	List<ValueHolder> findValuesForUfvsOverlappingPolygon(Yard inYard, MetafieldIdList inMetafieldIdList,
														  Geometry inOlPolyhedron);

	// Top Occupied Tier in Stack.
	long getTopOccupiedTierInStack(Serializable inYardStackGkey, TimeFrame inTimeFrame);
	
	// Top Occupied Tier in Stack where Unit enter
	long getTopOccupiedTierInStackForUnitFacilityVisit(Serializable inUnitFacilityVisitKey, TimeFrame inTimeFrame);

	boolean isoverstowedintz(LocPosition locPositionSrcBin);
}

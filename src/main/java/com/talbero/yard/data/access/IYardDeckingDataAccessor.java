package com.talbero.yard.data.access;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.filters.model.IFilterDataAccessor;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.ArBizMetafield;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.ContainerMoveTimeData;
import com.talbero.yard.business.decking.RowColumnRange;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.DeckingPositionablesData;
import com.talbero.yard.data.DeckingStacksAndSectionData;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for the decking engine, covering blocks, stacks, allocation groups, carrier visit
 * times and unit positions.
 */
@SuppressWarnings("unused")
public interface IYardDeckingDataAccessor extends IFilterDataAccessor {
/*
Fields queried from the Allocation Group table
 */
	MetafieldIdList AG_QUERY_FIELDS = new MetafieldIdList(new MetafieldId[]{InventoryField.AG_PKEY, InventoryField.AG_OWNER_REF, InventoryField.AG_PRIORITY, InventoryField.AG_CATEGORY,
			InventoryField.AG_VESSEL_REF, InventoryField.AG_DISCHARGE_PORT, InventoryField.AG_BOOKING, InventoryField.AG_PROJECTION, InventoryField.AG_DAG_NAME,
			InventoryField.AG_WEIGHT_LOWER, InventoryField.AG_WEIGHT_UPPER, InventoryField.AG_KIND, InventoryField.AG_SPECIAL_STOW,
			InventoryField.AG_MIN_TEMPERATURE, InventoryField.AG_MAX_TEMPERATURE, InventoryField.AG_RECEIVE_STATUS, InventoryField.AG_ACTIVE,
			InventoryField.AG_DIRECT, InventoryField.AG_ACCEPT_OVERFLOW, InventoryField.AG_ALTERNATE_RANGES, InventoryField.AG_TEMPERATURE_RANGE_DEFINED, InventoryField.AG_LOOK_NO_FURTHER});

	/**
	 * Row and column bounds of a block.
	 */
	RowColumnRange getBlockRowColumnRange(Long inBlockGkey);

	DeckingPositionablesData populatePositionablesWiData(List<Serializable> inBlockKeys, List<IPositionable> outForPositionables);

	Tuple<Long, Long> getMinMaxTierForBlock(Serializable inBlockKey);

	boolean doesSlotFitAllocations(@NotNull Long inBlockGkey,
	                               long inTier,
	                               @NotNull Long inCachedCvGkey);

	List<DeckingAllocationGroup> getDeckingAllocationGroupsFor(@NotNull Long inCachedCvGkey, @NotNull List<StackInfo> inStackInfos);

	List<DeckingAllocationGroup> getDeckingAllocationGroupListFromAGgkeys(@NotNull List<Long> inAGgkeys, @NotNull List<StackInfo> inStackInfos);

	String getNextPlanPosName(Long inUfvGkey);

	Long getNextPlanStackKey(Long inUfvGkey);

	String getPointOfWorkName(Long inPowGkey);

	Collection<IPositionable> getPositionables(List<Serializable> inBlockKeys, TimeFrame inTimeFrame);

	DeckingBlockTzLocation getDeckingBlockTzLocation(Long inBlockKey);

	DeckingStacksAndSectionData populateStacksAndSectionsData(Serializable inBlockKey, long inSkipNum, long inHalfNum,
	                                                          List<Serializable> inWorkInstruction, Map<String, StackInfo> stackInfoMap, boolean setStackPositionableVolum);

	ContainerMoveTimeData getCntrVesselMoveTimeData(Long inUfvGkey, Long inVvGkey, Long inStackGkey);

	Long getSectionGkeyFromStackGkey(@NotNull Long inStackGkey);

	Long getBlockGkeyFromStackGkey(Long inStackGkey);

	long getMaxTierForBlock(Serializable inBlockKey);

	String getBlockName(Serializable inBlockKey);

	YardBlockTypeEnum getBlockType(Serializable inBlockKey);

	CompassDirectionEnum getBlockDoorDirection(Serializable inBlockKey);
	Map createTierNameMap(Serializable inBlockKey);

	/**
	 * This function will get the last known row for a UFV.
	 *
	 * If there is no such data available for a UFV, this method will return null.
	 *
	 * Else it returns row number of the UFV.
	 *
	 * @param inUfvKey
	 * @return Last known row for the UFV.
	 */
	Long getUfvLastKnownRow(Serializable inUfvKey);

	String getStackName(Long inStackKey);

	Tuple<Long,Long> getStackRowColumn(Long inStackKey);

	IPositionable getUfvPositionable(Long inUfvGkey);

	Date getCarrierVisitStartWorkTime(Long inCvGkey);

	/**
	 * @param inCvGkey
	 * @return carrier visit ETA for inbound, existing ETD for outbound
	 */
	Date getCarrierVisitETA(Long inCvGkey);

	/**
	 *
	 * @param inCvGkey
	 * @return carrier visit existing ETD for inbound, ETD for outbound
	 */
	Date getCarrierVisitETD(Long inCvGkey);

	boolean isStackInTz(Long inStackGkey);

  /**
   * Returns a transfer zone stack for the container, preferring its current stack and falling back
   * to the next planned stack.
   */
  default @Nullable
  Long getContainerStackKeyInTz(@NotNull IDeckingContainer inDeckingContainer) {
    Long stackKey = (Long) inDeckingContainer.getCurStackKey();

    // A container with no current stack goes on to its next plan.
    if (stackKey != null && isStackInTz(stackKey)) return stackKey;

    // The planned stack key may be null; isStackInTz must then answer false for this fallback to
    // return null.
    Long nextPlanStackKey = getNextPlanStackKey(inDeckingContainer.getUfvGkey());
    if (isStackInTz(nextPlanStackKey)) return nextPlanStackKey;
    return null;
  }

  /**
	 * Find the next closest stack in the block - or the border area for shuffle costing
	 */
	Long getClosestStackInStowageBlock(Long inStackGkey);

	@NotNull
	List<ValueHolder> getOrderedAllocationGroupList();

	/**
	 * get the effective stack key for the decking container passed in, if any.  "Effective" meaning
	 * that if the current or last known container is within the block, use that, otherwise, look to
	 * the next plan as a fallback.
	 *
	 * @param inUfvGkey
	 * @param inEftStackGkey
	 * @param inBlockGkey to check if container position bundle is within block or tz
	 */
	Long getEffectiveStackGkeyForDeckingContainer(@NotNull Long inUfvGkey, @NotNull Long inEftStackGkey, @NotNull Long inBlockGkey);

	/**
	 * Will determine if the stack specified is in the block requested or an associated TZ.
	 */
	boolean stackInBlockOrAssociatedTz(@NotNull Long inStackGkey, @NotNull Long inBlockGkey);

	/**
	 * Picks the strategy of the first value holder whose block name and inclusive row and column
	 * range cover the stack. For example, rows 2 to 5 and columns 1 to 3 in block "A" match a
	 * stack in block "A" at row 5, column 1. Otherwise the shared default strategy is used.
	 */
	default String getEdStrategyForStack(@NotNull StackInfo inStackInfo, @NotNull Collection<ValueHolder> inArValueHolders) {

		String theStrategy = null;

		// Order of the holders decides which strategy wins when ranges overlap, since the loop
		// stops at the first match.
		for (ValueHolder valueHolder  :inArValueHolders) {
			Long firstRow = (Long)valueHolder.getFieldValue(ArBizMetafield.ORD_FIRST_ROW);
			Long lastRow = (Long)valueHolder.getFieldValue(ArBizMetafield.ORD_LAST_ROW);
			Long firstColumn = (Long)valueHolder.getFieldValue(ArBizMetafield.ORD_FIRST_COLUMN);
			Long lastColumn = (Long)valueHolder.getFieldValue(ArBizMetafield.ORD_LAST_COLUMN);
			String selBlockName = (String)valueHolder.getFieldValue(ArBizMetafield.SEL_BLOCK);
			String edStrategy = (String)valueHolder.getFieldValue(ArBizMetafield.ED_STRATEGY);
			// Any missing bound, strategy or block name skips the holder instead of matching. The
			// selected block name is trimmed before comparing, but the stack's block name is not.
			if (firstRow != null && lastRow != null
					&& firstColumn != null && lastColumn != null
					&& inStackInfo.getColumnIndex() >= firstColumn && inStackInfo.getColumnIndex() <= lastColumn
					&& inStackInfo.getRowIndex() >= firstRow && inStackInfo.getRowIndex() <= lastRow
					&& edStrategy != null
					&& selBlockName != null && selBlockName.trim().equals(inStackInfo.getBlockName())) {
				theStrategy = edStrategy;
				break;
			}
		}
		// Reached when no holder matched or the collection is empty.
		if (theStrategy == null) {
			theStrategy = SharedParameters.getDefaultStrategyName();
		}
		return theStrategy;
	}

}

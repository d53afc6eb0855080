/*
 * Supplies fixed, neutral answers for the intra-block decker data hooks, so a subclass only
 * provides the data it cares about. Slots are built from stack and tier alone, and the population
 * and logging hooks do nothing. Lists and maps come back empty, boolean flags come back false, and
 * lookups return null. The block spans rows 1 to 100, while the search range is the single cell at
 * row 1, column 1.
 */
package com.talbero.yard.business.decking;

import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseFakeDeckingDataProvider extends BaseIntraBlockDeckerDataProvider {

	/**
	 * Ignores inFitAllocations, so allocation fitting has no effect on the slot.
	 */
	@Override
	protected DeckingSlot createDeckingSlot(@NotNull StackInfo inStackInfo, @Nullable Long inTier, boolean inFitAllocations) {
		return new DeckingSlot(inStackInfo, inTier);
	}

	@Override
	public boolean getLowRowsAtWS() {
		return false;
	}

	@Override
	public boolean getHasSideTZ() {
		return false;
	}

	@Override
	public Map<Tuple, Date> getPositionablesFetchWiMoveTimes() {
		return Collections.emptyMap();
	}

	@Override
	public long getBlockMinRow() {
		return 1;
	}

	@Override
	public long getBlockMaxRow() {
		return 100;
	}

	@Override
	public void populateDeckingUfvAndItsProperties() {
	}

	@Override
	public void populateBlockRange() {
	}

	@Override
	public List<Serializable> getExcludedStacks() {
		return Collections.emptyList();
	}

	@Override
	public List<Serializable> getAvoidStacks() {
		return Collections.emptyList();
	}

	@Override
	public TimeFrame getTimeFrame() {
		return TimeFrame.CURRENT;
	}

	@Override
	public boolean getSkipReeferValidation() {
		return false;
	}

	@Override
	public boolean getUseExtendedLogging() {
		return false;
	}

	@Override
	public boolean getDeckingIsRehandle() {
		return false;
	}

	@Override
	public boolean getDeckingIsProximity() {
		return false;
	}

	@Override
	public double getCheMaxOverHeightLimit() {
		return 0;
	}

	@Override
	public void buildStackAndSectionData() {
	}

	@Nullable
	@Override
	public DumpItCloseData getDumpItCloseData() {
		return null;
	}

	/**
	 * Returns null for any row, so callers get no section information.
	 */
	@Nullable
	@Override
	public SectionInfo findSectionInfoByRow(long inRow) {
		return null;
	}

	@Override
	public void logDeckingData() {
	}

	@Override
	public void outputFormattedArrayLog(Collection inNames, Logger inLogger) {
	}

	/**
	 * Row and column bounds of 1 each shrink the search range to one position, unlike the 1 to 100
	 * block row span.
	 */
	@Override
	public int getRangeMinRow() {
		return 1;
	}

	@Override
	public int getRangeMaxRow() {
		return 1;
	}

	@Override
	public int getRangeMinColumn() {
		return 1;
	}

	@Override
	public int getRangeMaxColumn() {
		return 1;
	}

	@Override
	public boolean isConsideringAllocations(@NotNull IDeckingContainer inDCntr) {
		return false;
	}

	@Override
	public boolean getDeckingIsTwin() {
		return false;
	}

	/**
	 * Builds a new solve context on each call, with null references, zero numbers and every flag
	 * false.
	 */
	@Override
	public IIntraBlockDeckerSolveContext getSolveContext() {
		return new IntraBlockDeckerSolveContext(null, null, 0L, 0L, 0L, 0L, null,
				null, null, false, false, false,
				false, false, 0L, 0D, false, false, false);
	}

	@Override
	public List<SectionInfo> buildAlternateDescAscSections(Serializable inDeckingUfvKey) {
		return Collections.emptyList();
	}

	@Nullable
	@Override
	public Object getBaseBlockDecker() {
		return null;
	}
}

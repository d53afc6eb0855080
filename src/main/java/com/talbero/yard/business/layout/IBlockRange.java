/*
 * Describes an inclusive box inside one named block, bounded by first and last bay, cell and tier
 * indices, plus an optional transfer zone association. The default methods derive counts, row
 * slices and spans from those bounds, and new narrower ranges come from createSubRange.
 */
package com.talbero.yard.business.layout;

import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface IBlockRange {
	int getFirstBayIndex();

	int getLastBayIndex();

	/**
	 * Bounds are inclusive, so bays 3 to 5 give 5 - 3 + 1 = 3.
	 */
	default int getBayCount() {
		return getLastBayIndex() - getFirstBayIndex() + 1;
	}

	int getFirstCellIndex();

	int getLastCellIndex();

	int getFirstTierIndex();

	int getLastTierIndex();

	boolean contains(IBlockRange inOtherRange);

	boolean isAbove(IBlockRange inOther);

	boolean isSameRange(IBlockRange inOther);

	@NotNull
	String getBlockName();

	boolean isSameBlock(IBlockRange inOther);

	@NotNull
	Optional<TZBlockAssociationEnum> getTzAssociation();

	/**
	 * Any range not flagged as stowage counts as a transfer zone.
	 */
	default boolean isTransferZone() {
		return !isStowageBlock();
	}

	boolean isSideTz();

	boolean isEndTz();

	boolean isStowageBlock();

	IBlockRange createIntersectionMaybeNull(IBlockRange inOther);

	IBlockRange createSubRange(int bayBegin, int bayEnd, int cellBegin, int cellEnd, int tierBegin, int tierEnd);

	/**
	 * The row bounds fill the bay slots, while cells and tiers stay as in this range.
	 */
	default IBlockRange rows(int inRowBegin, int inRowEnd) {
		return createSubRange(inRowBegin, inRowEnd, getFirstCellIndex(), getLastCellIndex(), getFirstTierIndex(), getLastTierIndex());
	}

	default boolean containsRow(int inRow) {
		return (getFirstBayIndex() <= inRow && inRow <= getLastBayIndex());
	}

	boolean isOverlap2D(IBlockRange other);

	boolean isSingleTier();

	/**
	 * Builds the smallest box holding both ranges by taking the minimum of each first index and
	 * the maximum of each last index. For example, bays 2-4 and 6-7 span bays 2-7. The result
	 * keeps this range's tz association, and this range is returned unchanged when it already
	 * contains the other. Ranges from different blocks throw.
	 */
	default IBlockRange span(IBlockRange inOther) {
		if (isSameBlock(inOther)) {
			if (contains(inOther)) {
				return this;
			}
			int firstBay = Math.min(getFirstBayIndex(), inOther.getFirstBayIndex());
			int lastBay = Math.max(getLastBayIndex(), inOther.getLastBayIndex());
			int firstCell = Math.min(getFirstCellIndex(), inOther.getFirstCellIndex());
			int lastCell = Math.max(getLastCellIndex(), inOther.getLastCellIndex());
			int firstTier = Math.min(getFirstTierIndex(), inOther.getFirstTierIndex());
			int lastTier = Math.max(getLastTierIndex(), inOther.getLastTierIndex());
			return new BasicBlockRange(getBlockName(), firstBay, lastBay, firstCell, lastCell, firstTier, lastTier, this.getTzAssociation().orElse(null));
		}
		throw new IllegalArgumentException("span may only be called with two ranges from the same block");
	}
}

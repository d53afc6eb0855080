package com.talbero.yard.business.layout;

import com.google.common.base.Preconditions;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.io.Serializable;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a continuous span of a block.  These are immutable instances.
 */
public class BasicBlockRange implements IBlockRange, Serializable {
    private final String _blockName;
    private final int _firstBayIndex;
    private final int _lastBayIndex;
    private final int _firstCellIndex;
    private final int _lastCellIndex;
    private final int _firstTierIndex;
    private final int _lastTierIndex;
    private final TZBlockAssociationEnum _tzAssociation;

    /**
     * Creates a range covering a single bay, cell and tier.
     */
    public BasicBlockRange(String inBlockName, int inBayIndex, int inCellIndex, int inTierIndex,
                           TZBlockAssociationEnum inTzAssociation) {
        // The single-cell form sets first == last on each axis.
        this(inBlockName, inBayIndex, inBayIndex, inCellIndex, inCellIndex, inTierIndex, inTierIndex, inTzAssociation);
    }

    public BasicBlockRange(String inBlockName, int inFirstBayIndex, int inLastBayIndex,
                           int inFirstCellIndex, int inLastCellIndex,
                           int inFirstTierIndex, int inLastTierIndex,
                           TZBlockAssociationEnum inTzAssociation) {
        Preconditions.checkNotNull(inBlockName);
        // Every range has first <= last on all three axes. contains, isOverlap2D and the
        // intersection clamping all rely on this ordering.
        Preconditions.checkArgument(inFirstTierIndex <= inLastTierIndex);
        Preconditions.checkArgument(inFirstBayIndex <= inLastBayIndex);
        Preconditions.checkArgument(inFirstCellIndex <= inLastCellIndex);

        // Block names are interned so that equal names share one instance.
        // Two ranges built here with equal names therefore match, e.g. "BB" from two different
        // string sources.
        _blockName = inBlockName.intern();
        _firstBayIndex = inFirstBayIndex;
        _lastBayIndex = inLastBayIndex;
        _firstCellIndex = inFirstCellIndex;
        _lastCellIndex = inLastCellIndex;
        _firstTierIndex = inFirstTierIndex;
        _lastTierIndex = inLastTierIndex;
        _tzAssociation = inTzAssociation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFirstBayIndex() {
        return _firstBayIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLastBayIndex() {
        return _lastBayIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFirstCellIndex() {
        return _firstCellIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLastCellIndex() {
        return _lastCellIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFirstTierIndex() {
        return _firstTierIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLastTierIndex() {
        return _lastTierIndex;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getBlockName() {
        return _blockName;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Optional<TZBlockAssociationEnum> getTzAssociation() {
        // A null association means a stowage block, so it is exposed as an empty Optional.
        return Optional.ofNullable(_tzAssociation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStowageBlock() {
        // Stowage and transfer zone are told apart only by whether the association is null.
        return _tzAssociation == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSideTz() {
        // The COL associations are side transfer zones and the ROW ones are end transfer zones. A
        // stowage range, with a null association, is neither.
        return _tzAssociation == TZBlockAssociationEnum.COLHIGH || _tzAssociation == TZBlockAssociationEnum.COLLOW;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEndTz() {
        return _tzAssociation == TZBlockAssociationEnum.ROWHIGH || _tzAssociation == TZBlockAssociationEnum.ROWLOW;
    }

    /**
     * Tells whether a coordinate lies within the range.
     */
    public boolean isValidIndices(int inBayIndex, int inCellIndex, int inTierIndex) {
        // All bounds are inclusive. With bays 1..10, both 1 and 10 are valid and 0 and 11 are not.
        if (inBayIndex < _firstBayIndex || inBayIndex > _lastBayIndex) {
            return false;
        }
        if (inCellIndex < _firstCellIndex || inCellIndex > _lastCellIndex) {
            return false;
        }
        if (inTierIndex < _firstTierIndex || inTierIndex > _lastTierIndex) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the inRange range is in the dimensions of this range.
     */
    @Override
    public boolean contains(IBlockRange inRange) {
        // Checking only the two corners is enough because every range has first <= last on each
        // axis, so the whole box lies between them.
        return getBlockName().equals(inRange.getBlockName()) &&
                isValidIndices(inRange.getFirstBayIndex(), inRange.getFirstCellIndex(), inRange.getFirstTierIndex()) &&
                isValidIndices(inRange.getLastBayIndex(), inRange.getLastCellIndex(), inRange.getLastTierIndex());
    }

    /**
     * Create the largest intersecting range between the inOther range and this for the intersection on the same block
     * range dimensions.
     */
    @Override
    public IBlockRange createIntersectionMaybeNull(IBlockRange inOther) {
        // The intersection is clamped on each axis separately. For example, bays 2..5 and 4..9
        // give 4..6 clamped to 4..5. Any axis with no overlap yields null.
        if (isSameBlock(inOther)) {
            int smallBay = Math.max(this._firstBayIndex, inOther.getFirstBayIndex());
            int largeBay = Math.min(this._lastBayIndex, inOther.getLastBayIndex());
            if (largeBay < smallBay) {
                return null;
            }
            int smallCell = Math.max(this._firstCellIndex, inOther.getFirstCellIndex());
            int largeCell = Math.min(this._lastCellIndex, inOther.getLastCellIndex());
            if (largeCell < smallCell) {
                return null;
            }
            int smallTier = Math.max(this._firstTierIndex, inOther.getFirstTierIndex());
            int largeTier = Math.min(this._lastTierIndex, inOther.getLastTierIndex());
            if (largeTier < smallTier) {
                return null;
            }
            // The result keeps this range's TZ association, not the other range's.
            return new BasicBlockRange(this._blockName, smallBay, largeBay, smallCell, largeCell, smallTier,
                    largeTier, this._tzAssociation);
        }
        return null;
    }

    /**
     * Create a subrange from the current range
     *
     * @throws IllegalArgumentException if any of the provided indices extend beyond this range.
     */
    @Override
    public IBlockRange createSubRange(int inFirstBay, int inLastBay, int inFirstCell, int inLastCell, int inFirstTier, int inLastTier) {
        // Only the two corner points are checked against this range. A reversed span, such as
        // first bay greater than last bay, is rejected by the constructor instead.
        Preconditions.checkArgument(isValidIndices(inFirstBay, inFirstCell, inFirstTier));
        Preconditions.checkArgument(isValidIndices(inLastBay, inLastCell, inLastTier));
        return new BasicBlockRange(getBlockName(),
                inFirstBay, inLastBay,
                inFirstCell, inLastCell,
                inFirstTier, inLastTier,
                _tzAssociation);
    }

    /**
     * true if the compared blocks/ranges are on the same block
     */
    @Override
    public boolean isSameBlock(IBlockRange inOther) {
        // This compares the names with equals(), so any two ranges with equal names match. A
        // null argument gives false.
        return inOther != null && this._blockName.equals(inOther.getBlockName());
    }

    /**
     * Tells whether this range and inOtherRange are on the same block and span exactly the same indices on all three
     * axes.
     */
    @Override
    public boolean isSameRange(IBlockRange inOtherRange) {
        return isSameBlock(inOtherRange)
                && _firstBayIndex == inOtherRange.getFirstBayIndex()
                && _lastBayIndex == inOtherRange.getLastBayIndex()
                && _firstCellIndex == inOtherRange.getFirstCellIndex()
                && _lastCellIndex == inOtherRange.getLastCellIndex()
                && _firstTierIndex == inOtherRange.getFirstTierIndex()
                && _lastTierIndex == inOtherRange.getLastTierIndex();
    }

    /**
     * Returns TRUE if this range overlaps the target range horizontally and its top tier is higher than the top tier
     * of the target range.
     */
    @Override
    public boolean isAbove(IBlockRange inOtherRange) {
        // Tiers only matter once the two bay-by-cell footprints overlap. Ranges on different
        // blocks are never above each other.
        if (isOverlap2D(inOtherRange)) {
            return this._lastTierIndex > inOtherRange.getLastTierIndex();
        }
        return false;
    }

    /**
     * Tells whether <code>inOtherRange</code>'s horizontal area (bay x cell) intersects with <code>this</code> at all.
     * (Does not consider tiers.)
     */
    @Override
    public boolean isOverlap2D(IBlockRange inOtherRange) {
        if (!isSameBlock(inOtherRange)) {
            return false;
        }

        // The boxes overlap when each one's last index is at or past the other's first index on
        // both axes. Touching at a single bay or cell counts as overlap.
        return this._lastBayIndex >= inOtherRange.getFirstBayIndex()
                && this._lastCellIndex >= inOtherRange.getFirstCellIndex()
                && this._firstBayIndex <= inOtherRange.getLastBayIndex()
                && this._firstCellIndex <= inOtherRange.getLastCellIndex();
    }

    /**
     * Returns true if this range is only one tier high.
     */
    @Override
    public boolean isSingleTier() {
        // A single coordinate is always single tier.
        return this._firstTierIndex == this._lastTierIndex;
    }

    /**
     * Human readable description of the block name, the bay, cell and tier spans and the TZ association.
     */
    @Override
    public String toString() {
        return "BlockRange{" +
                "_blockName='" + _blockName + '\'' +
                ", bays=[" + _firstBayIndex + "->" + _lastBayIndex + ']' +
                ", cells=[" + _firstCellIndex + "->" + _lastCellIndex + ']' +
                ", tiers=[" + _firstTierIndex + "->" + _lastTierIndex + ']' +
                ", type=" + (_tzAssociation == null ? "null" : _tzAssociation.getName()) + '}';
    }

    @Override
    public boolean equals(Object inO) {
        if (this == inO) return true;
        if (inO == null || getClass() != inO.getClass()) return false;

        BasicBlockRange that = (BasicBlockRange) inO;
        if (_firstBayIndex != that._firstBayIndex) return false;
        if (_lastBayIndex != that._lastBayIndex) return false;
        if (_firstCellIndex != that._firstCellIndex) return false;
        if (_lastCellIndex != that._lastCellIndex) return false;
        if (_firstTierIndex != that._firstTierIndex) return false;
        if (_lastTierIndex != that._lastTierIndex) return false;
        // The name is compared with equals(). The
        // TZ association is left out, so two ranges that differ only in association are equal.
        return _blockName.equals(that._blockName);

    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals and leaves out the TZ association, so equal
        // ranges always hash alike.
        int result = _blockName.hashCode();
        result = 31 * result + _firstBayIndex;
        result = 31 * result + _lastBayIndex;
        result = 31 * result + _firstCellIndex;
        result = 31 * result + _lastCellIndex;
        result = 31 * result + _firstTierIndex;
        result = 31 * result + _lastTierIndex;
        return result;
    }
}

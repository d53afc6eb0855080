/*
 * Holds the results of evaluating one candidate slot for one container in the decking engine: the
 * container and slot, a stack category and strategy set name, feasibility flags with a reason, and
 * counts, flags, block-exit ranges and proximities. Values are written through package-private
 * setters by classes in this package and read through the public getters of IDeckingResults.
 * Instances can be reused: reset() returns every field to the state of a new object, copyValueOf()
 * overwrites this instance from another, and safeClone() builds a separate instance with the same
 * values. deepEquals() compares fields one by one, logs the first mismatch at debug level and
 * returns false.
 */
package com.talbero.yard.deckingengine.solution;

import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.Range;
import com.talbero.optimization.rise.soln.Results;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This type is used to individual slot results for decking engine
 * Results consist of parameters that are output after slot determination
 * Results are also used internally to set and get parameters for attributes
 */
public class DeckingResults implements IDeckingResults {

    /**
     * The container being placed and the candidate slot are held by reference, so copies and
     * clones share the same objects, and deepEquals matches them by identity rather than by
     * equals().
     */
    private IDeckingContainer _container;
    private IDeckingSlot _slot;
    // base stackCategory type
    private StackInfo.StackCategoryType _stackCategory;
    /**
     * Strategy set name; null on a new or reset instance, and compared null-safely in deepEquals.
     */
    private String _strategySet;

    /**
     * The infeasibility flag and its reason are set by separate setters; nothing here forces a
     * reason when the flag is true or clears it when the flag is false.
     */
    private boolean _slotInfeasible;
    private String _infeasibleSlotReason;

    // True if the slot fails height validation
    private boolean _failHeightValidation;
    // True if the Adjacent slots are empty
    // If adjacent slots are empty, the decking slot should continue looking for candidate slots around the proposed slot on a Near-Optimal YA resulting slot
    private boolean _adjacentSlotsEmpty;

    private long _differentLengthContainersInCoveredRows; // This is the metric for when different lengths cross over each other in the defined adjacent row area
    /**
     * Counterpart to the different-length count; both are plain counts stored as given and
     * restored to 0 by reset().
     */
    private long _sameLengthContainersInCoveredRows;

    // This is the key proximity metric for block exit proximity looking at all outbound containers
    private Optional<Range<Double>> _blockExitRangeUsingContainerOutboundMode = Optional.absent();
    // This is the key proximity metric for block exit proximity looking at future inbound containers
    private Optional<Range<Double>> _blockExitRangeUsingDumpItCloseData = Optional.absent();

    // This is the key proximity metric for block exit proximity looking at all outbound containers
    private double _blockExitProximityUsingContainerOutboundMode;
    // This is the key proximity metric for block exit proximity looking at future inbound containers
    private double _blockExitProximityUsingDumpItCloseData;

    /**
     * This flag starts true, unlike the other flags, and reset() restores it to true, so a reused
     * instance matches a new one; changing one default without the other would make reused and
     * fresh results differ.
     */
    private boolean _deckingRowIsTowardsBlockExit = true;


    private long _numberOfContainersInSection;
    private boolean _sectionIsHungInto;

    /**
     * Section factor name, null until set; deepEquals treats two nulls as equal and null against a
     * value as different.
     */
    private String _sectionFactor;
    private long _numberOfContainersThisSectionFactor; // Used to track the number of containers on yard in this sectionFactor
    /**
     * Multiplier stored exactly as given by its setter; no scaling or bounds check is applied in
     * this class.
     */
    private long _twentyBlocking40Multiplier;

    private long _rehandleRowsInSameBlock;  // Row difference to the rehandled container in the same block
    private long _rehandleSlotsInSameRow;  // Slot difference to the rehandled container in the same row

    /**
     * Both flags default to false; the reefer door flag is read through
     * needChangeReeferDoorDirection() rather than an is-prefixed getter.
     */
    private boolean _qualifyRowOpt;
    private boolean _needChangeReeferDoorDirection;


    @Override
    public boolean isSlotInfeasible() {
        return _slotInfeasible;
    }

    /**
     * Package-private, like every setter here, so only classes in this package can write results.
     */
    void setSlotInfeasible(boolean inSlotInfeasible) {
        _slotInfeasible = inSlotInfeasible;
    }

    /**
     * Returns true if the slot fails height validation
     */
    @Override
    public boolean isFailHeightValidation() {
        return _failHeightValidation;
    }

    void setFailHeightValidation(boolean inFailHeightValidation) {
        _failHeightValidation = inFailHeightValidation;
    }

    /**
     * @return boolean of adjacent slot's emptiness
     */
    @Override
    public boolean isAdjacentSlotsEmpty() {
        return _adjacentSlotsEmpty;
    }

    void setAdjacentSlotsEmpty(boolean inAdjacentSlotsEmpty) {
        _adjacentSlotsEmpty = inAdjacentSlotsEmpty;
    }

    @Override
    public String getStrategySet() {
        return _strategySet;
    }

    void setStrategySet(String inStrategySet) {
        _strategySet = inStrategySet;
    }

    @Override
    public StackInfo.StackCategoryType getStackCategory() {
        return _stackCategory;
    }

    void setStackCategory(StackInfo.StackCategoryType inStackCategory) {
        _stackCategory = inStackCategory;
    }


    /**
     * This returns the instance to the state of a fresh object so it can be reused for another
     * slot evaluation. References are cleared to null, counters to 0, flags to their defaults and the
     * ranges to absent().
     */
    void reset() {
        // Clearing the container and slot references means a reused instance keeps no link to the
        // previous evaluation's objects.
        _container = null;
        _slot = null;
        _stackCategory = null;
        _strategySet = null;
        _slotInfeasible = false;
        _infeasibleSlotReason = null;

        // Returns to false, so a reused instance reports non-empty neighbours until an evaluation
        // sets the flag again.
        _adjacentSlotsEmpty = false;
        _differentLengthContainersInCoveredRows = 0L;
        _sameLengthContainersInCoveredRows = 0L;

        _failHeightValidation = false;
        // Ranges go back to absent() rather than null; combined with the absent() initializers and
        // the copies in copyValueOf and safeClone, this keeps the range fields non-null for the
        // equals() calls in deepEquals.
        _blockExitRangeUsingDumpItCloseData = Optional.absent();
        _blockExitRangeUsingContainerOutboundMode = Optional.absent();
        // A proximity of 0.0 is both the reset value and a possible computed value; nothing in
        // this class tells the two apart.
        _blockExitProximityUsingContainerOutboundMode = 0.0;
        _blockExitProximityUsingDumpItCloseData = 0.0;
        _deckingRowIsTowardsBlockExit = true;

        _numberOfContainersInSection = 0L;
        _sectionIsHungInto = false;
        _sectionFactor = null;
        _numberOfContainersThisSectionFactor = 0L;
        _twentyBlocking40Multiplier = 0L;

        _rehandleRowsInSameBlock = 0L;
        _rehandleSlotsInSameRow = 0L;

        _qualifyRowOpt = false;
        _needChangeReeferDoorDirection = false;
    }


    /**
     * Copies all values in the other Results Object to this one
     * {@inheritDoc}
     */
    @Override
    public void copyValueOf(Results inOther) {
        // The cast requires inOther to be a DeckingResults: any other Results type throws
        // ClassCastException, and null passes the cast but throws NullPointerException on the
        // first field read.
        DeckingResults o = (DeckingResults) inOther;
        // Plain assignment is a shallow copy; the Optional and Range values are immutable Guava
        // types, so sharing them is harmless, but the container and slot end up as the very same
        // instances in both objects.
        _container = o._container;
        _slot = o._slot;
        _stackCategory = o._stackCategory;
        _strategySet = o._strategySet;
        _slotInfeasible = o._slotInfeasible;
        _infeasibleSlotReason = o._infeasibleSlotReason;

        _adjacentSlotsEmpty = o._adjacentSlotsEmpty;
        _differentLengthContainersInCoveredRows = o._differentLengthContainersInCoveredRows;
        _sameLengthContainersInCoveredRows = o._sameLengthContainersInCoveredRows;

        _failHeightValidation = o._failHeightValidation;
        _blockExitRangeUsingContainerOutboundMode = o._blockExitRangeUsingContainerOutboundMode;
        _blockExitRangeUsingDumpItCloseData = o._blockExitRangeUsingDumpItCloseData;
        _blockExitProximityUsingContainerOutboundMode = o._blockExitProximityUsingContainerOutboundMode;
        _blockExitProximityUsingDumpItCloseData = o._blockExitProximityUsingDumpItCloseData;
        _deckingRowIsTowardsBlockExit = o._deckingRowIsTowardsBlockExit;

        _numberOfContainersInSection = o._numberOfContainersInSection;
        _sectionIsHungInto = o._sectionIsHungInto;
        _sectionFactor = o._sectionFactor;
        _numberOfContainersThisSectionFactor = o._numberOfContainersThisSectionFactor;
        _twentyBlocking40Multiplier = o._twentyBlocking40Multiplier;

        _rehandleRowsInSameBlock = o._rehandleRowsInSameBlock;
        _rehandleSlotsInSameRow = o._rehandleSlotsInSameRow;
        
        // Any field added to this class needs a line here, in safeClone and in reset, or reused
        // and cloned instances will carry stale or default values.
        _qualifyRowOpt = o._qualifyRowOpt;
        _needChangeReeferDoorDirection = o._needChangeReeferDoorDirection;
    }

    /**
     * Returns a new instance holding the same field values as this one
     * {@inheritDoc}
     */
    @Override
    public Results safeClone() {
        // Creating through the no-argument constructor runs the field initializers first; every
        // field that copyValueOf copies is then overwritten, so the initial defaults never survive
        // into the clone.
        DeckingResults safeCopy = new DeckingResults();
        safeCopy._container = this._container;
        safeCopy._slot = this._slot;
        safeCopy._stackCategory = this._stackCategory;
        safeCopy._strategySet = this._strategySet;
        safeCopy._slotInfeasible = this._slotInfeasible;
        safeCopy._infeasibleSlotReason = this._infeasibleSlotReason;

        safeCopy._adjacentSlotsEmpty = this._adjacentSlotsEmpty;
        safeCopy._differentLengthContainersInCoveredRows = this._differentLengthContainersInCoveredRows;
        safeCopy._sameLengthContainersInCoveredRows = this._sameLengthContainersInCoveredRows;

        safeCopy._failHeightValidation = this._failHeightValidation;
        safeCopy._blockExitRangeUsingContainerOutboundMode = this._blockExitRangeUsingContainerOutboundMode;
        safeCopy._blockExitRangeUsingDumpItCloseData = this._blockExitRangeUsingDumpItCloseData;
        safeCopy._blockExitProximityUsingContainerOutboundMode = this._blockExitProximityUsingContainerOutboundMode;
        safeCopy._blockExitProximityUsingDumpItCloseData = this._blockExitProximityUsingDumpItCloseData;
        safeCopy._deckingRowIsTowardsBlockExit = this._deckingRowIsTowardsBlockExit;

        safeCopy._numberOfContainersInSection = this._numberOfContainersInSection;
        safeCopy._sectionIsHungInto = this._sectionIsHungInto;
        safeCopy._sectionFactor = this._sectionFactor;
        safeCopy._numberOfContainersThisSectionFactor = this._numberOfContainersThisSectionFactor;
        safeCopy._twentyBlocking40Multiplier = this._twentyBlocking40Multiplier;

        safeCopy._rehandleRowsInSameBlock = this._rehandleRowsInSameBlock;
        safeCopy._rehandleSlotsInSameRow = this._rehandleSlotsInSameRow;

        safeCopy._qualifyRowOpt = this._qualifyRowOpt;
        safeCopy._needChangeReeferDoorDirection = this._needChangeReeferDoorDirection;
        
        return safeCopy;
    }

    /**
     * Returns true if all their fields match in value and type
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean deepEquals(Results inOther) {
        // As in copyValueOf, inOther must be a DeckingResults or the cast throws; checks run in
        // order and stop at the first mismatch, so the debug log names only one field even when
        // several differ.
        DeckingResults o = (DeckingResults) inOther;
        // Reference comparison: two distinct container objects count as a mismatch even if they
        // describe the same container.
        if (_container != o._container) {
            LOGGER.debug("_container does not match");
            return false;
        }
        if (_slot != o._slot) {
            LOGGER.debug("_slot does not match");
            return false;
        }

        if (_stackCategory != o._stackCategory) {
            LOGGER.debug("_stackCategory does not match");
            return false;
        }

        // Objects.equals is null-safe: two null strategy sets match, while null against a value
        // does not.
        if (!Objects.equals(_strategySet, o._strategySet)) {
            LOGGER.debug("_strategySet does not match");
            return false;
        }

        if (_slotInfeasible != o._slotInfeasible) {
            LOGGER.debug("_slotInfeasible does not match");
            return false;
        }
        if (!Objects.equals(_infeasibleSlotReason, o._infeasibleSlotReason)) {
            LOGGER.debug("_infeasibleSlotReason does not match");
            return false;
        }

        if (_adjacentSlotsEmpty != o._adjacentSlotsEmpty) {
            LOGGER.debug("_adjacentSlotsEmpty does not match");
            return false;
        }

        if (_differentLengthContainersInCoveredRows != o._differentLengthContainersInCoveredRows) {
            LOGGER.debug("_differentLengthContainersInCoveredRows does not match");
            return false;
        }

        if (_sameLengthContainersInCoveredRows != o._sameLengthContainersInCoveredRows) {
            LOGGER.debug("_sameLengthContainersInCoveredRows does not match");
            return false;
        }

        if (_failHeightValidation != o._failHeightValidation) {
            LOGGER.debug("_failHeightValidation does not match");
            return false;
        }

        // Optional equality checks presence and then the contained Range; two absent values match,
        // and two present ranges match only when their endpoints and bound types are the same.
        if (!_blockExitRangeUsingContainerOutboundMode.equals(o._blockExitRangeUsingContainerOutboundMode)) {
            LOGGER.debug("_blockExitRangeUsingContainerOutboundMode does not match");
            return false;
        }


        if (!_blockExitRangeUsingDumpItCloseData.equals(o._blockExitRangeUsingDumpItCloseData)) {
            LOGGER.debug("_blockExitRangeUsingDumpItCloseData does not match");
            return false;
        }

        if (_numberOfContainersInSection != o._numberOfContainersInSection) {
            LOGGER.debug("_numberOfContainersInSection does not match");
            return false;
        }

        if (_sectionIsHungInto != o._sectionIsHungInto) {
            LOGGER.debug("_sectionIsHungInto does not match");
            return false;
        }

        // This follows the same rule as Objects.equals, written out: null with null gives true;
        // "A" with null calls "A".equals(null) and gives false; null with "A" fails both branches
        // and stays false.
        boolean sectionFactorsSame = false;
        if ((_sectionFactor == null && o._sectionFactor == null) || (_sectionFactor != null && _sectionFactor.equals((o._sectionFactor)))) {
            sectionFactorsSame = true;
        }
        if (!sectionFactorsSame) {
            LOGGER.debug("_sectionFactor does not match");
            return false;
        }

        if (_numberOfContainersThisSectionFactor != o._numberOfContainersThisSectionFactor) {
            LOGGER.debug("_numberOfContainersThisSectionFactor does not match");
            return false;
        }
        if (_twentyBlocking40Multiplier != o._twentyBlocking40Multiplier) {
            LOGGER.debug("_twentyBlocking40Multiplier does not match");
            return false;
        }

        if (_rehandleRowsInSameBlock != o._rehandleRowsInSameBlock) {
            LOGGER.debug("_rehandleRowsInSameBlock does not match");
            return false;
        }

        if (_rehandleSlotsInSameRow != o._rehandleSlotsInSameRow) {
            LOGGER.debug("_rehandleSlotsInSameRow does not match");
            return false;
        }

        if (_qualifyRowOpt != o._qualifyRowOpt) {
            LOGGER.debug("_qualifyRowOpt does not match");
            return false;
        }

        if (_needChangeReeferDoorDirection != o._needChangeReeferDoorDirection) {
            LOGGER.debug("_needChangeReeferDoorDirection does not match");
            return false;
        }
        // Reached only when every compared field matched.
        return true;
    }


    @Override
    public String getInfeasibleSlotReason() {
        return _infeasibleSlotReason;
    }

    void setInfeasibleSlotReason(String inInfeasibleSlotReason) {
        _infeasibleSlotReason = inInfeasibleSlotReason;
    }

    /**
     * The slot and container setters accept null, which is also the value reset() stores.
     */
    void setSlot(IDeckingSlot inSlot) {
        _slot = inSlot;
    }

    @Override
    public IDeckingSlot getSlot() {
        return _slot;
    }


    void setContainer(IDeckingContainer inContainer) {
        _container = inContainer;
    }

    @Override
    public IDeckingContainer getContainer() {
        return _container;
    }

    @Override
    public long getDifferentLengthContainersInCoveredRows() {
        return _differentLengthContainersInCoveredRows;
    }

    void setDifferentLengthContainersInCoveredRows(@NotNull long inCount) {
        _differentLengthContainersInCoveredRows = inCount;
    }

    @Override
    public long getSameLengthContainersInCoveredRows() {
        return _sameLengthContainersInCoveredRows;
    }

    void setSameLengthContainersInCoveredRows(@NotNull long inCount) {
        _sameLengthContainersInCoveredRows = inCount;
    }



    /**
     * Stores the proximity unchanged; no range check or rounding is applied here.
     */
    void setBlockExitProximityUsingContainerOutboundMode(double inProximity) {
        _blockExitProximityUsingContainerOutboundMode = inProximity;
    }

    void setBlockExitProximityUsingDumpItCloseData(double inProximity) {
        _blockExitProximityUsingDumpItCloseData = inProximity;
    }

    /**
     * Overrides the default of true; passing true again restores the new-object value.
     */
    void setDeckingRowIsTowardsBlockExit(boolean inDeckingRowIsTowardsBlockExit) {
        _deckingRowIsTowardsBlockExit = inDeckingRowIsTowardsBlockExit;
    }

    @Override
    public double getBlockExitProximityUsingContainerOutboundMode() {
        return _blockExitProximityUsingContainerOutboundMode;
    }

    @Override
    public double getBlockExitProximityUsingDumpItCloseData() {
        return _blockExitProximityUsingDumpItCloseData;
    }

    @Override
    public boolean isDeckingRowIsTowardsBlockExit() {
        return _deckingRowIsTowardsBlockExit;
    }

    @Override
    public long getNumberOfContainersInSection() {
        return _numberOfContainersInSection;
    }

    void setNumberOfContainersInSection(long inCount) {
        _numberOfContainersInSection = inCount;
    }

    @Override
    public boolean isSectionHungInto() {
        return _sectionIsHungInto;
    }

    void setSectionIsHungInto(boolean inHungInto) {
        _sectionIsHungInto = inHungInto;
    }

    @Override
    public String getSectionFactor() {
        return _sectionFactor;
    }


    @Override
    public long getNumberOfContainersThisSectionFactor() {
        return _numberOfContainersThisSectionFactor;
    }

    @Override
    public long getTwentyBlocking40Multiplier() {
        return _twentyBlocking40Multiplier;
    }

    /**
     * Counts are stored as passed; no check here rejects negative values.
     */
    void setNumberOfContainersThisSectionFactor(long inCount) {
        _numberOfContainersThisSectionFactor = inCount;
    }

    void setTwentyBlocking40Multiplier(long inMultiplier) {
        _twentyBlocking40Multiplier = inMultiplier;
    }

    void setSectionFactor(String inSectionFactor) {
        _sectionFactor = inSectionFactor;
    }

    @Override
    public long getRehandleRowsInSameBlock() {
        return _rehandleRowsInSameBlock;
    }

    /**
     * The row difference is stored as passed, with no absolute value taken, so whether it can be
     * negative depends on the caller.
     */
    void setRehandleRowsInSameBlock(long inRowDifference) {
        _rehandleRowsInSameBlock = inRowDifference;
    }

    @Override
    public long getRehandleSlotsInSameRow() {
        return _rehandleSlotsInSameRow;
    }

    void setRehandleSlotsInSameRow(long inSlotDifference) {
        _rehandleSlotsInSameRow = inSlotDifference;
    }

    void setNeedChangeReeferDoorDirection(boolean inChangeDoorDirection) {
        _needChangeReeferDoorDirection = inChangeDoorDirection;
    }

    @Override
    public boolean needChangeReeferDoorDirection() {
        return _needChangeReeferDoorDirection;
    }

    void setQualifyRowOpt(boolean inQualify) {
        _qualifyRowOpt = inQualify;
    }

    @Override
    public boolean isQualifyRowOpt() {
        return _qualifyRowOpt;
    }

    /**
     * All references inside this instance of DeckingResults object will be toString'ed
     *
     * @return string builder based toString() for better readability
     */
    @Override
    public String toString() {


        // Guava's toStringHelper calls toString() on the container, slot and each Optional range,
        // so the output length depends on those objects' own toString methods.
        return MoreObjects.toStringHelper(this)

                .add("_container", _container)
                .add("_slot", _slot)
                .add("_strategySet", _strategySet)
                .add("_stackCategory", _stackCategory)
                .add("_slotInfeasible", _slotInfeasible)
                .add("_infeasibleSlotReason", _infeasibleSlotReason)
                .add("_failHeightValidation", _failHeightValidation)
                .add("_adjacentSlotsEmpty", _adjacentSlotsEmpty)
                .add("_differentLengthContainersInCoveredRows", _differentLengthContainersInCoveredRows)
                .add("_sameLengthContainersInCoveredRows", _sameLengthContainersInCoveredRows)
                .add("_numberOfContainersInSection", _numberOfContainersInSection)
                .add("_sectionIsHungInto", _sectionIsHungInto)
                .add("_blockExitRangeUsingContainerOutboundMode", _blockExitRangeUsingContainerOutboundMode)
                .add("_blockExitRangeUsingDumpItCloseData", _blockExitRangeUsingDumpItCloseData)
                .add("_sectionFactor", _sectionFactor)
                .add("_numberOfContainersThisSectionFactor", _numberOfContainersThisSectionFactor)
                .add("_twentyBlocking40Multiplier", _twentyBlocking40Multiplier)
                .add("_rehandleRowsInSameBlock", _rehandleRowsInSameBlock)
                .add("_rehandleSlotsInSameRow", _rehandleSlotsInSameRow)
                .add("_qualifyRowOpt", _qualifyRowOpt)
                .add("_needChangeReeferDoorDirection", _needChangeReeferDoorDirection)

                .toString();

    }

    /**
     * Static logger shared by all instances; deepEquals writes its mismatch messages here, and
     * they appear only when debug level is enabled for this logger.
     */
    private static final Logger LOGGER = Logger.getLogger(DeckingResults.class);
}

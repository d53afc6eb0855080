/*
 * Represents one candidate position for a container as a tier within a stack. It pairs a fixed
 * stack record and tier with changeable block, section and fitting-allocation values. The
 * slot-type queries each read the stack's status string through StackStatusUtils. The forty-five
 * and twin checks first pick out one status character, while the reefer check passes the whole
 * string along with the tier. Block and section keys stay at zero until their setters are called.
 */
package com.talbero.yard.deckingengine.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.yard.business.decking.StackInfo;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A class for holding location information in DeckingEngine.
 *
 */
public class DeckingSlot implements IDeckingSlot {

    /**
     * Required: the constructor rejects null, so every accessor below can call into it.
     */
    private final StackInfo _stackInfo;

    private final Long _tier;

    /**
     * Zero until setBlockGkey is called; getBlockGkey returns it unboxed.
     */
    Long _blockGkey = 0L;

    /**
     * Zero until setSectionGkey is called.
     */
    Long _sectionGkey = 0L;

    boolean _fittingAllocation = true;

    public DeckingSlot(@NotNull StackInfo inStackInfo, @NotNull Long inTier) {
        // A slot built this way counts as fitting the allocation unless setFittingAllocation later
        // changes it.
        this(inStackInfo, inTier, true);
    }

    public DeckingSlot(@NotNull StackInfo inStackInfo, @NotNull Long inTier, boolean inFittingAllocation) {
        _stackInfo = Preconditions.checkNotNull(inStackInfo);
        _tier = Preconditions.checkNotNull(inTier);
        _fittingAllocation = inFittingAllocation;
    }

    public void setBlockGkey(long inBlockGkey) {
        _blockGkey = inBlockGkey;
    }

    public void setSectionGkey(long inSectionGkey) {
        _sectionGkey = inSectionGkey;
    }

    @Override
    public long getBlockGkey() {
        return _blockGkey;
    }

    @Override
    public Long getStackGkey() {
        // The stack's key is cast to Long, so it must hold a Long value or the cast throws
        // ClassCastException.
        return (Long) _stackInfo.getGKey();
    }

    @Override
    public boolean isAFortyFivePreferredSlot() {
        // A stack with no status string is treated as not forty-five preferred, and the twin and
        // reefer checks fall back to false in the same way.
        if (getStackInfo() != null && getStackInfo().getStackStatusString() != null) {
            char segregationChar = StackStatusUtils.getSegregationStatus(getStackInfo().getStackStatusString());
            return StackStatusUtils.isFortyFivePreferred(segregationChar);
        }
        return false;
    }

    @Override
    public boolean isTwinDedicatedSlot() {
        if (getStackInfo() != null && getStackInfo().getStackStatusString() != null) {
            char twinStackStatusChar = StackStatusUtils.getTwinStackStatusChar(getStackInfo().getStackStatusString());
            return StackStatusUtils.isTwinDedicated(twinStackStatusChar);
        }
        return false;
    }

    @Override
    public boolean isTwinBufferSlot() {
        if (getStackInfo() != null && getStackInfo().getStackStatusString() != null) {
            char twinStackStatusChar = StackStatusUtils.getTwinStackStatusChar(getStackInfo().getStackStatusString());
            return StackStatusUtils.isTwinBuffer(twinStackStatusChar);
        }
        return false;
    }

    @Override
    @NotNull
    public Long getTier() {
        return _tier;
    }

    @Override
    public boolean isReeferSlot() {
        if (getStackInfo() != null && getStackInfo().getStackStatusString() != null) {
            // Unlike the other checks, this one passes the whole status string together with this
            // slot's tier, so the answer can differ between tiers of the same stack.
            return StackStatusUtils.isReeferSlot(getStackInfo().getStackStatusString(), _tier);
        }
        return false;
    }

    @Override
    public StackInfo getStackInfo() {
        return _stackInfo;
    }

    @Override
    public String toString() {
        // Shows only the stack name and tier, leaving out the block, section and fitting values.
        return MoreObjects.toStringHelper(this)
                          .add("_stack", _stackInfo.getName())
                          .add("_tier", _tier)
                          .toString();
    }

    public void setFittingAllocation(boolean inFittingAllocation) {
        _fittingAllocation = inFittingAllocation;
    }

    @Override
    public boolean isFittingAllocation() {
        return _fittingAllocation;
    }

    private static final Logger LOGGER = Logger.getLogger(DeckingSlot.class);
}

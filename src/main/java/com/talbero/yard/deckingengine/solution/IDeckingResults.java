/*
 * Read side of one candidate decking that the objective calculation scores: the chosen slot and
 * container plus the flags, counts and proximities DeckingResultsBuilder derives for that pairing.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.optimization.rise.soln.Results;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.jetbrains.annotations.NotNull;

/**
 * Results class fields used by the objective calculation.
 *
 */
public interface IDeckingResults extends Results {
    boolean isSlotInfeasible();

    /**
     * Set true only when the CHE over-height limit is positive and stack height plus container
     * height exceeds it.
     */
    boolean isFailHeightValidation();

    boolean isAdjacentSlotsEmpty();

    String getStrategySet();

    @NotNull
    StackInfo.StackCategoryType getStackCategory();

    String getInfeasibleSlotReason();

    @NotNull
    IDeckingSlot getSlot();

    IDeckingContainer getContainer();

    long getDifferentLengthContainersInCoveredRows();

    long getSameLengthContainersInCoveredRows();

    /**
     * A fraction of block length, 0 for zero block length; e.g. rows 1 to 10, row 3, low rows at
     * waterside, moves from landside gives 3/10 = 0.3.
     */
    double getBlockExitProximityUsingContainerOutboundMode();

    boolean isDeckingRowIsTowardsBlockExit();

    double getBlockExitProximityUsingDumpItCloseData();

    long getNumberOfContainersInSection();

    boolean isSectionHungInto();

    String getSectionFactor();

    long getNumberOfContainersThisSectionFactor();

    long getTwentyBlocking40Multiplier();

    long getRehandleRowsInSameBlock();

    long getRehandleSlotsInSameRow();

    boolean isQualifyRowOpt();

    boolean needChangeReeferDoorDirection();
}

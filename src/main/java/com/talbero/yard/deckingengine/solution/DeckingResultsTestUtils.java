/*
 * Wraps one DeckingResults and forwards each setter to it, so a unit test can fill result fields
 * directly rather than deriving them through DeckingResultsBuilder.buildResults from a decision
 * state.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.jetbrains.annotations.NotNull;

/**
 * Used for unit testing to add extra result fields based on solutions' containers.
 *
 */
public class DeckingResultsTestUtils {

    /**
     * Only the reference is kept, so every setter changes the caller's results instance.
     */
    final DeckingResults _results;

    public DeckingResultsTestUtils(@NotNull DeckingResults inResults) {
        _results = inResults;
    }

    public void setResultsContainer(@NotNull IDeckingContainer inContainer) {
        _results.setContainer(inContainer);
    }

    public void setResultsSlot(@NotNull IDeckingSlot inSlot) {
        _results.setSlot(inSlot);
    }

    public void setResultsBlockExitProximityUsingContainerOutboundMode(double inProximity) {
        _results.setBlockExitProximityUsingContainerOutboundMode(inProximity);
    }

    public void setResultsBlockExitProximityUsingDumpItCloseData(double inProximity) {
        _results.setBlockExitProximityUsingDumpItCloseData(inProximity);
    }

    public void setResultsDeckingRowIsTowardsBlockExit(boolean inIsDeckingRowCloserToBlockExit) {
        _results.setDeckingRowIsTowardsBlockExit(inIsDeckingRowCloserToBlockExit);
    }

    /**
     * DeckingResultsBuilder sets this flag true only when the slot's stack has top tier 0 and a
     * positive blocking factor for the container.
     */
    public void setResultsAdjacentSlotEmpty(boolean inIsEmpty) {
        _results.setAdjacentSlotsEmpty(inIsEmpty);
    }

    public void setResultsStackCategory(@NotNull StackInfo.StackCategoryType inCategory) {
        _results.setStackCategory(inCategory);
    }

    public void setResultsRehandleRowsInSameBlock(long inRows) {
        _results.setRehandleRowsInSameBlock(inRows);
    }

    /**
     * DeckingResultsBuilder.buildResults never sets this field, so this setter is the only shown
     * way to fill it.
     */
    public void setResultsRehandleSlotsInSameRow(long inSlots) {
        _results.setRehandleSlotsInSameRow(inSlots);
    }

    public void setNeedChangeReeferDoorDirection(boolean inNeedRehandleReefer) {
        _results.setNeedChangeReeferDoorDirection(inNeedRehandleReefer);
    }
}

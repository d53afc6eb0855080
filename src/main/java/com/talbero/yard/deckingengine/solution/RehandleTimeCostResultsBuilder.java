package com.talbero.yard.deckingengine.solution;

import com.talbero.framework.portal.Tuple;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

/**
 * Measures how far a rehandle move travels within one block, as either rows crossed or slots
 * crossed, but never both.
 */
public class RehandleTimeCostResultsBuilder {
    private RehandleTimeCostResultsBuilder() { }

    /**
     * Computes how many rows need to be crossed in order to complete this move.
     * @param inDeckingContainerSlot - IDeckingSlot that corresponds to current slot of the container to be moved
     * @param inPlannedDeckingSlot, - IDeckingSlot that corresponds to planned slot of the container to be moved
     * @return - a number of rows
     */
    public static long calculateRehandleRowsInSameBlock(final IDeckingSlot inDeckingContainerSlot, final IDeckingSlot inPlannedDeckingSlot) {
        return calculateRowOrSlotDifference(inDeckingContainerSlot, inPlannedDeckingSlot).getFirst();
    }


    /**
     * Computes how many slots need to be crossed in order to complete this move.
     * @param inDeckingContainerSlot - IDeckingSlot that corresponds to current slot of the container to be moved
     * @param inPlannedDeckingSlot, - IDeckingSlot that corresponds to planned slot of the container to be moved
     * @return - a number of slots
     */
    public static long calculateRehandleSlotsInSameRow(final IDeckingSlot inDeckingContainerSlot, final IDeckingSlot inPlannedDeckingSlot) {
        return calculateRowOrSlotDifference(inDeckingContainerSlot, inPlannedDeckingSlot).getSecond();
    }

    /**
     * Returns (rows, 0) when the rows differ and (0, columns) when they match. Null slots,
     * different blocks, or missing stack info give (0, 0).
     */
    private static Tuple<Long, Long> calculateRowOrSlotDifference(final IDeckingSlot inDeckingContainerSlot, final IDeckingSlot inPlannedDeckingSlot) {
        if(inDeckingContainerSlot == null || inPlannedDeckingSlot == null) {
            return Tuple.create(0L, 0L);
        }
        // Block gkeys are compared with !=; this reads as a value comparison only if getBlockGkey
        // returns a primitive.
        if (inPlannedDeckingSlot.getBlockGkey() != inDeckingContainerSlot.getBlockGkey()) {
            return Tuple.create(0L, 0L);
        }

        StackInfo deckingContainerStack = inDeckingContainerSlot.getStackInfo();
        StackInfo plannedStack = inPlannedDeckingSlot.getStackInfo();
        if (deckingContainerStack == null || plannedStack == null) {
            return Tuple.create(0L, 0L);   // in case we don't have stack info for one of the containers
        }

        // For example, rows 8 and 7 with columns 2 and 3 give (1, 0), because the column
        // difference is dropped once the rows differ.
        long rowDifference = Math.abs(deckingContainerStack.getRowIndex() - plannedStack.getRowIndex());
        long columnDifference = Math.abs(deckingContainerStack.getColumnIndex() - plannedStack.getColumnIndex());

        if(rowDifference == 0L) {
            return Tuple.create(0L,columnDifference);
        }
        return Tuple.create(rowDifference,0L);
    }
}

/*
 * Checks the row and slot distances that RehandleTimeCostResultsBuilder reports for pairs of slots
 * built with default values. Each pair sets only the row and column indexes. The assertions show
 * that at most one of the two distances is non-zero: the column distance counts only when the rows
 * match, and otherwise only the row distance is reported.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.junit.Test;
import org.testng.Assert;

/**
 * TestNG's Assert takes the actual value first and the expected value second.
 */
public class RehandleTimeCostResultsBuilderSaTestSuite {
    @Test
    public void testSameRowDifferentSlot() {
        // The container sits at row 7, column 2. Moving to column 3 in the same row gives 0 rows
        // and 1 slot.
        IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(2L).build();
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(3L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 0L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 1L);


        // An identical position gives 0 for both, since both absolute differences are zero.
        slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(2L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 0L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 0L);

        // Column 1 checks that the slot distance is absolute: |2 - 1| = 1, the same as moving one
        // column the other way.
        slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(1L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 0L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 1L);
    }

    @Test
    public void testDifferentRowDifferentSlot() {
        // From row 8, column 2 to row 7, column 3 the result is 1 row and 0 slots. The column
        // difference of 1 is dropped because the rows differ.
        IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues().withRowIndex(8L).withColIndex(2L).build();
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(3L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 1L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 0L);


        slot = DeckingSlotBuilder.defaultValues().withRowIndex(8L).withColIndex(2L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 0L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 0L);

        // Row 9, column 1 is one row and one column away, and again only the row difference of 1
        // is reported.
        slot = DeckingSlotBuilder.defaultValues().withRowIndex(9L).withColIndex(1L).build();

        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot), 1L);
        Assert.assertEquals(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot), 0L);
    }
}

/*
 * Checks that the slots rehandle measure charges the "TIMRHS" penalty per column between the
 * decking container slot and the assigned slot when both lie in the same row. When the rows
 * differ, the expected cost is zero even if the columns differ. Zero is also expected with no
 * decking container slot, and NaN when the penalty is NaN. Each case sets problem data on the
 * measure and fills a DeckingResults through DeckingResultsTestUtils. The slot and row counts come
 * from RehandleTimeCostResultsBuilder, and the results are wrapped in a Solution for evaluate.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.RehandleTimeCostResultsBuilder;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.junit.Assert;
import org.junit.Test;

public class TimeCostRehandleSlotsMeasureSaTestSuite {

  /**
   * Penalty per slot to rehandle; the expectations multiply it by the column distance.
   */
  final private static Double PENALTY = 10.0;

  @Test
  public void testMeasureForSeveralSlotsInSameRow() {
    TimeCostRehandleSlotsMeasure measure = new TimeCostRehandleSlotsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(2).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHS", PENALTY).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);

    // Columns 1 to 4 in row 7, against the decking slot at column 2, expect 10, 0, 10 and 20. The
    // shared DeckingResults is overwritten on each pass.
    for (int col = 1; col <= 4; col++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(col).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);
      drTestUtils.setResultsRehandleSlotsInSameRow(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot));
      drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));
      // Confirms that the row count is zero for slots in the same row, so any cost in this loop
      // comes only from the slot count.
      Assert.assertEquals(deckingResults.getRehandleRowsInSameBlock(), 0L);
      double expectedResult = Math.abs(col - deckingContainerSlot.getStackInfo().getColumnIndex()) * PENALTY;
      Solution solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);
    }
  }

  @Test
  public void testMeasureForDifferentRows() {
    TimeCostRehandleSlotsMeasure measure = new TimeCostRehandleSlotsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(6).withColIndex(2).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHS", PENALTY).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    // The slot is one row and two columns away from the decking slot at row 6, column 2.
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(4).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setResultsRehandleSlotsInSameRow(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot));
    drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));
    // The row count of 1 shows that the two slots are in different rows. The slot measure is then
    // expected to charge nothing despite the two-column gap.
    Assert.assertEquals(deckingResults.getRehandleRowsInSameBlock(), 1L);
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    double expectedResult = 0d;
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testMeasureForNullDeckingContainerSlot() {
    TimeCostRehandleSlotsMeasure measure = new TimeCostRehandleSlotsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHS", PENALTY).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(4).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    // Only the slot count is set here, computed against a null decking container slot, and the
    // cost is expected to be zero.
    drTestUtils.setResultsRehandleSlotsInSameRow(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(null, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    double expectedResult = 0d;
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testMeasureForNaN() {
    TimeCostRehandleSlotsMeasure measure = new TimeCostRehandleSlotsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(2).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHS", Double.NaN).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    // Column 6 is four columns from the decking slot at column 2 in the same row. The count is
    // therefore not zero, and a NaN penalty is expected to turn the cost into NaN.
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(6).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setResultsRehandleSlotsInSameRow(RehandleTimeCostResultsBuilder.calculateRehandleSlotsInSameRow(deckingContainerSlot, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    // NaN never equals itself, so the check uses Double.isNaN.
    Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
  }

}

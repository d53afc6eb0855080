/*
 * Checks that the rows rehandle measure charges the "TIMRHO" penalty once per row between the
 * decking container slot's row and the assigned slot's row. It also checks that the charge doubles
 * when the decking row is not toward the block exit. Further tests expect zero when no decking
 * container slot is given and NaN when the penalty itself is NaN. Each case sets problem data on
 * the measure and fills a shared DeckingResults through DeckingResultsTestUtils. The row count
 * comes from RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock, and the results are
 * then wrapped in a Solution for evaluate.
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

public class TimeCostRehandleRowsMeasureSaTestSuite {

  /**
   * Penalty per row to rehandle; the expectations multiply it by the row distance.
   */
  final private static Double PENALTY = 100.0;

  @Test
  public void testMeasureForSeveralRows() {
    TimeCostRehandleRowsMeasure measure = new TimeCostRehandleRowsMeasure();
    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHO", PENALTY).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    // The flag is set once, before the loop, and stays true for all five rows because the same
    // DeckingResults object is reused.
    drTestUtils.setResultsDeckingRowIsTowardsBlockExit(true);

    for (int row = 5; row <= 9; row++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(row).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);
      drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));

      // Example: row 5 against decking row 7 gives |5 - 7| * 100 = 200, and row 7 gives 0.
      double expectedResult = Math.abs(row - deckingContainerSlot.getStackInfo().getRowIndex()) * PENALTY;
      Solution solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);
    }

    // Flipping the flag on the shared results makes every later evaluation use the off-exit
    // multiplier, without rebuilding the results.
    drTestUtils.setResultsDeckingRowIsTowardsBlockExit(false);
    double multiplierForDeckingOffBlockExit = TimeCostRehandleRowsMeasure.MULTIPLIER_FOR_DEKING_OFF_BLOCK_EXIT;
    for (int row = 5; row <= 9; row++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(row).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);
      drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));

      // Example: row 9 gives |9 - 7| * 100 * 2.0 = 400. The expectation reads the measure's public
      // constant, so a change to that constant moves both sides together.
      double expectedResult = Math.abs(row - deckingContainerSlot.getStackInfo().getRowIndex()) * PENALTY * multiplierForDeckingOffBlockExit;
      Solution solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);
    }
  }

  @Test
  public void testMeasureForNullDeckingContainerSlot() {
    TimeCostRehandleRowsMeasure measure = new TimeCostRehandleRowsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHO", PENALTY).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(4).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    // With no decking container slot in the problem data, the row count is computed against null,
    // and the cost is expected to be zero.
    drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(null, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    double expectedResult = 0d;
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testMeasureForNaN() {
    TimeCostRehandleRowsMeasure measure = new TimeCostRehandleRowsMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).build();

    // A NaN penalty is used to check that it reaches the result.
    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHO", Double.NaN).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(5).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    // NaN never equals itself, so Double.isNaN replaces an equality assertion.
    Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
  }

}

/*
 * Checks the cost that the other-row rehandle measure gives under the "TIMRHR" penalty key. A flat
 * penalty is expected when the assigned slot's row differs from the decking container slot's row,
 * and zero when the rows match or no decking container slot is set. A NaN penalty is expected to
 * come back as NaN. Each test puts the penalty into problem data and passes it to the measure with
 * setDeckingProblemData. It then fills a DeckingResults through DeckingResultsTestUtils, wraps it
 * in a Solution and evaluates. The row count stored in the results comes from
 * RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock, so these expectations also rely
 * on that helper.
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

public class TimeCostRehandleOtherRowMeasureSaTestSuite {

  /**
   * Flat penalty that the expectations compare against; it is boxed, so the expected value unboxes
   * it with doubleValue.
   */
  final private static Double PENALTY = 20.0;

  @Test
  public void testMeasureForOtherRow() {
    TimeCostRehandleOtherRowMeasure measure = new TimeCostRehandleOtherRowMeasure();
    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHR", PENALTY).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    // Rows 5 to 9 around the decking row 7 cover two rows below, the same row and two rows above.
    // One DeckingResults is reused, so each pass overwrites the previous pass's container, slot
    // and row count before a new Solution is built from it.
    for (int row = 5; row <= 9; row++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(row).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);
      drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));

      // The expected cost does not grow with distance: rows 5, 6, 8 and 9 all expect 20.0, and
      // only row 7 expects 0.
      double expectedResult = Math.abs(row - deckingContainerSlot.getStackInfo().getRowIndex()) > 0 ? PENALTY.doubleValue() : 0;
      Solution solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);
    }
  }

  @Test
  public void testMeasureForNullDeckingContainerSlot() {
    TimeCostRehandleOtherRowMeasure measure = new TimeCostRehandleOtherRowMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHR", PENALTY).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7).withColIndex(4).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    // The problem data has no decking container slot, so the row count is computed against null
    // and the measure is expected to charge nothing.
    drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(null, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    double expectedResult = 0d;
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testMeasureForNaN() {
    TimeCostRehandleOtherRowMeasure measure = new TimeCostRehandleOtherRowMeasure();

    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    IDeckingSlot deckingContainerSlot =
        DeckingSlotBuilder.defaultValues().withRowIndex(7).build();

    IDeckingProblemData data =
        DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMRHR", Double.NaN).withDeckingContainerSlot(deckingContainerSlot).build();
    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();

    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(5).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setResultsRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerSlot, slot));
    Solution solution = SolutionBuilder.createSolution(deckingResults);

    // NaN never equals itself, so the check uses Double.isNaN rather than an equality assertion.
    Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
  }

}

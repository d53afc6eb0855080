/*
 * Checks RehandleHeightMeasure, which charges the SLTHGT penalty once per tier above the first,
 * but only for a PROBABLE_REHANDLE stack category. One DeckingResults object is changed through
 * DeckingResultsTestUtils across loop passes, and a fresh Solution is built from it before each
 * evaluation, so state set by earlier steps carries into later ones. NaN penalties and a null tier
 * are covered as well.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.junit.Assert;
import org.junit.Test;

public class RehandleHeightMeasureSaTestSuite {

  private static final Double PENALTY = 2.0;

  @Test
  public void testMeasureForThreeTiers() {
    RehandleHeightMeasure measure = new RehandleHeightMeasure();

    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("SLTHGT", PENALTY)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    double expectedResult;
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);

    // For each tier from 1 to 4, the same slot is evaluated under the default category, where 0 is
    // expected, and under PROBABLE_REHANDLE, where (tier - 1) * 2.0 is expected; for tier 3 that
    // is 2 * 2.0 = 4.0.
    for (int tier = 1; tier <= 4; tier++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
              .withSlotTier(Long.valueOf(tier)).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);

      drTestUtils.setResultsStackCategory(StackInfo.StackCategoryType.DEFAULT_CATEGORY);
      expectedResult = 0;
      Solution solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);

      drTestUtils.setResultsStackCategory(StackInfo.StackCategoryType.PROBABLE_REHANDLE);
      // Tier 1 gives 0 because the measure's tier > 1 check fails before any penalty is read.
      expectedResult = (tier - 1) * PENALTY;
      solution = SolutionBuilder.createSolution(deckingResults);
      Assert.assertEquals(expectedResult, measure.evaluate(solution), 0d);
    }

    // check for penalty value nan
    data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("SLTHGT", Double.NaN)
            .build();

    measure.setDeckingProblemData(data);

    // No stack category is set in this loop, so the PROBABLE_REHANDLE left by the last pass of the
    // first loop stays on deckingResults and the height rule still applies.
    for (int tier = 1; tier <= 4; tier++) {
      IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
              .withSlotTier(Long.valueOf(tier)).build();
      drTestUtils.setResultsContainer(container);
      drTestUtils.setResultsSlot(slot);
      Solution solution = SolutionBuilder.createSolution(deckingResults);

      // At tier 1 the measure returns 0 without looking up the penalty, so the NaN never reaches
      // the result; from tier 2 up, the NaN penalty passes into the cost.
      if (tier == 1) {
        Assert.assertEquals(0d, measure.evaluate(solution), 1e-5);
      }
      else {
        Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
      }
    }
  }

  @Test
  public void testMeasureForNullTier() {
    RehandleHeightMeasure measure = new RehandleHeightMeasure();

    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("SLTHGT", PENALTY)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResultsWithNullTier = new DeckingResults();
    IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();

    // A null tier fails the proposedTier != null check, so evaluate returns 0 and never reads the
    // penalty. The stack category is not set anywhere in this test.
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
            .withSlotTier(null).build();

    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResultsWithNullTier);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    Solution solution = SolutionBuilder.createSolution(deckingResultsWithNullTier);

    Assert.assertEquals(0d, measure.evaluate(solution), 0d);

    // check for penalty value nan
    data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("SLTHGT", Double.NaN)
            .build();

    measure.setDeckingProblemData(data);
    // The same solution with a NaN penalty still gives 0, because the penalty lookup is skipped.
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }
}

/*
 * Checks TierHeightLimitMeasure on tiers 1 through 4, first with a 2000 penalty and then with a
 * NaN penalty, and also with a slot whose tier is null. One DeckingResults object is reused inside
 * each test; before every new solution is built, its container and slot are overwritten through
 * DeckingResultsTestUtils.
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
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.junit.Assert;
import org.junit.Test;

public class TierHeightLimitMeasureSaTestSuite {

    @Test
    public void testMeasureForThreeTiers() {
        TierHeightLimitMeasure measure = new TierHeightLimitMeasure();
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTTIR",PENALTY).build();
        measure.setDeckingProblemData(data);
        // This results object is shared by both loops and mutated on each pass, so the container
        // and slot must be set again before each solution is created.
        DeckingResults deckingResults = new DeckingResults();
        IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        for (int tier = 1; tier <= 4; tier++) {
            IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withSlotTier((long)tier).build();
            drTestUtils.setResultsContainer(container);
            drTestUtils.setResultsSlot(slot);
            // The expected costs are tier 1 → 0, tier 2 → 2000, tier 3 → 4000 and tier 4 → 6000:
            // one penalty per tier above the first.
            double expectedResult = (tier-1)*PENALTY;
            Solution solution = SolutionBuilder.createSolution(deckingResults);
            Assert.assertEquals(expectedResult, measure.evaluate(solution), 0.0d);
        }
        // The same measure is given new data holding a NaN penalty, so the second loop checks how
        // a NaN penalty passes through.
        data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTTIR",Double.NaN).build();
        measure.setDeckingProblemData(data);
        for(int tier  = 1; tier <= 4; tier++){
            IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withSlotTier((long)tier).build();
            drTestUtils.setResultsContainer(container);
            drTestUtils.setResultsSlot(slot);
            Solution solution = SolutionBuilder.createSolution(deckingResults);
            // Tier 1 stays at 0 because the measure returns before looking the penalty up; tiers 2
            // to 4 are expected to carry the NaN.
            if(tier==1){
                Assert.assertEquals(0.0d,measure.evaluate(solution),0.00001d);
            } else {
                Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
            }
        }
    }

    @Test
    public void testMeasureForNullTier() {
        TierHeightLimitMeasure measure = new TierHeightLimitMeasure();
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTTIR",PENALTY).build();
        measure.setDeckingProblemData(data);
        DeckingResults deckingResultsWithNullTier = new DeckingResults();
        IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
        // A null tier is expected to be treated like tier 1, costing nothing.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withSlotTier(null).build();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResultsWithNullTier);
        drTestUtils.setResultsContainer(container);
        drTestUtils.setResultsSlot(slot);
        Solution solution = SolutionBuilder.createSolution(deckingResultsWithNullTier);
        Assert.assertEquals(0.0d,measure.evaluate(solution),0.0d);

        data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTTIR",Double.NaN).build();
        measure.setDeckingProblemData(data);
        // The same solution evaluated with a NaN penalty still gives 0, since a null tier never
        // reaches the penalty lookup.
        Assert.assertEquals(0.0d,measure.evaluate(solution),0.0d);
    }

    private static final Double PENALTY = 2000.0d;
}

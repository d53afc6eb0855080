/*
 * Unit tests for EmptyAdjacentStackMeasure. One checks the cost when the adjacent slots are empty
 * and the stack blocking factor is 2. The other checks that a NaN "SLTW4X" penalty yields NaN only
 * once the rule applies. The NaN test uses an EasyMock DeckingResults whose getSlot answer changes
 * after a fixed number of calls, so two evaluate calls on the same mock see different slots.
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

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class EmptyAdjacentStackMeasureSaTestSuite {
	@Test
	public void testUnOccupiedAdjacentBlocks() {
		EmptyAdjacentStackMeasure emptyAdjacentStackMeasure = new EmptyAdjacentStackMeasure();
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTW4X", PENALTY).build();
		emptyAdjacentStackMeasure.setDeckingProblemData(data);

		IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
		// Blocking factor 2 with PENALTY 1000 is expected to produce 2 * 1000 = 2000.
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withStackBlockingFactor(2L).build();

		DeckingResults deckingResults = new DeckingResults();
		DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
		drTestUtils.setResultsContainer(container);
		drTestUtils.setResultsSlot(slot);
		drTestUtils.setResultsAdjacentSlotEmpty(true);

		Solution solution = SolutionBuilder.createSolution(deckingResults);
		double evaluatedPenalty = emptyAdjacentStackMeasure.evaluate(solution);
		// The == comparison is exact, with no tolerance, and reports no values when it fails.
		Assert.assertTrue(2000d == evaluatedPenalty);
	}

	/*
 * Ensures NaN Penalty returns NaN cost
 */
	@Test
	public void testSLTW4XwithNANpenalty() {
		// set up problem data
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("SLTW4X", Double.NaN).build();

		// measure
		EmptyAdjacentStackMeasure measure = new EmptyAdjacentStackMeasure();
		measure.setDeckingProblemData(data);

		// results
		IDeckingSlot slot1 = DeckingSlotBuilder.defaultValues().build();
		IDeckingSlot slot2 = DeckingSlotBuilder.defaultValues().withStackBlockingFactor(2L).build();

		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(DeckingContainerBuilder.defaultValues().build());

		// the first two calls return a slot with the default blocking factor
		EasyMock.expect(deckingResults.getSlot()).andReturn(slot1).times(2);
		// all later calls return a slot with blocking factor 2
		EasyMock.expect(deckingResults.getSlot()).andReturn(slot2).anyTimes();
		// Adjacent slots are always reported empty, so only the blocking factor decides whether
		// the rule applies.
		EasyMock.expect(deckingResults.isAdjacentSlotsEmpty()).andStubReturn(true);

		EasyMock.replay(deckingResults);

		// first part will fail if penalty is applied, hence ensure no penalty is applied
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		// With slot1's default blocking factor the first evaluate is expected to return zero,
		// which requires that factor to be zero or less.
		junit.framework.Assert.assertEquals(0.0, measure.evaluate(solution), 0.00001);

		// second part: NAN penalty, stack blocking factor >0, slot empty =>  NAN cost is computed
		solution = SolutionBuilder.createSolution(deckingResults);
		junit.framework.Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
	}

	private static final double PENALTY = 1000d;
}

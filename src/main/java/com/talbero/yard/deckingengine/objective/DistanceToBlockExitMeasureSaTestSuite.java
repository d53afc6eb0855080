/*
 * Unit tests for DistanceToBlockExitMeasure. Each test builds problem data with a "TIMDBE"
 * penalty, fills DeckingResults by hand, wraps them in a Solution via SolutionBuilder and compares
 * the measure's evaluate result with an expected cost. Every test wires the pieces in the same
 * order: data is set on the measure, a container and slot are placed into the results through
 * DeckingResultsTestUtils, and only then is the solution created and evaluated. The range test
 * feeds the outbound-mode block exit proximity from a table of proximity-to-multiplier pairs. The
 * NaN test uses a mock whose proximity changes between two evaluate calls.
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

import java.util.HashMap;
import java.util.Map;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class DistanceToBlockExitMeasureSaTestSuite {

	/*
	 * Ensures a block with side tz returns zero penalty
	 */
	@Test
	public void testMeasureNoPenaltyIfSideTz() {
		// A side TZ block is expected to give zero cost even though no proximity is ever set on
		// the results.
		DistanceToBlockExitMeasure measure = new DistanceToBlockExitMeasure();
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMDBE", PENALTY).withSideTz(true).build();
		measure.setDeckingProblemData(data);
		DeckingResults deckingResults = new DeckingResults();
		IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
		DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
		drTestUtils.setResultsContainer(container);
		drTestUtils.setResultsSlot(slot);

		Solution solution = SolutionBuilder.createSolution(deckingResults);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0);
	}

	@Test
	public void testMeasurePenaltyRanges() {
		// HashMap iteration order is unspecified, so each entry builds its own measure, data and
		// results and shares no state with other iterations.
		Map<Double, Integer> mappings = buildTestDistanceToMultipliers();
		for (Map.Entry<Double, Integer> doubleIntegerEntry : mappings.entrySet()) {
			DistanceToBlockExitMeasure measure = new DistanceToBlockExitMeasure();
			IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMDBE", PENALTY).withSideTz(false).build();
			measure.setDeckingProblemData(data);
			DeckingResults deckingResults = new DeckingResults();
			IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
			IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
			DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
			drTestUtils.setResultsContainer(container);
			drTestUtils.setResultsSlot(slot);

			double proximity = doubleIntegerEntry.getKey();
			// Only this proximity differs between iterations; the expected cost is the mapped
			// multiplier times PENALTY, e.g. 0.75 maps to 1 giving 2000 and 0.76 maps to 2 giving
			// 4000.
			drTestUtils.setResultsBlockExitProximityUsingContainerOutboundMode(proximity);

			int multiplier = doubleIntegerEntry.getValue();

			Solution solution = SolutionBuilder.createSolution(deckingResults);
			Assert.assertEquals("Failed for proximity " + proximity, multiplier * PENALTY, measure.evaluate(solution), 0);
		}
	}


	/*
	 * Ensures NaN Penalty returns NaN cost
	*/
	@Test
	public void testTIMDBEwithNANpenalty() {
		// set up problem data
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMDBE", Double.NaN).build();

		// measure
		DistanceToBlockExitMeasure measure = new DistanceToBlockExitMeasure();
		measure.setDeckingProblemData(data);

		// results
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(DeckingContainerBuilder.defaultValues().build());
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(DeckingSlotBuilder.defaultValues().build());
		// first call returns proximity 0 so no penalty applies; later calls return a penalized proximity
		EasyMock.expect(deckingResults.getBlockExitProximityUsingContainerOutboundMode()).andReturn(0.0).times(1);
		// Once the single 0.0 answer is used up, every later call yields 3.0, so splitting the
		// test into two parts assumes the first evaluate reads the proximity only once.
		EasyMock.expect(deckingResults.getBlockExitProximityUsingContainerOutboundMode()).andReturn(3.0).anyTimes();
		EasyMock.replay(deckingResults);

		// first part: ensure no penalty for proximity 0
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0001);

		// second part: NAN penalty => NAN cost
		solution = SolutionBuilder.createSolution(deckingResults);
		// The second evaluate sees proximity 3.0 together with the NaN penalty and is expected to
		// return NaN rather than a number.
		junit.framework.Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
	}

	/**
	 * Expected multipliers: every proximity up to and including 0.5 expects 0, 0.51 and 0.75
	 * expect 1, and 0.76 and above, including 1.1 past the top of the fraction range, expect 2.
	 */
	private Map<Double, Integer> buildTestDistanceToMultipliers() {
		Map<Double, Integer> mappings = new HashMap<Double, Integer>();
		mappings.put(0.11, 0);
		mappings.put(0.129, 0);

		mappings.put(0.21, 0);
		mappings.put(0.25, 0);
		mappings.put(0.251, 0);

		mappings.put(0.45, 0);
		mappings.put(0.49, 0);
		mappings.put(0.5, 0);
		mappings.put(0.51, 1);
		mappings.put(0.75, 1);
		mappings.put(0.76, 2);

		mappings.put(1.0, 2);
		mappings.put(1.1, 2);

		return mappings;
	}


	/**
	 * These boxed constants are unboxed in the assertions that take a tolerance, which here
	 * compare with zero tolerance.
	 */
	private static final Double PENALTY = 2000.0;
	private static final Double NO_PENALTY = 0.0;

}

/*
 * Unit tests for DumpItFastMeasure. They check that it returns zero when dump-it-close is not
 * required, that it follows the proximity step function across its boundaries, and that a NaN
 * penalty yields NaN. Problem data comes from createDeckingProblemDataForDic with a "TIMDFS"
 * penalty and CHE_JOB_COUNT. Results are filled through DeckingResultsTestUtils before
 * SolutionBuilder wraps them, so the measure reads the dump-it-close proximity from the results
 * and reads the required flag and job count from the data.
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
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

public class DumpItFastMeasureSaTestSuite {

	/*
	 * Ensures zero penalty when dump-it-close is not required
	 */
	@Test
	public void testMeasureNoPenaltyIfNotDic() {
		// No proximity is set here, because the measure returns zero on the required flag before
		// it would read one.
		DeckingResults deckingResults = new DeckingResults();
		IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
		DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
		drTestUtils.setResultsContainer(container);
		drTestUtils.setResultsSlot(slot);

		IDeckingProblemData data = createDeckingProblemDataForDic(false);

		DumpItFastMeasure measure = new DumpItFastMeasure();
		measure.setDeckingProblemData(data);

		Solution solution = SolutionBuilder.createSolution(deckingResults);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0);
	}

	@Test
	public void testMeasurePenaltyRanges() {
		// Each entry gets fresh results, data and measure, so HashMap iteration order cannot
		// change any outcome.
		Map<Double, Integer> mappings = buildTestDistanceToMultipliers();
		for (Map.Entry<Double, Integer> doubleIntegerEntry : mappings.entrySet()) {
			DeckingResults deckingResults = new DeckingResults();
			IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
			IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
			DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
			drTestUtils.setResultsContainer(container);
			drTestUtils.setResultsSlot(slot);

			double proximity = doubleIntegerEntry.getKey();
			drTestUtils.setResultsBlockExitProximityUsingDumpItCloseData(proximity);

			IDeckingProblemData data = createDeckingProblemDataForDic(true);
			DumpItFastMeasure measure = new DumpItFastMeasure();
			measure.setDeckingProblemData(data);

			int multiplier = doubleIntegerEntry.getValue();

			Solution solution = SolutionBuilder.createSolution(deckingResults);
			// CHE_JOB_COUNT is zero, so the revised multiplier equals the table value; for 0.45
			// the test expects 2 * (1 + 0) * 2000 = 4000.
			double revisedMultiplier = multiplier * (1 + CHE_JOB_COUNT);
			Assert.assertEquals("Failed for proximity " + proximity, revisedMultiplier * PENALTY, measure.evaluate(solution), 0);
		}
	}

	/*
	 * Ensures NaN Penalty returns NaN cost
	*/
	@Test
	public void testTIMDFSwithNANpenalty() {
		// set up problem data
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMDFS", Double.NaN)
				.withDumpItCloseRequired(true)
				.withDumpItCloseCheJobCount(CHE_JOB_COUNT).build();

		// measure
		DumpItFastMeasure measure = new DumpItFastMeasure();
		measure.setDeckingProblemData(data);

		// results
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(DeckingContainerBuilder.defaultValues().build());
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(DeckingSlotBuilder.defaultValues().build());
		// first call returns an out-of-range proximity so no penalty applies; later calls return a penalized proximity
		EasyMock.expect(deckingResults.getBlockExitProximityUsingDumpItCloseData()).andReturn(5.0).times(1);
		// Every later call returns 0.0, which maps to multiplier 3, so the second evaluate gets
		// past the zero-multiplier exit and reaches the NaN penalty check.
		EasyMock.expect(deckingResults.getBlockExitProximityUsingDumpItCloseData()).andReturn(0.0).anyTimes();
		EasyMock.replay(deckingResults);

		// first part: ensure no penalty for an out-of-range proximity
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0001);

		// second part: NAN penalty => NAN cost
		solution = SolutionBuilder.createSolution(deckingResults);
		// The NaN penalty got past the measure's penalty <= 0 test, because any comparison with
		// NaN is false.
		junit.framework.Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
	}


	@NotNull
	private IDeckingProblemData createDeckingProblemDataForDic(boolean inDicRequired) {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("TIMDFS", PENALTY)
					.withDumpItCloseRequired(inDicRequired)
					.withDumpItCloseCheJobCount(CHE_JOB_COUNT).build();
		return data;
	}

	/**
	 * Expected pull-out counts: 0.251 stays at 3 because the first segment ends at 0.26, 0.5 gives
	 * 2, 0.51 and 0.75 give 1, 0.76 and 1.0 give 0, and 1.1 gives 0 because an out-of-range
	 * proximity falls back to zero.
	 */
	private Map<Double, Integer> buildTestDistanceToMultipliers() {
		Map<Double, Integer> mappings = new HashMap<Double, Integer>();
		mappings.put(0.11, 3);
		mappings.put(0.129, 3);

		mappings.put(0.21, 3);
		mappings.put(0.25, 3);
		mappings.put(0.251, 3);

		mappings.put(0.45, 2);
		mappings.put(0.49, 2);
		mappings.put(0.5, 2);

		mappings.put(0.51, 1);
		mappings.put(0.75, 1);

		mappings.put(0.76, 0);
		mappings.put(1.0, 0);
		mappings.put(1.1, 0);

		return mappings;
	}


	private static final Double PENALTY = 2000.0;
	private static final Double NO_PENALTY = 0.0;
	/**
	 * Zero keeps the job-count scaling neutral, so (1 + CHE_JOB_COUNT) is 1 in every expected
	 * value.
	 */
	private static final long CHE_JOB_COUNT = 0L;

}

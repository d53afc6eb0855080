/*
 * Checks, with JUnit, the penalty that ReeferSlotWastingMeasure reports for each of the four
 * pairings of a reefer or non-reefer container with a reefer or non-reefer slot. Each test builds
 * problem data with an SLTWSR penalty of 2000, places one container in one slot through the shared
 * helper, wraps the results in a Solution and evaluates it. It then swaps in data whose SLTWSR
 * penalty is NaN and evaluates the same solution again. Only a non-reefer container in a reefer
 * slot is expected to cost the penalty, and only that case is expected to carry a NaN penalty
 * through.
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

public class ReeferSlotWastingMeasureSaTestSuite {

	private static final Double PENALTY = 2000.0;
	private static final Double NO_PENALTY = 0.0;

	@Test
	public void testMeasureNonReeferNonReeferSlot() {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
		.withPenaltyValue("SLTWSR", PENALTY)
		.build();
		
		DeckingResults deckingResults = createContainterAndSlotOnDeckingResults(false, false);
		ReeferSlotWastingMeasure measure = new ReeferSlotWastingMeasure();
		measure.setDeckingProblemData(data);
		
		Solution solution = SolutionBuilder.createSolution(deckingResults);

		// A non-reefer container in a non-reefer slot wastes no reefer slot, so the expected cost
		// is 0 even with a penalty of 2000.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);
		
		// test for penalty value nan
		data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("SLTWSR", Double.NaN)
					.build();
		
		// Pointing the same measure at new data is enough here; the solution built above is reused
		// unchanged.
		measure.setDeckingProblemData(data);
		// A NaN penalty must not leak into the score when no reefer slot is wasted.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);
	}

	@Test
	public void testMeasureNonReeferReeferSlot() {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
		.withPenaltyValue("SLTWSR", PENALTY)
		.build();
		
		DeckingResults deckingResults = createContainterAndSlotOnDeckingResults(false, true);
		ReeferSlotWastingMeasure measure = new ReeferSlotWastingMeasure();
		measure.setDeckingProblemData(data);
		
		Solution solution = SolutionBuilder.createSolution(deckingResults);

		// The one wasting case: a non-reefer container in a reefer slot costs exactly the
		// configured 2000.
		Assert.assertEquals(PENALTY, measure.evaluate(solution), 0d);

		// test for penalty value nan
		data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("SLTWSR", Double.NaN)
					.build();
		
		measure.setDeckingProblemData(data);
		// Because the penalty is applied in this case, a NaN penalty comes back as NaN rather than
		// 0.
		Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
	}

	@Test
	public void testMeasureReeferNonReeferSlot() {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
		.withPenaltyValue("SLTWSR", PENALTY)
		.build();
		
		DeckingResults deckingResults = createContainterAndSlotOnDeckingResults(true, false);
		ReeferSlotWastingMeasure measure = new ReeferSlotWastingMeasure();
		measure.setDeckingProblemData(data);
		
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		
		// A reefer container in a non-reefer slot is not counted as waste by this measure, so 0 is
		// expected.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);

		// test for penalty value nan
		data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("SLTWSR", Double.NaN)
					.build();
		
		measure.setDeckingProblemData(data);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);
	}

	@Test
	public void testMeasureReeferReeferSlot() {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
		.withPenaltyValue("SLTWSR", PENALTY)
		.build();
		
		DeckingResults deckingResults = createContainterAndSlotOnDeckingResults(true, true);
		ReeferSlotWastingMeasure measure = new ReeferSlotWastingMeasure();
		measure.setDeckingProblemData(data);
		
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		
		// A reefer container in a reefer slot is expected to cost 0, and a NaN penalty leaves that
		// unchanged.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);

		// test for penalty value nan
		data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("SLTWSR", Double.NaN)
					.build();
		
		measure.setDeckingProblemData(data);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0d);
	}

	
	/**
	 * Builds a results object holding one default container and one default slot that differ only
	 * in the two reefer flags. The container and slot are written into the returned deckingResults
	 * through DeckingResultsTestUtils, which wraps that same object.
	 */
	private DeckingResults createContainterAndSlotOnDeckingResults(boolean inReeferContainer, boolean inReeferSlot) {
		DeckingResults deckingResults = new DeckingResults();
		
		IDeckingContainer container = DeckingContainerBuilder.defaultValues()
				.withIsReefer(inReeferContainer).build();
		
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
				.withIsReeferSlot(inReeferSlot).build();
		
		DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
		drTestUtils.setResultsContainer(container);
		drTestUtils.setResultsSlot(slot);
		
		return deckingResults;
	}
}

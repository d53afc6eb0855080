/*
 * Checks that the twin-for-single measure charges a twin-buffer slot half the configured CHETWN
 * penalty when twin decking is on, and charges nothing in every other case. Each test builds three
 * slots (plain, twin buffer, twin dedicated) and passes each to validatePenalty. That method
 * assembles problem data, a single 20-foot container placed in the given slot, and a solution,
 * then evaluates the measure and compares the score exactly.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class TwinForSingleCheDeckingMeasureSaTestSuite {

	@Test
	public void testTwo20sTwinDecking() {
		IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
		validatePenalty(nonTwinSlot, true, PENALTY, NO_PENALTY);

		IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues().withATwinBufferSlot(true).build();
		// With twin decking on and a penalty of 500, the buffer slot is expected to cost 250,
		// while the plain and dedicated slots cost nothing.
		validatePenalty(twinBufferSlot, true, PENALTY, PENALTY / 2);

		IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues().withATwinDedicatedSlot(true).build();
		validatePenalty(twinDedicatedSlot, true, PENALTY, NO_PENALTY);
	}

	@Test
	public void testNonTwinDecking() {
		// With twin decking off, each of the three slot types is expected to score zero, whatever
		// the penalty.
		IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
		validatePenalty(nonTwinSlot, false, PENALTY, NO_PENALTY);

		IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues().withATwinBufferSlot(true).build();
		validatePenalty(twinBufferSlot, false, PENALTY, NO_PENALTY);

		IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues().withATwinDedicatedSlot(true).build();
		validatePenalty(twinDedicatedSlot, false, PENALTY, NO_PENALTY);
	}

	@Test
	public void testNegativePenalty() {
		Double negativePenalty = -1 * PENALTY;

		IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
		validatePenalty(nonTwinSlot, true, negativePenalty, NO_PENALTY);

		IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues().withATwinBufferSlot(true).build();
		// A configured penalty of -500 still yields an expected +250, so these tests require the
		// measure to ignore the sign of the configured value.
		validatePenalty(twinBufferSlot, true, negativePenalty, PENALTY / 2);

		IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues().withATwinDedicatedSlot(true).build();
		validatePenalty(twinDedicatedSlot, true, negativePenalty, NO_PENALTY);
	}

	private static void validatePenalty(@NotNull IDeckingSlot inSlot, boolean inIsTwinDecking, @NotNull Double inPenalty, @NotNull Double inExpectedPenalty) {
		// Only the CHETWN penalty and the twin-decking flag differ from the builder defaults.
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
				.withPenaltyValue("CHETWN", inPenalty)
				.withTwinDecking(inIsTwinDecking)
				.build();

		// The container is fixed at a basic length of 20 in every case, so only the slot and the
		// problem data vary between calls.
		IDeckingContainer container = DeckingContainerBuilder.defaultValues()
				.withBasicLength(EquipBasicLengthEnum.BASIC20)
				.build();

		DeckingResults deckingResults = new DeckingResults();
		DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        TwinForSingleCheDeckingMeasure measure = new TwinForSingleCheDeckingMeasure();

        drTestUtils.setResultsContainer(container);
		drTestUtils.setResultsSlot(inSlot);
		measure.setDeckingProblemData(data);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
		List<String> messages = new ArrayList<>();
        // A delta of zero demands an exact match; the messages the measure reports are gathered
        // but not checked.
        Assert.assertEquals(inExpectedPenalty, measure.evaluate(solution, messages::add), 0d);
	}

	private static final Double PENALTY = 500d;
	private static final Double NO_PENALTY = 0d;
}

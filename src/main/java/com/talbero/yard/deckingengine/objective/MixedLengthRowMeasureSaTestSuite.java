/*
 * Checks that the row-mix measure's evaluate returns no penalty or one of two penalty codes,
 * depending on how many different-length and same-length containers sit in covered rows. A partial
 * mock runs the real evaluate but stubs the penalty lookup for each code. A results mock scripts
 * counter values so that four evaluate calls in a row hit four different cases.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;

import org.easymock.EasyMock;
import org.easymock.IMockBuilder;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

public class MixedLengthRowMeasureSaTestSuite {

	/**
	 * The three values differ from each other, so each assertion can pass only for the branch it
	 * names.
	 */
	private static final Double PENALTY_ROWMIX = 9999.0;
	private static final Double PENALTY_ROWMIM = 3000.0;
	private static final Double NO_PENALTY     =    0.0;

	/**
	 * Only getDeckingPenalty is mocked, so evaluate runs real code. The stubs answer for this
	 * builder with either code any number of times. Replay must happen before the measure is used.
	 */
	private static MixedLengthRowMeasure createPartiallyMockedMeasure(@NotNull DeckingResultsBuilder inDeckingResultsBuilder) {
		IMockBuilder<MixedLengthRowMeasure> mockBuilder = EasyMock.createMockBuilder(MixedLengthRowMeasure.class);
		mockBuilder.addMockedMethod("getDeckingPenalty");

		MixedLengthRowMeasure mockMeasure = mockBuilder.createMock();
		EasyMock.expect(
				mockMeasure.getDeckingPenalty(
						inDeckingResultsBuilder,
						"ROWMIX"))
				.andStubReturn(
						PENALTY_ROWMIX);

		EasyMock.expect(
				mockMeasure.getDeckingPenalty(
						inDeckingResultsBuilder,
						"ROWMIM"))
				.andStubReturn(
						PENALTY_ROWMIM);
		EasyMock.replay(mockMeasure);
		return mockMeasure;
	}

	@Test
	public void testMeasure() {
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		// The two sequences pair up call by call: different-length reads return 0, 2, 2, 2 and
		// same-length reads return 0, 0, 1, 2, giving the four cases asserted below. A fifth read
		// of either counter fails as an unexpected call.
		EasyMock.expect(deckingResults.getDifferentLengthContainersInCoveredRows()).andReturn(0l).times(1).andReturn(2l).times(3);
		EasyMock.expect(deckingResults.getSameLengthContainersInCoveredRows()).andReturn(0l).times(2).andReturn(1l).times(1).andReturn(2l).times(1);
		EasyMock.replay(deckingResults);

		DeckingAssignmentDv dv = EasyMock.createMock(DeckingAssignmentDv.class);
		EasyMock.expect(dv.isAssigned()).andStubReturn(true);
		EasyMock.replay(dv);

		DecisionState decisionState = EasyMock.createMock(DecisionState.class);
		EasyMock.expect(decisionState.get(0)).andStubReturn(dv);
		EasyMock.replay(decisionState);

		DeckingResultsBuilder deckingResultsBuilder = EasyMock.createMock(DeckingResultsBuilder.class);
		EasyMock.expect(deckingResultsBuilder.getDecisionState()).andStubReturn(decisionState);
		EasyMock.expect(deckingResultsBuilder.getResults()).andStubReturn(deckingResults);
		EasyMock.replay(deckingResultsBuilder);

		MixedLengthRowMeasure measure = createPartiallyMockedMeasure(deckingResultsBuilder);

		Assert.assertEquals(NO_PENALTY,      measure.evaluate(deckingResultsBuilder), 0.d); // 0 different, 0 same lengths: no penalty
		Assert.assertEquals(PENALTY_ROWMIX,  measure.evaluate(deckingResultsBuilder), 0.d); // 2 different, 0 same lengths: PENALTY_ROWMIX
		Assert.assertEquals(PENALTY_ROWMIM,  measure.evaluate(deckingResultsBuilder), 0.d); // 2 different, 1 same length: PENALTY_ROWMIM
		Assert.assertEquals(NO_PENALTY,      measure.evaluate(deckingResultsBuilder), 0.d); // 2 different, 2 same lengths: no penalty

		// This passes only if the four evaluate calls consumed every scripted counter value.
		EasyMock.verify(deckingResults);
		EasyMock.verify(measure);
	}
}

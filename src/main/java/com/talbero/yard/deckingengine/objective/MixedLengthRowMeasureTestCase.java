/*
 * Shared fixtures for the mixed-length row measure tests. Both fixtures script DeckingResults
 * mocks so that successive evaluate calls see the covered-row pairs (different, same) = (0,0),
 * (2,0), (2,1), (2,2), in that order. One fixture returns a partially mocked measure whose penalty
 * lookup is stubbed. The other returns only the scripted results, for use with real problem data.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;

import java.util.function.Consumer;

import org.easymock.EasyMock;
import org.easymock.IMockBuilder;
import org.jetbrains.annotations.NotNull;

public class MixedLengthRowMeasureTestCase {
	private static final Double PENALTY_ROWMIX = 9999.0;
	private static final Double PENALTY_ROWMIM = 3000.0;


	private static final Double NO_PENALTY = 0.0;


	/**
	 * Both fields are set only by createPartiallyMockedMeasureWithDefaultResults. Subclasses must
	 * call it before using or verifying them.
	 */
	protected DeckingResultsBuilder _deckingResultsBuilder;
	protected DeckingResults _deckingResults;

	protected MixedLengthRowMeasure createPartiallyMockedMeasureWithDefaultResults(@NotNull Class inClass) {
		_deckingResults = EasyMock.createMock(DeckingResults.class);
		// The counts 1+3 and 2+1+1 each total four, which matches four evaluate calls that read
		// each getter once. A fifth call, or a missing one, fails the mock or the verify.
		EasyMock.expect(_deckingResults.getDifferentLengthContainersInCoveredRows()).andReturn(0L).times(1)
				.andReturn(2L).times(3);
		EasyMock.expect(_deckingResults.getSameLengthContainersInCoveredRows()).andReturn(0L).times(2)
				.andReturn(1L).times(1)
				.andReturn(2L).times(1);
		EasyMock.replay(_deckingResults);

		DeckingAssignmentDv dv = EasyMock.createMock(DeckingAssignmentDv.class);
		// The decision variable always reports assigned, so the NaN branch of evaluate is never
		// reached through this fixture.
		EasyMock.expect(dv.isAssigned()).andStubReturn(true);
		EasyMock.replay(dv);

		DecisionState decisionState = EasyMock.createMock(DecisionState.class);
		EasyMock.expect(decisionState.get(0)).andStubReturn(dv);
		EasyMock.replay(decisionState);

		_deckingResultsBuilder = EasyMock.createMock(DeckingResultsBuilder.class);
		EasyMock.expect(_deckingResultsBuilder.getDecisionState()).andStubReturn(decisionState);
		EasyMock.expect(_deckingResultsBuilder.getResults()).andStubReturn(_deckingResults);
		EasyMock.replay(_deckingResultsBuilder);

		// Only getDeckingPenalty is mocked. The real evaluate and
		// getDifferentAndSameLengthContainersInCoveredRows run against the mocked results.
		IMockBuilder<MixedLengthRowMeasure> mockBuilder = EasyMock.createMockBuilder(inClass);
		mockBuilder.addMockedMethod("getDeckingPenalty"); // only the penalty lookup is mocked
		MixedLengthRowMeasure mockMeasure = mockBuilder.createMock();

		// The stubs are keyed on the penalty code, so one fixture serves both subclasses. Each
		// subclass's evaluate receives its own positive penalty and gets past the <= 0 guard.
		EasyMock.expect(
				mockMeasure.getDeckingPenalty(EasyMock.anyObject(), EasyMock.eq("ROWMIX"), EasyMock.anyObject()))
				.andStubReturn(PENALTY_ROWMIX);

		EasyMock.expect(
				mockMeasure.getDeckingPenalty(EasyMock.anyObject(), EasyMock.eq("ROWMIM"), EasyMock.anyObject()))
				.andStubReturn(PENALTY_ROWMIM);

		EasyMock.replay(mockMeasure);
		return mockMeasure;
	}

	protected DeckingResults buildDefaultDeckingResultsForNanTest() {
		IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(container);
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(slot);
		// The first values follow the same sequence as the fixture above, but the anyTimes tails
		// let extra calls repeat the last pair (2,2) instead of failing.
		EasyMock.expect(deckingResults.getDifferentLengthContainersInCoveredRows()).andReturn(0L).times(1)
																			  .andReturn(2L).anyTimes();
		EasyMock.expect(deckingResults.getSameLengthContainersInCoveredRows()).andReturn(0L).times(2)
																	      .andReturn(1L).times(1)
																	      .andReturn(2L).anyTimes();
		EasyMock.replay(deckingResults);
		return deckingResults;
	}

}

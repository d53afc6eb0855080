/*
 * Runs MixedLengthRowMixMeasure through the scripted covered-row pairs from
 * MixedLengthRowMeasureTestCase. One test uses the partially mocked measure with a 9999 penalty.
 * The other uses real problem data whose ROWMIX penalty is NaN. In both, only the (2,0) pair
 * should yield the penalty.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class MixedLengthRowMixMeasureSaTestSuite extends MixedLengthRowMeasureTestCase {
	private static final Double PENALTY_ROWMIX = 9999.0;


	private static final Double NO_PENALTY = 0.0;

	@Test
	public void testMeasure() {
		MixedLengthRowMeasure measure = createPartiallyMockedMeasureWithDefaultResults(MixedLengthRowMixMeasure.class);

		// The asserts read the pairs in order. Only the second pair, (2,0), has different-length
		// containers with no same-length ones, so only it returns 9999.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(_deckingResultsBuilder), 0.0); //0-0
		Assert.assertEquals(PENALTY_ROWMIX, measure.evaluate(_deckingResultsBuilder), 0.0); //2-0
		Assert.assertEquals(NO_PENALTY, measure.evaluate(_deckingResultsBuilder), 0.0); //2-1
		Assert.assertEquals(NO_PENALTY, measure.evaluate(_deckingResultsBuilder), 0.0); //2-2

		// Verify fails if any scripted call count was not used up exactly by the four evaluations.
		EasyMock.verify(_deckingResults);
		EasyMock.verify(measure);
	}


	@Test
	public void testPenaltiesNaN() {
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
															.withPenaltyValue("ROWMIX", Double.NaN)
															.build();
		MixedLengthRowMixMeasure measure = new MixedLengthRowMixMeasure();
		measure.setDeckingProblemData(data);
		DeckingResults deckingResults = buildDefaultDeckingResultsForNanTest();
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		// The same Solution is evaluated three times. Each call draws the next scripted pair from
		// the mock.
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0);			// 0 - 0
		// For (2,0) the NaN penalty is returned unchanged, so isNaN is checked instead of
		// equality.
		junit.framework.Assert.assertTrue(Double.isNaN(measure.evaluate(solution))); // 2 - 0
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0);		// 2 - 1
		// The mock's anyTimes tails mean verify only checks that the minimum scripted calls were
		// made.
		EasyMock.verify(deckingResults);
	}
}

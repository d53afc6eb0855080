/*
 * Checks the penalty that ImpendingFarFromBlockExitMeasure reports for one decking result under
 * three setups: side TZ on, PHIDEP 25, and PHIDEP 20. Each test builds problem data with a TIMFFE
 * penalty and a PHIDEP value, plus a container whose ETD is one day ahead. It wraps the results in
 * a Solution and compares evaluate against an expected value. The range tests sweep block exit
 * proximities from one shared table. The NaN test uses a scripted EasyMock result, so its two
 * evaluate calls must run in the order written.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.time.TimeUtils;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class ImpendingFarFromBlockExitMeasureSaTestSuite {
	private static final Double PENALTY = 2000.0;
	private static final Double NO_PENALTY = 0.0;

	@Test
	public void testMeasureNoPenaltyIfSideTz() {
		ImpendingFarFromBlockExitMeasure measure = new ImpendingFarFromBlockExitMeasure();
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
															.withPenaltyValue("TIMFFE", PENALTY)
															.withEcParamPHIDEP("2")
															.withSideTz(true).build();
		measure.setDeckingProblemData(data);
		DeckingResults deckingResults = new DeckingResults();
		// 86,400,000 ms is 24 hours, so the ETD sits exactly one day after the current time.
		IDeckingContainer container = DeckingContainerBuilder.defaultValues()
				.withOvCvETD(new Date(TimeUtils.getCurrentTimeMillis() + 86400000L))
				.build();
		IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
		drTestUtils.setResultsContainer(container);
        drTestUtils.setResultsSlot(slot);
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0);
	}

	@Test
	public void testMeasurePenaltyRangesETDSoonerThanPHIDEP() {
		Map<Double, Integer> mappings = buildTestDistanceToMultipliers();

		for (Map.Entry<Double, Integer> doubleIntegerEntry : mappings.entrySet()) {
			// A new measure, problem data and result set are built for each entry. HashMap
			// iteration order is unspecified, so no entry depends on an earlier one.
			ImpendingFarFromBlockExitMeasure measure = new ImpendingFarFromBlockExitMeasure();
			// PHIDEP "25" with the one-day ETD is the setup under which the table's multipliers
			// are expected to apply.
			IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("TIMFFE", PENALTY)
					.withEcParamPHIDEP("25")
					.withSideTz(false).build();
			measure.setDeckingProblemData(data);
			DeckingResults deckingResults = new DeckingResults();
			IDeckingContainer container = DeckingContainerBuilder.defaultValues()
					.withOvCvETD(new Date(TimeUtils.getCurrentTimeMillis() + 86400000L))
					.build();
			IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
            DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
            drTestUtils.setResultsContainer(container);
            drTestUtils.setResultsSlot(slot);

			// Proximity is the only input that changes between iterations. Container, slot and ETD
			// stay the same.
			double proximity = doubleIntegerEntry.getKey();
            drTestUtils.setResultsBlockExitProximityUsingContainerOutboundMode(proximity);
			int multiplier = doubleIntegerEntry.getValue();

			Solution solution = SolutionBuilder.createSolution(deckingResults);
			// The expected value is multiplier times 2000, and a delta of 0 demands an exact
			// match. For example, 0.76 maps to 3, giving 6000, while 0.25 maps to 0, giving 0.
			Assert.assertEquals("Failed for proximity " + proximity, multiplier * PENALTY, measure.evaluate(solution), 0);
		}
	}

	@Test
	public void testMeasurePenaltyRangesPHIDEPSoonerThanETD() {
		Map<Double, Integer> mappings = buildTestDistanceToMultipliers();

		for (Map.Entry<Double, Integer> doubleIntegerEntry : mappings.entrySet()) {
			ImpendingFarFromBlockExitMeasure measure = new ImpendingFarFromBlockExitMeasure();
			// PHIDEP "20" with the same one-day ETD is expected to give zero for every proximity
			// in the table, including 1.1.
			IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
					.withPenaltyValue("TIMFFE", PENALTY)
					.withEcParamPHIDEP("20")
					.withSideTz(false).build();
			measure.setDeckingProblemData(data);
			DeckingResults deckingResults = new DeckingResults();
			IDeckingContainer container = DeckingContainerBuilder.defaultValues()
					.withOvCvETD(new Date(TimeUtils.getCurrentTimeMillis() + 86400000L))
					.build();
			IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
            DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
            drTestUtils.setResultsContainer(container);
            drTestUtils.setResultsSlot(slot);

			double proximity = doubleIntegerEntry.getKey();
            drTestUtils.setResultsBlockExitProximityUsingContainerOutboundMode(proximity);

			Solution solution = SolutionBuilder.createSolution(deckingResults);
			Assert.assertEquals("Failed for proximity " + proximity, 0d, measure.evaluate(solution), 0);
		}
	}

    @Test
    public void testTIMFFEwithNANpenalty() {
        // Side TZ is not set here, so the builder's default applies.
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("TIMFFE", Double.NaN)
                .withEcParamPHIDEP("25")
                .build();
        ImpendingFarFromBlockExitMeasure measure = new ImpendingFarFromBlockExitMeasure();
        measure.setDeckingProblemData(data);
        DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
        EasyMock.expect(deckingResults.getContainer()).andStubReturn(DeckingContainerBuilder.defaultValues()
                .withOvCvETD(new Date(TimeUtils.getCurrentTimeMillis() + 86400000L))
                .build());
        EasyMock.expect(deckingResults.getSlot()).andStubReturn(DeckingSlotBuilder.defaultValues().build());
        // The first proximity read returns 0.0 exactly once, and every later read returns 3.0. So
        // the first evaluate sees 0.0 and the second sees 3.0.
        EasyMock.expect(deckingResults.getBlockExitProximityUsingContainerOutboundMode()).andReturn(0.0).times(1);
        EasyMock.expect(deckingResults.getBlockExitProximityUsingContainerOutboundMode()).andReturn(3.0).anyTimes();
        EasyMock.replay(deckingResults);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // With proximity 0.0 the result is expected to be zero even though the penalty is NaN. In
        // the table, a proximity of 0.11 or 0.129 maps to a multiplier of 0.
        Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0001);
        solution = SolutionBuilder.createSolution(deckingResults);
        // Proximity 3.0 lies above 1.1, which the table puts in the 3x band. Here the NaN penalty
        // is expected to come through unchanged.
        junit.framework.Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
    }

	/**
	 * Expected multipliers by proximity: up to 0.251 gives 0, 0.45 to 0.5 gives 1, 0.51 to 0.75
	 * gives 2, and 0.76 and above gives 3. Values between 0.251 and 0.45 are not sampled.
	 */
	private Map<Double, Integer> buildTestDistanceToMultipliers() {
		Map<Double, Integer> mappings = new HashMap<>();
		mappings.put(0.11, 0); //0*PENALTY
		mappings.put(0.129, 0);//0*PENALTY
		mappings.put(0.210, 0);//0*PENALTY
		mappings.put(0.25, 0); //0*PENALTY
		mappings.put(0.251, 0);//0*PENALTY
		mappings.put(0.45, 1); //1*PENALTY
		mappings.put(0.49, 1); //1*PENALTY
		mappings.put(0.5, 1);  //1*PENALTY
		mappings.put(0.51, 2); //2*PENALTY
		mappings.put(0.75, 2); //2*PENALTY
		mappings.put(0.76, 3); //3*PENALTY
		mappings.put(1.0, 3);  //3*PENALTY
		mappings.put(1.1, 3);  //3*PENALTY
		return mappings;
	}
}

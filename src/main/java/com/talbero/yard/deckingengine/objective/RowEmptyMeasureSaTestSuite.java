package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.junit.Test;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each evaluate call on the same solution reads the mock again, so the order of the recorded
 * answers decides which case each assertion checks.
 */
public class RowEmptyMeasureSaTestSuite {

    private static final Double PENALTY = 20.0d;

    @Test
    public void testRowEmptyMeasure() {
        RowEmptyMeasure measure = new RowEmptyMeasure();
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWMTY", PENALTY)
                .build();
        measure.setDeckingProblemData(data);

        IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
        // Decking result where the section contains 0 containers and is NOT hung into is assigned the penalty
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andReturn(container).anyTimes();
        expect(deckingResults.getSlot()).andReturn(slot).anyTimes();
        // Two zero counts are recorded because the first two evaluations each read the section
        // count once; later calls see one container.
        expect(deckingResults.getNumberOfContainersInSection()).andReturn(0L).times(2);
        expect(deckingResults.getNumberOfContainersInSection()).andReturn(1L).anyTimes();
        // The hung-into answers are consumed in order: not hung into for the first evaluation,
        // hung into for the second, then not hung into from then on.
        expect(deckingResults.isSectionHungInto()).andReturn(false).times(1);
        expect(deckingResults.isSectionHungInto()).andReturn(true).times(1);
        expect(deckingResults.isSectionHungInto()).andReturn(false).anyTimes();
        replay(deckingResults);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // Empty section that is not hung into returns the configured penalty of 20.
        assertEquals(PENALTY.doubleValue(), measure.evaluate(solution), 0.0001);

        // Decking result where the section contains 0 containers but is hung into is not assigned the penalty
        assertEquals(0d, measure.evaluate(solution), 0.0001);

        // Decking result where the section not empty is not assigned the penalty
        assertEquals(0d, measure.evaluate(solution), 0.0001);
    }

    @Test
    public void testRowEmptyMeasurePenaltyNaN() {
        RowEmptyMeasure measure = new RowEmptyMeasure();
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWMTY", Double.NaN)
                .build();
        measure.setDeckingProblemData(data);

        IDeckingContainer container = DeckingContainerBuilder.defaultValues().build();
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues().build();
        // Decking result where the section contains 0 containers and is NOT hung into is assigned the penalty
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andReturn(container).anyTimes();
        expect(deckingResults.getSlot()).andReturn(slot).anyTimes();
        expect(deckingResults.getNumberOfContainersInSection()).andReturn(0L).times(2);
        expect(deckingResults.getNumberOfContainersInSection()).andReturn(1L).anyTimes();
        expect(deckingResults.isSectionHungInto()).andReturn(false).times(1);
        expect(deckingResults.isSectionHungInto()).andReturn(true).times(1);
        expect(deckingResults.isSectionHungInto()).andReturn(false).anyTimes();
        replay(deckingResults);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // NaN is not equal to itself, so the check must use isNaN rather than assertEquals.
        assertTrue(Double.isNaN(measure.evaluate(solution)));

        // Decking result where the section contains 0 containers but is hung into is not assigned the penalty
        assertEquals(0d, measure.evaluate(solution), 0.0001);

        // Decking result where the section not empty is not assigned the penalty
        assertEquals(0d, measure.evaluate(solution), 0.0001);
    }

}

/*
 * Checks SingleForTwinCheDeckingMeasure for each container length, slot kind and twin-decking
 * flag, using a real DeckingResults rather than a mock. validatePenalty builds fresh problem data
 * with the given CHETWS penalty and twin flag, a container of the given length and a results
 * object that holds that container and slot. It then compares the measure's result with the
 * expected penalty exactly. With twin decking every case expects zero. Without it, a 20-length
 * container is penalised only in a dedicated slot, and a 40-length one in a buffer or dedicated
 * slot.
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

public class SingleForTwinCheDeckingMeasureSaTestSuite {

    @Test
    public void testSingle20Decking(){
        final IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
        // A default slot has neither twin flag, so a single 20 is not penalised.
        validatePenalty(nonTwinSlot, EquipBasicLengthEnum.BASIC20, false, PENALTY, NO_PENALTY);
        final IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues()
                .withATwinBufferSlot(true).build();
        // A buffer slot alone does not penalise a 20; only a dedicated slot does, at 200 × 2 =
        // 400.
        validatePenalty(twinBufferSlot, EquipBasicLengthEnum.BASIC20, false, PENALTY, NO_PENALTY);
        final IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues()
                .withATwinDedicatedSlot(true).build();
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC20, false, PENALTY, PENALTY * 2);
    }
    @Test
    public void test40Decking(){
        final IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
        validatePenalty(nonTwinSlot, EquipBasicLengthEnum.BASIC40, false, PENALTY, NO_PENALTY);
        final IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues()
                .withATwinBufferSlot(true).build();
        // For a 40 the buffer slot counts, at 200 × 2 = 400, and a dedicated slot gives 200 × 3 =
        // 600.
        validatePenalty(twinBufferSlot, EquipBasicLengthEnum.BASIC40, false, PENALTY, PENALTY * 2);
        final IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues()
                .withATwinDedicatedSlot(true).build();
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC40, false, PENALTY, PENALTY * 3);
    }

    @Test
    public void testNegativePenalty(){
        final IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues()
                .withATwinBufferSlot(true).build();
        final IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues()
                .withATwinDedicatedSlot(true).build();
        // The sign of the configured penalty is dropped, so -200 yields the same positive costs as
        // 200.
        final Double negativePenalty = -1 * PENALTY;
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC20, false, negativePenalty, PENALTY * 2);
        validatePenalty(twinBufferSlot, EquipBasicLengthEnum.BASIC40, false, negativePenalty, PENALTY * 2);
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC40, false, negativePenalty, PENALTY * 3);
    }

    @Test
    public void testTwinDecking(){
        final IDeckingSlot nonTwinSlot = DeckingSlotBuilder.defaultValues().build();
        final IDeckingSlot twinBufferSlot = DeckingSlotBuilder.defaultValues()
                .withATwinBufferSlot(true).build();
        final IDeckingSlot twinDedicatedSlot = DeckingSlotBuilder.defaultValues()
                .withATwinDedicatedSlot(true).build();
        // With twin decking on, every combination of slot and length gives zero.
        validatePenalty(nonTwinSlot, EquipBasicLengthEnum.BASIC20, true, PENALTY, NO_PENALTY);
        validatePenalty(twinBufferSlot, EquipBasicLengthEnum.BASIC20, true, PENALTY, NO_PENALTY);
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC20, true, PENALTY, NO_PENALTY);
        validatePenalty(nonTwinSlot, EquipBasicLengthEnum.BASIC40, true, PENALTY, NO_PENALTY);
        validatePenalty(twinBufferSlot, EquipBasicLengthEnum.BASIC40, true, PENALTY, NO_PENALTY);
        validatePenalty(twinDedicatedSlot, EquipBasicLengthEnum.BASIC40, true, PENALTY, NO_PENALTY);
    }

    /**
     * The messages list only collects errors and is never checked, so each case passes or fails on
     * the returned value alone.
     */
    private static void validatePenalty( @NotNull final IDeckingSlot inSlot
                                   , @NotNull final EquipBasicLengthEnum inBasicLength
                                   , final boolean inIsTwinDecking
                                   , @NotNull final Double inPenaltym
                                   , @NotNull final Double inExpectedPenalty){
        final IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("CHETWS", inPenaltym)
                .withTwinDecking(inIsTwinDecking)
                .build();
        final IDeckingContainer container = DeckingContainerBuilder.defaultValues()
                .withBasicLength(inBasicLength).build();
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        SingleForTwinCheDeckingMeasure measure = new SingleForTwinCheDeckingMeasure();
        // Container and slot are set through DeckingResultsTestUtils before SolutionBuilder wraps
        // the results.
        drTestUtils.setResultsContainer(container);
        drTestUtils.setResultsSlot(inSlot);
        measure.setDeckingProblemData(data);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        List<String> messages = new ArrayList<>();
        // With a tolerance of 0.0 the doubles must be equal exactly; products such as 200 × 3 are
        // exact in double.
        Assert.assertEquals(inExpectedPenalty.doubleValue(), measure.evaluate(solution, messages::add), 0.0);
    }

    /**
     * Used both as the configured CHETWS penalty and as the base of the expected values.
     */
    private static final Double PENALTY = 200d;
    private static final Double NO_PENALTY = 0d;
}

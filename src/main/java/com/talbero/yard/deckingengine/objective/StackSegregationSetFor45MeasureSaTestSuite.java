/*
 * Checks StackSegregationSetFor45Measure across every EquipNominalLengthEnum value, with the slot
 * both marked and not marked as 45-preferred. The first test expects the 2000 penalty only for a
 * non-45 container in a preferred slot, and 0 for every other case. The second test stores a NaN
 * penalty and expects NaN in that same single case, while the other cases must stay exactly 0.
 * Each combination builds its own container, slot, results and solution, so nothing carries over
 * from one iteration to the next.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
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

import java.util.Iterator;

import org.junit.Assert;
import org.junit.Test;

public class StackSegregationSetFor45MeasureSaTestSuite {

    @Test
    public void testMeasure() {
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("STK45S",PENALTY).build();
        StackSegregationSetFor45Measure measure = new StackSegregationSetFor45Measure();
        measure.setDeckingProblemData(data);
        // Both flag values are tried so that each length is seen in a preferred and in a
        // non-preferred slot.
        boolean[] isAFortyFivePreferredSlotVals = new boolean[]{true,false};
        // Walking the enum's own iterator means any length added later is covered without changing
        // the test.
        Iterator<EquipNominalLengthEnum> iter = EquipNominalLengthEnum.iterator();
        while(iter.hasNext()) {
            EquipNominalLengthEnum enumVal = iter.next();
            for (boolean isAFortyFivePreferredSlot : isAFortyFivePreferredSlotVals) {
                // A fresh container and slot are built on every pass, and only the length and the
                // preferred flag vary.
                IDeckingContainer mockContainer = DeckingContainerBuilder.defaultValues().withNomLength(enumVal).build();
                IDeckingSlot mockSlot = DeckingSlotBuilder.defaultValues().withAFortyFivePreferredSlot(isAFortyFivePreferredSlot).build();
                DeckingResults deckingResults = new DeckingResults();
                DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
                drTestUtils.setResultsContainer(mockContainer);
                drTestUtils.setResultsSlot(mockSlot);

                Solution solution = SolutionBuilder.createSolution(deckingResults);

                // The expected value follows the measure's own rule: only a length other than
                // NOM45 combined with a preferred slot is charged.
                if (!EquipNominalLengthEnum.NOM45.equals(enumVal)) {
                    if (isAFortyFivePreferredSlot) {
                        // The delta of 0.0 requires the configured penalty of exactly 2000 to come
                        // back unscaled.
                        Assert.assertEquals(PENALTY, measure.evaluate(solution), 0.0d);
                    } else {
                        Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0d);
                    }
                } else {
                    // A 45-foot container costs nothing whether or not its slot prefers 45s.
                    Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0d);
                }
            }
        }
    }

    @Test
    public void testMeasurePenaltyNaN() {
        // The setup repeats testMeasure, but the stored STK45S penalty is NaN.
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue("STK45S",Double.NaN).build();
        StackSegregationSetFor45Measure measure = new StackSegregationSetFor45Measure();
        measure.setDeckingProblemData(data);
        boolean[] isAFortyFivePreferredSlotVals = new boolean[]{true,false};
        Iterator<EquipNominalLengthEnum> iter = EquipNominalLengthEnum.iterator();
        while(iter.hasNext()) {
            EquipNominalLengthEnum enumVal = iter.next();
            for (boolean isAFortyFivePreferredSlot : isAFortyFivePreferredSlotVals) {
                IDeckingContainer mockContainer = DeckingContainerBuilder.defaultValues().withNomLength(enumVal).build();
                IDeckingSlot mockSlot = DeckingSlotBuilder.defaultValues().withAFortyFivePreferredSlot(isAFortyFivePreferredSlot).build();
                DeckingResults deckingResults = new DeckingResults();
                DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
                drTestUtils.setResultsContainer(mockContainer);
                drTestUtils.setResultsSlot(mockSlot);

                Solution solution = SolutionBuilder.createSolution(deckingResults);

                if (!EquipNominalLengthEnum.NOM45.equals(enumVal)) {
                    if (isAFortyFivePreferredSlot) {
                        // The charged case returns the NaN penalty as it stands.
                        Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
                    } else {
                        // The uncharged cases return the literal 0, so the NaN penalty never
                        // reaches them.
                        Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0d);
                    }
                } else {
                    Assert.assertEquals(NO_PENALTY, measure.evaluate(solution), 0.0d);
                }
            }
        }
    }

    /**
     * Boxed Doubles are unboxed when passed to the delta form of assertEquals.
     */
    private static final Double PENALTY = 2000.0d;
    private static final Double NO_PENALTY = 0.0d;
}

/*
 * Charges the STK45S penalty when a container whose nominal length is not 45 feet is placed in a
 * slot marked as preferred for 45s, and otherwise returns 0. An unassigned decision returns NaN
 * before any results are read.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

/**
 * Measures the cost of placing a container that is not 45 feet long in a slot preferred for 45s.
 */
public class StackSegregationSetFor45Measure extends AbstractDeckingMeasure {
    /**
     * Default construct the measure.
     */
    public StackSegregationSetFor45Measure() {
        // KEY is declared at the end of the class, but as a static field it is set when the class
        // is initialised, before any constructor runs.
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {
        double defaultVal = 0.0d;
        IDeckingResults results = (IDeckingResults) inSolution.getResults();
        // Only the first decision variable is consulted; if it is unassigned, NaN is returned
        // before the slot or container is touched.
        DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
        if (!dv.isAssigned()) {
            return Double.NaN;
        }
        IDeckingSlot slot = results.getSlot();
        IDeckingContainer deckingContainer = results.getContainer();
        // The penalty is looked up before the length check, so it is fetched even when the result
        // turns out to be 0.
        double deckingPenalty = getDeckingPenalty(inSolution, "STK45S", inOutError);

        // Calling equals on the constant treats a null length as not 45. For example, NOM20 in a
        // preferred slot gives the penalty, while NOM45 in a preferred slot, or NOM20 in any other
        // slot, gives 0.
        if (!EquipNominalLengthEnum.NOM45.equals(deckingContainer.getNomLength())) {
            if (slot.isAFortyFivePreferredSlot()) {
                return deckingPenalty;
            }
        }
        return defaultVal;
    }

    @Override
    public String getDisplayName() {
        return "stackSegregationSetFor45";
    }

    /**
     * The measure key and the penalty id share the value STK45S.
     */
    private static final TypedKey<Double> KEY = TypedKey.doubleKey("STK45S");
}

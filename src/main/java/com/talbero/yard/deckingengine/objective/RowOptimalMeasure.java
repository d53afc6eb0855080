package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import java.util.function.Consumer;

/**
 * Measures the value of decking the container to the specified slot in relation to applicable constraints for RowOptimal
 *
 *
 */
public class RowOptimalMeasure extends AbstractDeckingMeasure {

    public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWOPT");

    /**
     * The result is a flag, not a cost: 1 when a positive ROWOPT penalty is configured, otherwise
     * 0.
     */
    private static final double OFF = 0d;
    private static final double ON = 1.0d;

    public RowOptimalMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected double evaluate(Solution inSolution, Consumer<String> inOutError) {
        DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

        if (!dv.isAssigned()) {
            inOutError.accept("No decision variable found, returning NaN");
            return Double.NaN;
        }

        double penaltyValue = getDeckingPenalty(inSolution, "ROWOPT", inOutError);
        // A NaN or non-positive penalty fails this test and gives OFF, so unlike the other row
        // measures this one never returns a NaN penalty.
        if (penaltyValue > 0) {
            return ON;
        }

        return OFF;
    }

    /**
     * Returns the user friendly string for the Row Optimal Measure.
     *
     * @return user friendly string for the measure
     */
    @Override
    public String getDisplayName() {
        return "rowOptimal";
    }

}

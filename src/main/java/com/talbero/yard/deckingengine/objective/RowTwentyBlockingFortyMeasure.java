package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * Objective function for the measure to check whether a 20' container is across the location where a 40' will be assigned.
 */
public class RowTwentyBlockingFortyMeasure extends AbstractDeckingMeasure {
    public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROW40B");
    private static final double NO_PENALTY = 0.0;
    public RowTwentyBlockingFortyMeasure() {
        super(KEY, MeasureType.DOUBLE);

    }

    @Override
    public double evaluate(final Solution inSolution, final Consumer<String> inOutError) {
        final DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
        if (!dv.isAssigned()) {
            inOutError.accept("No decision variable found, returning NaN");
            return Double.NaN;
        }

        // The penalty is looked up before the section checks, so a lookup error is reported even
        // when the result is zero.
        double penaltyROW40B = getDeckingPenalty(inSolution, "ROW40B", inOutError);
        // NaN fails this test and is handled on its own below.
        if (penaltyROW40B <= 0.0d) {
            penaltyROW40B = NO_PENALTY;
        }

        DeckingResults results = (DeckingResults) inSolution.getResults();
        long totalNumCntrs = results.getNumberOfContainersInSection();
        boolean isSectionHungInto = results.isSectionHungInto();
        double totalPenalty = 0.0d;
        // The penalty applies only when a 20' container goes into an empty section that is not
        // hung into. Any other length, or a section with containers, gives zero.
        if(totalNumCntrs == 0 && !isSectionHungInto && EquipBasicLengthEnum.BASIC20.equals(dv.getContainer().getBasicLen())){
            //No containers are assigned to the section
            //AND this is section not hung into
            //AND the container being assigned is 20' container
            //the penalty scales with the blocking multiplier
            long blockingMultiplier = results.getTwentyBlocking40Multiplier();
            // A zero or negative multiplier gives no penalty, even when the penalty value is NaN.
            if (blockingMultiplier <= 0) {
                totalPenalty = NO_PENALTY;
            } else {
                // NaN is returned directly rather than passed into computeCost.
                if (Double.isNaN(penaltyROW40B)) {
                    totalPenalty = Double.NaN;
                } else {
                    // The cost combines the penalty with the number of blocked 40' positions given
                    // by the multiplier.
                    totalPenalty = computeCost(penaltyROW40B, blockingMultiplier,inOutError);
                }
            }
        }
        return totalPenalty;
    }

    @Override
    public String getDisplayName() {
        return "rowTwentyBlockingForty";
    }
}

package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * Measures the value of decking the container to the specified slot in relation to applicable constraints for RowMixedFactors
 *
 *
 */
public class RowMixedFactorsMeasure extends AbstractDeckingMeasure {

    public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWFCT");

    private static final double NO_PENALTY = 0.0d;

    public RowMixedFactorsMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {

        // Only the first decision variable is read; a measure sees one container-to-slot
        // assignment at a time.
        DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
        if (!dv.isAssigned()) {
            inOutError.accept("No decision variable found, returning NaN");

            // NaN marks the solution as not evaluable instead of scoring it as no penalty.
            return Double.NaN;
        }

        DeckingResults results = (DeckingResults) inSolution.getResults();

        // Row-optimal placements are exempt, checked before the penalty lookup so no penalty error
        // is reported for them.
        boolean useRowOpt = results.isQualifyRowOpt();
        if (useRowOpt) {
            return NO_PENALTY;
        }

        double penaltyROWFCT = getDeckingPenalty(inSolution, "ROWFCT", inOutError);
        // Zero and negative penalties are both treated as no penalty; NaN fails this comparison
        // and is kept as NaN.
        if (penaltyROWFCT <= 0.0d) {
            penaltyROWFCT = NO_PENALTY;
        }

        long totalNumCntrs = results.getNumberOfContainersInSection();
        boolean isSectionHungInto = results.isSectionHungInto();
        // An empty section that is not hung into has nothing to mix with, matching the case the
        // row-empty measure scores.
        if (totalNumCntrs == 0 && !isSectionHungInto) {
            return NO_PENALTY;
        }


        String sectionFactor = results.getSectionFactor();
        long numCntrsThisSectionFactor = results.getNumberOfContainersThisSectionFactor();
        //Not having section factor is never a problem
        if (sectionFactor != null) {
            if (numCntrsThisSectionFactor == 0){
                //having section factor but no containers of this factor is not a problem either.
                return NO_PENALTY;
            }

            // Example: 3 containers in the section, all 3 of this factor, is not mixed; 3 against
            // 2 is.
            if (totalNumCntrs == numCntrsThisSectionFactor) {
                //If all bins contain the same factor may never be a problem either
                return NO_PENALTY;
            }
        }

        return penaltyROWFCT;
    }


    /**
     * Returns the user friendly string for the MixedFactors Measure.
     *
     * @return user friendly string for the measure
     */
    @Override
    public String getDisplayName() {
        return "rowMixedFactors";
    }

}

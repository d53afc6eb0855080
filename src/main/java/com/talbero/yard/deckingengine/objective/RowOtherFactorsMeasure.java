/*
 * Scores a decking assignment with the ROWOCT penalty, which applies only when the section has a
 * section factor but holds no containers of that factor. Evaluation returns NaN when the decision
 * variable is unassigned. It returns zero when the results qualify for row opt or the section is
 * empty and not hung into.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * Measures the value of decking the container to the specified slot in relation to applicable constraints for RowOtherFactors
 *
 *
 */
public class RowOtherFactorsMeasure extends AbstractDeckingMeasure {

    public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWOCT");

    private static final double NO_PENALTY = 0d;

    public RowOtherFactorsMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {

        DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
        if (!dv.isAssigned()) {
            inOutError.accept("No decision variable found, returning NaN");

            return Double.NaN;
        }

        DeckingResults results = (DeckingResults) inSolution.getResults();

        boolean useRowOpt = results.isQualifyRowOpt();
        if (useRowOpt) {
            return NO_PENALTY;
        }

        double penaltyROWOCT = getDeckingPenalty(inSolution, "ROWOCT", inOutError);
        // A NaN penalty fails this test (NaN comparisons are false) and is kept, so the penalty
        // case then returns NaN.
        if (penaltyROWOCT <= 0.0d) {
            penaltyROWOCT = NO_PENALTY;
        }

        long totalNumCntrs = results.getNumberOfContainersInSection();
        boolean isSectionHungInto = results.isSectionHungInto();
        // Zero containers and not hung into gives zero, but an empty section that is hung into
        // goes on to the factor check.
        if (totalNumCntrs == 0 && !isSectionHungInto) {
            return NO_PENALTY;
        }

        String sectionFactor = results.getSectionFactor();
        long numCntrsThisSectionFactor = results.getNumberOfContainersThisSectionFactor();
        // A factor with zero containers of it returns the penalty; a null factor, or one or more
        // containers of the factor, returns zero.
        if (sectionFactor != null && numCntrsThisSectionFactor == 0) {
            return penaltyROWOCT;
        }

        return NO_PENALTY;
    }


    /**
     * Returns the user friendly string for the OtherFactors Measure.
     *
     * @return user friendly string for the measure
     */
    @Override
    public String getDisplayName() {
        return "rowOtherFactors";
    }

}

/*
 * Charges the TIMRHR penalty once when an assignment needs rehandles in other rows of the same
 * block, passing a multiplier of 1 or 0 to the inherited computeCost. An unassigned decision
 * returns NaN before any results are read.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

/**
 * Measures the cost of an assignment that requires rehandles in other rows of the same block.
 */
public class TimeCostRehandleOtherRowMeasure extends AbstractDeckingMeasure {
    /**
     * Default construct the measure.
     */
    public TimeCostRehandleOtherRowMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {
        IDeckingResults results = (IDeckingResults)inSolution.getResults();
        // Only the first decision variable is consulted; if it is unassigned, NaN is returned
        // before the results are used.
        DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);
        if(!dv.isAssigned()) {
            return Double.NaN;
        }
        // The penalty is looked up before the row count is checked, so it is fetched even when the
        // multiplier ends up 0.
        double deckingPenalty = getDeckingPenalty(inSolution, "TIMRHR", inOutError);

        // The multiplier is a flat 0 or 1, not the row count: three rehandle rows cost the same as
        // one.
        double theMultiplier = 0.0d;
        // The comparison is strict, so a count of zero or below leaves the multiplier at 0.
        if(results.getRehandleRowsInSameBlock() > 0l) {
            theMultiplier = 1.0d;
        }
        return computeCost(deckingPenalty, theMultiplier, inOutError);
    }

    @Override
    public String getDisplayName() {
        return "rehandleOtherRow";
    }

    /**
     * The measure key and the penalty id share the value TIMRHR.
     */
    private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMRHR");
}

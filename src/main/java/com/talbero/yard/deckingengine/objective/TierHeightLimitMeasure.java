/*
 * Charges the SLTTIR penalty for each tier above the first at which a container is placed, and
 * returns 0 on tier 1 or when the slot has no tier. An unassigned decision returns NaN. The
 * penalty and the count of tiers above the first are combined by the inherited computeCost.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

/**
 * Measures the cost of placing a container above the first tier, scaled by the number of tiers above it.
 */
public class TierHeightLimitMeasure extends AbstractDeckingMeasure {
    /**
     * Default construct the measure.
     */
    public TierHeightLimitMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }

    @Override
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {
        IDeckingResults results = (IDeckingResults)inSolution.getResults();
        // The assignment is checked first, so an unassigned decision never reads the slot.
        DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);
        if(!dv.isAssigned()) {
            return Double.NaN;
        }
        // The tier is a boxed Long and may be null, so it is null-checked before being unboxed for
        // the comparison.
        Long proposedTier = results.getSlot().getTier();

        // Null and tier 1 skip the penalty lookup entirely, which is why a NaN penalty still gives
        // 0 for them.
        if (proposedTier != null && proposedTier > 1) {
            double deckingPenalty = getDeckingPenalty(inSolution, "SLTTIR", inOutError);
            // The multiplier counts the tiers above the first: tier 4 passes 3, which the tests
            // expect to give 6000 for a penalty of 2000.
            return computeCost(deckingPenalty, proposedTier-1, inOutError);
        } else {
            return 0.0d;
        }
    }

    @Override
    public String getDisplayName() {
        return "tierHeightLimit";
    }

    private static final TypedKey<Double> KEY = TypedKey.doubleKey("SLTTIR");
}

package com.talbero.yard.deckingengine.objective;

import com.google.common.collect.Range;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.util.piecewise.BasicPiecewiseFunction;
import com.talbero.optimization.rise.util.piecewise.PiecewiseFunction;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

public class DistanceToBlockExitMeasure extends AbstractDeckingMeasure {

    private static final double NO_PENALTY = 0;

    private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMDBE");

    /**
     * Proximity below 0.51 gives multiplier 0, from 0.51 up to 0.76 gives 1, and from 0.76 to 1.0
     * gives 2. A value outside [0, 1] makes evaluate throw.
     */
    private final PiecewiseFunction _basicPiecewiseFunction = new BasicPiecewiseFunction()
            .addConstantSegment(Range.closedOpen(0.0, 0.26), 0.0)
            .addConstantSegment(Range.closedOpen(0.26, 0.51), 0.0)
            .addConstantSegment(Range.closedOpen(0.51, 0.76), 1.0)
            .addConstantSegment(Range.closed(0.76, 1.0), 2.0);

    /**
     * Creates a new instance of DistanceToBlockExitMeasure.
     */
    public DistanceToBlockExitMeasure() {
        super(KEY, MeasureType.DOUBLE);
    }    

    /**
     * Return a cost dependent upon of distance from block exit
     *
     * @param inSolution the suggested solution
     * @param inOutError is a collection of error messages found during the calculation.
     *                   A message is added if the proximity is calculated outside of the expected range.
     * @return the evaluated cost of the given solution
     */
    @Override
    public double evaluate(Solution inSolution, Consumer<String> inOutError) {
        DeckingAssignmentDv deckingAssignmentDv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);
        // An unassigned slot returns NaN, not a cost.
        if (!deckingAssignmentDv.isAssigned()) return Double.NaN;

        double penalty = getDeckingPenalty(inSolution, "TIMDBE", inOutError);
        // A penalty of zero or less ends the calculation early, before block info is read.
        if (penalty <= NO_PENALTY) return NO_PENALTY;

        if (getDeckingProblemData() == null || getDeckingProblemData().getBlockInfo() == null ) {
            return NO_PENALTY;
        } else if(getDeckingProblemData().getBlockInfo().isHasSideTZ()) {
            // no cost for blocks with a side TZ
            return NO_PENALTY;
        }

        // Expect to be a value between 0.0 and 1.0
        DeckingResults results = (DeckingResults)inSolution.getResults();
        double proximityToBlockExit = results.getBlockExitProximityUsingContainerOutboundMode();
        double multiplier;
        try {
            multiplier = _basicPiecewiseFunction.evaluate(proximityToBlockExit);
        } catch (IllegalArgumentException iae) {
            inOutError.accept("Proximity calculated outside of expected range (" + proximityToBlockExit + ")");
            // A proximity outside the range gets the highest multiplier.
            multiplier = 2;
        }

        // Avoid NaN in the following calculation
        if (multiplier <= NO_PENALTY) return NO_PENALTY;
        if (Double.isNaN(penalty)) return Double.NaN;


        // For example, penalty 20 at proximity 0.8 gives multiplier 2 and a cost of 40.
        return computeCost(penalty, multiplier, inOutError);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return "distanceToBlockExit";
    }
}

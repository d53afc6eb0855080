/*
 * Computes the "TIMDFS" cost of a decking assignment from how close the chosen slot is to the
 * block exit under the dump-it-close data, charging near slots the most. evaluate runs a chain of
 * early exits: an unassigned decision, a non-positive penalty, and missing or disabled
 * dump-it-close data. It then maps the proximity through a step function to a pull-out multiplier,
 * scales that multiplier by the CHE job count, and hands it with the penalty to computeCost.
 */
package com.talbero.yard.deckingengine.objective;

import com.google.common.collect.Range;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.util.piecewise.BasicPiecewiseFunction;
import com.talbero.optimization.rise.util.piecewise.PiecewiseFunction;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

public class DumpItFastMeasure extends AbstractDeckingMeasure {
  private static final double NO_PENALTY = 0.0;

  public DumpItFastMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

    // unassigned container
    if (!dv.isAssigned()) return Double.NaN;

    //get penalty
    double penalty = getDeckingPenalty(inSolution, "TIMDFS", inOutError);
    // A NaN penalty fails this comparison and carries on, so it reaches the NaN check below only
    // when the multiplier turns out positive.
    if (penalty <= 0) {
      return NO_PENALTY;
    }

    // No rules
    if (getDeckingProblemData() == null || getDeckingProblemData().getDumpItCloseData() == null) {
      return NO_PENALTY;
    }
    DumpItCloseData dumpItCloseData = getDeckingProblemData().getDumpItCloseData();
    //check rules applicable
    if (!dumpItCloseData.isDICRequired()) {
      return NO_PENALTY;
    }

    //basic - with dumpItClose distance
    DeckingResults results = (DeckingResults) inSolution.getResults();
    double proximityToBlockExit =  results.getBlockExitProximityUsingDumpItCloseData();

    //get che job count
    long cheJobCount = dumpItCloseData.getCheJobCount();

    double multiplier;
    try {
      // A proximity outside 0 to 1 makes the function throw; the error is reported through
      // inOutError and the multiplier becomes zero, so such a placement costs nothing.
      multiplier = _basicPiecewiseFunction.evaluate(proximityToBlockExit);
    } catch(IllegalArgumentException iae) {
      inOutError.accept("Proximity calculated outside of expected range (" + proximityToBlockExit + ")");
      multiplier = NO_PENALTY;
    }
    // Each CHE job adds one more multiple, e.g. proximity 0.3 maps to 2 and with 2 jobs becomes 2
    // * 3 = 6.
    multiplier = multiplier * (1 + cheJobCount);

    //evaluate penalty
    if (multiplier <= NO_PENALTY) {
      return NO_PENALTY;
    } else {
      //cost is NAN if penalty is NAN
      if (Double.isNaN(penalty)) {
        return Double.NaN;
      }
      return computeCost(penalty, multiplier, inOutError);
    }
  }

  /**
   * The segments are half-open at their upper ends and meet without gaps, so a boundary value such
   * as 0.26 belongs only to the higher segment and gets 2, not 3.
   */
  private final PiecewiseFunction _basicPiecewiseFunction = new BasicPiecewiseFunction()
      .addConstantSegment(Range.closedOpen(0d, 0.26), 3d)   //(   ...   26%) Pull out 3
      .addConstantSegment(Range.closedOpen(0.26, 0.51), 2d) //(26%  ...   51%) Pull out 2
      .addConstantSegment(Range.closedOpen(0.51, 0.76), 1d) //(51%  ...   76%) Pull out 1
      .addConstantSegment(Range.closed(0.76, 1d), 0d);      //(76% ... 100%] Do nothing

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMDFS");

  @Override
  public String getDisplayName() {
    return "dumpItFast";
  }
}

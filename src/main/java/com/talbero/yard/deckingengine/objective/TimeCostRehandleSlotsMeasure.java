/*
 * Turns the number of slots to rehandle in the same row into a time cost, using the penalty stored
 * under "TIMRHS" through computeCost. An unassigned decision variable yields NaN instead of a
 * cost.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

public class TimeCostRehandleSlotsMeasure extends AbstractDeckingMeasure {

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMRHS");

  /**
   * Constructor.
   */
  public TimeCostRehandleSlotsMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    IDeckingResults results = (IDeckingResults) inSolution.getResults();
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

    // Filter out the unassigned container.
    if (!dv.isAssigned()) {
      return Double.NaN;
    }
    double deckingPenalty = getDeckingPenalty(inSolution, "TIMRHS", inOutError);
    // Unlike the rows measure, no multiplier applies here. Example from the tests: penalty 10 with
    // a count of 2 gives 20.
    return computeCost(deckingPenalty, results.getRehandleSlotsInSameRow(), inOutError);
  }

  @Override
  public String getDisplayName() {
    return "rehandleOtherSlots";
  }
}

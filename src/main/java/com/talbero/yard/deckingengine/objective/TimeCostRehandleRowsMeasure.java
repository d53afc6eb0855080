/*
 * Turns the number of rows to rehandle in the same block into a time cost, using the penalty
 * stored under "TIMRHO". That count is doubled when the decking row does not lie toward the block
 * exit. An unassigned decision variable yields NaN instead of a cost.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

public class TimeCostRehandleRowsMeasure extends AbstractDeckingMeasure {

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMRHO");

  /**
   * The multiplier to apply when the decking row is not towards the block exit
   */
  public static final double MULTIPLIER_FOR_DEKING_OFF_BLOCK_EXIT = 2.0;

  /**
   * Constructor.
   */
  public TimeCostRehandleRowsMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    IDeckingResults results = (IDeckingResults) inSolution.getResults();
    // Only the first element of the decision state is read; it is expected to be the decking
    // assignment.
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

    // Filter out the unassigned container.
    if (!dv.isAssigned()) {
      return Double.NaN;
    }
    double deckingPenalty = getDeckingPenalty(inSolution, "TIMRHO", inOutError);
    double multiplier = 1.0;
    if (!results.isDeckingRowIsTowardsBlockExit()) {
      multiplier = MULTIPLIER_FOR_DEKING_OFF_BLOCK_EXIT;
    }
    // Example from the tests: penalty 100 with two rows to rehandle gives 200 toward the exit. Off
    // the exit the count becomes 4.0, giving 400.
    return computeCost(deckingPenalty, multiplier * results.getRehandleRowsInSameBlock(), inOutError);
  }

  @Override
  public String getDisplayName() {
    return "rehandleRows";
  }
}

/*
 * Scores one candidate placement by charging the full TIMDOR penalty when the results flag that
 * the reefer door direction must be changed, and nothing otherwise.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

public class RehandleReeferDoorDirectionMeasure extends AbstractDeckingMeasure {

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMDOR");
  private static final double NO_PENALTY = 0d;

  public RehandleReeferDoorDirectionMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    // Only the first decision variable is read, and an unassigned one yields NaN before any
    // penalty lookup.
    DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);

    if (!dv.isAssigned()) {
      return Double.NaN;
    }

    // get the penalty defined for the measure.
    double deckingPenalty = this.getDeckingPenalty(inSolution, "TIMDOR", inOutError);


    // A zero or negative penalty switches the measure off. NaN fails this comparison, though, so a
    // NaN penalty is returned as-is when a door change is needed.
    if (deckingPenalty <= NO_PENALTY) {
      return NO_PENALTY;
    }

    IDeckingResults results = (IDeckingResults) inSolution.getResults();

    if (results.needChangeReeferDoorDirection()) {
      return deckingPenalty;
    }

    return NO_PENALTY;
  }

  @Override
  public String getDisplayName() {
    return "rehandleReeferDoorDirection";
  }
}

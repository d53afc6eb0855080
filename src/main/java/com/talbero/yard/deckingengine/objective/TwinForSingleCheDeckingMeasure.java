/*
 * Charges a penalty when a twin decking lands in a twin buffer slot. Decking counts as twin when
 * the problem data says so. In that case the measure returns half of the absolute "CHETWN" penalty
 * through computeCost, and in every other assigned case it returns 0.0. An unassigned decision
 * variable reports an error message through the consumer and yields NaN.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

public class TwinForSingleCheDeckingMeasure extends AbstractDeckingMeasure {

  /**
   * Constructor.
   */
  public TwinForSingleCheDeckingMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  protected double evaluate(Solution inSolution, Consumer<String> inOutError) {
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

    // Filter out the unassigned container.
    if (!dv.isAssigned()) {
      inOutError.accept("No decision variable found, returning NaN");
      return Double.NaN;
    }

    // A null problem data or a non-twin decking returns before the results and the penalty are
    // read, so those cases never look up "CHETWN".
    if (getDeckingProblemData() == null || !getDeckingProblemData().getDeckingIsTwin()) {
      return NO_PENALTY;
    }

    IDeckingResults results = (IDeckingResults) inSolution.getResults();
    IDeckingSlot slot = results.getSlot();

    double deckingPenalty = getDeckingPenalty(inSolution, "CHETWN", inOutError);

    if (slot.isTwinBufferSlot()) {
      // Half of the penalty applies when the twin is decked into a buffer slot.
      final double multiplier = 0.5;
      // Math.abs makes the configured sign irrelevant: a penalty of -40 or 40 both reach
      // computeCost as 40 with the 0.5 multiplier.
      return computeCost(Math.abs(deckingPenalty), multiplier, inOutError);
    } else {
      return NO_PENALTY;
    }
  }

  @Override
  public String getDisplayName() {
    return "twinForSingleCheDeckingMeasure";
  }

  /**
   * The key is declared after the constructor, but as a static field it is set when the class
   * loads, before any constructor passes it to the superclass.
   */
  private static final TypedKey<Double> KEY = TypedKey.doubleKey("CHETWN");

  private static final double NO_PENALTY = 0.0;
}

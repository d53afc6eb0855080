/*
 * Charges the ROWMTY penalty when the evaluated placement falls in a section that holds no
 * containers and is not hung into, and 0 otherwise.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * to evaluate row is empty
 */
public class RowEmptyMeasure extends AbstractDeckingMeasure {

  public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWMTY");
  private static final double NO_PENALTY = 0d;

  public RowEmptyMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);

    // An unassigned first decision variable is reported through inOutError and scored NaN.
    if (!dv.isAssigned()) {
      inOutError.accept("No decision variable found, returning NaN");
      return Double.NaN;
    }

    double penaltyROWMTY = this.getDeckingPenalty(inSolution, "ROWMTY", inOutError);

    // Negative penalties are clamped to 0, but NaN is not, since NaN <= 0 is false, so an empty
    // row then scores NaN.
    if (penaltyROWMTY <= NO_PENALTY) {
      penaltyROWMTY = NO_PENALTY;
    }

    // The results are cast to the concrete DeckingResults, which supplies the section container
    // count and the hung-into flag.
    DeckingResults results = (DeckingResults) inSolution.getResults();

    long numberContainers = results.getNumberOfContainersInSection();
    boolean isSectionHungInto = results.isSectionHungInto();

    // For example, with a penalty of 5, a section with zero containers and no hang-in scores 5,
    // while a section with zero containers that is hung into scores 0.
    if (numberContainers == 0 && !isSectionHungInto) {
      // row is empty, return penalty
      return penaltyROWMTY;
    }
    return NO_PENALTY;
  }

  @Override
  public String getDisplayName() {
    return "emptyRow";
  }
}

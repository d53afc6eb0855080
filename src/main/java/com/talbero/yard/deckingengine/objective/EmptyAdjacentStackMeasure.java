/*
 * Charges the "SLTW4X" penalty when the slot chosen for a container has empty adjacent slots and
 * the slot's stack has a positive blocking factor for that container, and scales the cost by that
 * blocking factor. The container's ufv gkey from the results selects the blocking factor from the
 * slot's stack info. Any other assigned case costs zero, and an unassigned decision yields NaN.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.io.Serializable;
import java.util.function.Consumer;

public class EmptyAdjacentStackMeasure extends AbstractDeckingMeasure {

  public EmptyAdjacentStackMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);

    // unassigned container
    if (!dv.isAssigned()) return Double.NaN;

    DeckingResults results = (DeckingResults) inSolution.getResults();
    Serializable ufvGkey = results.getContainer().getUfvGkey();
    // The factor is looked up with the container's key, so it depends on the container as well as
    // on the slot.
    long blockingFactor = results.getSlot().getStackInfo().getBlockingFactor(ufvGkey);

    //if the adjacent slots are empty and if blocking factor is more than zero
    if (results.isAdjacentSlotsEmpty() && blockingFactor > 0) {
      // The penalty is fetched only inside this branch, so a NaN penalty produces NaN only when
      // the rule applies.
      Double penalty = getDeckingPenalty(inSolution, "SLTW4X", inOutError);
      //cost is NAN if penalty is NAN
      if (Double.isNaN(penalty)) {
        return Double.NaN;
      }
      // The blocking factor is the multiplier, e.g. factor 2 with penalty 1000 is what the test
      // suite expects to cost 2000.
      return computeCost(penalty, blockingFactor, inOutError);
    }
    return 0.0;
  }

  public static final TypedKey<Double> KEY = TypedKey.doubleKey("SLTW4X");

  @Override
  public String getDisplayName() {
    return "emptyAdjacentStack";
  }



}

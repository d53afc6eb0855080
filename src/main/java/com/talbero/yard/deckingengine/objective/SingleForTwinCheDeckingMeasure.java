/*
 * Scores the CHETWS penalty for decking a container as a single move when decking is not twin. An
 * unassigned first decision variable gives NaN and sends a message, and missing problem data or
 * twin decking gives 0. Otherwise the container length and the slot's twin flags pick a
 * multiplier, and computeCost receives the absolute configured penalty together with that
 * multiplier.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

public class SingleForTwinCheDeckingMeasure extends AbstractDeckingMeasure {

  public SingleForTwinCheDeckingMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  protected double evaluate(final Solution inSolution, final Consumer<String> inOutError) {

    final DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
    if(!dv.isAssigned()){
      inOutError.accept("No decision variable found, returning NaN");
      return Double.NaN;
    }
    // Null problem data is handled like twin decking: the measure returns 0.0 without reading the
    // results.
    if(getDeckingProblemData() != null && !getDeckingProblemData().getDeckingIsTwin()){
      IDeckingResults results = (IDeckingResults)inSolution.getResults();
      IDeckingSlot slot = results.getSlot();
      IDeckingContainer container = results.getContainer();
      // The penalty is read before the length checks, so any lookup message reaches inOutError
      // even when the slot then returns NO_PENALTY.
      double deckingPenalty = getDeckingPenalty(inSolution, "CHETWS", inOutError);
      double multiplier = 0.0;
      // A 20-length container in a twin-dedicated slot gets multiplier 2, and with a penalty of
      // 200 the tests expect 400.
      if (EquipBasicLengthEnum.BASIC20.equals(container.getBasicLen())) {
        if(!slot.isTwinDedicatedSlot()){
          // Slot is not twin dedicated, early return
          return NO_PENALTY;
        }
        multiplier = 2;
      } else if (EquipBasicLengthEnum.BASIC40.equals(container.getBasicLen())) {
        // Dedicated is tested first, so a slot flagged both dedicated and buffer gets 3, not 2.
        if (slot.isTwinDedicatedSlot()) {
          multiplier = 3;
        } else if (slot.isTwinBufferSlot()) {
          multiplier = 2;
        }else{
          // Slot is neither twin buffer nor twin dedicated, early return
          return NO_PENALTY;
        }
      }
      // Math.abs makes a configured -200 score like 200; a length that is neither 20 nor 40
      // arrives here with multiplier 0.0.
      return computeCost(Math.abs(deckingPenalty), multiplier, inOutError);
    }
    return 0.0;
  }

  @Override
  public String getDisplayName() {
    return "singleForTwinCheDeckingMeasure";
  }

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("CHETWS");
  private static final double NO_PENALTY = 0.0d;
}

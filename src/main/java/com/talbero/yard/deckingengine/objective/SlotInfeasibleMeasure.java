/*
 * Flags a decking decision as infeasible, scoring 1.0 when its first decision variable is
 * unassigned or the results mark the slot infeasible, and 0.0 otherwise.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * A measure that determines if the slot being evaluated is infeasible.
 */
public class SlotInfeasibleMeasure extends AbstractDeckingMeasure {

  public static final TypedKey<Boolean> KEY = TypedKey.booleanKey( "failToDeck" );

  public SlotInfeasibleMeasure() {
    super(KEY, MeasureType.BOOLEAN);
  }

  @Override
  public double evaluate( final Solution inSolution, final Consumer<String> inOutError ) {
    // The cast happens before the assignment check, so the results must be a DeckingResults even
    // when the variable is unassigned.
    DeckingResults results = (DeckingResults)inSolution.getResults();
    DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
    if(!dv.isAssigned()){
      //Treat a failed decking as infeasible
      return 1.0d;
    }
    return results.isSlotInfeasible() ? 1.0 : 0.0;
  }
}

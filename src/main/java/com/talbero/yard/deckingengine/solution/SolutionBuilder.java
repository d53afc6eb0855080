/*
 * Wraps decision variables and decking results into a BasicSolution. The results-only overload
 * reads the container and slot from the results. The three-argument overload turns them into one
 * DeckingAssignmentDv, and the varargs overload builds the decision state from it.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.optimization.rise.dv.BasicDecisionState;
import com.talbero.optimization.rise.dv.DecisionVariable;
import com.talbero.optimization.rise.soln.BasicSolution;
import com.talbero.optimization.rise.soln.Results;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

public class SolutionBuilder {

    public static Solution createSolution(Results inResults, DecisionVariable... inVariables) {
        return new BasicSolution(BasicDecisionState.create(inVariables), inResults);
    }
    /**
     * A null slot makes a DeckingAssignmentDv that holds only the container. Any other slot is
     * paired with the container.
     */
    public static Solution createSolution(IDeckingContainer inContainer, IDeckingSlot inSlot, IDeckingResults inResults) {
        if (inSlot == null) {
            return SolutionBuilder.createSolution(inResults, new DeckingAssignmentDv(inContainer));
        }
        return SolutionBuilder.createSolution(inResults, new DeckingAssignmentDv(inContainer, inSlot));
    }

    /**
     * The same results object is also passed on as the solution's results, so the assignment and
     * the results always describe the same container and slot.
     */
    public static Solution createSolution(IDeckingResults inResults) {
        return SolutionBuilder.createSolution(inResults.getContainer(), inResults.getSlot(), inResults);
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.soln.ResultsBuilder, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.nbhd.Move;

/**
 * Builds results for decision states. It is also a working solution: set to a solution, it applies
 * moves to its own copy of the state (update), takes them back (rollback) or keeps them (accept).
 */
public interface ResultsBuilder extends Solution {

    /**
     * Fresh results built for the given state.
     */
    Results createResults(DecisionState inState);

    /**
     * Makes the builder work on a copy of the solution's state and results.
     */
    void setSolution(Solution inSolution);

    void update(Move inMove);

    void rollback(Move inMove);

    void accept(Move inMove);
}

/* Stand-in for the platform's com.talbero.optimization.rise.soln.Solution, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.dv.DecisionState;

/**
 * A decision state together with the results built from it.
 */
public interface Solution {

    DecisionState getDecisionState();

    Results getResults();

    boolean deepEquals(Solution inOther);
}

/* Stand-in for the platform's com.talbero.optimization.rise.soln.SolutionService, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.problem.ProblemSetup;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds solutions (state plus results) and keeps them by the hash of their decision state.
 */
public class SolutionService {

    private final Map<Long, Solution> _solutions = new HashMap<>();
    private ResultsBuilder _resultsBuilder;

    /**
     * Called by the shell when the problem loads.
     */
    public void init(AppContext inContext) {
        _resultsBuilder = createResultsBuilder(inContext);
    }

    protected ResultsBuilder createResultsBuilder(AppContext inContext) {
        ProblemSetup setup = inContext.findResource(RiseResources.PROBLEM_SETUP);
        return setup.createResultsBuilder();
    }

    public ResultsBuilder getResultsBuilder() {
        return _resultsBuilder;
    }

    /**
     * Builds the results for the (already hashed) state and keeps the solution under the state's hash.
     */
    public Solution buildAndAdd(DecisionState inState) {
        Solution solution = new BasicSolution(inState, _resultsBuilder.createResults(inState));
        _solutions.put(inState.getHash(), solution);
        return solution;
    }

    public Solution getSolution(long inHashCode) {
        return _solutions.get(inHashCode);
    }

    static boolean sameState(DecisionState inA, DecisionState inB) {
        if (inA.size() != inB.size()) {
            return false;
        }
        for (int i = 0; i < inA.size(); i++) {
            if (!inA.get(i).deepEquals(inB.get(i))) {
                return false;
            }
        }
        return true;
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.soln.BasicSolution, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.dv.DecisionState;

public class BasicSolution implements Solution {

    private final DecisionState _state;
    private final Results _results;

    public BasicSolution(DecisionState inState, Results inResults) {
        _state = inState;
        _results = inResults;
    }

    @Override
    public DecisionState getDecisionState() {
        return _state;
    }

    @Override
    public Results getResults() {
        return _results;
    }

    @Override
    public boolean deepEquals(Solution inOther) {
        return SolutionService.sameState(_state, inOther.getDecisionState()) && _results.deepEquals(inOther.getResults());
    }

    @Override
    public String toString() {
        return "Solution{" + _state + "}";
    }
}

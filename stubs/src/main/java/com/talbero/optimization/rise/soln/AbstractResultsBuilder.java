/* Stand-in for the platform's com.talbero.optimization.rise.soln.AbstractResultsBuilder, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.dv.DecisionState;

/**
 * Base for results builders: subclasses create empty results and fill them from a state.
 */
public abstract class AbstractResultsBuilder<R extends Results> implements ResultsBuilder {

    protected DecisionState _localState;
    protected R _localResults;
    protected Solution _previousSolution;

    public abstract R createNewResults();

    public abstract void buildResults(DecisionState inState, R inResults);

    @Override
    public Results createResults(DecisionState inState) {
        R results = createNewResults();
        buildResults(inState, results);
        return results;
    }

    @Override
    public void setSolution(Solution inSolution) {
        _previousSolution = inSolution;
        _localState = inSolution.getDecisionState().safeClone();
        _localResults = createNewResults();
        _localResults.copyValueOf(inSolution.getResults());
    }

    /**
     * Rebuilds the local results from the local state.
     */
    protected void build() {
        buildResults(_localState, _localResults);
    }

    @Override
    public DecisionState getDecisionState() {
        return _localState;
    }

    @Override
    public Results getResults() {
        return _localResults;
    }

    @Override
    public boolean deepEquals(Solution inOther) {
        return SolutionService.sameState(_localState, inOther.getDecisionState()) && _localResults.deepEquals(inOther.getResults());
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.soln.CheckedResultsBuilder, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.optimization.rise.problem.ProblemSetup;

/**
 * Wraps the problem's own results builder and, after every change, checks the variables and that the
 * incrementally kept results equal results built from scratch; a mismatch throws IllegalStateException.
 */
public class CheckedResultsBuilder implements ResultsBuilder {

    private final ResultsBuilder _delegate;

    public CheckedResultsBuilder(AppContext inContext) {
        ProblemSetup setup = inContext.findResource(RiseResources.PROBLEM_SETUP);
        _delegate = setup.createResultsBuilder();
    }

    protected void checkState(DecisionState inState) {
        for (int i = 0; i < inState.size(); i++) {
            inState.get(i).checkState();
        }
        Results fresh = _delegate.createResults(inState);
        if (!fresh.deepEquals(_delegate.getResults())) {
            throw new IllegalStateException("Incrementally built results differ from results built from scratch for " + inState);
        }
    }

    @Override
    public Results createResults(DecisionState inState) {
        return _delegate.createResults(inState);
    }

    @Override
    public void setSolution(Solution inSolution) {
        _delegate.setSolution(inSolution);
    }

    @Override
    public void update(Move inMove) {
        _delegate.update(inMove);
        checkState(_delegate.getDecisionState());
    }

    @Override
    public void rollback(Move inMove) {
        _delegate.rollback(inMove);
        checkState(_delegate.getDecisionState());
    }

    @Override
    public void accept(Move inMove) {
        _delegate.accept(inMove);
    }

    @Override
    public DecisionState getDecisionState() {
        return _delegate.getDecisionState();
    }

    @Override
    public Results getResults() {
        return _delegate.getResults();
    }

    @Override
    public boolean deepEquals(Solution inOther) {
        return _delegate.deepEquals(inOther);
    }
}

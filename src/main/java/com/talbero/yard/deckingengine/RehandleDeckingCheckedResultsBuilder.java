/*
 * A results builder for the rehandle search that keeps the base state check and overrides deep
 * equality.
 */
package com.talbero.yard.deckingengine;

import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.soln.CheckedResultsBuilder;
import com.talbero.optimization.rise.soln.Solution;

public class RehandleDeckingCheckedResultsBuilder extends CheckedResultsBuilder {
    public RehandleDeckingCheckedResultsBuilder(AppContext inContext) {
        super(inContext);
    }

    @Override
    protected void checkState(DecisionState inState) {
        super.checkState(inState);
    }

    /**
     * Always answers false, so no other solution ever counts as deeply equal to this one.
     */
    @Override
    public boolean deepEquals(Solution inOther) {
        return false;
    }
}

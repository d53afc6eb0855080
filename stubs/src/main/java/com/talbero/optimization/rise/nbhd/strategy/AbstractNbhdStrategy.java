/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.strategy.AbstractNbhdStrategy, which is not in this tree. */
package com.talbero.optimization.rise.nbhd.strategy;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.nbhd.Nbhd;
import com.talbero.optimization.rise.search.iteration.IterationRecord;
import com.talbero.optimization.rise.soln.Solution;

/**
 * Chooses the neighbourhood for each search iteration; a null neighbourhood ends the search.
 */
public abstract class AbstractNbhdStrategy {

    private AppContext _context;

    /**
     * Called by the search before the first iteration.
     */
    public final void init(AppContext inContext) {
        _context = inContext;
        initSub(inContext);
    }

    protected void initSub(AppContext inContext) {
    }

    protected <T> T findResource(TypedKey<? super T> inKey) {
        return _context == null ? null : _context.<T>findResource(inKey);
    }

    public abstract Nbhd nextNbhd(Solution inSolution);

    public abstract void afterIteration(IterationRecord inRecord);
}

/* Stand-in for the platform's com.talbero.optimization.portal.api.ISolveStrategy, which is not in this tree. */
package com.talbero.optimization.portal.api;

import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;

/**
 * Solves a problem with the data and configuration of its solver.
 */
public interface ISolveStrategy {

    void setProblemSolver(IProblemSolver inProblemSolver);

    IProblemSolver getProblemSolver();

    ISolveCompletionEvent executeStrategy();
}

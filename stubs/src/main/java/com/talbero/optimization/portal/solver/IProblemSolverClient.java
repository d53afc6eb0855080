/* Stand-in for the platform's com.talbero.optimization.portal.solver.IProblemSolverClient, which is not in this tree. */
package com.talbero.optimization.portal.solver;

import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;

import java.util.concurrent.Future;

/**
 * A started solve: wait for its status event with get, stop it with cancel.
 */
public interface IProblemSolverClient extends Future<ISolveStatusEvent> {

    /**
     * The solver, once the problem solution has been resolved; null before that or when it could not be.
     */
    IProblemSolver getProblemSolver();
}

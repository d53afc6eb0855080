/* Stand-in for the platform's com.talbero.optimization.portal.api.IDataProvider, which is not in this tree. */
package com.talbero.optimization.portal.api;

import com.talbero.optimization.portal.solver.IProblemSolver;

/**
 * Supplies the input data of a problem; it reaches the solve context and configuration through its solver.
 */
public interface IDataProvider {

    void setProblemSolver(IProblemSolver inProblemSolver);
}

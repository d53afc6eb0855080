/* Stand-in for the platform's com.talbero.optimization.portal.solver.IProblemSolverClient, which is not in this tree. */
package com.talbero.optimization.portal.solver;

public interface IProblemSolverClient {
}

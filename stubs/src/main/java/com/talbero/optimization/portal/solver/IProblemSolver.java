/* Stand-in for the platform's com.talbero.optimization.portal.solver.IProblemSolver, which is not in this tree. */
package com.talbero.optimization.portal.solver;

public interface IProblemSolver {
}

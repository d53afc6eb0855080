/* Stand-in for the platform's com.talbero.optimization.portal.solver.ProblemSolver, which is not in this tree. */
package com.talbero.optimization.portal.solver;

public class ProblemSolver {
}

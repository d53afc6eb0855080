/* Stand-in for the platform's com.talbero.optimization.rise.problem.ProblemData, which is not in this tree. */
package com.talbero.optimization.rise.problem;

/**
 * Marker for the input data of an optimization problem.
 */
public interface ProblemData {
}

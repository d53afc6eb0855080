/* Stand-in for the platform's com.talbero.optimization.business.model.ProblemSolution, which is not in this tree. */
package com.talbero.optimization.business.model;

public class ProblemSolution {
}

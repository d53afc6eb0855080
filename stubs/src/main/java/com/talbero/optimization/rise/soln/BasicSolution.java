/* Stand-in for the platform's com.talbero.optimization.rise.soln.BasicSolution, which is not in this tree. */
package com.talbero.optimization.rise.soln;

public class BasicSolution {
}

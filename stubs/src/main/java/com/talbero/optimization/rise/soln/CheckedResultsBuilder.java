/* Stand-in for the platform's com.talbero.optimization.rise.soln.CheckedResultsBuilder, which is not in this tree. */
package com.talbero.optimization.rise.soln;

public class CheckedResultsBuilder {
}

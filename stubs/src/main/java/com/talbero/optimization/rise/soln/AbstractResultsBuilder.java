/* Stand-in for the platform's com.talbero.optimization.rise.soln.AbstractResultsBuilder, which is not in this tree. */
package com.talbero.optimization.rise.soln;

public class AbstractResultsBuilder<T> {
}

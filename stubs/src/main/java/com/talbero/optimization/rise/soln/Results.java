/* Stand-in for the platform's com.talbero.optimization.rise.soln.Results, which is not in this tree. */
package com.talbero.optimization.rise.soln;

/**
 * The facts derived from a decision state that the measures score.
 */
public interface Results {

    void copyValueOf(Results inOther);

    Results safeClone();

    boolean deepEquals(Results inOther);
}

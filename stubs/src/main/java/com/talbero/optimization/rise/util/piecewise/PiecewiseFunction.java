/* Stand-in for the platform's com.talbero.optimization.rise.util.piecewise.PiecewiseFunction, which is not in this tree. */
package com.talbero.optimization.rise.util.piecewise;

/**
 * A function of one variable defined segment by segment.
 */
public interface PiecewiseFunction {

    /**
     * @throws IllegalArgumentException when no segment covers the argument
     */
    double evaluate(double inX);
}

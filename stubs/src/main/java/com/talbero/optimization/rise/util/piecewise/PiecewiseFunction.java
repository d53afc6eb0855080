/* Stand-in for the platform's com.talbero.optimization.rise.util.piecewise.PiecewiseFunction, which is not in this tree. */
package com.talbero.optimization.rise.util.piecewise;

public class PiecewiseFunction {
}

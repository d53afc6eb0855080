/* Stand-in for the platform's com.talbero.optimization.rise.util.piecewise.BasicPiecewiseFunction, which is not in this tree. */
package com.talbero.optimization.rise.util.piecewise;

import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * Piecewise function built from constant segments; the first segment containing the argument gives the value.
 */
public class BasicPiecewiseFunction implements PiecewiseFunction {

    private final List<Range<Double>> _ranges = new ArrayList<>();
    private final List<Double> _values = new ArrayList<>();

    public BasicPiecewiseFunction addConstantSegment(Range<Double> inRange, double inValue) {
        _ranges.add(inRange);
        _values.add(inValue);
        return this;
    }

    @Override
    public double evaluate(double inX) {
        for (int i = 0; i < _ranges.size(); i++) {
            if (_ranges.get(i).contains(inX)) {
                return _values.get(i);
            }
        }
        throw new IllegalArgumentException("No segment of " + _ranges + " contains " + inX);
    }
}

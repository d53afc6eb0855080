/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.MultiplyScaling, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

/**
 * Weighs a measure's value into the objective score by a constant factor.
 */
public class MultiplyScaling {

    private final Measure _measure;
    private final double _factor;

    public MultiplyScaling(Measure inMeasure, double inFactor) {
        _measure = inMeasure;
        _factor = inFactor;
    }

    public Measure getMeasure() {
        return _measure;
    }

    public double scale(double inValue) {
        return inValue * _factor;
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.BooleanConstraint, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

/**
 * Requires a boolean measure (0 false, otherwise true) to have a given value.
 */
public class BooleanConstraint implements Constraint {

    private final Measure _measure;
    private final boolean _required;

    protected BooleanConstraint(Measure inMeasure, boolean inRequired) {
        _measure = inMeasure;
        _required = inRequired;
    }

    public static BooleanConstraint mustBeFalse(Measure inMeasure) {
        return new BooleanConstraint(inMeasure, false);
    }

    @Override
    public Measure getMeasure() {
        return _measure;
    }

    @Override
    public boolean test(double inValue) {
        return (inValue != 0.0) == _required;
    }

    @Override
    public int compare(double inValueOne, double inValueTwo) {
        return Boolean.compare(!test(inValueOne), !test(inValueTwo));
    }
}

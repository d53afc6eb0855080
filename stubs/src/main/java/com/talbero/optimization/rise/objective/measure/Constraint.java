/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.Constraint, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

/**
 * A condition on a measure's value; a solution whose values fail any constraint is infeasible.
 */
public interface Constraint {

    Measure getMeasure();

    boolean test(double inValue);

    /**
     * Negative when the first value is preferred.
     */
    int compare(double inValueOne, double inValueTwo);
}

/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.BooleanConstraint, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

public class BooleanConstraint {
}

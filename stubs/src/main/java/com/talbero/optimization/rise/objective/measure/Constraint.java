/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.Constraint, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

public interface Constraint {
}

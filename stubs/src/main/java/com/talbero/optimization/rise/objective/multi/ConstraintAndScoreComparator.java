/* Stand-in for the platform's com.talbero.optimization.rise.objective.multi.ConstraintAndScoreComparator, which is not in this tree. */
package com.talbero.optimization.rise.objective.multi;

public class ConstraintAndScoreComparator {
}

/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.Measure, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.soln.Solution;

/**
 * One scored aspect of a solution.
 */
public interface Measure {

    TypedKey getKey();

    MeasureType getMeasureType();

    double evaluate(Solution inSolution);
}

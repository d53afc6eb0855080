/* Stand-in for the platform's com.talbero.optimization.rise.objective.multi.ScaledSumEvaluator, which is not in this tree. */
package com.talbero.optimization.rise.objective.multi;

import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.measure.Constraint;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.objective.measure.MultiplyScaling;
import com.talbero.optimization.rise.soln.Solution;

import java.util.List;

/**
 * Evaluates every measure once; the solution is feasible when all constraints hold and its score is
 * the sum of the scaled measure values.
 */
public class ScaledSumEvaluator {

    private final MultiValueObjectiveParts _parts;

    public ScaledSumEvaluator(MultiValueObjectiveParts inParts) {
        _parts = inParts;
    }

    public MultiValueObjectiveParts getParts() {
        return _parts;
    }

    public ObjectiveScore evaluate(Solution inSolution, long inHashCode) {
        List<Measure> measures = _parts.getMeasures();
        double[] values = new double[measures.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = measures.get(i).evaluate(inSolution);
        }
        boolean feasible = true;
        for (Constraint constraint : _parts.getConstraints()) {
            if (!constraint.test(values[_parts.indexOf(constraint.getMeasure())])) {
                feasible = false;
                break;
            }
        }
        double score = 0.0;
        for (MultiplyScaling scaling : _parts.getScalings()) {
            score += scaling.scale(values[_parts.indexOf(scaling.getMeasure())]);
        }
        return new ObjectiveScore(inHashCode, values, feasible, score);
    }
}

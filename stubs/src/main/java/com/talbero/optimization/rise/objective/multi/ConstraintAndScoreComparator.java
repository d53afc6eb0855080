/* Stand-in for the platform's com.talbero.optimization.rise.objective.multi.ConstraintAndScoreComparator, which is not in this tree. */
package com.talbero.optimization.rise.objective.multi;

import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.measure.Constraint;

import java.util.Comparator;

/**
 * Orders scores best first: constraint by constraint in the order they were added, then feasible
 * before infeasible, then by lower aggregate score.
 */
public class ConstraintAndScoreComparator implements Comparator<ObjectiveScore> {

    private final MultiValueObjectiveParts _parts;

    public ConstraintAndScoreComparator(MultiValueObjectiveParts inParts) {
        _parts = inParts;
    }

    @Override
    public int compare(ObjectiveScore inOne, ObjectiveScore inTwo) {
        for (Constraint constraint : _parts.getConstraints()) {
            int index = _parts.indexOf(constraint.getMeasure());
            int result = constraint.compare(inOne.getValue(index), inTwo.getValue(index));
            if (result != 0) {
                return result;
            }
        }
        int result = Boolean.compare(!inOne.isFeasible(), !inTwo.isFeasible());
        if (result != 0) {
            return result;
        }
        return Double.compare(inOne.getScore(), inTwo.getScore());
    }
}

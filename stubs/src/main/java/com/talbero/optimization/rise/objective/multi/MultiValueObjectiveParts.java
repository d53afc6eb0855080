/* Stand-in for the platform's com.talbero.optimization.rise.objective.multi.MultiValueObjectiveParts, which is not in this tree. */
package com.talbero.optimization.rise.objective.multi;

import com.talbero.optimization.rise.objective.measure.Constraint;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.objective.measure.MultiplyScaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The constraints and scalings of an objective, and the measures they use in the order first added.
 */
public class MultiValueObjectiveParts {

    private final List<Constraint> _constraints = new ArrayList<>();
    private final List<MultiplyScaling> _scalings = new ArrayList<>();
    private final List<Measure> _measures = new ArrayList<>();

    public void addConstraint(Constraint inConstraint) {
        _constraints.add(inConstraint);
        addMeasure(inConstraint.getMeasure());
    }

    public void addScaling(MultiplyScaling inScaling) {
        _scalings.add(inScaling);
        addMeasure(inScaling.getMeasure());
    }

    private void addMeasure(Measure inMeasure) {
        if (indexOf(inMeasure) < 0) {
            _measures.add(inMeasure);
        }
    }

    public int indexOf(Measure inMeasure) {
        for (int i = 0; i < _measures.size(); i++) {
            if (_measures.get(i) == inMeasure) {
                return i;
            }
        }
        return -1;
    }

    public List<Measure> getMeasures() {
        return Collections.unmodifiableList(_measures);
    }

    public List<Constraint> getConstraints() {
        return Collections.unmodifiableList(_constraints);
    }

    public List<MultiplyScaling> getScalings() {
        return Collections.unmodifiableList(_scalings);
    }
}

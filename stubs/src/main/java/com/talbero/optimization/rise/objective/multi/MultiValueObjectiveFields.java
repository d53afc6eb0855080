/* Stand-in for the platform's com.talbero.optimization.rise.objective.multi.MultiValueObjectiveFields, which is not in this tree. */
package com.talbero.optimization.rise.objective.multi;

import com.talbero.optimization.rise.objective.ObjectiveFields;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.util.typedkey.TypedKey;

import java.util.ArrayList;
import java.util.List;

/**
 * One field per measure of the parts, keyed like the measure, holding the measure's value as its type reads it.
 */
public class MultiValueObjectiveFields implements ObjectiveFields<ObjectiveScore> {

    private final MultiValueObjectiveParts _parts;

    public MultiValueObjectiveFields(MultiValueObjectiveParts inParts) {
        _parts = inParts;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TypedKey<?>> getKeys() {
        List<TypedKey<?>> keys = new ArrayList<>();
        for (Measure measure : _parts.getMeasures()) {
            keys.add(new TypedKey<>((com.talbero.framework.util.typedkey.TypedKey<Object>) measure.getKey()));
        }
        return keys;
    }

    @Override
    public Object getFieldValue(com.talbero.framework.util.typedkey.TypedKey inKey, ObjectiveScore inScore) {
        com.talbero.framework.util.typedkey.TypedKey fieldKey = inKey instanceof TypedKey ? ((TypedKey<?>) inKey).getFieldKey() : inKey;
        List<Measure> measures = _parts.getMeasures();
        for (int i = 0; i < measures.size(); i++) {
            if (measures.get(i).getKey().equals(fieldKey)) {
                return measures.get(i).getMeasureType().toFieldValue(inScore.getValue(i));
            }
        }
        throw new IllegalArgumentException("No objective field " + inKey);
    }
}

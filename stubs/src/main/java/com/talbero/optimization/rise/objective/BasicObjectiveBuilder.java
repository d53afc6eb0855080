/* Stand-in for the platform's com.talbero.optimization.rise.objective.BasicObjectiveBuilder, which is not in this tree. */
package com.talbero.optimization.rise.objective;

import com.talbero.optimization.rise.objective.multi.ScaledSumEvaluator;

import java.util.Comparator;

/**
 * Collects the name, evaluator, fields and outcome preference of an objective.
 */
public class BasicObjectiveBuilder {

    private String _objectiveName;
    private ScaledSumEvaluator _evaluator;
    private ObjectiveFields<ObjectiveScore> _fields;
    private Comparator<ObjectiveScore> _outcomePreference;

    public void setObjectiveName(String inObjectiveName) {
        _objectiveName = inObjectiveName;
    }

    public void setObjectiveEvaluator(ScaledSumEvaluator inEvaluator) {
        _evaluator = inEvaluator;
    }

    public void setObjectiveFields(ObjectiveFields<ObjectiveScore> inFields) {
        _fields = inFields;
    }

    public void setOutcomePreference(Comparator<ObjectiveScore> inOutcomePreference) {
        _outcomePreference = inOutcomePreference;
    }

    public String getObjectiveName() {
        return _objectiveName;
    }

    public Objective build() {
        if (_objectiveName == null || _evaluator == null || _fields == null || _outcomePreference == null) {
            throw new IllegalStateException("Objective " + _objectiveName + " needs a name, evaluator, fields and outcome preference");
        }
        return new Objective(_objectiveName, _evaluator, _fields, _outcomePreference);
    }
}

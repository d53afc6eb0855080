/* Stand-in for the platform's com.talbero.optimization.rise.search.engine.BasicSearchCommand, which is not in this tree. */
package com.talbero.optimization.rise.search.engine;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.search.counts.NeverStopCondition;
import com.talbero.optimization.rise.search.counts.StopCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a search should do: which objective to optimise, where to start, when to stop, plus typed
 * values such as the neighbourhood strategy, the evaluator and iteration loggers.
 */
public class BasicSearchCommand {

    private final String _name;
    private final String _objectiveName;
    private DecisionState _startState;
    private StopCondition _stopCondition = new NeverStopCondition();
    private final Map<TypedKey<?>, Object> _values = new LinkedHashMap<>();

    public BasicSearchCommand(String inName, String inObjectiveName) {
        _name = inName;
        _objectiveName = inObjectiveName;
    }

    public BasicSearchCommand withStartOption(DecisionState inStartState) {
        _startState = inStartState;
        return this;
    }

    public BasicSearchCommand withStopCondition(StopCondition inStopCondition) {
        _stopCondition = inStopCondition;
        return this;
    }

    public <T> BasicSearchCommand putValue(TypedKey<T> inKey, T inValue) {
        _values.put(inKey, inValue);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(TypedKey<T> inKey) {
        return (T) _values.get(inKey);
    }

    public Collection<Object> getValues() {
        return new ArrayList<>(_values.values());
    }

    public String getName() {
        return _name;
    }

    public String getObjectiveName() {
        return _objectiveName;
    }

    public DecisionState getStartState() {
        return _startState;
    }

    public StopCondition getStopCondition() {
        return _stopCondition;
    }
}

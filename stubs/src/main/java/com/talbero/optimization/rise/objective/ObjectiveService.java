/* Stand-in for the platform's com.talbero.optimization.rise.objective.ObjectiveService, which is not in this tree. */
package com.talbero.optimization.rise.objective;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objectives of a loaded problem, by name.
 */
public class ObjectiveService {

    private final Map<String, Objective> _objectives = new LinkedHashMap<>();

    public ObjectiveService(List<BasicObjectiveBuilder> inBuilders) {
        for (BasicObjectiveBuilder builder : inBuilders) {
            Objective objective = builder.build();
            _objectives.put(objective.getName(), objective);
        }
    }

    /**
     * @throws IllegalArgumentException when the problem has no objective of that name
     */
    public Objective getObjective(String inName) {
        Objective objective = _objectives.get(inName);
        if (objective == null) {
            throw new IllegalArgumentException("No objective named " + inName + "; known: " + _objectives.keySet());
        }
        return objective;
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.dv.DecisionVariableService, which is not in this tree. */
package com.talbero.optimization.rise.dv;

import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Creates decision states from the factories the problem setup registered, ordered by index.
 */
public class DecisionVariableService {

    private final List<AbstractDecisionVariableFactory> _factories;

    public DecisionVariableService(List<AbstractDecisionVariableFactory> inFactories) {
        _factories = new ArrayList<>(inFactories);
        _factories.sort(Comparator.comparingInt(AbstractDecisionVariableFactory::getDvIndex));
    }

    /**
     * A new state holding a fresh variable from every factory.
     */
    public DecisionState createNewState() {
        DecisionVariable[] dvs = new DecisionVariable[_factories.size()];
        for (int i = 0; i < dvs.length; i++) {
            dvs[i] = _factories.get(i).createDv();
        }
        return BasicDecisionState.create(dvs);
    }

    public DecisionStateHasher createHasher() {
        return new DecisionStateHasher();
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.dv.AbstractDecisionVariableFactory, which is not in this tree. */
package com.talbero.optimization.rise.dv;

/**
 * Creates the decision variable at one index of the problem's decision state.
 */
public abstract class AbstractDecisionVariableFactory {

    private final String _name;
    private final int _dvIndex;

    protected AbstractDecisionVariableFactory(String inName, int inDvIndex) {
        _name = inName;
        _dvIndex = inDvIndex;
    }

    public abstract DecisionVariable createDv();

    public String getName() {
        return _name;
    }

    public int getDvIndex() {
        return _dvIndex;
    }
}

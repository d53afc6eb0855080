/* Stand-in for the platform's com.talbero.optimization.rise.problem.AbstractProblemSetup, which is not in this tree. */
package com.talbero.optimization.rise.problem;

import com.talbero.optimization.rise.dv.AbstractDecisionVariableFactory;
import com.talbero.optimization.rise.objective.BasicObjectiveBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the decision variables and objectives that subclasses create.
 */
public abstract class AbstractProblemSetup implements ProblemSetup {

    private final List<AbstractDecisionVariableFactory> _dvFactories = new ArrayList<>();
    private final List<BasicObjectiveBuilder> _objectiveBuilders = new ArrayList<>();

    protected abstract void createDecisionVariables();

    protected abstract void createObjectives();

    @Override
    public void buildProblem() {
        _dvFactories.clear();
        _objectiveBuilders.clear();
        createDecisionVariables();
        createObjectives();
    }

    protected int nextDvIndex() {
        return _dvFactories.size();
    }

    protected void addDv(AbstractDecisionVariableFactory inFactory) {
        _dvFactories.add(inFactory);
    }

    protected void addObjective(BasicObjectiveBuilder inBuilder) {
        _objectiveBuilders.add(inBuilder);
    }

    @Override
    public List<AbstractDecisionVariableFactory> getDvFactories() {
        return _dvFactories;
    }

    @Override
    public List<BasicObjectiveBuilder> getObjectiveBuilders() {
        return _objectiveBuilders;
    }
}

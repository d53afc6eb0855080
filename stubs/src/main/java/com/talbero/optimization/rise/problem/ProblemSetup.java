/* Stand-in for the platform's com.talbero.optimization.rise.problem.ProblemSetup, which is not in this tree. */
package com.talbero.optimization.rise.problem;

import com.talbero.optimization.rise.dv.AbstractDecisionVariableFactory;
import com.talbero.optimization.rise.objective.BasicObjectiveBuilder;
import com.talbero.optimization.rise.soln.ResultsBuilder;

import java.util.List;

/**
 * Describes a problem: its data, decision variables, objectives and how results are built.
 */
public interface ProblemSetup {

    ProblemData getProblemData();

    ResultsBuilder createResultsBuilder();

    /**
     * Creates the decision variable factories and objectives; called once when a shell loads the problem.
     */
    void buildProblem();

    List<AbstractDecisionVariableFactory> getDvFactories();

    List<BasicObjectiveBuilder> getObjectiveBuilders();
}

/* Stand-in for the platform's com.talbero.optimization.rise.RiseTestShell, which is not in this tree. */
package com.talbero.optimization.rise;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.problem.ProblemData;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.SearchService;
import com.talbero.optimization.rise.search.engine.BasicSearchCommand;
import com.talbero.optimization.rise.search.future.SearchResult;

/**
 * Shell for tests: services may be overridden before first use, the problem loads on first access,
 * and searches run on the calling thread.
 */
public class RiseTestShell extends RiseShell {

    public RiseTestShell(ProblemSetup inProblemSetup) {
        super(inProblemSetup);
    }

    public <T> RiseTestShell withOverride(TypedKey<T> inKey, T inValue) {
        putOverride(inKey, inValue);
        return this;
    }

    public DecisionVariableService getDecisionVariableService() {
        loadProblem();
        return findResource(RiseResources.DV_SERVICE);
    }

    public Objective getObjective(String inName) {
        loadProblem();
        return this.<ObjectiveService>findResource(RiseResources.OBJECTIVE_SERVICE).getObjective(inName);
    }

    public ProblemData getProblemData() {
        loadProblem();
        return findResource(RiseResources.PROBLEM_DATA);
    }

    public SearchResult execute(BasicSearchCommand inCommand) {
        loadProblem();
        return this.<SearchService>findResource(RiseResources.SEARCH_SERVICE).run(inCommand);
    }
}

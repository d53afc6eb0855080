/* Stand-in for the platform's com.talbero.optimization.rise.RiseResources, which is not in this tree. */
package com.talbero.optimization.rise;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.problem.ProblemData;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.SearchService;
import com.talbero.optimization.rise.soln.SolutionService;

/**
 * Keys of the resources a loaded RiseShell holds.
 */
public final class RiseResources {
    public static final TypedKey<ProblemSetup> PROBLEM_SETUP = TypedKey.create("problemSetup", ProblemSetup.class);
    public static final TypedKey<ProblemData> PROBLEM_DATA = TypedKey.create("problemData", ProblemData.class);
    public static final TypedKey<DecisionVariableService> DV_SERVICE = TypedKey.create("dvService", DecisionVariableService.class);
    public static final TypedKey<ObjectiveService> OBJECTIVE_SERVICE = TypedKey.create("objectiveService", ObjectiveService.class);
    public static final TypedKey<SolutionService> SOLN_SERVICE = TypedKey.create("solnService", SolutionService.class);
    public static final TypedKey<SearchService> SEARCH_SERVICE = TypedKey.create("searchService", SearchService.class);

    private RiseResources() {
    }
}

/* Stand-in for the platform's com.talbero.optimization.rise.RiseShell, which is not in this tree. */
package com.talbero.optimization.rise;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.SearchService;
import com.talbero.optimization.rise.soln.SolutionService;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a problem setup into its services (decision variables, objectives, solutions, search) and
 * hands them out as resources.
 */
public class RiseShell extends AppContext {

    private final ProblemSetup _problemSetup;
    private final Map<TypedKey<?>, Object> _overrides = new HashMap<>();
    private boolean _loaded;

    public RiseShell(ProblemSetup inProblemSetup) {
        _problemSetup = inProblemSetup;
    }

    /**
     * Builds the decision variables and objectives of the setup and creates the services; later calls do nothing.
     */
    public void loadProblem() {
        if (_loaded) {
            return;
        }
        _loaded = true;
        putResource(RiseResources.PROBLEM_SETUP, _problemSetup);
        putResource(RiseResources.PROBLEM_DATA, _problemSetup.getProblemData());
        _problemSetup.buildProblem();
        putResource(RiseResources.DV_SERVICE, new DecisionVariableService(_problemSetup.getDvFactories()));
        putResource(RiseResources.OBJECTIVE_SERVICE, new ObjectiveService(_problemSetup.getObjectiveBuilders()));
        SolutionService solnService = (SolutionService) _overrides.get(RiseResources.SOLN_SERVICE);
        if (solnService == null) {
            solnService = new SolutionService();
        }
        putResource(RiseResources.SOLN_SERVICE, solnService);
        solnService.init(this);
        putResource(RiseResources.SEARCH_SERVICE, new SearchService(this));
    }

    /**
     * Replaces the service created for the key when the problem loads; must be called before loading.
     */
    protected <T> void putOverride(TypedKey<T> inKey, T inValue) {
        _overrides.put(inKey, inValue);
    }
}

/* Stand-in for the platform's com.talbero.optimization.portal.solver.IProblemSolver, which is not in this tree. */
package com.talbero.optimization.portal.solver;

import com.talbero.framework.portal.UserContext;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.optimization.portal.api.IDataProvider;
import com.talbero.optimization.portal.api.ISolveStrategy;

/**
 * Solves one problem: a data provider, a solve strategy and a configuration provider working on a
 * solve context for a user.
 */
public interface IProblemSolver {

    /**
     * A builder for a solver made of the given parts.
     */
    static ProblemSolver.Builder newBuilder(IDataProvider inDataProvider, ISolveStrategy inSolveStrategy,
                                            IConfigurationProvider inConfigurationProvider) {
        return new ProblemSolver.Builder(inDataProvider, inSolveStrategy, inConfigurationProvider);
    }

    /**
     * A builder for a solver whose parts come from the problem solution effective for the user's scope
     * for the problem type.
     */
    static ProblemSolver.Builder newBuilderFromDatabase(UserContext inUserContext, String inProblemTypeId,
                                                        ISolveContext inSolveContext) {
        return new ProblemSolver.Builder(inUserContext, inProblemTypeId, inSolveContext);
    }

    UserContext getUserContext();

    ISolveContext getSolveContext();

    IDataProvider getDataProvider();

    ISolveStrategy getSolveStrategy();

    IConfigurationProvider getConfigurationProvider();

    String getDataProviderName();

    String getSolveStrategyName();

    String getConfigProviderName();
}

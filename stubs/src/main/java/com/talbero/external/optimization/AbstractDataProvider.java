/* Stand-in for the platform's com.talbero.external.optimization.AbstractDataProvider, which is not in this tree. */
package com.talbero.external.optimization;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.optimization.portal.api.IDataProvider;
import com.talbero.optimization.portal.solver.IProblemSolver;

/**
 * Base for data provider extensions: keeps the solver they serve.
 */
public abstract class AbstractDataProvider implements IDataProvider {

    private IProblemSolver _problemSolver;

    @Override
    public void setProblemSolver(IProblemSolver inProblemSolver) {
        _problemSolver = inProblemSolver;
    }

    public IProblemSolver getProblemSolver() {
        return _problemSolver;
    }

    /**
     * The persistence API of the current unit of work.
     */
    protected HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }
}

/* Stand-in for the platform's implementation of com.talbero.optimization.business.api.IProblemSolutionFinder (bean "problemSolutionFinder"). */
package com.talbero.optimization.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.optimization.business.model.ProblemSolution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks problem solutions up in the store. A problem type is one of the system's problem types
 * (a SystemProblemType), known by its id, which is also its key; its solutions are the stored
 * ProblemSolutions that name that key, in the order they were configured.
 */
public class ProblemSolutionFinder implements IProblemSolutionFinder {

    private static final MetafieldId PRBSOL_PROBLEM_TYPE_GKEY = MetafieldIdFactory.valueOf("prbsolProblemTypeGkey");

    @Override
    public Serializable findProblemTypeGkey(String inProblemTypeId) {
        return inProblemTypeId;
    }

    /** The problem type's solutions; the store keeps no scope for them, so each is effective everywhere. */
    @Override
    public List<ProblemSolution> findEffectiveScopedProblemSolutions(UserContext inUserContext, Serializable inProblemTypeGkey) {
        List<ProblemSolution> solutions = new ArrayList<>();
        for (Object solution : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ProblemSolution")
                .addDqPredicate(PredicateFactory.eq(PRBSOL_PROBLEM_TYPE_GKEY, inProblemTypeGkey)))) {
            solutions.add((ProblemSolution) solution);
        }
        return solutions;
    }
}

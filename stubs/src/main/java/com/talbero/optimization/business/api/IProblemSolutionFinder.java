/* Stand-in for the platform's com.talbero.optimization.business.api.IProblemSolutionFinder, which is not in this tree. */
package com.talbero.optimization.business.api;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.optimization.business.model.ProblemSolution;

import java.io.Serializable;
import java.util.List;

/**
 * Finds problem types and the problem solutions configured for them (bean "problemSolutionFinder").
 */
public interface IProblemSolutionFinder {

    String BEAN_ID = "problemSolutionFinder";

    Serializable findProblemTypeGkey(String inProblemTypeId) throws BizViolation;

    /**
     * The solutions of the problem type effective in the user's scope, most specific scope first.
     */
    List<ProblemSolution> findEffectiveScopedProblemSolutions(UserContext inUserContext, Serializable inProblemTypeGkey)
            throws BizViolation;
}

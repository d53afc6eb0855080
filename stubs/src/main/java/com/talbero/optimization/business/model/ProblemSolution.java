/* Stand-in for the platform's com.talbero.optimization.business.model.ProblemSolution, which is not in this tree. */
package com.talbero.optimization.business.model;

import com.talbero.extension.business.Extension;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A way to solve a problem type: the extensions providing its data, solve strategy, configuration
 * and status handling.
 */
public class ProblemSolution extends HibernatingEntity {

    private Long _prbsolGkey;
    private Serializable _prbsolProblemTypeGkey;
    private Extension _solutionDataProvider;
    private Extension _solutionSolveStrategy;
    private Extension _solutionConfiguration;
    private Extension _solutionStatusHandler;

    @Override
    public Serializable getPrimaryKey() {
        return _prbsolGkey;
    }

    public Long getPrbsolGkey() {
        return _prbsolGkey;
    }

    protected void setPrbsolGkey(Long inGkey) {
        _prbsolGkey = inGkey;
    }

    public Serializable getPrbsolProblemTypeGkey() {
        return _prbsolProblemTypeGkey;
    }

    public void setPrbsolProblemTypeGkey(Serializable inProblemTypeGkey) {
        _prbsolProblemTypeGkey = inProblemTypeGkey;
    }

    public Extension getSolutionDataProvider() {
        return _solutionDataProvider;
    }

    public void setSolutionDataProvider(Extension inExtension) {
        _solutionDataProvider = inExtension;
    }

    public Extension getSolutionSolveStrategy() {
        return _solutionSolveStrategy;
    }

    public void setSolutionSolveStrategy(Extension inExtension) {
        _solutionSolveStrategy = inExtension;
    }

    public Extension getSolutionConfiguration() {
        return _solutionConfiguration;
    }

    public void setSolutionConfiguration(Extension inExtension) {
        _solutionConfiguration = inExtension;
    }

    public Extension getSolutionStatusHandler() {
        return _solutionStatusHandler;
    }

    public void setSolutionStatusHandler(Extension inExtension) {
        _solutionStatusHandler = inExtension;
    }
}

/* Stand-in for the platform's com.talbero.optimization.portal.solver.ProblemSolver, which is not in this tree. */
package com.talbero.optimization.portal.solver;

import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.optimization.business.api.IProblemSolutionFinder;
import com.talbero.optimization.business.model.ProblemSolution;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.optimization.portal.api.IDataProvider;
import com.talbero.optimization.portal.api.ISolveStrategy;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;
import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

/**
 * Runs a solve strategy against its data and configuration providers: the providers and strategy get
 * this solver, the strategy executes, and the outcome becomes a status event (failures carry the
 * exception in the event's messages).
 */
public class ProblemSolver implements IProblemSolver {
    private static final Logger LOGGER = Logger.getLogger(ProblemSolver.class);

    private final UserContext _userContext;
    private final ISolveContext _solveContext;
    private final IDataProvider _dataProvider;
    private final ISolveStrategy _solveStrategy;
    private final IConfigurationProvider _configurationProvider;

    public ProblemSolver(UserContext inUserContext, ISolveContext inSolveContext, IDataProvider inDataProvider,
                         ISolveStrategy inSolveStrategy, IConfigurationProvider inConfigurationProvider) {
        _userContext = inUserContext;
        _solveContext = inSolveContext;
        _dataProvider = inDataProvider;
        _solveStrategy = inSolveStrategy;
        _configurationProvider = inConfigurationProvider;
        if (_dataProvider != null) {
            _dataProvider.setProblemSolver(this);
        }
        if (_solveStrategy != null) {
            _solveStrategy.setProblemSolver(this);
        }
    }

    /**
     * Executes the strategy on the calling thread; given a user context, in a transaction of its own for that
     * context, as the platform's solver thread does.
     */
    public ISolveStatusEvent solve() {
        MessageCollector messages = MessageCollectorFactory.createMessageCollector();
        if (_solveStrategy == null) {
            messages.registerExceptions(new IllegalStateException("Problem solver has no solve strategy"));
            return new StatusEvent(null, messages);
        }
        TransactionParms previous = TransactionParms.getBoundParms();
        if (_userContext != null) {
            TransactionParms.bind(new TransactionParms(_userContext, messages));
        }
        try {
            return new StatusEvent(_solveStrategy.executeStrategy(), messages);
        } catch (RuntimeException e) {
            LOGGER.error("Solve strategy " + getSolveStrategyName() + " failed", e);
            messages.registerExceptions(e);
            return new StatusEvent(null, messages);
        } finally {
            TransactionParms.bind(previous);
        }
    }

    @Override
    public UserContext getUserContext() {
        return _userContext;
    }

    @Override
    public ISolveContext getSolveContext() {
        return _solveContext;
    }

    @Override
    public IDataProvider getDataProvider() {
        return _dataProvider;
    }

    @Override
    public ISolveStrategy getSolveStrategy() {
        return _solveStrategy;
    }

    @Override
    public IConfigurationProvider getConfigurationProvider() {
        return _configurationProvider;
    }

    @Override
    public String getDataProviderName() {
        return nameOf(_dataProvider);
    }

    @Override
    public String getSolveStrategyName() {
        return nameOf(_solveStrategy);
    }

    @Override
    public String getConfigProviderName() {
        return nameOf(_configurationProvider);
    }

    private static String nameOf(Object inPart) {
        return inPart == null ? null : inPart.getClass().getSimpleName();
    }

    /**
     * Builds a solver either from given parts or from the problem solution configured for a problem type.
     */
    public static class Builder {
        private final IDataProvider _dataProvider;
        private final ISolveStrategy _solveStrategy;
        private final IConfigurationProvider _configurationProvider;
        private final UserContext _userContext;
        private final String _problemTypeId;
        private final ISolveContext _solveContext;

        Builder(IDataProvider inDataProvider, ISolveStrategy inSolveStrategy, IConfigurationProvider inConfigurationProvider) {
            _dataProvider = inDataProvider;
            _solveStrategy = inSolveStrategy;
            _configurationProvider = inConfigurationProvider;
            _userContext = null;
            _problemTypeId = null;
            _solveContext = null;
        }

        Builder(UserContext inUserContext, String inProblemTypeId, ISolveContext inSolveContext) {
            _dataProvider = null;
            _solveStrategy = null;
            _configurationProvider = null;
            _userContext = inUserContext;
            _problemTypeId = inProblemTypeId;
            _solveContext = inSolveContext;
        }

        /**
         * The solver; for a database builder this resolves the problem solution now.
         *
         * @throws IllegalStateException when no problem solution can be resolved
         */
        public ProblemSolver buildProblemSolver() {
            if (_problemTypeId == null) {
                return new ProblemSolver(_userContext, _solveContext, _dataProvider, _solveStrategy, _configurationProvider);
            }
            try {
                return fromDatabase();
            } catch (BizViolation e) {
                throw new IllegalStateException("No problem solution for problem type " + _problemTypeId, e);
            }
        }

        /**
         * Resolves the solver and runs it. The solve runs on the calling thread, under the user context the
         * solver is handed (see {@link ProblemSolver#solve()}); the returned client is already done. A solver
         * that cannot be resolved gives a failed status event.
         */
        public IProblemSolverClient buildClientAndStart() {
            ProblemSolver solver;
            try {
                solver = buildProblemSolver();
            } catch (RuntimeException e) {
                LOGGER.error("Could not build problem solver for " + _problemTypeId, e);
                MessageCollector messages = MessageCollectorFactory.createMessageCollector();
                messages.registerExceptions(e);
                Client failed = new Client(null, new StatusEvent(null, messages));
                failed.run();
                return failed;
            }
            Client client = new Client(solver, null);
            client.run();
            return client;
        }

        private ProblemSolver fromDatabase() throws BizViolation {
            IProblemSolutionFinder finder = (IProblemSolutionFinder) Roastery.getBean(IProblemSolutionFinder.BEAN_ID);
            Serializable problemTypeGkey = finder.findProblemTypeGkey(_problemTypeId);
            List<ProblemSolution> solutions = finder.findEffectiveScopedProblemSolutions(_userContext, problemTypeGkey);
            if (solutions == null || solutions.isEmpty()) {
                throw new IllegalStateException("No problem solution is configured for problem type " + _problemTypeId);
            }
            ProblemSolution solution = solutions.get(0);
            IExtensionClassProvider classProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
            return new ProblemSolver(_userContext, _solveContext,
                    (IDataProvider) instantiate(classProvider, solution.getSolutionDataProvider()),
                    (ISolveStrategy) instantiate(classProvider, solution.getSolutionSolveStrategy()),
                    (IConfigurationProvider) instantiate(classProvider, solution.getSolutionConfiguration()));
        }

        private static Object instantiate(IExtensionClassProvider inClassProvider, Extension inExtension) throws BizViolation {
            return inExtension == null ? null : inClassProvider.getExtensionClassInstance(inExtension);
        }
    }

    private static final class Client extends FutureTask<ISolveStatusEvent> implements IProblemSolverClient {
        private final ProblemSolver _solver;

        /**
         * Solves with the solver, or just reports the given event when there is no solver.
         */
        Client(ProblemSolver inSolver, ISolveStatusEvent inFailure) {
            super(() -> inSolver == null ? inFailure : inSolver.solve());
            _solver = inSolver;
        }

        @Override
        public IProblemSolver getProblemSolver() {
            return _solver;
        }
    }

    private static final class StatusEvent implements ISolveStatusEvent {
        private final ISolveCompletionEvent _completionEvent;
        private final MessageCollector _messages;

        StatusEvent(ISolveCompletionEvent inCompletionEvent, MessageCollector inMessages) {
            _completionEvent = inCompletionEvent;
            _messages = inMessages;
        }

        @Override
        public boolean isSuccess() {
            return !isFailure();
        }

        @Override
        public boolean isFailure() {
            return _completionEvent == null || _messages.hasError();
        }

        @Override
        public ISolveCompletionEvent getCompletionEvent() {
            return _completionEvent;
        }

        @Override
        public MessageCollector getMessages() {
            return _messages;
        }
    }
}

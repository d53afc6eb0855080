/* Stand-in for the platform's com.talbero.optimization.rise.search.SearchService, which is not in this tree. */
package com.talbero.optimization.rise.search;

import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;
import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.optimization.rise.nbhd.Nbhd;
import com.talbero.optimization.rise.nbhd.strategy.AbstractNbhdStrategy;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.search.counts.ImmutableSearchCounters;
import com.talbero.optimization.rise.search.counts.StopCondition;
import com.talbero.optimization.rise.search.engine.BasicSearchCommand;
import com.talbero.optimization.rise.search.future.BasicSearchResult;
import com.talbero.optimization.rise.search.future.SearchFuture;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.search.iteration.EveryIterationLogger;
import com.talbero.optimization.rise.search.iteration.IterationRecord;
import com.talbero.optimization.rise.search.iteration.NewHighScoreLogger;
import com.talbero.optimization.rise.search.tabu.SingleThreadedFullArchiveEvaluator;
import com.talbero.optimization.rise.soln.ResultsBuilder;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.soln.SolutionService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs tabu-style neighbourhood searches: each iteration the strategy names a neighbourhood, the
 * evaluator scores its moves from the current solution, and the search moves to the best move whose
 * state was not visited before. The best score seen is the result. The search ends when the strategy
 * has no neighbourhood left, the stop condition says so, or the thread is interrupted.
 */
public class SearchService {
    private static final Logger LOGGER = Logger.getLogger(SearchService.class);

    private final AppContext _context;

    public SearchService(AppContext inContext) {
        _context = inContext;
    }

    /**
     * Starts the search on its own thread.
     */
    public SearchFuture execute(BasicSearchCommand inCommand) {
        SearchFuture future = new SearchFuture(() -> run(inCommand));
        Thread thread = new Thread(future, "rise-search-" + inCommand.getName());
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Runs the search on the calling thread.
     */
    public SearchResult run(BasicSearchCommand inCommand) {
        long start = System.currentTimeMillis();
        ObjectiveService objectiveService = _context.findResource(RiseResources.OBJECTIVE_SERVICE);
        DecisionVariableService dvService = _context.findResource(RiseResources.DV_SERVICE);
        SolutionService solnService = _context.findResource(RiseResources.SOLN_SERVICE);
        Objective objective = objectiveService.getObjective(inCommand.getObjectiveName());
        DecisionStateHasher hasher = dvService.createHasher();

        DecisionState startState = inCommand.getStartState() != null ? inCommand.getStartState() : dvService.createNewState();
        hasher.assignHash(startState);
        Solution current = solnService.buildAndAdd(startState);
        ObjectiveScore currentScore = objective.evaluateAndAdd(current);
        Solution best = current;
        ObjectiveScore bestScore = currentScore;

        AbstractNbhdStrategy strategy = inCommand.getValue(SearchResources.NBHD_STRATEGY);
        SingleThreadedFullArchiveEvaluator evaluator = inCommand.getValue(SearchResources.NBHD_EVALUATOR);
        if (evaluator == null) {
            evaluator = new SingleThreadedFullArchiveEvaluator();
        }
        StopCondition stopCondition = inCommand.getStopCondition();
        ResultsBuilder builder = solnService.getResultsBuilder();
        Set<Long> visited = new HashSet<>();
        visited.add(startState.getHash());

        int iteration = 0;
        long movesEvaluated = 0;
        long movesAccepted = 0;
        long newBestCount = 0;
        if (strategy != null) {
            strategy.init(_context);
            while (!Thread.currentThread().isInterrupted()) {
                ImmutableSearchCounters counters = new ImmutableSearchCounters(System.currentTimeMillis() - start, iteration,
                        movesEvaluated, movesAccepted, newBestCount);
                if (stopCondition.isStopped(counters)) {
                    break;
                }
                Nbhd nbhd = strategy.nextNbhd(current);
                if (nbhd == null) {
                    break;
                }
                Collection<? extends Move> moves = nbhd.generateMoves(current);
                movesEvaluated += moves.size();
                builder.setSolution(current);
                SingleThreadedFullArchiveEvaluator.Evaluated chosen = evaluator.evaluate(moves, builder, objective, solnService,
                        b -> hasher.computeHash(b.getDecisionState()), visited);
                boolean newBest = false;
                if (chosen != null) {
                    DecisionState next = current.getDecisionState().safeClone();
                    chosen.getMove().executeMove(next);
                    hasher.assignHash(next);
                    current = solnService.buildAndAdd(next);
                    currentScore = chosen.getScore();
                    objective.add(currentScore);
                    builder.accept(chosen.getMove());
                    visited.add(next.getHash());
                    movesAccepted++;
                    if (objective.compare(currentScore, bestScore) < 0) {
                        best = current;
                        bestScore = currentScore;
                        newBest = true;
                        newBestCount++;
                    }
                }
                IterationRecord record = new IterationRecord(iteration, nbhd.getNbhdName(), currentScore, bestScore, newBest);
                strategy.afterIteration(record);
                notifyLoggers(inCommand, record);
                iteration++;
            }
        }
        ImmutableSearchCounters counters = new ImmutableSearchCounters(System.currentTimeMillis() - start, iteration,
                movesEvaluated, movesAccepted, newBestCount);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Search " + inCommand.getName() + " done: " + counters + ", best " + bestScore);
        }
        return new BasicSearchResult(stopCondition, counters, bestScore, best);
    }

    private static void notifyLoggers(BasicSearchCommand inCommand, IterationRecord inRecord) {
        for (Object value : inCommand.getValues()) {
            if (value instanceof NewHighScoreLogger) {
                ((NewHighScoreLogger) value).afterIteration(inRecord);
            } else if (value instanceof EveryIterationLogger) {
                ((EveryIterationLogger) value).afterIteration(inRecord);
            }
        }
    }
}

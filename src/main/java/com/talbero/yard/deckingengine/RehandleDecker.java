/*
 * Finds a slot for a container by running a tabu search through the shell's search service. It
 * starts from a fresh hashed decision state and builds a search command against
 * RehandleDeckerObjective. The command gets a neighbourhood strategy bounded by the problem data's
 * row rehandle range, a single-threaded full-archive evaluator, two search loggers and a
 * never-stop condition. The calling thread then blocks on the returned future. getProblemSetup
 * supplies the RehandleProblemSetup that searchForBestSlot later reads back from the shell.
 */
package com.talbero.yard.deckingengine;

import com.google.common.base.Throwables;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.RiseShell;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.SearchResources;
import com.talbero.optimization.rise.search.SearchService;
import com.talbero.optimization.rise.search.counts.NeverStopCondition;
import com.talbero.optimization.rise.search.counts.StopCondition;
import com.talbero.optimization.rise.search.engine.BasicSearchCommand;
import com.talbero.optimization.rise.search.future.SearchFuture;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.search.iteration.EveryIterationLogger;
import com.talbero.optimization.rise.search.iteration.NewHighScoreLogger;
import com.talbero.optimization.rise.search.tabu.SingleThreadedFullArchiveEvaluator;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.nbhd.RehandleDeckingNbhdStrategy;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RehandleDecker extends AbstractRiseDecker {
    public static final String BEAN_ID = "RehandleDecker";

    /**
     * The objective name here must match the one given to the BasicSearchCommand in
     * searchForBestSlot, so the search optimises the same objective.
     */
    @Override
    public Objective getObjective(RiseShell inShell) {
        ObjectiveService objectiveService = inShell.findResource(RiseResources.OBJECTIVE_SERVICE);
        return objectiveService.getObjective("RehandleDeckerObjective");
    }

    @NotNull
    @Override
    public SearchResult searchForBestSlot(@NotNull RiseShell inShell) {
        DecisionVariableService dvService = inShell.findResource(RiseResources.DV_SERVICE);
        // The search starts from a newly created decision state, not from any prior assignment.
        DecisionState start = dvService.createNewState();
        DecisionStateHasher hasher = dvService.createHasher();
        // The start state is hashed before it is handed to the command, the same order the
        // intra-block decker uses before building solutions.
        hasher.assignHash(start);
        BasicSearchCommand command = new BasicSearchCommand("tabu search", "RehandleDeckerObjective");

        command.withStartOption(start);

        // Get the row rehandle range off the problem data
        RehandleProblemSetup problemSetup = inShell.findResource(RiseResources.PROBLEM_SETUP);
        DeckingProblemData deckingProblemData = (DeckingProblemData) problemSetup.getProblemData();
        long rehandleRowRange = deckingProblemData.getRowRehandleRange();

        // With a never-stop condition, the only limit this method places on the search is the
        // timeout on the future below.
        StopCondition stopCondition = new NeverStopCondition();
        command.withStopCondition(stopCondition);

        command.putValue(SearchResources.NBHD_STRATEGY, new RehandleDeckingNbhdStrategy(rehandleRowRange));
        command.putValue(SearchResources.NBHD_EVALUATOR, new SingleThreadedFullArchiveEvaluator());
        // Each logger is stored under a TypedKey built from its own class. EveryIterationLogger is
        // given an argument of 1.
        command.putValue(TypedKey.forClass(NewHighScoreLogger.class), new NewHighScoreLogger());
        command.putValue(TypedKey.forClass(EveryIterationLogger.class), new EveryIterationLogger(1));

        SearchService searchService = inShell.findResource(RiseResources.SEARCH_SERVICE);
        final SearchFuture future = searchService.execute(command);

        LOGGER.debug("Searching for best solution using neighborhood search");
        // Wait until the solver is done then return the tabu search result
        try {
            // Blocks for at most 1000 seconds, about 16.7 minutes, before the timeout branch takes
            // over.
            return future.get(1000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Cancels the search and restores the thread's interrupt flag before rethrowing.
            // Guava's propagate wraps the checked InterruptedException in a RuntimeException.
            future.cancel(true);
            Thread.currentThread().interrupt();
            LOGGER.error("Interruption exception during search, canceling search and interrupting thread", e);
            throw Throwables.propagate(e);
        } catch (ExecutionException e) {
            LOGGER.error("Execution exception during search", e);
            // The wrapper is unwrapped, so the search's own failure is rethrown: as is if it is
            // unchecked, otherwise wrapped in a RuntimeException.
            throw Throwables.propagate(e.getCause());
        } catch (TimeoutException e) {
            // Cancelling with interruption stops the abandoned search before the timeout is
            // rethrown unchecked.
            future.cancel(true);
            LOGGER.info("Timeout exception during search", e);
            throw Throwables.propagate(e);
        }
    }

    @Override
    public ProblemSetup getProblemSetup(DeckingProblemData inData) {
        return new RehandleProblemSetup(inData);
    }

    private static final Logger LOGGER = Logger.getLogger(RehandleDecker.class);
}

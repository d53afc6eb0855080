/*
 * Finds the best slot for one container by trying every candidate slot rather than running an
 * iterative search. For each slot it builds a decision state that holds a single
 * DeckingAssignmentDv and hashes it. It then registers a solution with the shell's solution
 * service and scores it against the named objective. After the loop it takes the objective's top
 * score, fetches the matching solution by that score's hash code, and wraps both in a search
 * result with a never-stop condition.
 */
package com.talbero.yard.deckingengine;

import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.RiseShell;
import com.talbero.optimization.rise.dv.BasicDecisionState;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.dv.DecisionVariable;
import com.talbero.optimization.rise.dv.DecisionVariableService;
import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.ObjectiveService;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.counts.ImmutableSearchCounters;
import com.talbero.optimization.rise.search.counts.NeverStopCondition;
import com.talbero.optimization.rise.search.counts.SearchCounters;
import com.talbero.optimization.rise.search.counts.StopCondition;
import com.talbero.optimization.rise.search.future.BasicSearchResult;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.soln.SolutionService;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Decking engine to find the best decking slot for a container
 */
public class IntraBlockDecker extends AbstractRiseDecker {
    public static final String BEAN_ID = "intraBlockDecker";

    /**
     * Looks up the objective by name in the shell's objective service; searchForBestSlot scores
     * every candidate solution against this objective.
     */
    @Override
    public Objective getObjective(RiseShell inShell) {
        ObjectiveService objectiveService = inShell.findResource(RiseResources.OBJECTIVE_SERVICE);

        return objectiveService.getObjective("IntraBlockDeckerObjective");
    }

    /**
     * searchForBestSlot casts the shell's PROBLEM_SETUP resource back to DeckingProblemSetup, so
     * the setup returned here must stay of that type.
     */
    @Override
    public ProblemSetup getProblemSetup(DeckingProblemData inData) {
        return new DeckingProblemSetup(inData);
    }

    /**
     * Exhaustive evaluation: with N candidate slots it builds and scores exactly N
     * single-assignment solutions, then reads the winner from the objective.
     */
    @NotNull
    @Override
    public SearchResult searchForBestSlot(@NotNull RiseShell inShell) {

        // Start time for the elapsed value reported in the search counters.
        long mark = System.currentTimeMillis();
        DeckingProblemSetup problemSetup = (DeckingProblemSetup) inShell.findResource(RiseResources.PROBLEM_SETUP);

        DeckingProblemData problemData = (DeckingProblemData) problemSetup.getProblemData();
        IDeckingContainer containerToDeck = problemData.getContainerForDecking();
        Objective objective = getObjective(inShell);


        SolutionService solnService = inShell.findResource(RiseResources.SOLN_SERVICE);

        // add each decking slot to the solution service and evaluate it against the objective.
        DecisionStateHasher hasher = inShell.<DecisionVariableService>findResource(RiseResources.DV_SERVICE).createHasher();
        // If there are no candidate slots, nothing is added, and the null check on the top score
        // below yields a null best solution.
        for (IDeckingSlot slot : problemData.getSlotsForDecking()) {
            DecisionVariable assignmentDv = new DeckingAssignmentDv(containerToDeck, slot);
            DecisionState state = BasicDecisionState.create(assignmentDv);
            // The hash must be assigned before the solution is built, because the best solution is
            // later fetched from the solution service by the top score's hash code.
            hasher.assignHash(state);
            Solution solution = solnService.buildAndAdd(state);

            // Scores the solution and records it with the objective, which is what lets
            // getTopScore pick the best across all slots.
            objective.evaluateAndAdd(solution);
        }

        LOGGER.debug("Starting search for best solution");
        ObjectiveScore bestScore = objective.getTopScore();
        // A null top score means no slot was scored, so the result carries no solution rather than
        // failing on the lookup.
        Solution bestSolution = bestScore == null ? null : solnService.getSolution(bestScore.getHashCode());
        long elapsed = System.currentTimeMillis() - mark;

        StopCondition stop = new NeverStopCondition();
        // Only the elapsed milliseconds are filled in; the other four counters are zero because no
        // search iterations run.
        SearchCounters counters = new ImmutableSearchCounters(elapsed, 0, 0, 0, 0);

        return new BasicSearchResult(stop, counters, bestScore, bestSolution);
    }

    private static final Logger LOGGER = Logger.getLogger(IntraBlockDecker.class);
}

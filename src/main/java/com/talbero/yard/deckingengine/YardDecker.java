/*
 * Picks a decking slot for one container by scoring every candidate instead of running a search.
 * For each slot in the problem data it builds a decision state with a single decking-assignment
 * variable, hashes it, stores it as a solution and evaluates it against the intra-block objective.
 * The objective's top score then leads back, through its hash code, to the stored solution that
 * earned it. The problem setup and the objective, solution and decision-variable services all come
 * from the shell, which must already hold a DeckingProblemSetup as its problem-setup resource. The
 * result reports elapsed time with zeroed search counts and a never-stop condition.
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

public class YardDecker extends AbstractRiseDecker {

  /**
   * Bean identifier for this decker.
   */
  public static final String BEAN_ID = "yardDecker";
  
  @Override
  public Objective getObjective(final RiseShell inShell) {
    final ObjectiveService objectiveService = inShell.findResource(RiseResources.OBJECTIVE_SERVICE);
    // The objective is looked up by name: the one that DeckingProblemSetup (see getProblemSetup) registers.
    return objectiveService.getObjective(DeckingProblemSetup.INTRA_BLOCK_DECKER_OBJECTIVE);

  }

  @Override
  public ProblemSetup getProblemSetup(final DeckingProblemData deckingProblemData) {
    return new DeckingProblemSetup(deckingProblemData);
  }

  @NotNull
  @Override
  public SearchResult searchForBestSlot(@NotNull final RiseShell inShell) {
    //Generate the possible decking slots, evaluate/score/cost them, and return the best. Don't do any search.
    final long startMillis = System.currentTimeMillis();
    // The cast throws ClassCastException if the shell holds any other setup type, such as a
    // RehandleProblemSetup.
    final DeckingProblemSetup problemSetup = (DeckingProblemSetup) inShell.findResource(RiseResources.PROBLEM_SETUP);
    final DeckingProblemData inputProblemData = (DeckingProblemData) problemSetup.getProblemData();
    final IDeckingContainer inputContainer = inputProblemData.getContainerForDecking();
    //There is only the one decision variable - the decking assignment - so each candidate slot is built directly.
    final Objective obj = getObjective(inShell);
    final SolutionService solnService = inShell.findResource(RiseResources.SOLN_SERVICE);
    final DecisionVariableService dvService = inShell.findResource(RiseResources.DV_SERVICE);
    // One hasher is used for all candidates, so every state gets its hash from the same source.
    final DecisionStateHasher hasher = dvService.createHasher();

    // Each slot becomes exactly one candidate solution; the container stays the same for every
    // candidate.
    for (IDeckingSlot slot : inputProblemData.getSlotsForDecking()) {
      final DecisionVariable dv = new DeckingAssignmentDv(inputContainer, slot);
      final DecisionState state = BasicDecisionState.create(dv);
      // The hash has to be assigned before buildAndAdd, because the best solution is looked up
      // later by the hash code carried in its score.
      hasher.assignHash(state);
      final Solution solution = solnService.buildAndAdd(state);
      // Each evaluation adds a score to the objective, so after the loop the objective's top score
      // covers every slot.
      obj.evaluateAndAdd(solution);
    }

    LOGGER.debug("Starting search for best solution");

    //Grab the best score from the objective.
    final ObjectiveScore bestScore = obj.getTopScore();

    //grab the final solution that achieved the score.
    final Solution bestSoln = bestScore == null ? null : solnService.getSolution(bestScore.getHashCode());

    // Elapsed time covers the service lookups, building and scoring all candidates, and picking
    // the best. For example, a start at 1000 ms and a lap at 1042 ms report 42 ms.
    final long lap1 = System.currentTimeMillis();

    final StopCondition stopCondition = new NeverStopCondition();
    // Only elapsed time is filled in; the other counters are zero because no search steps run.
    final SearchCounters counters = new ImmutableSearchCounters(lap1 - startMillis,0,0,0,0);

    // bestScore and bestSoln are both null when the objective reports no top score.
    return new BasicSearchResult(stopCondition,counters,bestScore,bestSoln);
  }




  private static final Logger LOGGER = Logger.getLogger(YardDecker.class);


}

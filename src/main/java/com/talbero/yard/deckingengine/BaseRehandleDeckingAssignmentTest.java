/*
 * Shared base for rehandle decking tests: it builds a test shell from a RehandleProblemSetup, runs
 * a tabu search on it and logs the best result. createShell must come first, since runSearch and
 * both format methods read the shell's problem data and the objective named
 * RehandleDeckerObjective. The shell's solution service is replaced with a checked one, and
 * decking-engine logging is raised to debug before each test.
 */
package com.talbero.yard.deckingengine;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.BaseRiseTest;
import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.RiseTestShell;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveFields;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.search.SearchResources;
import com.talbero.optimization.rise.search.counts.NeverStopCondition;
import com.talbero.optimization.rise.search.engine.BasicSearchCommand;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.search.iteration.EveryIterationLogger;
import com.talbero.optimization.rise.search.iteration.NewHighScoreLogger;
import com.talbero.optimization.rise.search.tabu.SingleThreadedFastEvaluator;
import com.talbero.optimization.rise.soln.CheckedSolutionService;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.nbhd.RehandleDeckingNbhdStrategy;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;

public class BaseRehandleDeckingAssignmentTest extends BaseRiseTest {
  private static final Logger LOGGER = Logger.getLogger(BaseRehandleDeckingAssignmentTest.class);

  /**
   * Must match the name of the objective that the setup registers, because both the search command
   * and formatScore look it up by this name.
   */
  private static final String OBJECTIVE_NAME = "RehandleDeckerObjective";

  /**
   * Runs before every test so the decker's debug history dumps show up in the test output.
   */
  @Before
  public void deckingLogs() {
    _loggerControl.setLevel("com.talbero.yard.deckingengine", Level.DEBUG);
  }

  protected SearchResult runSearch(RiseTestShell inShell) {
    DecisionState start = inShell.getDecisionVariableService().createNewState();
    // The start state gets its hash before it is handed to the command as the starting point of
    // the search.
    inShell.getDecisionVariableService().createHasher().assignHash(start);

    BasicSearchCommand command = new BasicSearchCommand("tabu search", OBJECTIVE_NAME);
    command.withStartOption(start);
    // The stop condition adds no stopping rule of its own.
    command.withStopCondition(new NeverStopCondition());
    command.putValue(SearchResources.NBHD_STRATEGY, new RehandleDeckingNbhdStrategy());
    command.putValue(SearchResources.NBHD_EVALUATOR, new SingleThreadedFastEvaluator());
    // Loggers are stored under keys made from their class; the second reports every iteration
    // because its interval is 1.
    command.putValue(TypedKey.forClass(NewHighScoreLogger.class), new NewHighScoreLogger());
    command.putValue(TypedKey.forClass(EveryIterationLogger.class), new EveryIterationLogger(1));

    SearchResult result = inShell.execute(command);
    LOGGER.info(formatScore(inShell, result));
    LOGGER.info(formatAssignments(inShell, result.getBestSolution()));
    return result;
  }

  /**
   * Lists each objective field of the best score and then the aggregate. For example, fields a and
   * b give "a=0, b=5, aggregate=5".
   */
  protected String formatScore(RiseTestShell inShell, SearchResult inResult) {
    StringBuilder sb = new StringBuilder();

    ObjectiveScore score = inResult.getBestScore();
    Objective objective = inShell.getObjective(OBJECTIVE_NAME);
    ObjectiveFields<ObjectiveScore> fields = objective.getFields();

    for (TypedKey k : fields.getKeys()) {
      sb.append(k.getName()).
          append('=').
          append(fields.getFieldValue(k, score).toString()).
          append(", ");
    }
    sb.append("aggregate=").append(score.getScore());
    return sb.toString();
  }

  /**
   * Builds "assignedContainersToSlots=<container> decked to <slot>" from the solution's decking
   * results.
   */
  protected String formatAssignments(RiseTestShell inShell, Solution inSolution) {
    IDeckingProblemData data = (IDeckingProblemData) inShell.getProblemData();
    IDeckingResults results = (IDeckingResults) inSolution.getResults();
    StringBuilder sb = new StringBuilder();

    sb.append("assignedContainersToSlots=")
        .append(results.getContainer())
        .append(" decked to ")
        .append(results.getSlot());
    return sb.toString();
  }

  protected RiseTestShell createShell(IDeckingProblemData inProblemData) {
    // The problem data must really be a DeckingProblemData, because the setup only accepts that
    // class.
    RehandleProblemSetup setup = new RehandleProblemSetup((DeckingProblemData) inProblemData);
    RiseTestShell shell = new RiseTestShell(setup);
    // Swaps the solution service for a checked one that builds its results with
    // RehandleDeckingCheckedResultsBuilder.
    shell.withOverride(
        RiseResources.SOLN_SERVICE,
        new CheckedSolutionService(
            RehandleDeckingCheckedResultsBuilder::new
        )
    );
    return shell;
  }

}

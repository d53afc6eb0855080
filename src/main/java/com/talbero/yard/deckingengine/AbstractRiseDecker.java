/*
 * Turns one decking request into a list of chosen yard slots by running a search and reading back
 * its best solutions. executeDecking builds a shell from the subclass's problem setup and lets the
 * subclass search it. It then returns either a single illegal-decking marker or up to three
 * ChosenSlot objects built from the top scores. addDeckingHistory fills each chosen slot by asking
 * every measure of the subclass's objective to explain the solution. logHistory reads the same
 * shell and objective to warn about an empty objective and, at debug level, to dump every scored
 * solution.
 */
package com.talbero.yard.deckingengine;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.RiseShell;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveFields;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.soln.SolutionService;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.objective.AbstractDeckingMeasure;
import com.talbero.yard.deckingengine.objective.SlotInfeasibleMeasure;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the problem setup, the objective and the search. The RiseShell created in
 * executeDecking is the state passed between these hooks and the logging.
 */
public abstract class AbstractRiseDecker implements IDecker {
  private static final Logger LOGGER = Logger.getLogger(AbstractRiseDecker.class);

  /**
   * Fills the slot's details map and scores map from one solution. Every measure of the objective
   * must be an AbstractDeckingMeasure, because each one is cast so it can stream its explanation
   * lines into the multimap.
   */
  protected void addDeckingHistory(ChosenSlot inOutTheChosenSlot,
                                   Solution inSolution,
                                   Objective inObjective,
                                   DeckingProblemData inProblemData,
                                   DeckingParameterSetType inParamSetType,
                                   String inEdStrategy,
                                   String inAllocationFilterName,
                                   String inAllocationGroupName, boolean inDeckingIsTwin) {


    List<Measure> measures = inObjective.getMeasures();
    // A linked multimap keeps each measure's lines in the order the measure emitted them, so
    // positions 0 and 1 further down are that measure's first and second lines.
    ListMultimap<TypedKey, String> map = LinkedListMultimap.create(measures.size());
    for (Measure measure : measures) {
      AbstractDeckingMeasure deckingMeasure = (AbstractDeckingMeasure) measure;
      deckingMeasure.getExplanation(inSolution, s -> map.put(measure.getKey(), s));
    }
    String penaltySetStr = getDeckingPenaltysetString(inParamSetType);


    inOutTheChosenSlot.updateDeckingDetailsMap(
        inProblemData.getConfigurationProviderName(),
        inProblemData.getDataProviderName(),
        inProblemData.getSolveStrategyName(),
        penaltySetStr,
        null,
        inProblemData.isN4detectsAG(),
        inAllocationFilterName,
        inAllocationGroupName
    );

    // This entry is put after updateDeckingDetailsMap has run. If that call already stored this
    // key, Map.put replaces the value with the strategy passed in.
    inOutTheChosenSlot.getDeckingDetailsMap().put(
        DeckingDetailsFieldsEnum.DECKING_STRATEGY.getKey(),
        inEdStrategy);

    for (TypedKey key : map.keySet()) {
      List<String> explanationList = map.get(key);
      // Only measures that gave at least two lines are recorded, and the infeasibility measure is
      // always skipped. The first line is the label and the second is the value. For example,
      // lines ["Row Empty", "40"] store "Row Empty" -> "40", or "Row Empty - Twin" -> "40" when
      // decking a twin.
      if (explanationList.size() > 1 && !key.equals(SlotInfeasibleMeasure.KEY)) {
        String mapKey = explanationList.get(0);
        if (inDeckingIsTwin) {
          mapKey = mapKey + " - Twin";
        }
        inOutTheChosenSlot.getDeckingScoresMap().put(mapKey, explanationList.get(1));
      }
    }
    // The total comes from the score already set on the slot, not from the solution, and is added
    // after all per-measure entries.
    inOutTheChosenSlot.getDeckingScoresMap().put("Total Score", inOutTheChosenSlot.getScore());
  }


  /**
   * Maps four known parameter set types to display labels; any other type falls back to its
   * toString. A null type matches none of the equals checks and reaches that toString call, so
   * callers must pass a non-null type.
   */
  protected String getDeckingPenaltysetString(DeckingParameterSetType inParamSetType) {
    String penaltySetStr;
    if (DeckingParameterSetType.DEPART_VESSEL.equals(inParamSetType)) {
      penaltySetStr = "Departure by Vessel (Export)";
    } else {
      if (DeckingParameterSetType.DEPART_RAIL.equals(inParamSetType)) {
        penaltySetStr = "Depart by Rail";
      } else if (DeckingParameterSetType.DEPART_TRUCK.equals(inParamSetType)) {
        penaltySetStr = "Departure by Truck (Import)";
      } else if (DeckingParameterSetType.TRANSSHIP.equals(inParamSetType)) {
        penaltySetStr = "Arrival and Departure by Vessel (Transship)";
      } else {
        penaltySetStr = inParamSetType.toString();
      }
    }
    return penaltySetStr;
  }


  @Override
  @NotNull
  public List<ChosenSlot> executeDecking(@NotNull DeckingProblemData inProblemData) {


    RiseShell shell = createRiseShell(inProblemData);
    SearchResult searchResult = searchForBestSlot(shell);
    List<ChosenSlot> slotsForDecking = new ArrayList<ChosenSlot>(3);
    // A missing or infeasible best score means no legal slot exists, so the result is exactly one
    // illegal marker. The branches below only decide what gets logged: the two invalid-request
    // cases log an error, and only a valid request gets the history dump.
    if (searchResult.getBestScore() == null || !searchResult.getBestScore().isFeasible()) {
      //We return only illegal decking
      slotsForDecking.add(new ChosenSlot(true));
      if (inProblemData.getContainerForDecking() == null) {
        LOGGER.error("No decking container given");
      } else if (inProblemData.getDeckingIsRehandle() && inProblemData.getContainerForDecking().getCurStackKey() == null) {
        LOGGER.error("Rehandle container has unknown position. Decking impossible.");
      } else {
        logHistory(shell);

      }

    } else {

      SolutionService solnService = shell.findResource(RiseResources.SOLN_SERVICE);
      Objective objective = getObjective(shell);
      // Walks the three top scores in the order the objective returns them. Infeasible scores and
      // solutions with no assigned slot add nothing, so this branch returns between zero and three
      // entries.
      List<ObjectiveScore> topThreeScores = objective.getTopScores(3);
      topThreeScores.forEach(s -> {

        Solution solution = solnService.getSolution(s.getHashCode());
        if (s.isFeasible()) {
          // The first decision variable is read as the decking assignment, which is the only
          // variable DeckingProblemSetup creates.
          DeckingAssignmentDv dv = (DeckingAssignmentDv) solution.getDecisionState().get(0);
          IDeckingSlot selectedSlot = dv.getAssignedSlot();
          DeckingParameterSetType paramType = dv.getContainer().getDeckingParameterSetType();

          if (selectedSlot != null) {
            StackInfo stackInfo = selectedSlot.getStackInfo();

            ChosenSlot theChosenSlot = null;
            // The container goes on top of the stack. For example, a top tier of 2 gives
            // tierToDeck 3, and slot names become "<stack name>.<name of tier 3>".
            long tierToDeck = stackInfo.getTopTier() + 1L;
            String tierToDeckName = stackInfo.getStackInfoTierName(tierToDeck);


            //Fill in Chosen Slot
            if (inProblemData.getDeckingIsTwin()) {
              // A twin move also needs the adjacent stack, and both slots share the same tier.
              // Without an adjacent stack the candidate becomes an illegal marker, which still
              // gets history and is still added to the list.
              StackInfo twinStackInfo = stackInfo.getAdjacentStackInfo();
              if (twinStackInfo != null) {
                LOGGER.debug(twinStackInfo.getName() + " is the chosen adjacent stack for " + stackInfo.getName());
                theChosenSlot = new ChosenSlot(
                    stackInfo.getGKey(),
                    twinStackInfo.getGKey(),
                    stackInfo.getName() + "." + String.valueOf(tierToDeckName),
                    twinStackInfo.getName() + "." + String.valueOf(tierToDeckName),
                    tierToDeck,
                    (long)s.getScore(),
                    stackInfo.getRowIndex(),
                    twinStackInfo.getRowIndex(),
                    false
                );
              } else {
                LOGGER.debug("No adjacent stack found for stack " + stackInfo.getName());
                theChosenSlot = new ChosenSlot(true);
              }

            } else {
              theChosenSlot = new ChosenSlot(stackInfo.getGKey(),
                  stackInfo.getName() + "." + String.valueOf(tierToDeckName),
                  tierToDeck,
                  (long)s.getScore(),
                  stackInfo.getRowIndex(),
                  false
              );
            }
            // Add history
            addDeckingHistory(theChosenSlot, solution, objective, inProblemData,
                paramType, stackInfo.getEdStrategy(), stackInfo.getAllocationFilterName(), stackInfo.getAllocationGroupName(), inProblemData.getDeckingIsTwin());
            slotsForDecking.add(theChosenSlot);
          }
        }
      });
      //Add the usual logging
      logHistory(shell);
    }
    return slotsForDecking;
  }

  /**
   * Must return the objective the search scored, because its top scores, fields and measures are
   * read back after the search.
   */
  public abstract Objective getObjective(RiseShell inShell);

  /**
   * Receives a shell that createRiseShell has already loaded.
   */
  @NotNull
  public abstract SearchResult searchForBestSlot(@NotNull RiseShell inShell);

  public void logHistory(RiseShell inShell) {
    Objective objective = getObjective(inShell);
    // A size of zero means no candidate was scored, so the debug dump below would list nothing.
    if (objective.size() == 0) {
      LOGGER.warn("It appears that all candidate stacks have been filtered out, either by validation or AG filtering, no " +
              "stacks to score.");
    }

    // The dump re-explains every scored solution, so it is built only when debug logging is on.
    if (LOGGER.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      sb.append("Decking History Log:\n");
      sb.append("Objective Size: " + objective.size());
      SolutionService solnService = inShell.findResource(RiseResources.SOLN_SERVICE);
      final ObjectiveFields<ObjectiveScore> fields = objective.getFields();

      // Asking for as many top scores as the objective holds lists every scored solution, not just
      // the best ones.
      final List<ObjectiveScore> allScores = objective.getTopScores(objective.size());

      allScores.forEach(s -> {
        sb.append("\n\nScore hash: " + s.getHashCode());
        Solution solution = solnService.getSolution(s.getHashCode());
        DeckingAssignmentDv dv = (DeckingAssignmentDv) solution.getDecisionState().get(0);
        // An unassigned variable has no slot, so only its score, penalties and explanations are
        // printed.
        if (dv.isAssigned()) {
          IDeckingSlot selectedSlot = dv.getAssignedSlot();
          sb.append("\nSelected slot: " + selectedSlot.toString());
          sb.append(" row " + selectedSlot.getStackInfo().getRowIndex());
          sb.append(" column " + selectedSlot.getStackInfo().getColumnIndex());
        }
        IDeckingResults results = (IDeckingResults) solution.getResults();
        sb.append("\nTotal Score: " + s.getScore()).append("\n" + results.toString());

        sb.append("\nPenalties: {");
        // Prints one line per objective field in the form "  name=value" for this score.
        for (TypedKey k : fields.getKeys()) {
          sb.append("\n  " + k.getName()).append('=').append(fields.getFieldValue(k, s).toString());
        }
        sb.append("\n}");

        List<Measure> measures = objective.getMeasures();
        ListMultimap<TypedKey, String> map = LinkedListMultimap.create(measures.size());
        sb.append("\nExplanations: {\n");
        for (Measure measure : measures) {
          AbstractDeckingMeasure deckingMeasure = (AbstractDeckingMeasure) measure;
          deckingMeasure.getExplanation(solution, s1 -> map.put(measure.getKey(), s1));
        }
        for (TypedKey key : map.keySet()) {
          List<String> explanationList = map.get(key);
          // Uses the same filter as addDeckingHistory, but prints every line of the measure rather
          // than only the first two.
          if (explanationList.size() > 1 && !key.equals(SlotInfeasibleMeasure.KEY)) {
            for (String explanation : explanationList) {
              sb.append("  " + explanation);
            }
            sb.append("\n");
          }
        }
        sb.append("\n}");
      });
      LOGGER.debug(sb);

    }
  }


  public abstract ProblemSetup getProblemSetup(DeckingProblemData inProblemData);

  @NotNull
  public RiseShell createRiseShell(@NotNull DeckingProblemData inData) {
    // The problem is loaded here, before the shell is returned, so every search gets a loaded
    // shell.
    RiseShell shell = new RiseShell(getProblemSetup(inData));
    shell.loadProblem();
    return shell;
  }

}

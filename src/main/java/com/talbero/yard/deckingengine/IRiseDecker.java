/*
 * Runs a Rise-framework search for a decking problem and turns the best feasible solutions into
 * chosen slots. executeDecking fixes the order of work: build and load a shell from
 * getProblemSetup, let the implementation search it, then read up to three top scores from
 * getObjective and fetch each one's solution from the shell's solution service. addDeckingHistory
 * copies each score's objective field values into a chosen slot. logHistory writes the same values
 * for every scored assignment to the log.
 */
package com.talbero.yard.deckingengine;

import com.talbero.framework.util.LogUtils;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;
import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.RiseShell;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveFields;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.problem.ProblemSetup;
import com.talbero.optimization.rise.search.future.SearchResult;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.soln.SolutionService;
import com.talbero.optimization.rise.util.typedkey.TypedKey;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.decking.SlotChoiceCompletionEvent;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This interface is for deckers that use Rise-framework optimized decking solvers.  Its purpose is to provide a
 * common framework for assigning a decking solution, including the common code for extracting the solution decking.
 * <p>
 * Classes implementing this interface must implement the getObjective method with their encapsulated functionality.
 */
public interface IRiseDecker {

	static final Logger LOGGER = Logger.getLogger(IRiseDecker.class);

	/**
	 * Stores each objective field as its toString() value under the field's name. A repeated name
	 * overwrites the earlier entry in the slot's map.
	 */
	default void addDeckingHistory(ChosenSlot inTheChosenSlot, ObjectiveFields<ObjectiveScore> inFields, ObjectiveScore inScore) {
		Map<String, Serializable> deckingScoresMap = inTheChosenSlot.getDeckingScoresMap();
		for (TypedKey k : inFields.getKeys()) {
			String fieldValue = inFields.getFieldValue(k, inScore).toString();
			deckingScoresMap.put(k.getName(), fieldValue);
		}
	}

	@NotNull
	default ISolveCompletionEvent executeDecking(@NotNull final DeckingProblemData inProblemData) {
		final SlotChoiceCompletionEvent resultSCCE;

		RiseShell shell = createRiseShell(inProblemData);
		SearchResult searchResult = searchForBestSlot(shell);

		// When even the best score is infeasible, the event is built with true and carries no slot
		// choices.
		if (!searchResult.getBestScore().isFeasible()) {
			resultSCCE = new SlotChoiceCompletionEvent(true);
		} else {
			// The capacity matches the three top scores read below. Infeasible scores among them
			// are skipped, so fewer slots may be added.
			final List<ChosenSlot> slotsForDecking = new ArrayList<>(3);

			SolutionService solnService = shell.findResource(RiseResources.SOLN_SERVICE);
			Objective objective = getObjective(shell);

			objective.getTopScores(3).forEach(score -> {
				Solution solution = solnService.getSolution(score.getHashCode());
				if (score.isFeasible()) {
					// Only the first decision variable of a solution is read; it holds the slot
					// assignment.
					DeckingAssignmentDv dv = (DeckingAssignmentDv) solution.getDecisionState().get(0);
					IDeckingSlot selectedSlot = dv.getAssignedSlot();

					StackInfo stackInfo = selectedSlot.getStackInfo();
					// The container goes one tier above the current top. For example, a stack
					// whose top tier is 2 is decked at tier 3, and the slot name is the stack
					// name, a dot, and tier 3's name.
					long tierToDeck = stackInfo.getTopTier() + 1L;
					String tierToDeckName = stackInfo.getStackInfoTierName(tierToDeck);

					ChosenSlot theChosenSlot = new ChosenSlot(stackInfo.getGKey(),
					                                          stackInfo.getName() + "." + tierToDeckName,
					                                          tierToDeck,
					                                          (long) score.getScore(),
					                                          stackInfo.getRowIndex(),
					                                          false);
					addDeckingHistory(theChosenSlot, objective.getFields(), score);
					slotsForDecking.add(theChosenSlot);

				}
			});
			// The best solution's results feed only the log below.
			IDeckingResults results = (IDeckingResults) searchResult.getBestSolution().getResults();
			logHistory(shell, LOGGER, results, searchResult.getBestScore());

			resultSCCE = new SlotChoiceCompletionEvent(false);
			// All chosen slots are filed under the first container's ufv gkey; any other
			// containers in the problem get no entry.
			resultSCCE.addPartialSlotChoiceToMap(inProblemData.getContainersForDecking().get(0).getUfvGkey(), slotsForDecking);

		}

		return resultSCCE;
	}

	/**
	 * executeDecking and logHistory both call this with the same shell and read top scores from
	 * the returned objective.
	 */
	Objective getObjective(RiseShell inShell);

	@NotNull
	SearchResult searchForBestSlot(@NotNull RiseShell inShell);

	default void logHistory(RiseShell inShell, Logger inLogger, IDeckingResults inResults, ObjectiveScore inBestScore) {
		StringBuilder sb = new StringBuilder();
		Objective objective = getObjective(inShell);
		SolutionService solnService = inShell.findResource(RiseResources.SOLN_SERVICE);
		ObjectiveFields<ObjectiveScore> fields = objective.getFields();

		// Walks every score the objective holds, not just the top three. Solutions whose first
		// decision variable is unassigned are skipped.
		objective.getTopScores(objective.size()).forEach(score -> {
			Solution solution = solnService.getSolution(score.getHashCode());
			DeckingAssignmentDv dv = (DeckingAssignmentDv) solution.getDecisionState().get(0);
			if (dv.isAssigned()) {
				IDeckingSlot selectedSlot = dv.getAssignedSlot();

				IDeckingResults results = (IDeckingResults) solution.getResults();

				sb.append("\n\nSelected slot: " + selectedSlot.toString())
						.append("\nScore: " + score.getScore())
						.append("\n" + results.toString());
				sb.append("\nPenalties: {");
				for (TypedKey k : fields.getKeys()) {
					sb.append("\n  " + k.getName()).append('=').append(fields.getFieldValue(k, score).toString());
				}
				sb.append("\n}");
			}
		});
		// forceLogAtInfo is used so the history is written at info level.
		LogUtils.forceLogAtInfo(inLogger, sb);
	}

	ProblemSetup getProblemSetup(DeckingProblemData inProblemData);

	@NotNull
	default RiseShell createRiseShell(@NotNull DeckingProblemData inData) {
		RiseShell shell = new RiseShell(getProblemSetup(inData));
		// The problem is loaded here, before the shell is returned, so the search starts on a
		// populated shell.
		shell.loadProblem();

		return shell;
	}
}

package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

/**
 * Non-reefer containers in reefer slots waste reefer slots; this penalty applies to them.
 */
public class ReeferSlotWastingMeasure extends AbstractDeckingMeasure {

	private static final double NO_PENALTY = 0.0;

	public ReeferSlotWastingMeasure() {
		super(KEY, MeasureType.DOUBLE);
	}

	@Override
	public double evaluate(Solution inSolution, Consumer<String> inOutError) {
		DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
		// Returns NaN without reporting an error, unlike the mixed-length measures.
		if (!dv.isAssigned()) {
		    // If the decision variable is not assigned, there are no decking results to check.
			return Double.NaN;
		}

		double penalty = getDeckingPenalty(inSolution, "SLTWSR", inOutError);
		// A zero or negative penalty disables the check before the container and slot are read.
		if (penalty <= NO_PENALTY) {
			return NO_PENALTY;
		}

		IDeckingResults results = (IDeckingResults) inSolution.getResults();
			// The penalty applies only to a non-reefer container placed in a reefer slot.
			if (!results.getContainer().isReefer() && results.getSlot().isReeferSlot()) {
				return penalty;
			}

			return NO_PENALTY;
	}

	@Override
	public String getDisplayName() {
		return "reeferSlotWasting";
	}

	private static final TypedKey<Double> KEY = TypedKey.doubleKey("SLTWSR");
}

/*
 * Returns the ROWMIM penalty when covered rows contain some same-length containers but more
 * different-length ones. An unassigned decision variable gives NaN, and a non-positive penalty
 * gives zero.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import java.util.function.Consumer;

/**
 * If the number of distinct sizes in row is greater than the maximum number of size types that fit in a slot then this
 * penalty applies.
 */
public class MixedLengthRowMimMeasure extends MixedLengthRowMeasure {
	public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWMIM");

	public MixedLengthRowMimMeasure() {
		super(KEY, MeasureType.DOUBLE);
	}

	@Override
	public double evaluate(Solution inSolution, Consumer<String> inOutError) {
		// Only the decision variable at index 0 is checked.
		DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
		if (!dv.isAssigned()) {
			inOutError.accept("No decision variable found, returning NaN");
			return Double.NaN;
		}
		double penaltyROWMIM = getDeckingPenalty(inSolution, "ROWMIM", inOutError);

		// NaN is not <= 0, so a NaN penalty passes this guard and is returned whenever the row
		// condition holds.
		if (penaltyROWMIM <= NO_PENALTY) {
			return NO_PENALTY;
		}

		Tuple<Long, Long> differentAndSameLengthContainersInCoveredRows = this.getDifferentAndSameLengthContainersInCoveredRows(inSolution);
		// Example pairs: (2,1) returns the penalty, while (2,2), (2,0) and (0,0) return zero. The
		// (2,0) case is left to the ROWMIX measure.
		if (differentAndSameLengthContainersInCoveredRows.getFirst() > 0 &&
				differentAndSameLengthContainersInCoveredRows.getSecond()  != 0 &&
				differentAndSameLengthContainersInCoveredRows.getFirst() > differentAndSameLengthContainersInCoveredRows.getSecond()) {
			return penaltyROWMIM;
		}

		return NO_PENALTY;
	}


	@Override
	public String getDisplayName() {
		return "mixedLengthRowMim";
	}
}

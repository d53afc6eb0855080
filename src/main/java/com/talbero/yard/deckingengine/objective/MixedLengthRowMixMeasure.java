/*
 * Returns the ROWMIX penalty when covered rows hold different-length containers and no same-length
 * ones. An unassigned decision variable gives NaN, and a non-positive penalty gives zero.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import java.util.function.Consumer;

/**
 * If a row has more than 1 sizetypes (e.g. 20' and 40' containers) then this penalty applies.
 */

public class MixedLengthRowMixMeasure extends MixedLengthRowMeasure {
	public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWMIX");

	public MixedLengthRowMixMeasure() {
		super(KEY, MeasureType.DOUBLE);
	}

	@Override
	public double evaluate(Solution inSolution, Consumer<String> inOutError) {
		DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
		if (!dv.isAssigned()) {
			inOutError.accept("No decision variable found, returning NaN");
			return Double.NaN;
		}
		double penaltyROWMIX = getDeckingPenalty(inSolution, "ROWMIX", inOutError);

		// A NaN penalty fails this comparison, so it passes the guard and is returned for a
		// qualifying row.
		if (penaltyROWMIX <= NO_PENALTY) {
			return NO_PENALTY;
		}

		Tuple<Long, Long> differentAndSameLengthContainersInCoveredRows = this.getDifferentAndSameLengthContainersInCoveredRows(inSolution);
		// Example pairs: (2,0) returns the penalty, while (0,0), (2,1) and (2,2) return zero.
		// Because this requires same == 0, it never overlaps with the ROWMIM condition.
		if (differentAndSameLengthContainersInCoveredRows.getFirst() > 0 &&
				differentAndSameLengthContainersInCoveredRows.getSecond()  == 0) {
			return penaltyROWMIX;
		}
		return NO_PENALTY;
	}

	@Override
	public String getDisplayName() {
		return "mixedLengthRowMix";
	}
}

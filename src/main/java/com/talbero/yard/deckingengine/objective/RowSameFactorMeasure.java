package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * Objective function measuring if container will be assigned to the dedicated row for its own factor.
 */
public class RowSameFactorMeasure extends AbstractDeckingMeasure {

	/**
	 * The key name matches the penalty name read in evaluate.
	 */
	public static final TypedKey<Double> KEY = TypedKey.doubleKey("ROWSCT");
	private static final double NO_PENALTY = 0.0;

	public RowSameFactorMeasure() {
		super(KEY, MeasureType.DOUBLE);
	}

	@Override
	public double evaluate(final Solution inSolution, final Consumer<String> inOutError) {
		// Only the first decision variable is read; an unassigned one is reported through the
		// error consumer and yields NaN.
		final DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
		if (!dv.isAssigned()) {
			inOutError.accept("No decision variable found, returning NaN");
			return Double.NaN;
		}
		DeckingResults results = (DeckingResults) inSolution.getResults();

		//No penalty when the container qualifies for row optimization.
		boolean useRowOpt = results.isQualifyRowOpt();
		if (useRowOpt)
		{
			return NO_PENALTY;
		}

		//A non-positive penalty counts as no penalty
		double penaltyROWSCT = getDeckingPenalty(inSolution, "ROWSCT", inOutError);
		// NaN fails this test, so a NaN penalty is kept and returned when the penalty case is
		// reached.
		if (penaltyROWSCT <= 0) {
			penaltyROWSCT = NO_PENALTY;
		}

        long totalNumCntrs = results.getNumberOfContainersInSection();
		boolean isSectionHungInto = results.isSectionHungInto();
		// An empty section that is not hung into never draws a penalty, whatever its factor.
		if(totalNumCntrs == 0 && !isSectionHungInto){
			//No containers are assigned to Section, that is not hung into. 
			return NO_PENALTY;
		}

        String sectionFactor = results.getSectionFactor();
        long numCntrsThisSectionFactor = results.getNumberOfContainersThisSectionFactor();
		// This check runs before the equality check so that a factor with no containers yet is not
		// penalised. For example, 0 of 0 containers would otherwise match as equal.
		if(sectionFactor != null && numCntrsThisSectionFactor == 0l){
			//No containers of this section factor in the section yet, then no penalty
			return NO_PENALTY;
		}
        //All containers in the section share the section factor
        if(sectionFactor != null && totalNumCntrs == numCntrsThisSectionFactor){
			// For example, 4 of 4 containers sharing the factor returns the penalty, and 3 of 4
			// returns zero.
			return penaltyROWSCT;
		}
		return NO_PENALTY;
	}


	@Override
	public String getDisplayName() {
		return "rowSameFactor";
	}
}

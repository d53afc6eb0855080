/*
 * A constraint on a measure's value that accepts only finite numbers and ranks finite scores ahead
 * of NaN or infinite ones.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.objective.measure.Constraint;
import com.talbero.optimization.rise.objective.measure.Measure;

public class FiniteNumberConstraint implements Constraint{


	private final Measure _measure;

	public FiniteNumberConstraint(Measure inMeasure) {
		_measure = inMeasure;
	}


	public Measure getMeasure() {
		return _measure;
	}

	public boolean test(double inValue) {
		return Double.isFinite(inValue);
	}

	/**
	 * Returns -1 when only the first score is finite, 1 when only the second is, and 0 when both
	 * are finite or both are not, so two finite values are never ranked against each other here.
	 */
	public int compare(double inScoreOne, double inScoreTwo) {
		if (test(inScoreOne)) {
			return test(inScoreTwo) ? 0 : -1;
		} else {
			return test(inScoreTwo) ? 1 : 0;
}
	}

}

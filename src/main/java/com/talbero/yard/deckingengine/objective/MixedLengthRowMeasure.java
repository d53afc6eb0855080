package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.function.Consumer;

/**
 * If the number of distinct sizes in row is greater than the maximum number of size types that fit in a slot then this
 * penalty applies.
 */
public abstract class MixedLengthRowMeasure extends AbstractDeckingMeasure {
	protected static final double NO_PENALTY = 0.0;

	public MixedLengthRowMeasure(TypedKey<Double> inKey, MeasureType<Double> inMeasureType) {
		super(inKey, inMeasureType);
	}

	@Override
	public abstract double evaluate(Solution inSolution, Consumer<String> inOutError);

	/**
	 * Grabs the number of different and same length containers from 'covered' rows of the solution's results.
	 *
	 * @param inSolution   Solution object whose results are read.
	 * @return tuple of longs with different lengths in the 'covered' row being first.
	 */
	protected Tuple<Long, Long> getDifferentAndSameLengthContainersInCoveredRows(Solution inSolution) {
		DeckingResults deckingResults = (DeckingResults) inSolution.getResults();
		long differentLengths = deckingResults.getDifferentLengthContainersInCoveredRows();
		long sameLengths = deckingResults.getSameLengthContainersInCoveredRows();
		// First is the count of different-length containers, second the count of same-length
		// containers; subclasses index by position.
		return Tuple.create(differentLengths, sameLengths);
	}

	@Override
	public abstract String getDisplayName();
}

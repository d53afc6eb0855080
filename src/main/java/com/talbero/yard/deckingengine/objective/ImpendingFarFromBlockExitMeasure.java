/*
 * Computes the "TIMFFE" cost of placing a container whose outbound carrier departs within a
 * configured number of hours; the cost grows with the slot's block exit proximity in outbound
 * mode. evaluate applies its exits in order: an unassigned decision gives NaN. Each of the
 * following gives zero: a non-positive penalty, missing data or block info, a side TZ block, a
 * missing hours parameter, a missing carrier ETD, or an ETD beyond the window. Otherwise the
 * proximity goes through a step function to a multiplier of 0 to 3, which goes with the penalty to
 * computeCost.
 */
package com.talbero.yard.deckingengine.objective;

import com.google.common.collect.Range;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.optimization.rise.util.piecewise.BasicPiecewiseFunction;
import com.talbero.optimization.rise.util.piecewise.PiecewiseFunction;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import java.util.Date;
import java.util.function.Consumer;

/**
 * Penalizes placing a container far from the block exit when its outbound carrier departs soon.
 */
public class ImpendingFarFromBlockExitMeasure extends AbstractDeckingMeasure {
  private static final double NO_PENALTY = 0.0;

  public ImpendingFarFromBlockExitMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
	public double evaluate(Solution inSolution, Consumer<String> inOutError) {
		DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);

		// unassigned container
		if (!dv.isAssigned()) return Double.NaN;

		//get penalty
		double penalty = getDeckingPenalty(inSolution, "TIMFFE", inOutError);
		// A NaN penalty passes this test, because comparisons with NaN are false, and is handled
		// only after the multiplier is known.
		if (penalty <= 0) {
			return NO_PENALTY;
		}

		IDeckingProblemData dpData = getDeckingProblemData();
		if (dpData == null || dpData.getBlockInfo() == null) {
			return NO_PENALTY;
		}
		//check rules applicable
 		if (dpData.getBlockInfo().isHasSideTZ()){
			return NO_PENALTY;
		}

		//get ECParm PHIDEP value
		if (dpData.getEcParmPHIDEPhours() == null) {
			return NO_PENALTY;
		}
		int ecParmPHIDEP = Integer.valueOf(dpData.getEcParmPHIDEPhours());
		// The 3600 * 1000L literal is a long, so the product stays long and cannot overflow int;
		// e.g. 4 hours gives 14,400,000 ms.
		long threshold = (3600 * 1000L) * ecParmPHIDEP;


		//apply rule if ObVisitETD - CurrentTime < PHIDEP
		DeckingResults results = (DeckingResults)inSolution.getResults();
		Date obVisitETD = results.getContainer().getObCarrierETD();  //outbound visit
		//check no outbound visit
		if (obVisitETD == null) {
			return NO_PENALTY;
		}

		Date afterThreshold = new Date(TimeUtils.getCurrentTimeMillis() + threshold);
		// Zero cost follows only when the ETD is strictly later than now plus the window; an ETD
		// exactly at the window edge, or already in the past, goes on to be penalised.
		if (afterThreshold.before(obVisitETD)) {
			return NO_PENALTY;
    }


    //[basic] - with proximity to block exit using the container outbound mode
		double proximityToBlockExit = results.getBlockExitProximityUsingContainerOutboundMode();

    double multiplier;
    try {
      // An out-of-range proximity is reported and then charged at the top multiplier of 3, unlike
      // the zero fallback in DumpItFastMeasure.
      multiplier = _basicPiecewiseFunction.evaluate(proximityToBlockExit);
    } catch(IllegalArgumentException iae) {
      inOutError.accept("Proximity calculated outside of expected range (" + proximityToBlockExit + ")");
      multiplier = 3d;
    }

    //evaluate penalty
    if (multiplier <= NO_PENALTY) {
      return NO_PENALTY;
    } else {
      //cost is NAN if penalty is NAN
      if (Double.isNaN(penalty)) {
        return Double.NaN;
      }
      return computeCost(penalty, multiplier, inOutError);
    }
  }

	/**
	 * Each segment excludes its upper end except the last, which includes 1.0; e.g. proximity 0.6
	 * falls in [0.51, 0.76) and gives multiplier 2.
	 */
	private final PiecewiseFunction _basicPiecewiseFunction = new BasicPiecewiseFunction()
      .addConstantSegment(Range.closedOpen(0d, 0.26), 0d)   //(   ...   26%) multiplier 0
      .addConstantSegment(Range.closedOpen(0.26, 0.51), 1d) //(26%  ...   51%) multiplier 1
      .addConstantSegment(Range.closedOpen(0.51, 0.76), 2d) //(51%  ...   76%) multiplier 2
      .addConstantSegment(Range.closed(0.76, 1d), 3d);      //(76% ... 100%] multiplier 3

	private static final TypedKey<Double> KEY = TypedKey.doubleKey("TIMFFE");

  @Override
  public String getDisplayName() {
    return "ImpendingFarFromBlockExit";
  }
}

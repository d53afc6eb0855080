package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

/**
 * Charges rehandles for height, one "SLTHGT" penalty per tier above the first tier.
 */
public class RehandleHeightMeasure extends AbstractDeckingMeasure {

  private static final TypedKey<Double> KEY = TypedKey.doubleKey("SLTHGT");


  public RehandleHeightMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(Solution inSolution, Consumer<String> inOutError) {

    IDeckingResults results = (IDeckingResults) inSolution.getResults();

    //This soft constraint should be studied only for rehandles.
    if (!StackInfo.StackCategoryType.PROBABLE_REHANDLE.equals(results.getStackCategory())) {
      return 0;
    }

    //Gets the tier of the slot.
    Long proposedTier = results.getSlot().getTier();
    // A null tier or the first tier costs zero; for example, tier 4 with a penalty of 2 costs 3 *
    // 2 = 6.
    if (proposedTier != null && proposedTier > 1L) {           //If the rehandle is planned above the 1st tier.
      double deckingPenalty = getDeckingPenalty(inSolution, "SLTHGT",
              inOutError);
      //Returns cost = penalty * number of tiers above the 1st tier.
      return computeCost(deckingPenalty, proposedTier - 1, inOutError);
    }
    return 0;
  }

  @Override
  public String getDisplayName() {
    return "rehandleHeight";
  }
}

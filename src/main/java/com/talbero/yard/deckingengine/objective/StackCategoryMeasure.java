/*
 * Scores a decking by the stack category in its results: each known category maps to its own
 * penalty code, whose value getDeckingPenalty returns and whose code is kept as the display name.
 * An unassigned first decision variable gives NaN, DEFAULT_CATEGORY gives 0, and any other
 * category gives NaN with a message. The display name is instance state set by evaluate, so
 * getDisplayName reflects the latest evaluation that matched a category. evaluateAndLog depends on
 * evaluate running before the name is read.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.IDeckingResults;

import java.util.function.Consumer;

import org.apache.commons.lang.NotImplementedException;

public class StackCategoryMeasure extends AbstractDeckingMeasure {

  public static final TypedKey<Double> KEY = TypedKey.doubleKey("StackCategory");

  public StackCategoryMeasure() {
    super(KEY, MeasureType.DOUBLE);
  }

  @Override
  public double evaluate(final Solution inSolution, final Consumer<String> inOutError) throws NotImplementedException {
    IDeckingResults results = (IDeckingResults) inSolution.getResults();
    final DeckingAssignmentDv dv = (DeckingAssignmentDv) inSolution.getDecisionState().get(0);
    if (!dv.isAssigned()) {
      //Return NaN when decking fails
      return Double.NaN;
    }
    double stackScore = 0.0d;
    // A null category fails every equals test, DEFAULT_CATEGORY included, and so ends with NaN.
    StackInfo.StackCategoryType category = results.getStackCategory();
    if (StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKPFH", inOutError);
      // The code is set only when a category matches, so a default or unknown category leaves the
      // code from the previous evaluation in place.
      _selectedCategory = "STKPFH";
    } else if (StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKPFL", inOutError);
      _selectedCategory = "STKPFL";
    } else if (StackInfo.StackCategoryType.MIXED_STACK.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKMIX", inOutError);
      _selectedCategory = "STKMIX";
    } else if (StackInfo.StackCategoryType.EMPTY_STACK.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKMTY", inOutError);
      _selectedCategory = "STKMTY";
    } else if (StackInfo.StackCategoryType.PERFECT_MATCH.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKPFM", inOutError);
      _selectedCategory = "STKPFM";
    } else if (StackInfo.StackCategoryType.PROBABLE_REHANDLE.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKREH", inOutError);
      _selectedCategory = "STKREH";
    } else if (StackInfo.StackCategoryType.BURIED_PLANNED_FETCH.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKFET", inOutError);
      _selectedCategory = "STKFET";
    } else if (StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH.equals(category)) {
      stackScore = getDeckingPenalty(inSolution, "STKFCH", inOutError);
      _selectedCategory = "STKFCH";
    } else if (!StackInfo.StackCategoryType.DEFAULT_CATEGORY.equals(category)) {
      //An unknown category yields NaN; DEFAULT_CATEGORY keeps a score of zero.
      inOutError.accept("Failed to evaluate Stack Category");
      stackScore = Double.NaN;
    }
    return stackScore;
  }

  @Override
  protected double evaluateAndLog( final Solution inSolution, final Consumer<String> inOutMessages ) {

    final double score = evaluate(inSolution, inOutMessages);
    // Logged after evaluate so that the display name is the category code chosen by this call.
    inOutMessages.accept(getDisplayName() + " (" + getKey().getName() + ")");

    return score;
  }

  /**
   * Display name for this measure: the code of the last selected stack category.
   */
  @Override
  public String getDisplayName() {
    return _selectedCategory;
  }

  /**
   * Empty until the first evaluate that matches a category.
   */
  private String _selectedCategory = "";
}

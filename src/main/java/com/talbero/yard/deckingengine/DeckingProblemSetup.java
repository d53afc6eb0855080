/*
 * Defines the decking problem for one container: a single assignment decision variable and one
 * objective that scores candidate slots. Each measure from getDeckingMeasures receives the problem
 * data and is wrapped in a FiniteNumberConstraint. It also enters the summed score with weight
 * 1.0. The slot-infeasible measure is added only as a hard constraint that must be false.
 * Candidates are ranked by a comparator built from these constraint and scaling parts, and
 * subclasses change the scored terms by overriding getDeckingMeasures.
 */
package com.talbero.yard.deckingengine;

import com.talbero.optimization.rise.objective.BasicObjectiveBuilder;
import com.talbero.optimization.rise.objective.ObjectiveFields;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.objective.measure.BooleanConstraint;
import com.talbero.optimization.rise.objective.measure.MultiplyScaling;
import com.talbero.optimization.rise.objective.multi.ConstraintAndScoreComparator;
import com.talbero.optimization.rise.objective.multi.MultiValueObjectiveFields;
import com.talbero.optimization.rise.objective.multi.MultiValueObjectiveParts;
import com.talbero.optimization.rise.objective.multi.ScaledSumEvaluator;
import com.talbero.optimization.rise.problem.AbstractProblemSetup;
import com.talbero.optimization.rise.problem.ProblemData;
import com.talbero.optimization.rise.soln.ResultsBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.objective.AbstractDeckingMeasure;
import com.talbero.yard.deckingengine.objective.DistanceToBlockExitMeasure;
import com.talbero.yard.deckingengine.objective.DumpItFastMeasure;
import com.talbero.yard.deckingengine.objective.EmptyAdjacentStackMeasure;
import com.talbero.yard.deckingengine.objective.FiniteNumberConstraint;
import com.talbero.yard.deckingengine.objective.ImpendingFarFromBlockExitMeasure;
import com.talbero.yard.deckingengine.objective.MixedLengthRowMimMeasure;
import com.talbero.yard.deckingengine.objective.MixedLengthRowMixMeasure;
import com.talbero.yard.deckingengine.objective.ReeferSlotWastingMeasure;
import com.talbero.yard.deckingengine.objective.RehandleHeightMeasure;
import com.talbero.yard.deckingengine.objective.RowEmptyMeasure;
import com.talbero.yard.deckingengine.objective.RowMixedFactorsMeasure;
import com.talbero.yard.deckingengine.objective.RowOptimalMeasure;
import com.talbero.yard.deckingengine.objective.RowOtherFactorsMeasure;
import com.talbero.yard.deckingengine.objective.RowSameFactorMeasure;
import com.talbero.yard.deckingengine.objective.RowTwentyBlockingFortyMeasure;
import com.talbero.yard.deckingengine.objective.SingleForTwinCheDeckingMeasure;
import com.talbero.yard.deckingengine.objective.SlotInfeasibleMeasure;
import com.talbero.yard.deckingengine.objective.StackCategoryMeasure;
import com.talbero.yard.deckingengine.objective.StackSegregationSetFor45Measure;
import com.talbero.yard.deckingengine.objective.TierHeightLimitMeasure;
import com.talbero.yard.deckingengine.objective.TwinForSingleCheDeckingMeasure;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDvFactory;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeckingProblemSetup extends AbstractProblemSetup {
  public static final String INTRA_BLOCK_DECKER_OBJECTIVE = "IntraBlockDeckerObjective";
  public static final String YARD_DECKER_OBJECTIVE = "YardDeckerObjective";
  /**
   * The request data shared by the decision variable, every measure and the results builder.
   */
  final DeckingProblemData _deckingData;

  public DeckingProblemSetup(DeckingProblemData inData) {
    _deckingData = inData;
  }

  @Override
  protected void createDecisionVariables() {
    // Creates one decision variable for the container being decked. AbstractRiseDecker reads it
    // back at position 0 of the decision state.
    addDv(new DeckingAssignmentDvFactory(nextDvIndex(), _deckingData.getContainerForDecking()));
  }

  @Override
  protected void createObjectives() {
    // measures are initialized in the default way - if you need something fancier, do it in subclass
    MultiValueObjectiveParts parts = new MultiValueObjectiveParts();
    List<AbstractDeckingMeasure> measures = getDeckingMeasures();

    registerMeasures(measures, parts);

    // The "slot is not legal" measure is special - it is only used as a hard constraint,
    // not as a scaled score term.
    AbstractDeckingMeasure slotInfeasibleMeasure = new SlotInfeasibleMeasure();
    // This measure is not passed through registerMeasures, so it needs the problem data set here.
    slotInfeasibleMeasure.setDeckingProblemData(_deckingData);
    parts.addConstraint(BooleanConstraint.mustBeFalse(slotInfeasibleMeasure));

    // Built once every constraint and scaling is in parts, and given those parts.
    Comparator<ObjectiveScore> comparator = new ConstraintAndScoreComparator(parts);

    BasicObjectiveBuilder builder = new BasicObjectiveBuilder();
    builder.setObjectiveName(INTRA_BLOCK_DECKER_OBJECTIVE);
    builder.setObjectiveEvaluator(new ScaledSumEvaluator(parts));
    // The raw cast lets the multi-value fields fit the builder's setter.
    builder.setObjectiveFields((ObjectiveFields) new MultiValueObjectiveFields(parts));
    builder.setOutcomePreference(comparator);
    addObjective(builder);
  }

  /**
   * Every measure gets the same three steps. With weight 1.0, a measure value of 40 adds exactly
   * 40 to the scaled sum.
   */
  private void registerMeasures(@NotNull List<AbstractDeckingMeasure> inMeasures,
                                @NotNull MultiValueObjectiveParts inOutParts) {
    // finite number constraints and multiple-by-one for scaling
    inMeasures.forEach((measure) -> {
      measure.setDeckingProblemData(_deckingData);
      inOutParts.addConstraint(new FiniteNumberConstraint(measure));
      inOutParts.addScaling(new MultiplyScaling(measure, 1.0));
    });

  }

  /**
   * @return the measures scored by this decking problem
   */
  @NotNull
  protected List<AbstractDeckingMeasure> getDeckingMeasures() {

    List<AbstractDeckingMeasure> measures = new ArrayList<>();

    measures.add(new DistanceToBlockExitMeasure());

    measures.add(new DumpItFastMeasure());

    measures.add(new EmptyAdjacentStackMeasure());

    measures.add(new MixedLengthRowMixMeasure());
    measures.add(new MixedLengthRowMimMeasure());
    measures.add(new ReeferSlotWastingMeasure());
    measures.add(new RowEmptyMeasure());
    measures.add(new RowOptimalMeasure());
    measures.add(new RowMixedFactorsMeasure());
    measures.add(new RowOtherFactorsMeasure());
    measures.add(new RowSameFactorMeasure());
    measures.add(new RowTwentyBlockingFortyMeasure());
    measures.add(new StackCategoryMeasure());
    measures.add(new StackSegregationSetFor45Measure());

    measures.add(new TierHeightLimitMeasure());
    measures.add(new RehandleHeightMeasure());
    measures.add(new ImpendingFarFromBlockExitMeasure());
    measures.add(new TwinForSingleCheDeckingMeasure());
    measures.add(new SingleForTwinCheDeckingMeasure());
    return measures;
  }


  @Override
  public ProblemData getProblemData() {
    // Returns the same data object that the decision variable and measures use.
    return _deckingData;
  }

  @Override
  public ResultsBuilder createResultsBuilder() {
    // Results are built from the same request data as the measures.
    return new DeckingResultsBuilder(_deckingData);
  }

}

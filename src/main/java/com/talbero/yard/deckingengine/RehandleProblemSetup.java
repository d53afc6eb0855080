/*
 * Builds the optimization problem for rehandle decking. It keeps the decking problem data,
 * registers one decking-assignment decision variable for the container being decked, and assembles
 * one objective under REHANDLE_DECKER_OBJECTIVE. That objective sums twenty-one decking measures,
 * each scaled by 1.0 and each required to produce a finite number. It adds a slot-infeasibility
 * measure that must evaluate to false. Outcomes are ranked by a comparator that looks at both the
 * constraints and the score. Every measure receives the same problem data before it is registered.
 */
package com.talbero.yard.deckingengine;

import com.talbero.optimization.rise.objective.BasicObjectiveBuilder;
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
import com.talbero.yard.deckingengine.objective.RehandleReeferDoorDirectionMeasure;
import com.talbero.yard.deckingengine.objective.RowEmptyMeasure;
import com.talbero.yard.deckingengine.objective.RowMixedFactorsMeasure;
import com.talbero.yard.deckingengine.objective.RowOptimalMeasure;
import com.talbero.yard.deckingengine.objective.RowOtherFactorsMeasure;
import com.talbero.yard.deckingengine.objective.RowSameFactorMeasure;
import com.talbero.yard.deckingengine.objective.RowTwentyBlockingFortyMeasure;
import com.talbero.yard.deckingengine.objective.SlotInfeasibleMeasure;
import com.talbero.yard.deckingengine.objective.StackCategoryMeasure;
import com.talbero.yard.deckingengine.objective.StackSegregationSetFor45Measure;
import com.talbero.yard.deckingengine.objective.TierHeightLimitMeasure;
import com.talbero.yard.deckingengine.objective.TimeCostRehandleOtherRowMeasure;
import com.talbero.yard.deckingengine.objective.TimeCostRehandleRowsMeasure;
import com.talbero.yard.deckingengine.objective.TimeCostRehandleSlotsMeasure;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDvFactory;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RehandleProblemSetup extends AbstractProblemSetup {

  /**
   * Objective name used to register the objective here and to find it again through the objective
   * service.
   */
  public static final String REHANDLE_DECKER_OBJECTIVE = "RehandleDeckerObjective";

  /**
   * Only stores the data; the decision variable and the objective are built later in
   * createDecisionVariables and createObjectives, which both read this field.
   */
  public RehandleProblemSetup(final DeckingProblemData inData) {
    _deckingData = inData;
  }

  @Override
  public ProblemData getProblemData() {
    return _deckingData;
  }


  @Override
  public ResultsBuilder createResultsBuilder() {
    // The results builder reads the same data instance the measures score against.
    return new DeckingResultsBuilder(_deckingData);
  }

  @Override
  protected void createDecisionVariables() {
    // This is the only decision variable: the container to be decked, indexed by the next free
    // index the base class hands out.
    addDv(new DeckingAssignmentDvFactory(nextDvIndex(),_deckingData.getContainerForDecking()));
  }

  @Override
  protected void createObjectives() {
    final MultiValueObjectiveParts parts = new MultiValueObjectiveParts();
    final List<AbstractDeckingMeasure> measures = getDeckingMeasures();
    // Regular measures are registered first; each one gets the problem data, a finite-number
    // constraint and a 1.0 scaling on the shared parts.
    registerMeasures(measures,parts);
    //SlotInfeasible is added separately, as a hard constraint that must be false.
    final AbstractDeckingMeasure slotInfeasibleMeasure = new SlotInfeasibleMeasure();
    slotInfeasibleMeasure.setDeckingProblemData(_deckingData);
    // SlotInfeasibleMeasure gets no scaling here, so it enters the parts only as a must-be-false
    // constraint and adds nothing to the scaled sum.
    parts.addConstraint(BooleanConstraint.mustBeFalse(slotInfeasibleMeasure));
    // Built after all constraints and scalings are in parts, so the comparator covers the finite
    // checks and the infeasibility check alike.
    Comparator<ObjectiveScore> comparator = new ConstraintAndScoreComparator(parts);

    final BasicObjectiveBuilder b = new BasicObjectiveBuilder();
    b.setObjectiveName(REHANDLE_DECKER_OBJECTIVE);
    // Evaluator, fields and outcome preference all read the same parts object, so they agree on
    // which measures and constraints exist.
    b.setObjectiveEvaluator(new ScaledSumEvaluator(parts));
    b.setObjectiveFields(new MultiValueObjectiveFields(parts));
    b.setOutcomePreference(comparator);
    addObjective(b);
  }


  /**
   * For each measure: inject the problem data first so it can evaluate, require its value to be
   * finite, and add it to the sum with weight 1.0 so all measures count equally.
   */
  private void registerMeasures(@NotNull final List<AbstractDeckingMeasure> inMeasures, @NotNull final MultiValueObjectiveParts inOutParts) {
    inMeasures.forEach(m -> {
      m.setDeckingProblemData(_deckingData);
      inOutParts.addConstraint(new FiniteNumberConstraint(m));
      inOutParts.addScaling(new MultiplyScaling(m,1.0));
    });
  }


  @NotNull
  private static List<AbstractDeckingMeasure> getDeckingMeasures() {
    List<AbstractDeckingMeasure> measures = new ArrayList<>();

    measures.add(new StackCategoryMeasure());
    measures.add(new TierHeightLimitMeasure());
    measures.add(new ReeferSlotWastingMeasure());
    measures.add(new StackSegregationSetFor45Measure());
    measures.add(new EmptyAdjacentStackMeasure());
    measures.add(new DistanceToBlockExitMeasure());
    measures.add(new DumpItFastMeasure());
    measures.add(new MixedLengthRowMixMeasure());
    measures.add(new MixedLengthRowMimMeasure());
    measures.add(new RowEmptyMeasure());
    measures.add(new RowOptimalMeasure());
    measures.add(new RowOtherFactorsMeasure());
    measures.add(new RowSameFactorMeasure());
    measures.add(new RowMixedFactorsMeasure());
    measures.add(new RowTwentyBlockingFortyMeasure());
    measures.add(new TimeCostRehandleRowsMeasure());
    measures.add(new TimeCostRehandleSlotsMeasure());
    measures.add(new TimeCostRehandleOtherRowMeasure());
    measures.add(new RehandleHeightMeasure());
    measures.add(new RehandleReeferDoorDirectionMeasure());
    measures.add(new ImpendingFarFromBlockExitMeasure());	
    return measures;
  }

  /**
   * Shared by the results builder, the decision-variable factory and every measure; set once in
   * the constructor.
   */
  final DeckingProblemData _deckingData;

}

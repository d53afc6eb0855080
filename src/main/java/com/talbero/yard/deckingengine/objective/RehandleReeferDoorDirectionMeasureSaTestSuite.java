/*
 * Checks RehandleReeferDoorDirectionMeasure on a container whose current slot is row 7, column 2,
 * and a candidate slot at row 7, column 6, varying the container's reefer flag and door direction.
 * Each test first computes the door-change flag with RehandleReefDoorDirectionResultsBuilder from
 * the container, the problem data's block info and the candidate slot's stack info. It stores that
 * flag on the results and only then builds the Solution, so the measure reads a precomputed flag
 * instead of deriving it. The expectations pin which cases cost the TIMDOR penalty of 20.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.RehandleReefDoorDirectionResultsBuilder;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import org.junit.Assert;
import org.junit.Test;

public class RehandleReeferDoorDirectionMeasureSaTestSuite {

  @Test
  public void testMeasureForNaN() {
    RehandleReeferDoorDirectionMeasure measure = new RehandleReeferDoorDirectionMeasure();
    // A reefer facing FWD, paired below with a NaN penalty.
    IDeckingContainer container = DeckingContainerBuilder.defaultValues()
            .withIsReefer(true).withDoorDirection(DoorDirectionEnum.FWD).build();

    IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(2L).build();
    // The container's current slot goes into the problem data, while the candidate slot goes into
    // the results; both are on row 7.
    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("TIMDOR", Double.NaN)
            .withDeckingContainerSlot(deckingContainerSlot)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(6L).build();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    // The flag must be set before createSolution below, because evaluate only reads
    // results.needChangeReeferDoorDirection().
    drTestUtils.setNeedChangeReeferDoorDirection(
            RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, data.getBlockInfo(), slot.getStackInfo())
    );

    Solution solution = SolutionBuilder.createSolution(deckingResults);
    // NaN is expected here. The NaN penalty fails the <= 0 guard, so it is what evaluate returns
    // once a door change is flagged.
    Assert.assertTrue(Double.isNaN(measure.evaluate(solution)));
  }

  @Test
  public void testMeasureForNonReefer() {
    RehandleReeferDoorDirectionMeasure measure = new RehandleReeferDoorDirectionMeasure();
    // A default container with no reefer flag set, under a positive penalty of 20.
    IDeckingContainer container = DeckingContainerBuilder.defaultValues()
            .build();

    IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(2L).build();
    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("TIMDOR", 20d)
            .withDeckingContainerSlot(deckingContainerSlot)
            .build();

    measure.setDeckingProblemData(data);

    // Each test uses a fresh DeckingResults, so the flags from one case never reach the next.
    DeckingResults deckingResults = new DeckingResults();
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(6L).build();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setNeedChangeReeferDoorDirection(
            RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, data.getBlockInfo(), slot.getStackInfo())
    );

    Solution solution = SolutionBuilder.createSolution(deckingResults);
    // Because the penalty of 20 is positive, an expected result of 0 means the flag computed for
    // this container must be false.
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testCntrDirectionUnknown() {
    RehandleReeferDoorDirectionMeasure measure = new RehandleReeferDoorDirectionMeasure();
    // A reefer whose door direction is UNKNOWN.
    IDeckingContainer container = DeckingContainerBuilder.defaultValues()
            .withIsReefer(true).withDoorDirection(DoorDirectionEnum.UNKNOWN).build();

    IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(2L).build();
    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("TIMDOR", 20d)
            .withDeckingContainerSlot(deckingContainerSlot)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues().withRowIndex(7L).withColIndex(6L).build();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setNeedChangeReeferDoorDirection(
            RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, data.getBlockInfo(), slot.getStackInfo())
    );

    Solution solution = SolutionBuilder.createSolution(deckingResults);
    // The result is 0 despite a penalty of 20, so no change is expected to be flagged when the
    // direction is unknown.
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testEqualDoorDirection() {
    RehandleReeferDoorDirectionMeasure measure = new RehandleReeferDoorDirectionMeasure();
    // NORTH is expected to need no change for this block and slot pair, giving 0.
    IDeckingContainer container = DeckingContainerBuilder.defaultValues()
            .withIsReefer(true).withDoorDirection(DoorDirectionEnum.NORTH).build();

    IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(2L).build();
    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("TIMDOR", 20d)
            .withDeckingContainerSlot(deckingContainerSlot)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(6L).build();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setNeedChangeReeferDoorDirection(
            RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, data.getBlockInfo(), slot.getStackInfo())
    );

    Solution solution = SolutionBuilder.createSolution(deckingResults);
    Assert.assertEquals(0d, measure.evaluate(solution), 0d);
  }

  @Test
  public void testUnEqualDoorDirection() {
    RehandleReeferDoorDirectionMeasure measure = new RehandleReeferDoorDirectionMeasure();
    // SOUTH, on the same block and slot pair as the NORTH test, is the only case here where a
    // change is expected.
    IDeckingContainer container = DeckingContainerBuilder.defaultValues()
            .withIsReefer(true).withDoorDirection(DoorDirectionEnum.SOUTH).build();

    IDeckingSlot deckingContainerSlot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(2L).build();
    IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("TIMDOR", 20d)
            .withDeckingContainerSlot(deckingContainerSlot)
            .build();

    measure.setDeckingProblemData(data);

    DeckingResults deckingResults = new DeckingResults();
    IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
            .withRowIndex(7L).withColIndex(6L).build();
    DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
    drTestUtils.setResultsContainer(container);
    drTestUtils.setResultsSlot(slot);
    drTestUtils.setNeedChangeReeferDoorDirection(
            RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, data.getBlockInfo(), slot.getStackInfo())
    );

    Solution solution = SolutionBuilder.createSolution(deckingResults);
    // When a change is flagged, the penalty of 20 is returned unscaled, charged once per
    // placement.
    Assert.assertEquals(20d, measure.evaluate(solution), 0d);
  }
}

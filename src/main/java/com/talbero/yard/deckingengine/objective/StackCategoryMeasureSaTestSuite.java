/*
 * Tests StackCategoryMeasure by building a one-container, one-slot solution whose results carry a
 * chosen stack category and checking the value the measure returns and any messages it reports.
 * Each of the eight non-default categories is checked against a penalty stored under its own id,
 * and then again with that penalty set to NaN. DEFAULT_CATEGORY is expected to cost 0. A null
 * category is expected to yield NaN together with a single error message. A final check fixes the
 * category count at nine, so adding a category fails the suite until it is covered here.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.Test;

public class StackCategoryMeasureSaTestSuite {

    private static final Logger LOGGER = Logger.getLogger(StackCategoryMeasureSaTestSuite.class);

    @Test
    public void testPerfectMatch() {
        // The expected values differ from test to test, running from 2.0 to 9.0, so each category
        // is checked against a number of its own.
        validateMeasure(StackInfo.StackCategoryType.PERFECT_MATCH, "STKPFM", 2.0d);
    }

    @Test
    public void testEmptyStack() {
        validateMeasure(StackInfo.StackCategoryType.EMPTY_STACK, "STKMTY", 3.0d);
    }

    @Test
    public void testPerfectMatchHeavy() {
        validateMeasure(StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY, "STKPFH", 4.0d);
    }

    @Test
    public void testPerfectMatchLight() {
        validateMeasure(StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT, "STKPFL", 5.0d);
    }

    @Test
    public void testBuriedImminentFetch() {
        validateMeasure(StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH, "STKFCH", 6.0d);
    }

    @Test
    public void testBuriedPlannedFetch() {
        validateMeasure(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH, "STKFET", 7.0d);
    }

    @Test
    public void testProbableRehandle() {
        validateMeasure(StackInfo.StackCategoryType.PROBABLE_REHANDLE, "STKREH", 8.0d);
    }

    @Test
    public void testMixedStack() {
        validateMeasure(StackInfo.StackCategoryType.MIXED_STACK, "STKMIX", 9.0d);
    }

    @Test
    public void testDefault() {
        // The data gets no penalty override here, because the default category is expected to cost
        // nothing whatever the penalties are.
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().build();
        StackCategoryMeasure measure = new StackCategoryMeasure();
        measure.setDeckingProblemData(data);
        IDeckingContainer mockContainer = DeckingContainerBuilder.defaultValues().build();
        IDeckingSlot mockSlot = DeckingSlotBuilder.defaultValues().build();
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(mockContainer);
        drTestUtils.setResultsSlot(mockSlot);
        // DEFAULT_CATEGORY is the one category with no penalty id and no helper call; it must give
        // exactly 0 and leave the message list empty.
        drTestUtils.setResultsStackCategory(StackInfo.StackCategoryType.DEFAULT_CATEGORY);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        List<String> messages = new ArrayList<>();
        // A delta of 0.0 demands exact equality, and messages::add collects whatever the measure
        // reports through its error consumer.
        Assert.assertEquals(0.0d, measure.evaluate(solution, messages::add), 0.0d);
        Assert.assertTrue(messages.isEmpty());
    }

    @Test
    public void testStackCategoryTypes() {
        // Nine values means the eight categories passed to validateMeasure plus DEFAULT_CATEGORY;
        // a new enum value changes this count and fails the test.
        Assert.assertEquals(9, StackInfo.StackCategoryType.values().length);
    }

    @Test
    public void testInvalidCategory() {
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().build();
        StackCategoryMeasure measure = new StackCategoryMeasure();
        measure.setDeckingProblemData(data);
        DeckingResults deckingResults = new DeckingResults();
        IDeckingContainer mockContainer = DeckingContainerBuilder.defaultValues().build();
        IDeckingSlot mockSlot = DeckingSlotBuilder.defaultValues().build();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(mockContainer);
        drTestUtils.setResultsSlot(mockSlot);
        // A null category is the invalid input; unlike a NaN penalty, it must be reported as well
        // as returned as NaN.
        drTestUtils.setResultsStackCategory(null);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        List<String> messages = new ArrayList<>();
        Double evaluatedValue = measure.evaluate(solution, messages::add);
        // Checking both NaN and the exact message text ties this failure to the category lookup
        // rather than to a missing penalty.
        Assert.assertTrue(evaluatedValue.isNaN());
        Assert.assertEquals(1, messages.size());
        Assert.assertEquals("Failed to evaluate Stack Category", messages.get(0));
    }



    /**
     * Shared check for one category: it stores inExpected under inPenaltyId, expects that exact
     * value back with no messages, and then swaps in a NaN penalty and expects NaN, still with no
     * messages.
     */
    private void validateMeasure(StackInfo.StackCategoryType inCategory, String inPenaltyId, Double inExpected) {
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue(inPenaltyId, inExpected).build();
        StackCategoryMeasure measure = new StackCategoryMeasure();
        measure.setDeckingProblemData(data);
        IDeckingContainer mockContainer = DeckingContainerBuilder.defaultValues().build();
        IDeckingSlot mockSlot = DeckingSlotBuilder.defaultValues().build();
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(mockContainer);
        drTestUtils.setResultsSlot(mockSlot);
        drTestUtils.setResultsStackCategory(inCategory);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        List<String> messages = new ArrayList<>();
        // Passing for, say, MIXED_STACK with STKMIX at 9.0 shows that the measure picked the
        // STKMIX penalty for that category.
        Assert.assertEquals(inExpected, measure.evaluate(solution, messages::add), 0.0d);
        Assert.assertTrue(messages.isEmpty());

        //Testing with NaN penalty.
        data = DeckingProblemDataBuilder.defaultValues().withPenaltyValue(inPenaltyId, Double.NaN).build();
        // The same solution and the same uncleared message list are reused, so the isEmpty check
        // below covers both evaluations: a NaN penalty passes through silently rather than being
        // reported.
        measure.setDeckingProblemData(data);
        Assert.assertTrue(Double.isNaN(measure.evaluate(solution, messages::add)));
        Assert.assertTrue(messages.isEmpty());
    }


}

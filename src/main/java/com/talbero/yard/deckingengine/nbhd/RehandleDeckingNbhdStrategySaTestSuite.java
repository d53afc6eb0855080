/*
 * Unit tests for RehandleDeckingNbhdStrategy, which produces a series of candidate-slot
 * neighbourhoods for one decking container. Each test puts a partially mocked DeckingProblemData
 * (the container's current slot plus a list of candidate slots) and a container with a row range
 * straight into the strategy's fields, then calls initFirstNbhd. It then wraps a DeckingResults
 * holding that container in a Solution and asks nextNbhd for a DeckingSlotsNbhd, whose _slots and
 * _moves lists are checked. The later tests pass afterIteration a mocked IterationRecord whose
 * accepted score is never feasible, and each such call moves the strategy from one named
 * neighbourhood to the next until _nextNbhd is null. Private helpers at the end build the slot
 * fixtures and the problem-data mock that every test shares.
 */
package com.talbero.yard.deckingengine.nbhd;

import com.google.common.collect.Lists;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.search.iteration.IterationRecord;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsTestUtils;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.easymock.IMockBuilder;
import org.junit.Assert;
import org.junit.Test;

/**
 * The tests live in the strategy's own package so they can set and read its underscore fields
 * (_deckingProblemData, _deckingContainer, _nextNbhd) and the neighbourhood's _slots and _moves
 * directly, with no search run around them.
 */
public class RehandleDeckingNbhdStrategySaTestSuite {
    private static final Logger LOGGER = Logger.getLogger(RehandleDeckingNbhdStrategySaTestSuite.class);

    /**
     * Checks that a candidate in the same stack as the container's current slot is left out. The
     * container sits in stack 1221 at tier 2, and buildAscBlock holds one slot in stack 1221 at
     * tier 3. That slot must be absent even though the row range 1 to 25 covers every fixture row.
     */
    @Test
    public void testSlotInDeckingContainerStack() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        IDeckingSlot deckingContainerSlot = buildDeckingContainerSlot();
        List<IDeckingSlot> deckingSlots = buildAscBlock();

        // The helper matches on stack gkey alone, so its single hit is the row 22, column 1, tier
        // 3 slot. The size assertion also guards the get(0) used in the final check.
        List<IDeckingSlot> slotsThatAreInTheDeckingCntrSlot =
                findListOfSlotsThatAreInDeckingContainerSlot(deckingContainerSlot, deckingSlots);
        Assert.assertTrue("We have 1 slot that is above the decking container",
                slotsThatAreInTheDeckingCntrSlot.size() == 1);

        // Row range 1 to 25 spans all fixture rows 21 to 25, so the row range cannot be what keeps
        // the stacked slot out.
        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(25L)
                        .withDeckingRangeRowMin(1L).build();
        // Both fields are assigned before initFirstNbhd, so the first neighbourhood is prepared
        // from this slot data and this container.
        strategy._deckingProblemData = createDeckingProblemData(deckingContainerSlot, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        // setResultsContainer registers the container in the results before SolutionBuilder wraps
        // them, so the solution carries the container's decision without any slot assigned yet.
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // The cast assumes nextNbhd returns a DeckingSlotsNbhd. A null result here would make the
        // later _slots access throw NullPointerException.
        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        Assert.assertFalse("Slots should not be present in the neighborhood that are in the same stack as the decking container",
                slotsNbhd._slots.contains(slotsThatAreInTheDeckingCntrSlot.get(0)));
    }

    /**
     * Narrows the row range to 24..25. buildAscBlock has two slots in row 24 and one in row 25, so
     * three slots are expected, along with one move.
     */
    @Test
    public void testSlotInDeckingContainerRange() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        List<IDeckingSlot> deckingSlots = buildAscBlock();
        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(25L)
                        .withDeckingRangeRowMin(24L)
                        .build();

        IDeckingSlot deckingContainerSlot = buildDeckingContainerSlot();

        strategy._deckingProblemData = createDeckingProblemData(deckingContainerSlot, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        // This solution doesn't include any work for the decking cntr.
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        Assert.assertTrue(slotsNbhd._slots.size() == 3); // 3 slots in range
        Assert.assertTrue(slotsNbhd._moves.size() == 1);

    }

    /**
     * Uses the same fixture, container slot and 24..25 range as testSlotInDeckingContainerRange.
     * The only change is the constructor argument of 1, and the expected result changes from a
     * three-slot neighbourhood to null. So, for this data, that argument alone decides whether any
     * neighbourhood is produced.
     */
    @Test
    public void testSlotInTraverseRange() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy(1L);
        List<IDeckingSlot> deckingSlots = buildAscBlock();
        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(25L)
                        .withDeckingRangeRowMin(24L)
                        .build();

        IDeckingSlot deckingContainerSlot = buildDeckingContainerSlot();

        strategy._deckingProblemData = createDeckingProblemData(deckingContainerSlot, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        // The supplied offset is one.
        // This solution doesn't include any work for the decking cntr.
        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        // Null here means no neighbourhood object at all, not one with empty lists.
        Assert.assertTrue(slotsNbhd == null);

    }

    /**
     * Uses the full range 1 to 25 and never calls afterIteration, so this checks the starting
     * neighbourhood, its size and its display name.
     */
    @Test
    public void testInitialNbhd() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        List<IDeckingSlot> deckingSlots = buildAscBlock();
        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(25L)
                        .withDeckingRangeRowMin(1L)
                        .build();

        IDeckingSlot deckingContainerSlot = buildDeckingContainerSlot();

        strategy._deckingProblemData = createDeckingProblemData(deckingContainerSlot, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        // Eight of the nine fixture slots are expected. testSlotInDeckingContainerStack shows that
        // the tier 3 slot in the container's stack 1221 is among those left out.
        Assert.assertTrue(slotsNbhd._slots.size() == 8);
        Assert.assertTrue(slotsNbhd._moves.size() == 1);

        Assert.assertEquals("First Nbhd (no planned, rehandle, or imminent stacks)",
                slotsNbhd.getNbhdName());


    }

    /**
     * The container slot is at row 22 in block 1, stack 10. The candidates are a same-row
     * neighbour in stack 11, a row 23 slot in stack 12 and a row 22 slot in block 2, all within
     * rows 2..24. One infeasible iteration must reach the second neighbourhood, which holds two of
     * the three candidates, including the row 23 slot, with one move per slot.
     */
    @Test
    public void testSecondNbhd() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy(1L);
        IDeckingSlot slotRow22Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(10L).build();

        IDeckingSlot slotRow22Col2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(11L).build();

        IDeckingSlot slotRow23Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(2L)
                .withRowIndex(23L).withStackGkey(12L).build();

        IDeckingSlot slotRow22Col1Block2 = DeckingSlotBuilder.defaultValues().withBlockGkey(2L).withSectionGkey(2L)
                .withRowIndex(22L).withStackGkey(20L).build();

        // Capacity 3 matches the three candidates. The container's own slot is not in this list;
        // it reaches the strategy only as the mock's current slot.
        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(3);
        deckingSlots.add(slotRow22Col2Block1);
        deckingSlots.add(slotRow23Col1Block1);
        deckingSlots.add(slotRow22Col1Block2);

        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(24L)
                        .withDeckingRangeRowMin(2L)
                        .build();

        strategy._deckingProblemData = createDeckingProblemData(slotRow22Col1Block1, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        // The first neighbourhood is fetched but not checked. The later afterIteration call comes
        // after a nextNbhd call, as in the other multi-step tests.
        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        // An EasyMock mock records expectations until replay. anyTimes allows zero or more calls,
        // so the test does not depend on how often the strategy asks for feasibility.
        ObjectiveScore score = EasyMock.createMock(ObjectiveScore.class);
        EasyMock.expect(score.isFeasible()).andReturn(false).anyTimes();
        EasyMock.replay(score);

        // getAcceptedScore is the only expectation on this record. Any other method the strategy
        // calls on it during afterIteration would fail as an unexpected call on a default mock.
        IterationRecord iterationRecord = EasyMock.createMock(IterationRecord.class);
        EasyMock.expect(iterationRecord.getAcceptedScore()).andReturn(score).anyTimes();
        EasyMock.replay(iterationRecord);

        // An infeasible accepted score is the input that testFeasibleSolutionsStop shows advancing
        // the strategy to the next named neighbourhood.
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);


        Assert.assertTrue(slotsNbhd._slots.size() == 2);
        Assert.assertTrue(slotsNbhd._moves.size() == 2); // 2 slots in the range. 1 move for each
        Assert.assertTrue(slotsNbhd._slots.contains(slotRow23Col1Block1));

        Assert.assertEquals("Second Nbhd (no imminent stacks)",
                slotsNbhd.getNbhdName());

    }


    /**
     * Uses constructor argument 2, a container slot at row 22, column 3 in stack 10, and three
     * candidates in rows 22, 21 and 23. Unlike the other tests, this one never calls
     * initFirstNbhd. Two infeasible iterations reach the third neighbourhood, which must contain
     * all three candidates in a fixed order.
     */
    @Test
    public void testThirdNbhd() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy(2L);
        IDeckingSlot rehandleSlotRow22Col3Block1 = DeckingSlotBuilder.defaultValues()
                .withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L)
                .withColIndex(3L)
                .withStackGkey(10L).build();

        IDeckingSlot slotRow22Col2Block1 = DeckingSlotBuilder.defaultValues()
                .withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withColIndex(2L)
                .withStackGkey(11L).build();

        IDeckingSlot slotRow21Col1Block1 = DeckingSlotBuilder.defaultValues()
                .withBlockGkey(1L).withSectionGkey(2L)
                .withRowIndex(21L)
                .withColIndex(1L)
                .withStackGkey(12L).build();

        IDeckingSlot slotRow23Col4Block1 = DeckingSlotBuilder.defaultValues()
                .withBlockGkey(1L).withSectionGkey(3L)
                .withRowIndex(23L)
                .withColIndex(4L)
                .withStackGkey(13L).build();

        // Capacity 3 matches the three candidates. The column 3 slot is passed separately as the
        // container's current slot and is not a candidate.
        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(3);
        deckingSlots.add(slotRow22Col2Block1);
        deckingSlots.add(slotRow21Col1Block1);
        deckingSlots.add(slotRow23Col4Block1);


        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(24L)
                        .withDeckingRangeRowMin(2L)
                        .build();

        strategy._deckingProblemData = createDeckingProblemData(rehandleSlotRow22Col3Block1, deckingSlots);
        strategy._deckingContainer = deckingContainer;

        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        ObjectiveScore score = EasyMock.createMock(ObjectiveScore.class);
        EasyMock.expect(score.isFeasible()).andReturn(false).anyTimes();
        EasyMock.replay(score);

        IterationRecord iterationRecord = EasyMock.createMock(IterationRecord.class);
        EasyMock.expect(iterationRecord.getAcceptedScore()).andReturn(score).anyTimes();
        EasyMock.replay(iterationRecord);

        // Each afterIteration and nextNbhd pair advances one neighbourhood, so two pairs go from
        // the first to the third, both using the same always-infeasible record.
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        Assert.assertTrue(slotsNbhd._slots.size() == 3);
        Assert.assertTrue(slotsNbhd._moves.size() == 3); // 3 slots in the range. 1 move for each
        Assert.assertTrue(slotsNbhd._slots.contains(slotRow21Col1Block1));


        Assert.assertEquals("Third Nbhd (all stacks fitting allocations)",
                slotsNbhd.getNbhdName());

        // The expected order is the row 22 slot, then row 23, then row 21. This differs from the
        // insertion order (22, 21, 23), so a neighbourhood that kept insertion order would fail.
        List<IDeckingSlot> expectedSort = Lists.newArrayListWithCapacity(3);
        expectedSort.add(slotRow22Col2Block1);
        expectedSort.add(slotRow23Col4Block1);
        expectedSort.add(slotRow21Col1Block1);

        // This compares positions. A slot missing from the neighbourhood gives indexOf -1 and
        // fails here as well.
        for (IDeckingSlot slot : expectedSort) {
            Assert.assertEquals(slotsNbhd._slots.indexOf(slot), expectedSort.indexOf(slot));
        }
    }

    /**
     * Runs the whole chain with a score that is never feasible. Each afterIteration and nextNbhd
     * pair must yield the next named neighbourhood, second through sixth, and a seventh step must
     * leave _nextNbhd null. The assertions read the strategy's _nextNbhd field, not the value
     * nextNbhd returned.
     */
    @Test
    public void testFeasibleSolutionsStop() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        IDeckingSlot slotRow22Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(10L).build();

        IDeckingSlot slotRow22Col2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(11L).build();

        IDeckingSlot slotRow23Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(2L)
                .withRowIndex(23L).withStackGkey(12L).build();

        IDeckingSlot slotRow22Col1Block2 = DeckingSlotBuilder.defaultValues().withBlockGkey(2L).withSectionGkey(2L)
                .withRowIndex(22L).withStackGkey(20L).build();

        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(3);
        deckingSlots.add(slotRow22Col2Block1);
        deckingSlots.add(slotRow23Col1Block1);
        deckingSlots.add(slotRow22Col1Block2);

        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(24L)
                        .withDeckingRangeRowMin(2L)
                        .build();

        strategy._deckingProblemData = createDeckingProblemData(slotRow22Col1Block1, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();
        // The score is put into replay state here, so it answers isFeasible with false whenever
        // the strategy reaches it through the record.
        ObjectiveScore score = EasyMock.createMock(ObjectiveScore.class);
        EasyMock.expect(score.isFeasible()).andReturn(false).anyTimes();
        EasyMock.replay(score);

        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);

        // This call yields the first neighbourhood, which this test does not assert;
        // testInitialNbhd covers it.
        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        IterationRecord iterationRecord = EasyMock.createMock(IterationRecord.class);
        // getIterationNumber is stubbed to 1 alongside getAcceptedScore, so the strategy may read
        // either value during afterIteration without an unexpected-call failure.
        EasyMock.expect(iterationRecord.getIterationNumber()).andReturn(1).anyTimes();
        EasyMock.expect(iterationRecord.getAcceptedScore()).andReturn(score).anyTimes();
        EasyMock.replay(iterationRecord);

        // get 2nd nbhd
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        Assert.assertEquals("Second Nbhd (no imminent stacks)",strategy._nextNbhd.getNbhdName());

        // get 3rd nbhd
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        Assert.assertEquals("Third Nbhd (all stacks fitting allocations)",strategy._nextNbhd.getNbhdName());

        // get 4th nbhd
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        Assert.assertEquals("Fourth Nbhd (outside accocation, no planned, rehandle, or imminent stacks)",strategy._nextNbhd.getNbhdName());

        // get 5th nbhd
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        Assert.assertEquals("Fifth Nbhd (outside accocation, no imminent stacks)",strategy._nextNbhd.getNbhdName());

        // get 6th nbhd
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        Assert.assertEquals("Sixth Nbhd (outside accocation, no limitations)",strategy._nextNbhd.getNbhdName());

        // no nbhd left
        strategy.afterIteration(iterationRecord);
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNull(strategy._nextNbhd);

    }

    /**
     * Assigns a candidate slot to the container's decision variable before asking for
     * neighbourhoods. It then calls nextNbhd twice without afterIteration between the calls, and
     * expects a neighbourhood with at least one move to still be prepared.
     */
    @Test
    public void testInfeasibleSolutionWithAssignedDV() {
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        IDeckingSlot slotRow22Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(10L).build();

        IDeckingSlot slotRow22Col2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(11L).build();

        IDeckingSlot slotRow23Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(2L)
                .withRowIndex(23L).withStackGkey(12L).build();

        IDeckingSlot slotRow22Col1Block2 = DeckingSlotBuilder.defaultValues().withBlockGkey(2L).withSectionGkey(2L)
                .withRowIndex(22L).withStackGkey(20L).build();

        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(3);
        deckingSlots.add(slotRow22Col2Block1);
        deckingSlots.add(slotRow23Col1Block1);
        deckingSlots.add(slotRow22Col1Block2);

        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(24L)
                        .withDeckingRangeRowMin(2L)
                        .build();

        strategy._deckingProblemData = createDeckingProblemData(slotRow22Col1Block1, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();
        ObjectiveScore score = EasyMock.createMock(ObjectiveScore.class);
        EasyMock.expect(score.isFeasible()).andReturn(false).anyTimes();
        EasyMock.replay(score);

        DeckingResults deckingResults = new DeckingResults();
        DeckingResultsTestUtils drTestUtils = new DeckingResultsTestUtils(deckingResults);
        drTestUtils.setResultsContainer(deckingContainer);
        Solution solution = SolutionBuilder.createSolution(deckingResults);
        //make assigned slot room for decking
        DeckingAssignmentDv dv = (DeckingAssignmentDv) solution.getDecisionState().get(0);
        // The assigned slot, row 22 in stack 11, is also one of the candidates handed to the mock,
        // so the solution already occupies a slot the strategy may offer.
        dv.assignSlot(slotRow22Col2Block1);

        DeckingSlotsNbhd slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);

        IterationRecord iterationRecord = EasyMock.createMock(IterationRecord.class);
        EasyMock.expect(iterationRecord.getIterationNumber()).andReturn(1).anyTimes();
        EasyMock.expect(iterationRecord.getAcceptedScore()).andReturn(score).anyTimes();
        EasyMock.replay(iterationRecord);

        // This second call comes with no afterIteration in between, so the strategy has had no
        // accepted score to react to.
        slotsNbhd = (DeckingSlotsNbhd) strategy.nextNbhd(solution);
        Assert.assertNotNull(strategy._nextNbhd);
        // Only non-emptiness of the moves is checked; the count and which slots appear are left
        // open.
        Assert.assertTrue(!slotsNbhd._moves.isEmpty());

    }

    /**
     * Every candidate here is built with fitsAllocation false, and the three cases show
     * initFirstNbhd choosing its starting neighbourhood from the mix of slots. An imminent-fetch
     * slot with a put slot starts at the fifth neighbourhood. An imminent-fetch slot with a slot
     * that has no moves starts at the fourth. Two imminent-fetch slots start at the sixth.
     */
    @Test
    public void testNbhdsNoAllocation() {
        //fifth
        RehandleDeckingNbhdStrategy strategy = new RehandleDeckingNbhdStrategy();
        // The container's slot is in stack 100, which no candidate shares, so the stack rule
        // removes nothing in these cases.
        IDeckingSlot slotForContainerRow22Col4Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(100L).build();

        IDeckingSlot slotRow22Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(10L).withMovesImminentFetch(1L).withFitsAllocation(false).build();

        IDeckingSlot slotRow22Col2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(11L).withMovesPut(1L).withFitsAllocation(false).build();

        IDeckingSlot slotRow23Col1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(2L)
                .withRowIndex(23L).withStackGkey(12L).withFitsAllocation(false).build();

        IDeckingSlot slotRow22Col3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(1L)
                .withRowIndex(22L).withStackGkey(13L).withMovesImminentFetch(1L).withFitsAllocation(false).build();

        IDeckingContainer deckingContainer =
                DeckingContainerBuilder.defaultValues()
                        .withDeckingRangeRowMax(24L)
                        .withDeckingRangeRowMin(2L)
                        .build();



        // The list is cleared and refilled for each case below, so capacity 3 is only a sizing
        // hint.
        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(3);
        deckingSlots.add(slotRow22Col1Block1);
        deckingSlots.add(slotRow22Col2Block1);

        // The mock returns this same list object. Clearing it later also changes what the earlier
        // strategy's problem data returns, so each case asserts before the list is altered.
        strategy._deckingProblemData = createDeckingProblemData(slotForContainerRow22Col4Block1, deckingSlots);
        strategy._deckingContainer = deckingContainer;
        strategy.initFirstNbhd();

        Assert.assertEquals("Fifth Nbhd (outside accocation, no imminent stacks)", strategy._nextNbhd.getNbhdName());
        //fourth
        strategy = new RehandleDeckingNbhdStrategy();
        // Here the container is set before the problem data; the two fields are assigned in either
        // order ahead of initFirstNbhd.
        strategy._deckingContainer = deckingContainer;

        deckingSlots.clear();
        deckingSlots.add(slotRow22Col1Block1);
        deckingSlots.add(slotRow23Col1Block1);
        strategy._deckingProblemData = createDeckingProblemData(slotForContainerRow22Col4Block1, deckingSlots);
        strategy.initFirstNbhd();

        Assert.assertEquals("Fourth Nbhd (outside accocation, no planned, rehandle, or imminent stacks)",
                strategy._nextNbhd.getNbhdName());
        //sixth
        strategy = new RehandleDeckingNbhdStrategy();
        strategy._deckingContainer = deckingContainer;

        deckingSlots.clear();
        deckingSlots.add(slotRow22Col1Block1);
        deckingSlots.add(slotRow22Col3Block1);
        strategy._deckingProblemData = createDeckingProblemData(slotForContainerRow22Col4Block1, deckingSlots);
        strategy.initFirstNbhd();

        Assert.assertEquals("Sixth Nbhd (outside accocation, no limitations)", strategy._nextNbhd.getNbhdName());
    }

    /**
     * Builds a partial mock in which only getSlotsForDecking and getDeckingContainerCurrentSlot
     * are replaced, so the other DeckingProblemData methods keep their real implementation. Both
     * stubs use anyTimes, so the strategy may call them any number of times. The returned list is
     * the caller's own instance, not a copy.
     */
    private DeckingProblemData createDeckingProblemData(IDeckingSlot inDeckingContainerSlot, List<IDeckingSlot> inDeckingSlots) {
        IMockBuilder<DeckingProblemData> builder = EasyMock.createMockBuilder(DeckingProblemData.class);
        builder.addMockedMethod("getSlotsForDecking");
        builder.addMockedMethod("getDeckingContainerCurrentSlot");

        DeckingProblemData deckingProblemData = builder.createMock();
        EasyMock.expect(deckingProblemData.getSlotsForDecking()).andReturn(inDeckingSlots).anyTimes();
        EasyMock.expect(deckingProblemData.getDeckingContainerCurrentSlot()).andReturn(inDeckingContainerSlot).anyTimes();
        // replay must follow the expectations. Before it, calls on the mock would be recorded as
        // new expectations rather than answered.
        EasyMock.replay(deckingProblemData);
        return deckingProblemData;
    }

    /**
     * The container's slot is row 22, column 1, tier 2 in stack 1221. buildAscBlock's row 22,
     * column 1 slot is in the same stack at tier 3, so exactly one fixture candidate shares the
     * container's stack.
     */
    private IDeckingSlot buildDeckingContainerSlot() {
        IDeckingSlot slotRow22Col1Tier2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(22L)
                        .withRowIndex(22L).withStackGkey(1221L).withSlotTier(2L).withColIndex(1L).build();
        return slotRow22Col1Tier2Block1;
    }

    /**
     * Keeps the candidates whose stack gkey equals the given slot's. Comparing longValue() results
     * compares numbers, not object identity. Both gkeys must be non-null, since longValue() is
     * called on each.
     */
    private List<IDeckingSlot> findListOfSlotsThatAreInDeckingContainerSlot(IDeckingSlot inDeckingSlot,
                                                                            List<IDeckingSlot> inDeckingSlots) {
        List<IDeckingSlot> deckingSlotsThatMatchDeckingContainer = inDeckingSlots.stream()
                .filter(slot -> slot.getStackGkey().longValue() == inDeckingSlot.getStackGkey().longValue())
                .collect(Collectors.toList());
        return deckingSlotsThatMatchDeckingContainer;
    }

    /**
     * Builds nine block 1 slots across rows 21 to 25: two columns per row except row 25, each in
     * its own stack, with the section equal to the row. Every slot except row 22, column 1 carries
     * one move count or stack status, which gives the neighbourhood filters something to act on.
     * Rows 24 and 25 hold the three slots that the 24..25 range tests count.
     */
    private List<IDeckingSlot> buildAscBlock() {
        // Start building the block from 21,22,23,24,25
        IDeckingSlot slotRow21Col1Tier3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(21L)
                .withRowIndex(21L).withColIndex(1L).withStackGkey(1211L).withSlotTier(3L)
                .withMovesImminentFetch(1L).build();

        IDeckingSlot slotRow21Col2Tier3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(21L)
                .withRowIndex(21L).withColIndex(2L).withStackGkey(1212L).withSlotTier(3L)
                .withMovesFetch(1L).build();

        IDeckingSlot slotRow22Col1Tier3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(22L)
                .withRowIndex(22L).withColIndex(1L).withStackGkey(1221L).withSlotTier(3L).build();

        IDeckingSlot slotRow22Col2Tier1Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(22L)
                .withRowIndex(22L).withColIndex(2L).withStackGkey(1222L).withSlotTier(1L)
                .withMovesImminentPut(1L).build();

        IDeckingSlot slotRow23Col1Tier4Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(23L)
                .withRowIndex(23L).withColIndex(1L).withStackGkey(1231L).withSlotTier(4L).withMovesPut(1L).build();

        IDeckingSlot slotRow23Col2Tier5Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(23L)
                .withRowIndex(23L).withColIndex(2L).withStackGkey(1232L).withSlotTier(5L)
                .withTempBlockStackStatus().build();


        IDeckingSlot slotRow24Col1Tier3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(24L)
                .withRowIndex(24L).withColIndex(1L).withStackGkey(1241L).withSlotTier(3L).withStackStatusString("A   ").build();

        IDeckingSlot slotRow24Col2Tier3Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(24L)
                .withRowIndex(24L).withColIndex(2L).withStackGkey(1242L).withSlotTier(3L).withMenWorkingStackStatus().build();

        IDeckingSlot slotRow25Col1Tier2Block1 = DeckingSlotBuilder.defaultValues().withBlockGkey(1L).withSectionGkey(25L)
                .withRowIndex(25L).withColIndex(1L).withStackGkey(1251L).withSlotTier(2L).withStackStatusString("    ").build();

        // The list is in row-then-column order. The tests that use it check sizes and membership,
        // so they do not depend on this order.
        List<IDeckingSlot> slots = Lists.newArrayListWithCapacity(9);
        slots.add(slotRow21Col1Tier3Block1);
        slots.add(slotRow21Col2Tier3Block1);
        slots.add(slotRow22Col1Tier3Block1);
        slots.add(slotRow22Col2Tier1Block1);
        slots.add(slotRow23Col1Tier4Block1);
        slots.add(slotRow23Col2Tier5Block1);
        slots.add(slotRow24Col1Tier3Block1);
        slots.add(slotRow24Col2Tier3Block1);
        slots.add(slotRow25Col1Tier2Block1);
        return slots;
    }


}

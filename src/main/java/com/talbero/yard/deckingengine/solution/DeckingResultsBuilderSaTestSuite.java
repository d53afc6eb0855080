/*
 * Unit tests for DeckingResultsBuilder, built on EasyMock mocks. The two buildResults tests keep
 * buildResults real but replace its scoring helpers with canned answers. They feed it a chain of
 * mocks (DecisionState, then assignment DV, then slot, then stack, then section) whose sequenced
 * returns change between repeated calls, and they check which DeckingResults fields follow those
 * changes. The other tests run real validateStackHeightLimitsExceeded and determineStrategySet
 * against mocked stack and problem data. Each mock must be replayed before use, and verify at the
 * end checks that every fixed-count expectation was used up.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.portal.Tuple;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.Test;

import static org.easymock.EasyMock.anyBoolean;
import static org.easymock.EasyMock.anyLong;
import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createMockBuilder;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

/**
 * Each test method builds its own mocks and results object, so no state is shared between tests
 * apart from the constant below.
 */
public class DeckingResultsBuilderSaTestSuite extends TestCase {

    /**
     * Used both as each container's section factor and as the exact argument expected by
     * getTotalCountOfSectionFactor, so the count of 5 comes back only if buildResults passes the
     * container's own factor through; any other argument is an unexpected call on the strict mock.
     */
    static final String TEST_SECTION_FACTOR = "MOCK_SECTION_FACTOR";

    /**
     * Calls buildResults three times on the same decision state and results object, and relies on
     * sequenced mock returns so that each call sees different section data and, on the third call,
     * a different container.
     */
    @Test
    public void testBuildResults() {
        // Reused across all three calls, so the later assertions check fields that each call
        // overwrites.
        DeckingResults deckingResults = new DeckingResults();

        SectionInfo mockSectionInfo = createMock(SectionInfo.class);
        expect(mockSectionInfo.getRow()).andStubReturn(1L);
        // Sequenced expectations: the first call reads 0 positionables and the later calls read 2.
        // The same pattern for getIsHungInto gives false, then true. This only lines up with the
        // assertions if buildResults reads each value once per invocation.
        expect(mockSectionInfo.getTotalCountOfPositionables()).andReturn(0L).times(1);
        expect(mockSectionInfo.getTotalCountOfPositionables()).andReturn(2L).anyTimes();
        expect(mockSectionInfo.getIsHungInto()).andReturn(false).times(1);
        expect(mockSectionInfo.getIsHungInto()).andReturn(true).anyTimes();
        expect(mockSectionInfo.getTotalCountOfSectionFactor(TEST_SECTION_FACTOR)).andReturn(5L).anyTimes();
        // Three stages, giving 0 on the first call, 1 on the second and 2 from then on; the
        // asserted values show the multiplier goes straight into the results.
        expect(mockSectionInfo.getTwentyBlocking40Multiplier()).andReturn(0L).times(1);
        expect(mockSectionInfo.getTwentyBlocking40Multiplier()).andReturn(1L).times(1);
        expect(mockSectionInfo.getTwentyBlocking40Multiplier()).andReturn(2L).anyTimes();
        // No hanging fore or aft sections, so any logic that follows those links finds nothing to
        // walk.
        expect(mockSectionInfo.getHangForeSection()).andReturn(null).anyTimes();
        expect(mockSectionInfo.getHangAftSection()).andReturn(null).anyTimes();
        replay(mockSectionInfo);

        StackInfo mockStackInfo = createMock(StackInfo.class);
        // Stub returns allow any number of calls without counting toward verify, unlike the
        // sequenced expectations on the section mock.
        expect(mockStackInfo.getSectionInfo()).andStubReturn(mockSectionInfo);
        expect(mockStackInfo.getRowIndex()).andStubReturn(1L);
        expect(mockStackInfo.getColumnIndex()).andStubReturn(1L);
        replay(mockStackInfo);

        DeckingSlot mockDeckingSlot = createMock(DeckingSlot.class);
        expect(mockDeckingSlot.getStackInfo()).andStubReturn(mockStackInfo);
        expect(mockDeckingSlot.getBlockGkey()).andStubReturn(1L);
        replay(mockDeckingSlot);

        // Outbound by vessel; the first two buildResults calls see this container, and the asserts
        // expect its row to count as towards the block exit.
        DeckingContainer mockDeckingContainer1 = createMock(DeckingContainer.class);
        expect(mockDeckingContainer1.getOutboundMode()).andStubReturn(LocTypeEnum.VESSEL);
        expect(mockDeckingContainer1.getSectionFactor()).andReturn(TEST_SECTION_FACTOR).anyTimes();
        expect(mockDeckingContainer1.getNomLength()).andReturn(EquipNominalLengthEnum.NOM20).anyTimes();
        expect(mockDeckingContainer1.getPreferredRowIndex()).andReturn(10L).anyTimes();
        expect(mockDeckingContainer1.getUfvGkey()).andReturn(2L).anyTimes();
        expect(mockDeckingContainer1.isReefer()).andReturn(false).anyTimes();
        replay(mockDeckingContainer1);

        // Identical to the first container except that it leaves by train; this is the only
        // difference behind the towards-exit flag turning false on the third call.
        DeckingContainer mockDeckingContainer2 = createMock(DeckingContainer.class);
        expect(mockDeckingContainer2.getOutboundMode()).andStubReturn(LocTypeEnum.TRAIN);
        expect(mockDeckingContainer2.getSectionFactor()).andReturn(TEST_SECTION_FACTOR).anyTimes();
        expect(mockDeckingContainer2.getNomLength()).andReturn(EquipNominalLengthEnum.NOM20).anyTimes();
        expect(mockDeckingContainer2.getPreferredRowIndex()).andReturn(10L).anyTimes();
        expect(mockDeckingContainer2.getUfvGkey()).andReturn(2L).anyTimes();
        expect(mockDeckingContainer2.isReefer()).andReturn(false).anyTimes();
        replay(mockDeckingContainer2);

        DeckingAssignmentDv mockDV = createMock(DeckingAssignmentDv.class);
        expect(mockDV.isAssigned()).andStubReturn(true);
        expect(mockDV.getAssignedSlot()).andStubReturn(mockDeckingSlot);
        // Returns the vessel container exactly twice, then the train container. With one read per
        // buildResults call, calls one and two get container 1 and call three gets container 2.
        // verify later fails if fewer than two reads happen.
        expect(mockDV.getContainer()).andReturn(mockDeckingContainer1).times(2);
        expect(mockDV.getContainer()).andReturn(mockDeckingContainer2).anyTimes();
        replay(mockDV);

        DecisionState mockDecisionState = createMock(DecisionState.class);
        // Only index 0 is stubbed, so buildResults must read the decision variable at position 0;
        // any other index is an unexpected call.
        expect(mockDecisionState.get(0)).andStubReturn(mockDV);
        replay(mockDecisionState);

        BlockInfo mockBlockInfo = createMock(BlockInfo.class);
        // No side transfer zone, which is the case where outbound mode is allowed to change the
        // towards-exit result (compare the second test).
        expect(mockBlockInfo.isLowRowsAtWS()).andStubReturn(true);
        expect(mockBlockInfo.isHasSideTZ()).andStubReturn(false);
        replay(mockBlockInfo);

        DumpItCloseData mockDumpItCloseData = createMock(DumpItCloseData.class);
        expect(mockDumpItCloseData.isFromWS()).andStubReturn(false);
        expect(mockDumpItCloseData.isFromLS()).andStubReturn(true);
        replay(mockDumpItCloseData);

        DeckingProblemData mockDeckingProblemData = createMock(DeckingProblemData.class);
        expect(mockDeckingProblemData.getBlockInfo()).andStubReturn(mockBlockInfo);
        expect(mockDeckingProblemData.getDumpItCloseData()).andStubReturn(mockDumpItCloseData);
        expect(mockDeckingProblemData.getDeckingContainerCurrentSlot()).andStubReturn(mockDeckingSlot);
        replay(mockDeckingProblemData);

        // Canned mix counts: the first element lands in the same-length count and the second in
        // the different-length count, as asserted below (2 and 1).
        Tuple<Long, Long> inRowCounts = Tuple.create(2l, 1l);

        // Partial mock: only the named helper methods are replaced, while the constructor and
        // buildResults run as real code. The constructor receives the mocked problem data through
        // withConstructor and withArgs.
        DeckingResultsBuilder mockDeckingResultsBuilder = createMockBuilder(DeckingResultsBuilder.class)
                .withConstructor(DeckingProblemData.class)
                .withArgs(mockDeckingProblemData)
                .addMockedMethod("validateStackHeightLimitsExceeded")
                .addMockedMethod("validateAdjacentStacksEmpty")
                .addMockedMethod("getStackCategory")
                .addMockedMethod("determineStrategySet")
                .addMockedMethod("getProximityToBlockExit")
                .addMockedMethod("getMixCounts")
                .addMockedMethod("determineQualifyRowOpt")
                .createMock();

        expect(mockDeckingResultsBuilder
                .validateStackHeightLimitsExceeded(anyObject(IDeckingContainer.class),
                        anyObject(IDeckingSlot.class)))
                .andStubReturn(false);
        expect(mockDeckingResultsBuilder
                .validateAdjacentStacksEmpty(anyObject(IDeckingContainer.class),
                        anyObject(IDeckingSlot.class)))
                .andStubReturn(true);
        expect(mockDeckingResultsBuilder.getStackCategory(anyObject(IDeckingSlot.class), anyObject(IDeckingContainer.class)))
                .andStubReturn(StackInfo.StackCategoryType.EMPTY_STACK);
        expect(mockDeckingResultsBuilder.getMixCounts(anyObject(IDeckingSlot.class), anyObject(IDeckingContainer.class), anyObject(BlockInfo.class)))
                .andStubReturn(inRowCounts);
        // Returns 0.5 for any block, row and flag pair, so both proximity fields (outbound-mode
        // based and dump-it-close based) end up 0.5 whatever flags buildResults passes.
        expect(mockDeckingResultsBuilder
                .getProximityToBlockExit(anyObject(BlockInfo.class), anyLong(), anyBoolean(), anyBoolean()))
                .andStubReturn(0.5);
        // Matched by equality against this exact slot, so buildResults must hand the DV's assigned
        // slot to determineStrategySet or the partial mock throws.
        expect(mockDeckingResultsBuilder.determineStrategySet(mockDeckingSlot))
                .andStubReturn(SharedParameters.getDefaultStrategyName());
        expect(mockDeckingResultsBuilder.determineQualifyRowOpt(anyObject(IDeckingContainer.class), anyObject(SectionInfo.class)))
                .andStubReturn(false);

        // Until replay, calls on the partial mock only record expectations; buildResults can run
        // only after this.
        replay(mockDeckingResultsBuilder);

        // Invoke the buildResults method under test

        mockDeckingResultsBuilder.buildResults(mockDecisionState, deckingResults);

        // First call: all values from the canned helper answers plus the first stage of each
        // sequenced section value (0 containers, not hung into, multiplier 0).
        assertTrue("Stack Category should be STKMTY", deckingResults.getStackCategory() == StackInfo.StackCategoryType.EMPTY_STACK);
        assertFalse("Stack Height Validation should not fail", deckingResults.isFailHeightValidation());
        assertTrue("Adjacent slots should be empty", deckingResults.isAdjacentSlotsEmpty());
        assertTrue("Strategy Set should be 'default'",
                SharedParameters.getDefaultStrategyName().equalsIgnoreCase(deckingResults.getStrategySet()));
        assertEquals("Same length containers in row", 2l, deckingResults.getSameLengthContainersInCoveredRows());
        assertEquals("Different length containers in row", 1l, deckingResults.getDifferentLengthContainersInCoveredRows());
        // Double.compare needs an exact match, which holds because the stubbed 0.5 is passed
        // through without arithmetic.
        assertTrue("Outbound exit range", Double.compare(deckingResults.getBlockExitProximityUsingContainerOutboundMode(), 0.5) == 0);
        assertTrue("Dump it close exit range", Double.compare(deckingResults.getBlockExitProximityUsingDumpItCloseData(), 0.5) == 0);
        assertTrue("Stack should be towards block exit", deckingResults.isDeckingRowIsTowardsBlockExit());
        assertEquals(deckingResults.getNumberOfContainersInSection(), 0);
        assertEquals(deckingResults.isSectionHungInto(), false);
        assertEquals(deckingResults.getSectionFactor(), TEST_SECTION_FACTOR);
        assertEquals(deckingResults.getNumberOfContainersThisSectionFactor(), 5l);
        assertEquals(0l, deckingResults.getTwentyBlocking40Multiplier());
        assertFalse("Qualify for ROWOPT", deckingResults.isQualifyRowOpt());

        // Invoked the second time - with the modified values on a comparing mock SectionInfo object

        mockDeckingResultsBuilder.buildResults(mockDecisionState, deckingResults);
        assertEquals(2, deckingResults.getNumberOfContainersInSection());
        assertEquals(true, deckingResults.isSectionHungInto());
        assertEquals(1, deckingResults.getTwentyBlocking40Multiplier());
        assertTrue("Stack should be towards block exit", deckingResults.isDeckingRowIsTowardsBlockExit());
        assertFalse("Qualify for ROWOPT", deckingResults.isQualifyRowOpt());

        // Third call: the multiplier reaches its last stage (2) and the DV now returns the train
        // container, which flips towards-exit to false with no side transfer zone.
        mockDeckingResultsBuilder.buildResults(mockDecisionState, deckingResults);
        assertEquals(2, deckingResults.getTwentyBlocking40Multiplier());
        assertFalse("Stack should be off block exit", deckingResults.isDeckingRowIsTowardsBlockExit());
        assertFalse("Qualify for ROWOPT", deckingResults.isQualifyRowOpt());

        // Fails if the two fixed-count getContainer expectations or any other counted expectation
        // was not fully consumed.
        EasyMock.verify(mockDV);
        EasyMock.verify(mockDeckingResultsBuilder);
    }

    /**
     * Same setup as the first test but with a side transfer zone and a container switch after one
     * call; both vessel and train containers must then give a row towards the block exit.
     */
    @Test
    public void testBuildResultsForBlockHavingSideTz() {
        DeckingResults deckingResults = new DeckingResults();

        SectionInfo mockSectionInfo = createMock(SectionInfo.class);
        // Every section value is a fixed stub here, because this test checks only the towards-exit
        // flag.
        expect(mockSectionInfo.getRow()).andStubReturn(1L);
        expect(mockSectionInfo.getTotalCountOfSectionFactor(TEST_SECTION_FACTOR)).andStubReturn(5L);
        expect(mockSectionInfo.getTotalCountOfPositionables()).andStubReturn(0L);
        expect(mockSectionInfo.getIsHungInto()).andStubReturn(false);
        expect(mockSectionInfo.getTwentyBlocking40Multiplier()).andStubReturn(0L);
        replay(mockSectionInfo);

        StackInfo mockStackInfo = createMock(StackInfo.class);
        expect(mockStackInfo.getSectionInfo()).andStubReturn(mockSectionInfo);
        expect(mockStackInfo.getRowIndex()).andStubReturn(1L);
        expect(mockStackInfo.getColumnIndex()).andStubReturn(1L);
        replay(mockStackInfo);

        DeckingSlot mockDeckingSlot = createMock(DeckingSlot.class);
        expect(mockDeckingSlot.getStackInfo()).andStubReturn(mockStackInfo);
        expect(mockDeckingSlot.getBlockGkey()).andStubReturn(1L);
        replay(mockDeckingSlot);

        DeckingContainer mockDeckingContainer1 = createMock(DeckingContainer.class);
        expect(mockDeckingContainer1.getOutboundMode()).andStubReturn(LocTypeEnum.VESSEL);
        expect(mockDeckingContainer1.getSectionFactor()).andReturn(TEST_SECTION_FACTOR).anyTimes();
        expect(mockDeckingContainer1.getPreferredRowIndex()).andReturn(10L).anyTimes();
        expect(mockDeckingContainer1.getUfvGkey()).andReturn(2L).anyTimes();
        expect(mockDeckingContainer1.isReefer()).andReturn(false).anyTimes();
        replay(mockDeckingContainer1);

        DeckingContainer mockDeckingContainer2 = createMock(DeckingContainer.class);
        expect(mockDeckingContainer2.getOutboundMode()).andStubReturn(LocTypeEnum.TRAIN);
        expect(mockDeckingContainer2.getSectionFactor()).andReturn(TEST_SECTION_FACTOR).anyTimes();
        expect(mockDeckingContainer2.getPreferredRowIndex()).andReturn(10L).anyTimes();
        expect(mockDeckingContainer2.getUfvGkey()).andReturn(2L).anyTimes();
        expect(mockDeckingContainer2.isReefer()).andReturn(false).anyTimes();
        replay(mockDeckingContainer2);

        DeckingAssignmentDv mockDV = createMock(DeckingAssignmentDv.class);
        expect(mockDV.isAssigned()).andStubReturn(true);
        expect(mockDV.getAssignedSlot()).andStubReturn(mockDeckingSlot);
        // Only one vessel read, so the second buildResults call already sees the train container.
        expect(mockDV.getContainer()).andReturn(mockDeckingContainer1).times(1);
        expect(mockDV.getContainer()).andReturn(mockDeckingContainer2).anyTimes();
        replay(mockDV);

        DecisionState mockDecisionState = createMock(DecisionState.class);
        expect(mockDecisionState.get(0)).andStubReturn(mockDV);
        replay(mockDecisionState);

        BlockInfo mockBlockInfo = createMock(BlockInfo.class);
        expect(mockBlockInfo.isLowRowsAtWS()).andStubReturn(true);
        // Side transfer zone present. This is the only block-level difference from the first test,
        // and here the train container still yields towards-exit true.
        expect(mockBlockInfo.isHasSideTZ()).andStubReturn(true);
        replay(mockBlockInfo);

        DumpItCloseData mockDumpItCloseData = createMock(DumpItCloseData.class);
        expect(mockDumpItCloseData.isFromWS()).andStubReturn(false);
        expect(mockDumpItCloseData.isFromLS()).andStubReturn(true);
        replay(mockDumpItCloseData);

        DeckingProblemData mockDeckingProblemData = createMock(DeckingProblemData.class);
        expect(mockDeckingProblemData.getBlockInfo()).andStubReturn(mockBlockInfo);
        expect(mockDeckingProblemData.getDumpItCloseData()).andStubReturn(mockDumpItCloseData);
        expect(mockDeckingProblemData.getDeckingContainerCurrentSlot()).andStubReturn(mockDeckingSlot);
        replay(mockDeckingProblemData);

        Tuple<Long, Long> inRowCounts = Tuple.create(2l, 1l);

        DeckingResultsBuilder mockDeckingResultsBuilder = createMockBuilder(DeckingResultsBuilder.class)
                .withConstructor(DeckingProblemData.class)
                .withArgs(mockDeckingProblemData)
                .addMockedMethod("validateStackHeightLimitsExceeded")
                .addMockedMethod("validateAdjacentStacksEmpty")
                .addMockedMethod("getStackCategory")
                .addMockedMethod("determineStrategySet")
                .addMockedMethod("getProximityToBlockExit")
                .addMockedMethod("getMixCounts")
                .addMockedMethod("determineQualifyRowOpt")
                .createMock();

        expect(mockDeckingResultsBuilder
                .validateStackHeightLimitsExceeded(anyObject(IDeckingContainer.class),
                        anyObject(IDeckingSlot.class)))
                .andStubReturn(false);
        expect(mockDeckingResultsBuilder
                .validateAdjacentStacksEmpty(anyObject(IDeckingContainer.class),
                        anyObject(IDeckingSlot.class)))
                .andStubReturn(true);
        expect(mockDeckingResultsBuilder
                .getStackCategory(anyObject(IDeckingSlot.class), anyObject(IDeckingContainer.class)))
                .andStubReturn(StackInfo.StackCategoryType.EMPTY_STACK);
        expect(mockDeckingResultsBuilder
                .getMixCounts(anyObject(IDeckingSlot.class), anyObject(IDeckingContainer.class), anyObject(BlockInfo.class)))
                .andStubReturn(inRowCounts);
        expect(mockDeckingResultsBuilder
                .getProximityToBlockExit(anyObject(BlockInfo.class), anyLong(), anyBoolean(), anyBoolean()))
                .andStubReturn(0.5);
        expect(mockDeckingResultsBuilder.determineStrategySet(mockDeckingSlot))
                .andStubReturn(SharedParameters.getDefaultStrategyName());
        expect(mockDeckingResultsBuilder.determineQualifyRowOpt(anyObject(IDeckingContainer.class), anyObject(SectionInfo.class)))
                .andStubReturn(false);

        replay(mockDeckingResultsBuilder);

        // Invoke the buildResults method under test

        mockDeckingResultsBuilder.buildResults(mockDecisionState, deckingResults);
        assertTrue("Stack should be towards block exit", deckingResults.isDeckingRowIsTowardsBlockExit());

        // Invoked the second time - now with the second container, outbound by train

        mockDeckingResultsBuilder.buildResults(mockDecisionState, deckingResults);
        // Contrasts with the third call of the first test, where the train container gave false
        // without a side transfer zone.
        assertTrue("Stack should be towards block exit", deckingResults.isDeckingRowIsTowardsBlockExit());

        // Confirms the single vessel read was consumed, so the second call really ran with the
        // train container.
        EasyMock.verify(mockDV);
        EasyMock.verify(mockDeckingResultsBuilder);
    }

    /**
     * Runs the real height check three times, with sequenced stack heights and CHE height limits,
     * to cover the no-limit, over-limit and within-limit cases.
     */
    @Test
    public void testValidateStackHeightLimitsExceeded() {
        DeckingProblemData dpd = createMock(DeckingProblemData.class);
        StackInfo stackInfo = createMock(StackInfo.class);
        DeckingContainer deckingCntr = createMock(DeckingContainer.class);
        // A fully real builder; only its collaborators are mocked.
        DeckingResultsBuilder drb = new DeckingResultsBuilder(dpd);

        expect(stackInfo.getHeight()).andReturn(777L).once();//Maintain the first invocation as 777
        expect(stackInfo.getHeight()).andReturn(518L).once();//for second invocation we need 518 so that the sum is 777
        // Stubbed with anyTimes, together with the key and status string, so reads made by the
        // real DeckingSlot or the builder don't break the strict mock.
        expect(stackInfo.getMaxStowableTier()).andReturn(4L).anyTimes();
        expect(stackInfo.getGKey()).andReturn(101l).anyTimes();
        expect(stackInfo.getStackStatusString()).andReturn("").anyTimes();
        replay(stackInfo);

        // A real slot; the getContainersInStack expectation below matches by equality against this
        // instance.
        DeckingSlot deckingSlot = new DeckingSlot(stackInfo, 3L);
        DeckingContainer stackCntr1 = createMock(DeckingContainer.class);
        // A stack holding one container. That container's mock is never replayed, so the test
        // depends on the check not calling it.
        List<IDeckingContainer> containersInStack = new ArrayList<IDeckingContainer>();
        containersInStack.add(stackCntr1);

        expect(dpd.getContainersInStack(deckingSlot)).andStubReturn(containersInStack);
        // Limit 0.0 for the first call, then 1000.0. With 259 for the incoming container: the
        // second call gives 777 + 259 = 1036 > 1000 and fails; the third gives 518 + 259 = 777 ≤
        // 1000 and passes.
        expect(dpd.getCheMaxOverHeightLimitCM()).andReturn(0.0).once();
        expect(dpd.getCheMaxOverHeightLimitCM()).andReturn(1000.0).anyTimes();
        replay(dpd);

        //For every invocation the height returned will be 259
        expect(deckingCntr.getHeightCm()).andReturn(259.0).anyTimes();
        // Every call sees the same incoming container height of 259.0.
        replay(deckingCntr);
        // Invoking the validateStackHeightLimitsExceeded first time - not fail because the CHE height constraint is not set
        boolean validateHeightLimitsFailed1 = drb.validateStackHeightLimitsExceeded(deckingCntr, deckingSlot);
        assertFalse("Stack Height Validation should fail, no set CHE height limit",
                validateHeightLimitsFailed1);


        // Invoking the validateStackHeightLimitsExceeded second time - fail because the CHE height constraint is 1000 and
        // sum of stack counter height 777 plus 259 is > 1000
        boolean validateHeightLimitsFailed2 = drb.validateStackHeightLimitsExceeded(deckingCntr, deckingSlot);
        assertTrue("Stack Height Validation should fail, 1000 < 777 + 259",
                validateHeightLimitsFailed2);

        // Invoking the validateStackHeightLimitsExceeded third time - not fail, because
        // sum of stack counter height 518 plus 259 is = 777 and the height limit is now 1000
        boolean validateHeightLimitsFailed3 = drb.validateStackHeightLimitsExceeded(deckingCntr, deckingSlot);
        assertFalse("Stack Height Validation should not fail, 1000 > 518 + 259",
                validateHeightLimitsFailed3);

        // getHeight is expected exactly twice across three calls and is checked here, so the test
        // requires a zero limit to return before the stack height is read. Otherwise 777 would be
        // used up by the first call and the later sums would not match.
        EasyMock.verify(dpd);
        EasyMock.verify(stackInfo);
        EasyMock.verify(deckingCntr);
    }

    /**
     * Checks that determineStrategySet returns the strategy named on the slot's stack, once for
     * the default name and once for another name.
     */
    @Test
    public void testDetermineStrategySet() {
        DeckingProblemData dpd = createMock(DeckingProblemData.class);
        StackInfo stackInfo1 = createMock(StackInfo.class);
        StackInfo stackInfo2 = createMock(StackInfo.class);

        // The problem data mock is never replayed, so this path must not call it.
        DeckingResultsBuilder drb = new DeckingResultsBuilder(dpd);


        // The first stack reports the shared default strategy name, so the builder's answer should
        // equal it ignoring case.
        expect(stackInfo1.getEdStrategy()).andReturn(SharedParameters.getDefaultStrategyName()).anyTimes();
        expect(stackInfo1.getGKey()).andReturn(101l).anyTimes();
        expect(stackInfo1.getStackStatusString()).andReturn("").anyTimes();
        replay(stackInfo1);

        DeckingSlot deckingSlot1 = new DeckingSlot(stackInfo1, 1L);

        //For the second invocation - a new stack info
        expect(stackInfo2.getEdStrategy()).andReturn(new String("alt2")).anyTimes();
        expect(stackInfo2.getGKey()).andReturn(102l).anyTimes();
        expect(stackInfo2.getStackStatusString()).andReturn("").anyTimes();
        replay(stackInfo2);

        DeckingSlot deckingSlot2 = new DeckingSlot(stackInfo2, 1L);

        //First invocation
        String strategySetName1 = drb.determineStrategySet(deckingSlot1);
        //Expect the default strategy set as stack info's strategy is default
        assertTrue("Expecting the strategy set to be default", SharedParameters.getDefaultStrategyName().equalsIgnoreCase(strategySetName1));

        //Second invocation with a diff stack info object
        String strategySetName2 = drb.determineStrategySet(deckingSlot2);
        //Expect the alt2 strategy set as stack info's strategy is alt2
        assertTrue("Expecting the strategy set to be alt2", "alt2".equalsIgnoreCase(strategySetName2));

        // Only the stack mocks are verified, since their anyTimes expectations hold no required
        // counts and the problem data was never replayed.
        EasyMock.verify(stackInfo1);
        EasyMock.verify(stackInfo2);

    }
}

/*
 * Tests LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts against a mocked
 * chain of sections. A central section (row 10) hangs an aft section (row 9) and a fore section
 * (row 11), and each of those hangs the same extra section (row 8); every section stubs its own
 * count. Several mocks answer from fixed call sequences, so each call sees different flags and the
 * eight calls must run in the order written. The container's length and gkey are read through
 * captures that the test resets between calls.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import junit.framework.TestCase;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.easymock.IAnswer;
import org.junit.Test;

/**
 * The EasyMock mocks are built and replayed inside the single test method, so nothing carries over
 * to other tests.
 */
public class LengthInRowCountsResultBuilderSaTestSuite extends TestCase {

    /**
     * Tests that use all cases of the method
     * and include finding SameLengthInRowCount, DifferentLengthInRowCount
     */
    @Test
    public void testCalculateSameAndDifferentLengthInRowCounts() {

        // Every extend flag is true, and all four sections return this one instance from
        // getExtendData.
        SectionInfo.ExtendData extendData = new SectionInfo.ExtendData(
                true, true, true, true, true, true, true, true, true);

        // The extra section answers 8 for both count queries and row 8, and it always extends
        // forward, whatever arguments it gets.
        SectionInfo mockExtraSectionInfo = (SectionInfo) EasyMock.createMock(SectionInfo.class);
        EasyMock.expect(mockExtraSectionInfo.getTotalCountOfLength((EquipNominalLengthEnum) EasyMock.anyObject(),
                EasyMock.anyLong())).andStubReturn(8L);
        EasyMock.expect(mockExtraSectionInfo.getTotalCountOfLengthOtherThan((EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(8L);
        EasyMock.expect(mockExtraSectionInfo.getRow()).andStubReturn(8L);
        EasyMock.expect(mockExtraSectionInfo.getExtendData()).andStubReturn(extendData);
        EasyMock.expect(mockExtraSectionInfo.doesLengthExtendForward((SectionInfo.ExtendData) EasyMock.anyObject(), (EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(true);
        EasyMock.replay(mockExtraSectionInfo);

        // The aft section answers 2 for both counts, sits at row 9 and points its own aft hang at
        // the extra section.
        SectionInfo mockAftSectionInfo = (SectionInfo) EasyMock.createMock(SectionInfo.class);
        EasyMock.expect(mockAftSectionInfo.getTotalCountOfLength((EquipNominalLengthEnum) EasyMock.anyObject(),
                EasyMock.anyLong())).andStubReturn(2L);
        EasyMock.expect(mockAftSectionInfo.getTotalCountOfLengthOtherThan((EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(2L);
        EasyMock.expect(mockAftSectionInfo.getHangAftSection()).andStubReturn(mockExtraSectionInfo);
        EasyMock.expect(mockAftSectionInfo.getRow()).andStubReturn(9L);
        EasyMock.expect(mockAftSectionInfo.getExtendData()).andStubReturn(extendData);
        EasyMock.expect(mockAftSectionInfo.doesLengthExtendForward((SectionInfo.ExtendData) EasyMock.anyObject(), (EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(true);
        EasyMock.replay(mockAftSectionInfo);

        // The fore section answers 4 for both counts, sits at row 11 and points its own fore hang
        // at the extra section.
        SectionInfo mockForeSectionInfo = (SectionInfo) EasyMock.createMock(SectionInfo.class);
        EasyMock.expect(mockForeSectionInfo.getTotalCountOfLength((EquipNominalLengthEnum) EasyMock.anyObject(),
                EasyMock.anyLong())).andStubReturn(4L);
        EasyMock.expect(mockForeSectionInfo.getTotalCountOfLengthOtherThan((EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(4L);
        EasyMock.expect(mockForeSectionInfo.getHangForeSection()).andStubReturn(mockExtraSectionInfo);
        EasyMock.expect(mockForeSectionInfo.getRow()).andStubReturn(11L);
        EasyMock.expect(mockForeSectionInfo.getExtendData()).andStubReturn(extendData);
        EasyMock.expect(mockForeSectionInfo.doesLengthExtendForward((SectionInfo.ExtendData) EasyMock.anyObject(), (EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(true);
        EasyMock.replay(mockForeSectionInfo);

        // The central section counts 1 for both queries at row 10. Its hang links lead to the aft
        // and fore mocks above.
        SectionInfo mockSectionInfo = (SectionInfo) EasyMock.createMock(SectionInfo.class);
        EasyMock.expect(mockSectionInfo.getHangAftSection()).andStubReturn(mockAftSectionInfo);
        EasyMock.expect(mockSectionInfo.getHangForeSection()).andStubReturn(mockForeSectionInfo);
        EasyMock.expect(mockSectionInfo.getRow()).andStubReturn(10L);
        EasyMock.expect(mockSectionInfo.getExtendData()).andStubReturn(extendData);
        EasyMock.expect(mockSectionInfo.getTotalCountOfLength((EquipNominalLengthEnum) EasyMock.anyObject(),
                EasyMock.anyLong())).andStubReturn(1L);
        EasyMock.expect(mockSectionInfo.getTotalCountOfLengthOtherThan((EquipNominalLengthEnum) EasyMock.anyObject())).andStubReturn(1L);
        // For NOM45 the first two calls answer false and the third answers true; the mock is
        // strict about counts, so a fourth NOM45 call would throw.
        EasyMock.expect(mockSectionInfo.doesLengthExtendForward(extendData, EquipNominalLengthEnum.NOM45)).andReturn(false).times(2).andReturn(true).times(1);
        // For NOM40 the sequence is one false then one true. Any other argument pair has no
        // expectation on this mock.
        EasyMock.expect(mockSectionInfo.doesLengthExtendForward(extendData, EquipNominalLengthEnum.NOM40)).andReturn(false).times(1).andReturn(true).times(1);
        EasyMock.replay(mockSectionInfo);

        StackInfo mockStackInfo = (StackInfo) EasyMock.createMock(StackInfo.class);
        EasyMock.expect(mockStackInfo.getSectionInfo()).andStubReturn(mockSectionInfo);
        // The first five calls see a yard that ignores partial overhang and later calls see one
        // that respects it, so these answers depend on how many queries earlier calls made.
        EasyMock.expect(mockStackInfo.doesYardRespectPartialOverhang()).andReturn(false).times(5).andReturn(true).anyTimes();
        // Only the very first query gets false. The second expectation then answers true for every
        // later call.
        EasyMock.expect(mockStackInfo.does45OverhangExtraRow()).andReturn(false).times(1);
        EasyMock.expect(mockStackInfo.does45OverhangExtraRow()).andReturn(true).anyTimes();
        EasyMock.replay(mockStackInfo);

        // The mock is created from the DeckingSlot class but is used through the interface, and
        // only getStackInfo is stubbed.
        IDeckingSlot mockDeckingSlot = (IDeckingSlot) EasyMock.createMock(DeckingSlot.class);
        EasyMock.expect(mockDeckingSlot.getStackInfo()).andStubReturn(mockStackInfo);
        EasyMock.replay(mockDeckingSlot);

        // The capture serves only as a mutable holder. The answer reads it at call time, so
        // setting a new length between calls changes what the builder sees without recording the
        // mock again.
        Capture<EquipNominalLengthEnum> testedContainerLength = new Capture<EquipNominalLengthEnum>();
        DeckingContainer mockDeckingContainer = (DeckingContainer) EasyMock.createMock(DeckingContainer.class);
        EasyMock.expect(mockDeckingContainer.getNomLength()).andAnswer(new IAnswer<EquipNominalLengthEnum>() {
            @Override
            public EquipNominalLengthEnum answer() {
                return (EquipNominalLengthEnum) testedContainerLength.getValue();
            }
        }).anyTimes();

        // The gkey is read the same way, through its own capture.
        Capture<Long> testedUfvGKey = new Capture<Long>();
        EasyMock.expect(mockDeckingContainer.getUfvGkey()).andAnswer(new IAnswer<Long>() {
            @Override
            public Long answer() {
                return (Long) testedUfvGKey.getValue();
            }
        }).anyTimes();
        EasyMock.expectLastCall();
        EasyMock.replay(mockDeckingContainer);

        // This is a partial mock: only isTransverseStackingBlock is replaced, and every other
        // BlockInfo method runs its real code.
        BlockInfo mockBlockInfo = EasyMock.createMockBuilder(BlockInfo.class).addMockedMethod("isTransverseStackingBlock").createMock();
        // The first seven queries answer true and the eighth answers false. Verify below needs all
        // eight to be used, so the calls together must ask exactly eight times.
        EasyMock.expect(mockBlockInfo.isTransverseStackingBlock()).andReturn(true).times(7).andReturn(false).times(1);
        EasyMock.expectLastCall();
        EasyMock.replay(mockBlockInfo);

        DeckingProblemData deckingProblemData = (DeckingProblemData) EasyMock.createMock(DeckingProblemData.class);

        // Both captures must be set before the first call, because the answers read them without a
        // fallback.
        testedContainerLength.setValue(EquipNominalLengthEnum.NOM45);
        testedUfvGKey.setValue(0L);
        // This is the first NOM45 call. Every sequenced mock is at its first answer here,
        // including a false for the 45-foot extra row.
        Tuple<Long, Long> result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (13,25), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 13L && result.getSecond() == 25L);
        // The arguments are the same as before. The new expectation comes only from the mocks
        // moving along their sequences: the second NOM45 false and the extra-row flag now true.
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (21,33), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 21L && result.getSecond() == 33L);
        // This is the third NOM45 call and the one that gets the single true answer for NOM45
        // extend forward.
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (15,19), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 15L && result.getSecond() == 19L);
        // This is the fourth NOM45 call. Any change in how often the builder asks for NOM45 extend
        // forward would use up or skip part of the three-call sequence.
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (9,13), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 9L && result.getSecond() == 13L);


        // The length switches to NOM40, which uses its own two-answer extend-forward sequence on
        // the central section.
        testedContainerLength.setValue(EquipNominalLengthEnum.NOM40);
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (5,9), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 5L && result.getSecond() == 9L);
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (7,11), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 7L && result.getSecond() == 11L);

        // NOM20 has no sequenced expectation on the central section, so any such query from the
        // builder would fail.
        testedContainerLength.setValue(EquipNominalLengthEnum.NOM20);
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);
        assertTrue("Expected (1,9), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 1L && result.getSecond() == 9L);

        // The length goes back to NOM40 after its two recorded extend-forward answers are already
        // used.
        testedContainerLength.setValue(EquipNominalLengthEnum.NOM40);
        result = LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(mockDeckingSlot, mockDeckingContainer, mockBlockInfo);

        // The expected pair (1,1) equals the central section's own stubbed count of 1, with
        // nothing added from the hung sections.
        assertTrue("Expected (1,1), received (" + result.getFirst() + "," + result.getSecond() + ")", result.getFirst() == 1L && result.getSecond() == 1L);

        //Verify that mocks are used correctly
        EasyMock.verify(mockStackInfo);
        // Only the stack and block mocks are verified, so their times() counts must be met
        // exactly. The section mocks are not verified, so their sequences may be left partly
        // unused.
        EasyMock.verify(mockBlockInfo);
    }
}

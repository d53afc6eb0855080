/*
 * Builds EasyMock test doubles of IDeckingSlot, along with the StackInfo and SectionInfo mocks
 * behind them, from values stored by fluent with-methods. build() and buildSlotsForStack() create
 * the mocks in a fixed order: section first, then stack, then slot, because each later mock
 * returns the one made before it. Every mock is switched to replay before it is returned, so it
 * answers only the calls stubbed here, and getters stubbed with anyTimes can be called any number
 * of times. Each build call makes fresh mocks from the current field values, so one builder can be
 * changed and built again.
 */
package com.talbero.yard.deckingengine.model;

import com.google.common.collect.Lists;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;

import java.io.Serializable;
import java.util.List;

import org.easymock.EasyMock;
import org.jetbrains.annotations.Nullable;

/**
 * This class can be used to create mocked instances of a DeckingSlot.
 */
@SuppressWarnings("unused")
public class DeckingSlotBuilder {
    /**
     * Holds the last slot mock made: build() returns it, and buildSlotsForStack() leaves the
     * highest tier's slot here.
     */
    private IDeckingSlot _slot = null;
    private boolean _is45PreferredSlot = false;
    private boolean _isReeferSlot = false;
    private boolean _isTwinDedicatedSlot = false;
    private boolean _isTwinBufferSlot = false;
    /**
     * Can be set to null through withSlotTier; build() hands it unchanged to the slot mock's
     * getTier, while buildSlotsForStack uses its own tiers instead.
     */
    private Long _slotTier = 0L;
    private long _slotSectionGkey = 0L;
    private long _slotAllocationGroupGkey = 0L;
    private long _slotAllocationRangeGkey = 0L;
    private long _slotBlockGkey = 0L;
    /**
     * Read when the builder is created, so a later change to the shared default does not reach an
     * existing builder.
     */
    private String _strategyName = SharedParameters.getDefaultStrategyName();
    private StackInfo _stackInfo;
    private SectionInfo _sectionInfo;

    /**
     * Default stack values that buildStackInfoMock uses when no with-method overrides them.
     */
    private String _stackName = "M01.01.01";
    private long _stackTopTier = 0L;
    private Long _stackRowIndex = 0L;
    private Long _stackColIndex = 0L;
    private long _stackBlockingFactor = 0L;
    private long _stackGkey = 0L;
    private String _stackStatusString = "";
    /**
     * Also bounds buildSlotsForStack: the default of 5 gives slots for tiers 0 to 4.
     */
    private long _stackMaxStowableTier = 5L;
    private long _stackMovesImminentFetch = 0L;
    private long _stackMovesImminentPut = 0L;
    private long _stackMovesPut = 0L;
    private long _stackMovesFetch = 0L;
    /**
     * Returned by the slot mock's isFittingAllocation.
     */
    private boolean _stackFitsAllocation = true;

    public DeckingSlotBuilder withAFortyFivePreferredSlot(boolean inIs45PreferredSlot) {
        _is45PreferredSlot = inIs45PreferredSlot;
        return this;
    }

    public DeckingSlotBuilder withATwinDedicatedSlot(boolean inIsTwinDedicatedSlot) {
        _isTwinDedicatedSlot = inIsTwinDedicatedSlot;
        return this;
    }

    public DeckingSlotBuilder withATwinBufferSlot(boolean inIsTwinBufferSlot) {
        _isTwinBufferSlot = inIsTwinBufferSlot;
        return this;
    }

    public DeckingSlotBuilder withIsReeferSlot(boolean inIsReeferSlot) {
        _isReeferSlot = inIsReeferSlot;
        return this;
    }

    public DeckingSlotBuilder withSlotTier(@Nullable Long inSlotTier) {
        _slotTier = inSlotTier;
        return this;
    }

    public DeckingSlotBuilder withStackName(String inStackName) {
        _stackName = inStackName;
        return this;
    }

    public DeckingSlotBuilder withTopTier(long inTier) {
        _stackTopTier = inTier;
        return this;
    }

    public DeckingSlotBuilder withStrategy(String inStrategyName) {
        _strategyName = inStrategyName;
        return this;
    }

    public DeckingSlotBuilder withRowIndex(long inRowIndex) {
        _stackRowIndex = inRowIndex;
        return this;
    }

    public DeckingSlotBuilder withColIndex(long inColIndex) {
        _stackColIndex = inColIndex;
        return this;
    }

    public DeckingSlotBuilder withBlockGkey(long inBlockGkey) {
        _slotBlockGkey = inBlockGkey;
        return this;
    }

    public DeckingSlotBuilder withSectionGkey(long inSectionGkey) {
        _slotSectionGkey = inSectionGkey;
        return this;
    }

    /**
     * The same key is returned by both the slot mock's getStackGkey and the stack mock's getGKey.
     */
    public DeckingSlotBuilder withStackGkey(long inStackGkey) {
        _stackGkey = inStackGkey;
        return this;
    }

    public DeckingSlotBuilder withStackStatusString(@Nullable String inStackStatusString) {
        _stackStatusString = inStackStatusString;
        return this;
    }

    /**
     * Overwrites any status string set before it; whichever of withStackStatusString,
     * withMenWorkingStackStatus and withTempBlockStackStatus is called last before building wins.
     */
    public DeckingSlotBuilder withMenWorkingStackStatus() {
        _stackStatusString = "   M";
        return this;
    }

    public DeckingSlotBuilder withTempBlockStackStatus() {
        _stackStatusString = "X   ";
        return this;
    }

    public DeckingSlotBuilder withStackBlockingFactor(long inStackBlockingFactor) {
        _stackBlockingFactor = inStackBlockingFactor;
        return this;
    }

    public DeckingSlotBuilder withMaxStowableTier(long inMaxStowableTier) {
        _stackMaxStowableTier = inMaxStowableTier;
        return this;
    }

    public DeckingSlotBuilder withMovesImminentFetch(long inMovesImminentFetch) {
        _stackMovesImminentFetch = inMovesImminentFetch;
        return this;
    }

    public DeckingSlotBuilder withMovesImminentPut(long inMovesImminentPut) {
        _stackMovesImminentPut = inMovesImminentPut;
        return this;
    }

    public DeckingSlotBuilder withMovesFetch(long inMovesFetch) {
        _stackMovesFetch = inMovesFetch;
        return this;
    }

    public DeckingSlotBuilder withMovesPut(long inMovesPut) {
        _stackMovesPut = inMovesPut;
        return this;
    }

    public DeckingSlotBuilder withFitsAllocation(boolean inFits) {
        _stackFitsAllocation = inFits;
        return this;
    }

    public IDeckingSlot build() {
        // Order matters: the stack mock must already hold the section mock, and the slot mock must
        // already hold the stack mock.
        _sectionInfo = buildSectionInfoMock();
        _stackInfo = buildStackInfoMock(_sectionInfo);
        _slot = buildDeckingSlotMock(_slotTier, _stackInfo);
        return _slot;
    }

    private IDeckingSlot buildDeckingSlotMock(@Nullable Long inSlotTier, StackInfo inStackInfo) {
        // The slot flags come from the builder's booleans, not from the stack status string, so
        // they can disagree with the status given to the stack mock.
        IDeckingSlot slot = EasyMock.createMock(IDeckingSlot.class);
        EasyMock.expect(slot.isAFortyFivePreferredSlot()).andReturn(_is45PreferredSlot).anyTimes();
        EasyMock.expect(slot.isReeferSlot()).andReturn(_isReeferSlot).anyTimes();
        EasyMock.expect(slot.isTwinDedicatedSlot()).andReturn(_isTwinDedicatedSlot).anyTimes();
        EasyMock.expect(slot.isTwinBufferSlot()).andReturn(_isTwinBufferSlot).anyTimes();
        EasyMock.expect(slot.getTier()).andReturn(inSlotTier).anyTimes();
        EasyMock.expect(slot.getBlockGkey()).andReturn(_slotBlockGkey).anyTimes();
        EasyMock.expect(slot.getStackGkey()).andReturn(_stackGkey).anyTimes();
        EasyMock.expect(slot.getStackInfo()).andReturn(inStackInfo).anyTimes();
        EasyMock.expect(slot.isFittingAllocation()).andReturn(_stackFitsAllocation).anyTimes();

        EasyMock.replay(slot);
        return slot;
    }

    private StackInfo buildStackInfoMock(SectionInfo inSectionInfo) {
        StackInfo stackInfo = EasyMock.createMock(StackInfo.class);
        EasyMock.expect(stackInfo.getTopTier()).andReturn(_stackTopTier).anyTimes();
        EasyMock.expect(stackInfo.getEdStrategy()).andReturn(_strategyName).anyTimes();
        EasyMock.expect(stackInfo.getName()).andReturn(_stackName).anyTimes();
        EasyMock.expect(stackInfo.getRowIndex()).andReturn(_stackRowIndex).anyTimes();
        EasyMock.expect(stackInfo.getColumnIndex()).andReturn(_stackColIndex).anyTimes();
        // Matches any Serializable argument, so every blocking-factor query gets the same value.
        EasyMock.expect(stackInfo.getBlockingFactor(EasyMock.anyObject(Serializable.class))).andReturn(_stackBlockingFactor).anyTimes();
        EasyMock.expect(stackInfo.getGKey()).andReturn(_stackGkey).anyTimes();
        EasyMock.expect(stackInfo.getStackStatusString()).andReturn(_stackStatusString).anyTimes();
        EasyMock.expect(stackInfo.getMaxStowableTier()).andReturn(_stackMaxStowableTier).anyTimes();
        EasyMock.expect(stackInfo.getMovesFetch()).andReturn(_stackMovesFetch).anyTimes();
        EasyMock.expect(stackInfo.getMovesPut()).andReturn(_stackMovesPut).anyTimes();
        EasyMock.expect(stackInfo.getMovesImminentFetch()).andReturn(_stackMovesImminentFetch).anyTimes();
        EasyMock.expect(stackInfo.getMovesImminentPut()).andReturn(_stackMovesImminentPut).anyTimes();
        EasyMock.expect(stackInfo.getSectionInfo()).andReturn(inSectionInfo).anyTimes();

        EasyMock.replay(stackInfo);
        return stackInfo;
    }

    private SectionInfo buildSectionInfoMock() {
        SectionInfo sectionInfo = EasyMock.createMock(SectionInfo.class);
        EasyMock.expect(sectionInfo.getDoorDirection()).andReturn(SectionDoorDirectionEnum.SAME);
        EasyMock.replay(sectionInfo);
        return sectionInfo;
    }

    public List<IDeckingSlot> buildSlotsForStack() {
        _sectionInfo = buildSectionInfoMock();
        _stackInfo = buildStackInfoMock(_sectionInfo);
        // Starts empty and grows as tiers are added; a max stowable tier of zero or below gives an
        // empty list.
        List<IDeckingSlot> deckingSlots = Lists.newArrayListWithCapacity(0);
        // Each tier gets its own slot mock, but all of them share one stack mock and one section
        // mock. For example, a max stowable tier of 3 gives three slots with tiers 0, 1 and 2.
        for (long tier = 0L; tier < _stackMaxStowableTier; tier++) {
            _slot = buildDeckingSlotMock(tier, _stackInfo);
            deckingSlots.add(_slot);
        }
        return deckingSlots;
    }

    public static DeckingSlotBuilder defaultValues() {
        // Same as calling the constructor, so every field keeps its declared default.
        return new DeckingSlotBuilder();
    }
}

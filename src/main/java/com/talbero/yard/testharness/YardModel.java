package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.yard.YardField;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockGroup;
import com.talbero.yard.business.layout.IBlockGroupLayout;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardBinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Test harness model of a yard.
 * <p>Holds the block structure of the yard, stack status ranges, allowed move kinds on transfer zones and
 * bin field overrides. Once the yard model has been written to the database, it can no longer be modified.</p>
 * <code>YardModel</code> implements:
 * <ul>
 * <li><code><b></b>{@link N4SetupModel}</code></li>
 * <li><code><b></b>{@link IBlockGroupLayout}</code> to get <code>blockGroup</code> and <code>coordinate</code> objects</li>
 * </ul>
 */

@SuppressWarnings("unused")
public class YardModel implements N4SetupModel, Serializable, IBlockGroupLayout {
    private String _binModelCode;
    private final AtomicBoolean _hasUniqueBinCode = new AtomicBoolean();
    //names are immutable
    private final Map<String, IBlockGroup> _blockGroups = new HashMap<>(2);
    private final Map<String, IBlock> _blocks = new HashMap<>(8);
    //once the model is written to the DB, it cannot be modified anymore
    private final AtomicBoolean _isWritten = new AtomicBoolean();
    private final List<StackStatusRange> _statusRanges = new LinkedList<>();
    private final List<MoveKindAllowedRange> _moveKindAllowedRanges = new LinkedList<>();
    private final List<IBinCoordinateProvider> _coordinateProviders = new LinkedList<>();
    private final BinFieldFactory _binFields;

    YardModel(String inBinModelCode) {
        this(inBinModelCode, new BaseBinFieldFactory());
    }

    YardModel(String inBinModelCode, BinFieldFactory inBinFields) {
        // A null bin model code fails fast here; the 10-character limit is only enforced through
        // setBinModelCode.
        _binModelCode = Preconditions.checkNotNull(inBinModelCode);
        _binFields = inBinFields;
    }

    BinFieldFactory getBinFields() {
        return _binFields;
    }


    /**
     * Use this method to set your bin model name. Bin codes have a 10-char limit. Make sure your bin
     * code name is not longer than that. This method must be called before your model is written.
     *
     * @param inBinModelCode Any string with max length of 10.
     */
    public void setBinModelCode(String inBinModelCode) {
        checkNotNull(inBinModelCode);
        checkArgument(inBinModelCode.length() <= 10);
        // Once a unique code has been generated, an explicit code may no longer replace it,
        // because tests that change block fields rely on that code not being shared.
        checkState(!_hasUniqueBinCode.get(), "unique bin model code has already been set");
        assertNotWritten();

        _binModelCode = inBinModelCode;
    }

    /**
     * Return the model's bin model code.
     */
    public String getBinModelCode() {
        return _binModelCode;
    }

    /**
     * If you intend to modify the yard block properties like {@link #withSectionLengthsAllowed(SectionLengthsAllowedEnum)},
     * you must use a unique bin code for a particular test using this method.
     */
    public YardModel useUniqueBinCodeForThisTest() {
        assertNotWritten();

        // compareAndSet lets exactly one of the three useUniqueBinCode methods succeed per model;
        // any second call, even of another variant, throws.
        if (_hasUniqueBinCode.compareAndSet(false, true)) {
            // The generated name is capped at 10 characters, matching the limit enforced in
            // setBinModelCode.
            _binModelCode = BaseN4Test.getUniqueName(BaseN4Test.getTestName(), _binModelCode, 10);
        } else {
            throw new IllegalStateException("this yard model already has a unique bin code");
        }

        return this;
    }

    /**
     * If you intend to modify the yard block properties like {@link #withSectionLengthsAllowed(SectionLengthsAllowedEnum)},
     * you must use a unique bin code for a particular test suite using this method.
     */
    public YardModel useUniqueBinCodeForThisTestSuite() {
        assertNotWritten();

        if (_hasUniqueBinCode.compareAndSet(false, true)) {
            _binModelCode = BaseN4Test.getUniqueName(BaseN4Test.getTestSuiteName(), _binModelCode, 10);
        } else {
            throw new IllegalStateException("this yard model already has a unique bin code");
        }

        return this;
    }

    /**
     * If you intend to modify the yard block properties like {@link #withSectionLengthsAllowed(SectionLengthsAllowedEnum)},
     * you must use a unique bin code for any single test in general using this method.
     */
    public YardModel useUniqueBinCode() {
        assertNotWritten();

        if (_hasUniqueBinCode.compareAndSet(false, true)) {
            String random = UUID.randomUUID().toString();
            // The random UUID is both the base and the seed, so the code does not depend on the
            // test or suite name.
            _binModelCode = BaseN4Test.getUniqueName(random, random, 10);
        } else {
            throw new IllegalStateException("this yard model already has a unique bin code");
        }

        return this;
    }

    /**
     * Returns a block with this block name.
     */
    @Override
    public IBlock findBlockByName(String inName) {
        return _blocks.get(inName);
    }

    /**
     * Returns all blocks in this model.
     */
    @Override
    public Collection<IBlock> getAllBlocks() {
        // A copy is returned, so callers may change the collection without affecting the model's
        // map.
        return new ArrayList<>(_blocks.values());
    }

    @Override
    public Collection<IBlockGroup> getBlockGroups() {
        return new ArrayList<>(_blockGroups.values());
    }

    void addBlockGroup(IBlockGroup inBlockGroup) {
        String name = inBlockGroup.getGroupName();
        // The group is stored before its blocks are checked, so if a block name clashes, the group
        // and any blocks already added stay in the maps.
        Object prev = _blockGroups.putIfAbsent(name, inBlockGroup);
        checkState(prev == null, "block group with this name already exists: " + name);

        for (IBlock block : inBlockGroup.getAllBlocks()) {
            prev = _blocks.putIfAbsent(block.getBlockName(), block);
            checkState(prev == null, "block with this name already exists: " + block);
        }


    }

    void setCoordinateProvider(IBinCoordinateProvider inProvider) {
        IBlockGroup group = inProvider.getBlockGroup();

        // Every block of the provider's group must already be part of this model, so a provider
        // cannot bring in blocks the model never declared.
        for (IBlock block : group) {
            checkState(containsRange(block));
        }

        // Unlike addBlockGroup, this uses put and replaces the existing group and block entries
        // under the same names, so later lookups return the provider's objects.
        _blockGroups.put(group.getGroupName(), group);

        for (IBlock block : group.getAllBlocks()) {
            _blocks.put(block.getBlockName(), block);
        }

        // Providers are searched in the order they are added; the first one that knows a block
        // name answers for that block.
        _coordinateProviders.add(inProvider);
    }

    private IBinCoordinateProvider getCoordinateProviderMaybeNull(String inBlockName) {
        for (IBinCoordinateProvider provider : _coordinateProviders) {
            IBlock block = provider.findBlockByName(inBlockName);

            if (block != null) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Returns a stackGkey for this block/bay/cell, or throws an exception if the model has not been written yet.
     */
    @NotNull
    public Long getStackGkey(String inBlockName, int inBay, int inCell) {
        // Coordinate providers are only registered through setCoordinateProvider, so a missing
        // provider here means the block has no written bins yet; the check turns that into an
        // IllegalStateException instead of a NullPointerException.
        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inBlockName);
        checkState(provider != null, "gkeys are only available after the model is written to the database");
        return provider.getStackGkey(inBlockName, inBay, inCell);
    }

    /**
     * Returns a section gkey for this block/row, or throws an exception if the model has not been written yet.
     */
    @NotNull
    public Long getSectionGkey(String inBlockName, int inBay) {
        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inBlockName);
        checkState(provider != null, "gkeys are only available after the model is written to the database");
        // The section gkey is the bin gkey of the row coordinate returned by the provider for that
        // bay.
        return provider.row(inBlockName, inBay).getBinGkey();

    }

    /**
     * Returns a block gkey, or throws an exception if the model has not been written yet.
     */
    @NotNull
    public Long getBlockGkey(String inBlockName) {
        IBlock block = findBlockByName(inBlockName);
        // An unknown block name is a caller error, while a known block without a gkey only means
        // the model is not yet written.
        checkArgument(block != null, "invalid block name: " + inBlockName);
        Long gkey = block.getBlockGkey();
        checkState(gkey != null, "gkeys are only available after the model is written to the database");
        return gkey;
    }

    /**
     * Returns the gkey of the coordinate object.
     *
     * @param inCoordinate the {@link ICoordinate}.
     * @return {@link Long} gkey of the Coordinate.
     */

    @NotNull
    public Long getCoordinateGkey(ICoordinate inCoordinate) {
        checkArgument(containsRange(inCoordinate));
        Long binGkey = inCoordinate.getBinGkey();
        // The gkey is looked up once and then cached on the coordinate itself, so later calls for
        // the same coordinate do not go back to the provider.
        if (binGkey == null) {

            IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inCoordinate.getBlockName());
            checkState(provider != null, "gkeys are only available after the model is written to the database");
            // Only the first bay and first cell of the coordinate are used, so a multi-stack
            // coordinate yields the gkey of its first stack.
            binGkey = provider.getStackGkey(inCoordinate.getBlockName(), inCoordinate.getFirstBayIndex(), inCoordinate.getFirstCellIndex());
            inCoordinate.setBinGkey(binGkey);
        }
        return binGkey;
    }

    /**
     * Returns the gkeys for a range.
     *
     * @param inRange the {@link IBlockRange}
     * @return a {@link Collection<Long>} of gkeys.
     */
    public Collection<Long> getStackGkeys(IBlockRange inRange) {
        checkArgument(containsRange(inRange));

        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inRange.getBlockName());
        checkState(provider != null,
                "gkeys are only available after the model is written to the database");
        // The range must belong to this model, and the provider for its block supplies all stack
        // gkeys within it.
        return provider.findStackGkeysForRange(inRange);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    @NotNull
    public ICoordinate coordinate(String inBlockName, int inBay, int inCell, int inTier) {
        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inBlockName);

        if (provider != null) {
            return provider.coordinate(inBlockName, inBay, inCell, inTier);
        } else {
            // Before the model is written there is no provider, so the interface's default
            // coordinate, which carries no gkey, is returned.
            return IBlockGroupLayout.super.coordinate(inBlockName, inBay, inCell, inTier);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    @NotNull
    public ICoordinate row(String inBlockName, int inRow) {
        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inBlockName);

        if (provider != null) {
            return provider.row(inBlockName, inRow);
        } else {
            return IBlockGroupLayout.super.row(inBlockName, inRow);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    @NotNull
    public ICoordinate stack(String inBlockName, int inRow, int inCol) {
        IBinCoordinateProvider provider = getCoordinateProviderMaybeNull(inBlockName);

        if (provider != null) {
            return provider.stack(inBlockName, inRow, inCol);
        } else {
            return IBlockGroupLayout.super.stack(inBlockName, inRow, inCol);
        }
    }

    /**
     * Set the written-to-DB flag.
     */
    protected void setWritten() {
        // The flag can be set only once; writing the same model twice raises an AssertionError
        // rather than an IllegalStateException.
        if (!_isWritten.compareAndSet(false, true)) {
            throw new AssertionError("this model has already been written to the DB; create a new yard model if you need two in your test");
        }
    }

    /**
     * Assertion for various operations.
     */
    protected void assertNotWritten() {
        if (_isWritten.get()) {
            throw new AssertionError("this model has already been written to the DB");
        }
    }

    /**
     * Sets a range as racks (stack status 'R' at index 6). The range must be a transfer zone.
     */
    public YardModel withRacks(IBlockRange inRange) {
        // Only transfer zones may be marked as racks; the containment and written checks follow in
        // withStackStatus.
        checkArgument(inRange.isTransferZone(), "range must be a transfer zone");
        return withStackStatus(inRange, 6, 'R');
    }

    /**
     * Set Men Working on a range (stack status 'M' at index 3).
     * See {@link #withStackStatus(IBlockRange, int, char)}
     */
    public YardModel withMenWorking(IBlockRange inRange) {
        return withStackStatus(inRange, 3, 'M');
    }

    /**
     * Set Temporarily Blocked on the range (stack status 'X' at index 0).
     * See {@link #withStackStatus(IBlockRange, int, char)}
     */
    public YardModel withTempBlocked(IBlockRange inRange) {
        return withStackStatus(inRange, 0, 'X');
    }

    /**
     * Set the stack tier limit on the range (stack status at index 1).
     *
     * @param inTierLimit tier limit char
     */
    public YardModel withTierLimit(IBlockRange inRange, char inTierLimit) {
        return withStackStatus(inRange, 1, inTierLimit);
    }

    /**
     * Sets the _statusRanges data. See {@link StackStatusRange}
     */
    public YardModel withStackStatus(IBlockRange inRange, int inIndex, char inChar) {
        checkArgument(containsRange(inRange), "yard model does not contain range: " + inRange);
        assertNotWritten();

        // Ranges are kept in insertion order and never merged, so two statuses on the same range
        // and index both stay in the list.
        _statusRanges.add(new StackStatusRange(inRange, inIndex, inChar));
        return this;
    }

    /**
     * Returns all stack status ranges.
     */
    public List<StackStatusRange> getStatusRanges() {
        // The view is read-only, but it reflects ranges added later because it wraps the live
        // list.
        return Collections.unmodifiableList(_statusRanges);
    }

    /**
     * Sets allowable Move kinds on a transfer zone range. Only possible before the model is written.
     *
     * @param inAllowedMoveKind See enum {@link WiMoveKindEnum} for allowed move kinds
     * @return the yard model object.
     */
    public YardModel withMoveKindAllowed(IBlockRange inRange, WiMoveKindEnum... inAllowedMoveKind) {
        checkArgument(containsRange(inRange), "yard model does not contain range: " + inRange);
        // The range must be both inside this model and a transfer zone, and the model must not be
        // written; the checks run in that order, so an unknown range fails with
        // IllegalArgumentException first.
        checkArgument(inRange.isTransferZone(), "MoveKindAllowed is only valid for TransferZones: " + inRange);
        assertNotWritten();
        // One MoveKindAllowedRange is added per move kind; with no move kinds given, the call adds
        // nothing but still validates the range.
        for (WiMoveKindEnum moveKind : inAllowedMoveKind) {
            _moveKindAllowedRanges.add(new MoveKindAllowedRange(inRange, moveKind));
        }
        return this;
    }

    /**
     * Returns all Move kind ranges.
     *
     * @return the move kind status list.
     */

    public List<MoveKindAllowedRange> getMoveKindAllowedRanges() {
        return Collections.unmodifiableList(_moveKindAllowedRanges);
    }

    /**
     * Sets the block's "extend 40s ascending" property
     */
    public YardModel withBlock40sExtendAscending(boolean inValue) {
        assertUniqueBinCode();
        return overrideBlockField(YardField.STKBLK40S_EXTEND_ASCENDING, inValue);
    }

    /**
     * Sets the block's compass direction property.
     */
    public YardModel withBlockDirection(CompassDirectionEnum inDirection) {
        assertUniqueBinCode();
        return overrideBlockField(YardField.STKBLK_DIRECTION, inDirection);
    }

    /**
     * Sets yard's section lengths allowed.
     */
    public YardModel withSectionLengthsAllowed(SectionLengthsAllowedEnum inAllowed) {
        // ANY is refused because it is the default and overriding with it would change nothing.
        checkArgument(inAllowed != SectionLengthsAllowedEnum.ANY, "choose a value other than the default");
        return overrideSectionField(OverridesField.ACNSN_LENGTHS_ALLOWED, inAllowed);
    }

    /**
     * Sets the section length to 40 feet.
     * You can also use {@link #withSectionLengthsAllowed(SectionLengthsAllowedEnum)}
     * to enable variable row lengths.
     */
    public YardModel withSectionLength40() {
        return overrideSectionField(YardField.YRDSCTN_SECTION_LENGTH_CM, YardBinModel.SECTION_LENGTH_40_FEET_IN_CM);
    }

    /*
     * internal helper to override a block field in the BinFieldFactory
     */
    YardModel overrideBlockField(MetafieldId inField, Object inValue) {
        // Block overrides check only the written state; the public with-block methods call
        // assertUniqueBinCode themselves before reaching here.
        assertNotWritten();
        _binFields.overrideBlockField(inField, inValue);
        return this;
    }

    /*
     * internal helper to override a section field in the BinFieldFactory
     */
    YardModel overrideSectionField(MetafieldId inField, Object inValue) {
        // Section overrides always require a unique bin code, so withSectionLengthsAllowed and
        // withSectionLength40 fail without one.
        assertNotWritten();
        assertUniqueBinCode();
        _binFields.overrideSectionField(inField, inValue);
        return this;
    }

    /**
     * Internal helper. Assert that this yard model has unique bin name, since the test wants to modify block configuration.
     * See {@link #useUniqueBinCodeForThisTest()}.
     */
    public void assertUniqueBinCode() {
        checkState(_hasUniqueBinCode.get(), "if you intend to modify the block properties in your test, you need to use a unique bin code");
    }

    /** {@inheritDoc } */
    @Override
    @NotNull
    public Optional<ICoordinate> getCoordinate(Long inBinGkey) {
        // Providers are asked in registration order and the first present result is used.
        return _coordinateProviders.stream()
                .map(c -> c.getCoordinate(inBinGkey))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

    /** {@inheritDoc } */
    @Override
    public IBlock findBlockContaining(Long inBinGkey) {
        // Returns null when no provider knows the gkey, which is always the case before the model
        // is written.
        return getCoordinate(inBinGkey)
                .map(ICoordinate::getBlockName)
                .map(this::findBlockByName)
                .orElse(null);
    }

    /** {@inheritDoc } */
    @Override
    public IBlockGroup findBlockGroupContaining(IBlockRange inRange) {
        return findBlockGroupContaining(inRange.getBlockName());
    }

    /** {@inheritDoc } */
    @Override
    public IBlockGroup findBlockGroupContaining(String inBlockName) {
        IBlock block = findBlockByName(inBlockName);
        // The group is looked up by the block's bin group name, so it returns null when the block
        // is unknown or its group name is not registered.
        return block == null ? null : _blockGroups.get(block.getBinGroupName());
    }

    /** {@inheritDoc } */
    @Override
    public IBlockGroup findBlockGroupByName(String inName) {
        return _blockGroups.get(inName);
    }
}

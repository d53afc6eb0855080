package com.talbero.yard.business.decking;

import com.google.common.collect.Sets;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.extension.FrameworkExtensionTypes;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.stow2.rules.BlockRangeRule;
import com.talbero.yard.business.stow2.rules.ReeferInNonReeferSlotRule;
import com.talbero.yard.business.stow2.validator.IDeckingYardStowValidator;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.DeckingPositionablesData;
import com.talbero.yard.data.DeckingStacksAndSectionData;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.allocations.YardAllocationHelper;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseIntraBlockDeckerDataProvider extends BaseDeckingDataProvider implements IIntraBlockDeckerDataProvider {

    protected Map<Tuple, Date> _positionablesFetchWiMoveTimes;

    public BaseIntraBlockDeckerDataProvider() {
        _positionablesFetchWiMoveTimes = new HashMap<>();
    }

    /**
     * Get the list of inbound Ufv keys.
     *
     * @return Returns the inbound Ufv keys.
     */
    public List<Long> getDeckingUfvKeyList() {
        return _deckingUfvKeys;
    }

    /**
     * Get the list of stacks including Positionables data.
     *
     * @return Returns the stack info array.
     */
    public StackInfo[] getStackInfos() {
        return _stackInfos;
    }

    /**
     * Get the range min row.
     *
     * @return Returns the range min row.
     */
    public int getRangeMinRow() {
        return _deckingRange.getFirstRow();
    }

    @Override
    public int getRangeMaxRow() {
        return _deckingRange.getLastRow();
    }

    @Override
    public int getRangeMinColumn() {
        return _deckingRange.getFirstColumn();
    }

    @Override
    public int getRangeMaxColumn() {
        return _deckingRange.getLastColumn();
    }

    @Override
    public boolean getLowRowsAtWS() {
        // A null flag means determineSideTZAndWatersideDirection has not run yet, and it reads as
        // false.
        return _lowRowsAtWS != null ? _lowRowsAtWS : false;
    }

    @Override
    public boolean getHasSideTZ() {
        return _hasSideTZ != null ? _hasSideTZ : false;
    }

    @Override
    public CompassDirectionEnum getDoorDirection() {
        return _deckingBlock != null ? _deckingBlock.getBlockDoorDirection() : CompassDirectionEnum.UNKNOWN;
    }

    /**
     * Get positionablesFetchWiMoveTimes
     *
     * @return Returns the positionablesFetchWiMoveTimes.
     */
    public Map<Tuple, Date> getPositionablesFetchWiMoveTimes() {
        return _positionablesFetchWiMoveTimes;
    }

    @Override
    public long getBlockMinRow() {
        return _blockMinRow;
    }

    @Override
    public long getBlockMaxRow() {
        return _blockMaxRow;
    }

    @Override
    public boolean getDeckingIsRehandle() {
        return getSolveContext().getIsRehandle() ;
    }

    @Override
    public boolean getDeckingIsProximity() {
        return getSolveContext().getIsProximityDecking();
    }

    @Override
    public boolean getSkipReeferValidation() {
        return getSolveContext().getSkipReeferValidation();
    }

    @Override
    public double getCheMaxOverHeightLimit() {
        return getSolveContext().getCheMaxOverHeightLimit();
    }

    @Override
    public DumpItCloseData getDumpItCloseData() {
        return new DumpItCloseData(getSolveContext().getIsDumpItClose(),
                getSolveContext().getIsContainerFromWS(), getSolveContext().getIsContainerFromLS(),getSolveContext().getNumberCheJobs());
    }

    @Override
    public List<Serializable> getAvoidStacks() {
        return getSolveContext().getAvoidStacks();
    }

    @Override
    public boolean getDeckingIsTwin() {
        return getSolveContext().getIsTwinDecking();
    }

    protected AbstractBin getYardBinModel() {
        return ContextHelper.getThreadYard().getYrdBinModel();
    }

    @Override
    public void initDataProvider() {
        super.initDataProvider();
        initStowValidator();
    }

    protected void initStowValidator() {

        IIntraBlockDeckerSolveContext context = getSolveContext();
        // Uses the block key from the solve context, not _deckingBlock, so it works before
        // populateBlockRange.
        StackBlock stackBlock = getHibernateApi().load(StackBlock.class, context.getBlockKey());
        IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
        IBinCoordinateProvider coordinateProvider = coordinateCache.getCoordinatesForBlock(stackBlock);
        _stowValidator = (IDeckingYardStowValidator) PortalApplicationContext.getBean("deckingYardStowValidator");
        _stowValidator.setCoordinateProvider(coordinateProvider);
        _stowValidator.setTimeFrame(getTimeFrame());
        // Needs _stackInfos built first; Arrays.asList on a null array throws
        // NullPointerException.
        _stowValidator.setStackInfo(Arrays.asList(_stackInfos));
        if(context.getSkipReeferValidation()){
            _stowValidator.removeRule(ReeferInNonReeferSlotRule.class);
        }

        // The sub-range spans all tiers of the block and only limits rows and columns to the
        // decking range.
        IBlock fullBlock = coordinateProvider.findBlockContaining(stackBlock.getAbnGkey());
        IBlockRange subRange = fullBlock.createSubRange(getRangeMinRow(), getRangeMaxRow(),
                getRangeMinColumn(), getRangeMaxColumn(), fullBlock.getFirstTierIndex(), fullBlock.getLastTierIndex());
        // Added first so range violations are rejected before the costlier rules run.
        _stowValidator.addRuleFirst(new BlockRangeRule(subRange));
    }

    /**
     * Raw set of avoided plus excluded stack keys; duplicates collapse, and null lists add
     * nothing.
     */
    Set getDisallowedStackGkeys() {
        Set set = Sets.newHashSet();
        List avoidStacks = getAvoidStacks();
        if (avoidStacks != null) {
            set.addAll(avoidStacks);
        }
        List excludedStacks = getExcludedStacks();
        if (excludedStacks != null) {
            set.addAll(excludedStacks);
        }
        return set;
    }

    @Override
    public DeckingProblemData initializeProblemData(@NotNull IDeckingContainer inContainerToDeck) {
        _deckingProblemData = new DeckingProblemData();

        Long ufvGkey = inContainerToDeck.getUfvGkey();

        // Set the ufv key
        List<Long> deckingUfvKeyList = new ArrayList<>(1);
        deckingUfvKeyList.add(ufvGkey);

        _deckingProblemData.setSkipReeferValidation(getSkipReeferValidation());
        _deckingProblemData.setUseExtendedLogging(getUseExtendedLogging());
        _deckingProblemData.setDeckingIsRehandle(getDeckingIsRehandle());
        _deckingProblemData.setDeckingIsProximity(getDeckingIsProximity());
        _deckingProblemData.setDeckingInAscBlock(isDeckingInAscBlock());
        _deckingProblemData.setDumpItCloseData(getDumpItCloseData());
        _deckingProblemData.setPositionablesFetchWiMoveTimes(getPositionablesFetchWiMoveTimes());
        _deckingProblemData.setCheMaxOverHeightLimitCM(getCheMaxOverHeightLimit());
        _deckingProblemData.setDeckingIsTwin(getDeckingIsTwin());

        StackInfo[] stackInfos = getStackInfos();

        // Set the decking containers, which includes the current slot
        DeckingSlot deckingContainerSlot = determineDeckingContainerSlot(inContainerToDeck, stackInfos);
        // A null slot means the container's current stack is not among the decking stacks.
        if (deckingContainerSlot == null) {
            // In the case of Rehandle the container's slot can be missing if the container is from side TZ.
            // There is no such slot in the stacks list. However it needed for picker calculation so called this method
            // to create virtual DeckingSlot representing inbound moves from side Tz.
            // Otherwise, the return null.
            deckingContainerSlot = getDeckingContainerSlotOutOfDeckingRange(inContainerToDeck, stackInfos);
            // Indicate situation when container's slot can't be found in the stacks list
            if (deckingContainerSlot != null) {
                // The flag is set only when a virtual slot was made; when both lookups fail the
                // container is set with a null slot and the flag stays false.
                _deckingProblemData.setDeckingContainerSlotOutOfDeckingRange(true);
            }
        }
        _deckingProblemData.setDeckingContainer(inContainerToDeck, deckingContainerSlot);

        // Add decking allocation into decking problem data
        addDeckingAllocations(_deckingProblemData, Arrays.asList(stackInfos));


        // Filter out the avoided and excluded stacks
        Set disallowedStacks = getDisallowedStackGkeys();
        List<StackInfo> filteredStackInfos = Arrays.stream(stackInfos)
                .filter(stackInfo -> {
                    if (disallowedStacks.contains(stackInfo.getGKey())) {
                        LOGGER.debug("Stack is in avoid list, skipping:" + stackInfo.getName());
                        return false;
                    }
                    return true;
                })
                .collect(Collectors.toList());

        // Next, determine slots for all stacks
        List<IDeckingSlot> deckingSlotsForValidation = new ArrayList<>();
        List<IDeckingSlot> adjacentDeckingSlotsForValidation = new ArrayList<>();
        // isDefaultStrategySetEnforced is evaluated twice; the second result is what the
        // allocation checks use.
        if(isDefaultStrategySetEnforced()) {
            LOGGER.warn("Enforce ED Strategy with Default Strategy Set");
        }
        boolean isConsideringAllocations = isConsideringAllocations(inContainerToDeck);
        boolean isDefaultStrategySetEnforced = isDefaultStrategySetEnforced();
        List<DeckingAllocationGroup> allocationGroupList = _deckingProblemData.getAllocationGroupList();
        for (StackInfo stackInfo : filteredStackInfos) {
            Long stackGkey = (Long)stackInfo.getGKey();
            // Next free tier is one above the top tier; null marks a full stack. Example: top tier
            // 3 with max stowable tier 4 gives tier 4; top tier 4 gives null.
            Long theTier = ((stackInfo.getTopTier() < stackInfo.getMaxStowableTier()) ? stackInfo.getTopTier() + 1 : null);
            // Determine if the stack is in an allocation
            boolean isInAllocationRange = getYardAllocationHelper().checkSlotInAllocation(allocationGroupList, stackInfo, 0, isDefaultStrategySetEnforced);
            // Skip stacks that are outside of allocation (only if allocations are considered)
            if (isConsideringAllocations && !isInAllocationRange) {
                LOGGER.warn("Stack outside allocation range, skipping:" + stackInfo.getName());
                continue;
            }

            // Skip stacks that are full
            if (theTier != null) {
                // Twin decking needs the stack and its adjacent stack both free at the same tier;
                // their slots go into separate lists validated separately.
                if(_deckingProblemData.getDeckingIsTwin()) {
                    if(!isAdjacentStackValidForTwinDecking(stackInfo, theTier, inContainerToDeck.getUfvGkey(), isConsideringAllocations)) {
                        continue;
                    }
                    createDeckingSlotsForValidation(stackInfo, theTier, isInAllocationRange, deckingSlotsForValidation);
                    createDeckingSlotsForValidation(stackInfo.getAdjacentStackInfo(), theTier, isInAllocationRange, adjacentDeckingSlotsForValidation);
                } else {
                    createDeckingSlotsForValidation(stackInfo, theTier, isInAllocationRange, deckingSlotsForValidation);
                }
            }
        }
        // The validator's first rule is the block-range rule added in initStowValidator, so slots
        // outside the decking range are rejected before other rules.
        List<IDeckingSlot> validDeckingSlots = _stowValidator.findValidSlots(inContainerToDeck, deckingSlotsForValidation);
        if(getDeckingIsTwin()) {
            List<IDeckingSlot> validAdjacentSlots = _stowValidator.findValidSlots(inContainerToDeck, adjacentDeckingSlotsForValidation);
            // Main slots are kept only if their adjacent stack also produced a valid slot.
            validateDeckingSlotByAdjacentStackForTwinDecking(validDeckingSlots, validAdjacentSlots);
        }
        _deckingProblemData.setDeckingSlots(validDeckingSlots);

        _deckingProblemData.setExcludedStacks(getExcludedStacks());
        _deckingProblemData.setAvoidStacks(getAvoidStacks());
        _deckingProblemData.setCheMaxOverHeightLimitCM(getCheMaxOverHeightLimit());
        _deckingProblemData.setEcParmPHIDEPhours(ArgoXpsUtils.getEcParameterValue("PHIDEP"));
        _deckingProblemData.setEcParmDEKMIX(ArgoXpsUtils.getEcParameterValue("DEKMIX"));
        // Needs _deckingBlock to be set by populateBlockRange; otherwise this throws
        // NullPointerException.
        _deckingProblemData.setBlockInfo(new BlockInfo.Builder()
                .hasSideTZ(getHasSideTZ())
                .maxRow(getBlockMaxRow())
                .lowRowAtWS(getLowRowsAtWS())
                .minRow(getBlockMinRow())
                .type(isDeckingInAscBlock() ? YardBlockTypeEnum.ASC : YardBlockTypeEnum.UNKNOWN)
                .doorDirection(getDoorDirection())
                .blockGkey(_deckingBlock.getBlockKey())
                .build()
        );
        return _deckingProblemData;
    }

    @Override
    public List<Serializable> getExcludedStacks() {
        // The result is cached after the first call, so provider names are resolved only once per
        // instance.
        if(_excludedStacks != null) {
            return _excludedStacks;
        }
        List<Serializable> excludedStacks = getSolveContext().getExcludedStacks();
        IIntraBlockDeckerCustomAvoidedStacksProvider customerAvoidedStacksProvider =
                (IIntraBlockDeckerCustomAvoidedStacksProvider)getUserAvoidedStacksProvider();

        List<String> userAddedAvoidStackNames = (customerAvoidedStacksProvider != null) ?
                customerAvoidedStacksProvider.getCustomAvoidedStackNames() :
                new ArrayList<>();

        AbstractBin ybm = getYardBinModel();
        // The custom provider may return null names, in which case only the context's exclusions
        // are used.
        if (userAddedAvoidStackNames != null) {
            List<Serializable> userAddedStackKeys = new ArrayList<>();
            for (String stackName : userAddedAvoidStackNames) {
                // Names that do not resolve to a bin are dropped silently.
                AbstractBin stackBin = ybm.findDescendantBinFromInternalSlotString(stackName, null);
                if (stackBin != null) {
                    userAddedStackKeys.add(stackBin.getAbnGkey());
                }
            }
            if(excludedStacks != null) {
                // Appends to the list returned by the solve context, so the context's own list
                // grows too.
                excludedStacks.addAll(userAddedStackKeys);
            } else {
                excludedStacks = userAddedStackKeys;
            }
        }
        if(excludedStacks != null) {
            _excludedStacks = excludedStacks;
        } else {
            _excludedStacks = new ArrayList<>();
        }

        // Returns the local value, which is null when nothing was found, even though the cached
        // field is set to an empty list; later calls return the empty list.
        return excludedStacks;
    }

    // ----------------------------------------------------------------------------------------------------------
    // Populate Data Section
    // ----------------------------------------------------------------------------------------------------------

    /**
     * Builds the stack and section data.
     */
    public void buildStackAndSectionData() {

        // Each build step mutates stacks and sections, so the flag keeps a second call from
        // applying them twice.
        if (_stackAndSectionDataBuilt) {
            return;
        }

        // Side TZ and waterside flags must be set before the adjacent-stack step, which picks its
        // row direction from getLowRowsAtWS.
        determineSideTZAndWatersideDirection();
        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
        ct.report("CT: buildStackAndSectionData Before retrieveStackDataForRange");
        retrieveStackDataForRange();

        // Build the block stack information cache.
        ct.report("CT: buildStackAndSectionData Before buildBlockStackInfoCache");
        buildBlockStackInfoCache();

        ct.report("CT: buildStackAndSectionData After buildBlockStackInfoCache");
        // Section caches depend on stack variables being set by the previous step.
        buildBlockSectionInfoCache();

        // Blocking factors read the basic-length and hung-into flags set while building stack and
        // section caches, so this must come after both.
        cacheStackBlockingFactors();
        // Reads section extend data, so it must run after the section cache is built.
        adjustDeckingContainerDataRowRangeForEquip();

        // A no-op unless twin decking is requested.
        buildAdjacentStackInfos();

        _stackAndSectionDataBuilt = true;
        ct.report("CT: buildStackAndSectionData end");
    }

    // -------------------------------------------------------------------------------------------
    // Logging Section
    //--------------------------------------------------------------------------------------------
    /**
     * Debug info.
     *
     */
    public void logDeckingData() {

        Level logLevel = LOGGER.getLevel();
        if (Level.DEBUG.equals(logLevel) || Level.TRACE.equals(logLevel)) {
            LOGGER.debug("invoking INTRA BLOCK DECKER for stacks (may show neighbor stacks as well)");
            Collection<String> stackNames = Arrays.stream(_stackInfos).map(StackInfo::getName).collect(Collectors.toList());
            outputFormattedArrayLog(stackNames, LOGGER);

            LOGGER.debug("----");
            LOGGER.debug("Containers to deck:");
            logContainersToDeck(LOGGER);

            LOGGER.debug("----");
            LOGGER.debug("Excluded stacks:");
            if (_excludedStacks != null && !_excludedStacks.isEmpty()) {
                List<String> excludedStackNames = new ArrayList<>();
                for (Serializable key : _excludedStacks) {
                    excludedStackNames.add(getStackNameByKey(_stackInfos, key));
                }
                outputFormattedArrayLog(excludedStackNames, LOGGER);
            }
            LOGGER.debug("----");

            LOGGER.debug("Avoid stacks:");
            List<Serializable> avoidStacks = getAvoidStacks();
            if (avoidStacks != null && !avoidStacks.isEmpty()) {
                List<String> avoidStackNames = new ArrayList<>();
                for (Serializable key : getAvoidStacks()) {
                    avoidStackNames.add(getStackNameByKey(_stackInfos, key));
                }
                outputFormattedArrayLog(avoidStackNames, LOGGER);
            }
            LOGGER.debug("----");
        }
    }

    private void logContainersToDeck(Logger inLogger) {
        for (Long key : getDeckingUfvKeyList()) {
            String stackName = getDeckingUfvCurStackName(key);
            inLogger.debug("UFV " + key + " stack: " + stackName);
        }
    }

    /**
     * Return the descending sections alternating with the ascending sections of the current block.
     *
     * @param inDeckingUfvKey - the current inbound container key
     * @return A list of SectionInfo.
     */
    public List<SectionInfo> buildAlternateDescAscSections(Serializable inDeckingUfvKey) {

        List<SectionInfo> alternateDescAscSections = new ArrayList<>(_sectionInfos.size());

        ArrayList<SectionInfo> descSections = new ArrayList<>();
        ArrayList<SectionInfo> ascSections = new ArrayList<>();

        divideSections(descSections, ascSections, inDeckingUfvKey);
        filterSectionsByRangeForUfv(inDeckingUfvKey, descSections);
        filterSectionsByRangeForUfv(inDeckingUfvKey, ascSections);

        if (!descSections.isEmpty()) {
            // Walks descending sections from the highest row down while ascending sections go from
            // the lowest row up, one of each per pass, so the output starts next to the preferred
            // row and moves outward. Example: desc rows [3,4,5] and asc rows [6,7] give 5,6,4,7,3.
            // Once one side runs out, the rest of the other side is appended in order.
            for (int descLoop = descSections.size() - 1, ascLoop = 0; descLoop >= 0 || ascLoop < ascSections.size(); ) {
                if (descLoop >= 0) {
                    alternateDescAscSections.add(descSections.get(descLoop));
                    descLoop--;
                }

                if (ascLoop < ascSections.size()) {
                    alternateDescAscSections.add(ascSections.get(ascLoop));
                    ascLoop++;
                }
            }
        } else {
            alternateDescAscSections.addAll(ascSections);
        }
        return alternateDescAscSections;
    }

    /**
     * Populates the list of inbound Ufv keys and their properties.
     */
    public void populateDeckingUfvAndItsProperties() {

        // Idempotent: the UFV keys and properties are populated only once per provider.
        if (_deckingUfvsPopulated) {
            return;
        }

        // UFV properties need the decking range and block, so the block range is populated first
        // when missing.
        if (_deckingRange == null) {
            populateBlockRange();
        }

        IIntraBlockDeckerSolveContext context = getSolveContext();
        _deckingUfvKeys = context.getDeckingContainerKeys();

        for (Serializable ufvKey : _deckingUfvKeys) {
            populateDeckingUfv((Long)ufvKey);
        }

        _deckingUfvsPopulated = true;
    }

    /**
     * Set the block range to be decked.
     */
    public void populateBlockRange() {

        if (_blockRangePopulated) {
            return;
        }

        IIntraBlockDeckerSolveContext context = getSolveContext();
        String blockName = getYardDeckingDataAccessor().getBlockName(context.getBlockKey());
        long maxTier = getYardDeckingDataAccessor().getMaxTierForBlock(context.getBlockKey());
        CompassDirectionEnum doorDir = getYardDeckingDataAccessor().getBlockDoorDirection(context.getBlockKey());
        _deckingBlock = new DeckingBlock((Long) context.getBlockKey(), blockName, maxTier, doorDir);
        // The decking range comes from the solve context, while the block min and max rows below
        // come from the block layout; they can differ.
        setDeckingRange(context.getMinRow(), context.getMaxRow(), context.getMinColumn(), context.getMaxColumn());

        RowColumnRange rowColRange = getBlockRowColumnLimits(_deckingBlock.getBlockKey());
        _blockMinRow = rowColRange.getMinRow();
        _blockMaxRow = rowColRange.getMaxRow();

        LOGGER.debug("Block Range [" +
                _deckingBlock.getBlockName() + ", " + _deckingRange.getFirstRow() + ", " + _deckingRange.getLastRow()
                + ", " + _deckingRange.getFirstColumn() + ", " + _deckingRange.getLastColumn() +
                ", " + _deckingBlock.getMaxTier() + "," + _deckingBlock.getBlockDoorDirection().getKey() + "]");
        _blockRangePopulated = true;
    }


    /**
     * Find a section info for a specific row.
     *
     * @param inRow - the row index
     * @return A section info with the matching row.
     */
    public SectionInfo findSectionInfoByRow(long inRow) {
        // Keyed by row index; returns null for rows with no section.
        return _sectionInfos.get(inRow);
    }


    /**
     * Returns the base block decker which is used extensively by sub classes.
     *
     * @return the base block decker extension
     */
    @Override
    public Object getBaseBlockDecker() throws BizViolation {
        // Throws BizViolation rather than returning null when no such extension is active.
        IExtension ext = ExtensionUtils.findExtension(ContextHelper.getThreadUserContext(),
                FrameworkExtensionTypes.BEAN_PROTOTYPE, BASE_BLOCK_DECKER);
        if (ext != null) {
            IExtensionClassProvider extensionClassProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
            return extensionClassProvider.getExtensionClassInstance(ext);
        }
        throw BizViolation.create(YardPropertyKeys.NO_ACTIVE_EXTENSION, null, BASE_BLOCK_DECKER);
    }


    // ----------------------------------------------------------------------------------------------------
    // Protected section
    // ----------------------------------------------------------------------------------------------------


    /**
     *
     * @return - TRUE if the block in which the decking is being performed is ASC Block, FALSE - otherwise
     */
    @Override
    protected boolean isDeckingInAscBlock() {

        // Queries the accessor on every call; several callers, including one run per section,
        // trigger this lookup.
        YardBlockTypeEnum blockType = getYardDeckingDataAccessor().getBlockType(_deckingBlock.getBlockKey());
        return YardBlockTypeEnum.ASC.equals(blockType);
    }


    /**
     * Get the solve context.
     *
     * @return - the solve context.
     */
    @Override
    protected IIntraBlockDeckerSolveContext getSolveContext() {
        return (IIntraBlockDeckerSolveContext) getProblemSolver().getSolveContext();
    }


    protected void determineSideTZAndWatersideDirection() {
        DeckingBlockTzLocation blockTzLocation = getYardDeckingDataAccessor().getDeckingBlockTzLocation(_deckingBlock.getBlockKey());
        _hasSideTZ = blockTzLocation.doesHaveSideTz();
        _lowRowsAtWS = blockTzLocation.isLowRowAtWs();
    }

    /**
     * Retrieve the stack info for all stacks within a block
     */
    protected void populateStackInfos(long inStartRow, long inEndRow, List<Serializable> inStackGKeys, Map<String, StackInfo> inStacksMap) {


        boolean does45OverhangExtraRow = false;
        Yard yard = ContextHelper.getThreadYard();
        if (yard != null) {
            // Passes the yard setting through to the data accessor; stays false when the thread
            // has no yard.
            does45OverhangExtraRow = yard.getConfigFromSettingsFile(PRTHNG);
        }

        DeckingStacksAndSectionData stacksAndSectionsData = getYardDeckingDataAccessor()
                .populateStacksAndSectionsData(_deckingBlock.getBlockKey(), inStartRow, inEndRow, inStackGKeys, inStacksMap, does45OverhangExtraRow);
        // When the accessor returns null, the previous stack and section arrays are left
        // unchanged.
        if (stacksAndSectionsData != null) {
            _stackInfos = stacksAndSectionsData.getStackInfos();
            _sectionInfos = stacksAndSectionsData.getSectionInfoMap();
        }
    }


    /**
     * Set each populated stack with the Positionables data.
     */
    protected void populateStacksPositionables(Map<String, StackInfo> inStacksMap, List<Serializable> inStackGkeys) {

        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
        Collection<IPositionable> allPositionables = getAllStackPositionables(inStackGkeys);
        for (IPositionable pos : allPositionables) {
            // Positionables whose bin is not in the map are ignored.
            StackInfo stackInfo = inStacksMap.get(pos.getPosBinName());
            if (stackInfo != null) {
                stackInfo.addPositionable(pos);
            }
        }
        ct.report("CT: populateStacksPositionables end");
    }


    /*
     Set all the Positionables data and corresponding move times for the stacks
      */
    protected void populatePositionableFetchWIsData() {

        List<Serializable> stackKeys1 = new ArrayList<>();
        List<IPositionable> positionableList1 = new ArrayList<>();

        for (StackInfo stackInfo : _stackInfos) {
            stackKeys1.add(stackInfo.getGKey());
            positionableList1.addAll(stackInfo.getPositionables());
        }

        // The stream-built lists are the ones passed on; stackKeys1 and positionableList1 hold the
        // same contents and are not read afterwards.
        List<Serializable> stackKeys = Arrays.asList(_stackInfos).stream().map(StackInfo::getGKey).collect(Collectors.toList());
        List<IPositionable> positionableList = Arrays.asList(_stackInfos).stream()
                .flatMap(s -> s.getPositionables().stream()).collect(Collectors.toList());

        DeckingPositionablesData deckingPosData = getYardDeckingDataAccessor().populatePositionablesWiData(stackKeys, positionableList);
        if (deckingPosData != null) {
            _positionablesForFetchWIs = deckingPosData.getPositionablesForFetchWIs();
            _positionablesFetchWiMoveTimes = deckingPosData.getPositionablesFetchWiMoveTimes();
            _positionablesForFetchYardTrafficWIs = deckingPosData.getPositionablesForFetchYardTrafficWIs();
        } else {
            LOGGER.error("populatePositionableFetchWIsData: data cannot be retrieved.");
            // On failure the three collections are emptied in place, so later steps see no fetch
            // WIs rather than stale ones.
            _positionablesForFetchWIs.clear();
            _positionablesFetchWiMoveTimes.clear();
            _positionablesForFetchYardTrafficWIs.clear();
        }

    }


    /**
     * Set outgoing WI info on the stacks for fetch WIs
     */
    protected void populateStacksOutgoingWis(Map<String, StackInfo> inStacksMap, List<Serializable> inStackGkeys) {

        // Without fetch WIs there is nothing to attach, and the nested loop is skipped.
        if (_positionablesForFetchWIs.isEmpty()) {
            return;
        }

        Collection<IPositionable> allPositionables = getAllStackPositionables(inStackGkeys);
        for (IPositionable pos : allPositionables) {
            if (pos.isUfv()) {
                StackInfo stackInfo;
                Long ufvGkey = (Long) pos.getUfvGkey();

                for (IPositionable aFetchWI : _positionablesForFetchWIs) {
                    // Only non-UFV, non-TBD fetch entries are matched to a UFV; the first match
                    // per container wins because of the break.
                    if (aFetchWI.isUfv() || aFetchWI.isTbdUnit()) {
                        continue;
                    }

                    Long wiUfvGkey = (Long) aFetchWI.getUfvGkey();
                    if (ufvGkey.equals(wiUfvGkey)) {
                        // Assumes the positionable's bin name is a key in the stacks map; a
                        // missing entry throws NullPointerException.
                        stackInfo = inStacksMap.get(pos.getPosBinName());
                        stackInfo.addOutgoingWIs(aFetchWI);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Set decking range.
     *
     * @param inMinRow       - min row
     * @param inMaxRow       - max row
     * @param inMinColumn    - min column
     * @param inMaxColumn    - max column
     */
    void setDeckingRange(int inMinRow, int inMaxRow, int inMinColumn, int inMaxColumn) {
        _deckingRange = new DeckingBlockRange(inMinRow, inMaxRow, inMinColumn, inMaxColumn);
    }

    private static String getStackNameByKey(StackInfo[] inStackInfos, Serializable inStackKey) {
        for (StackInfo stackInfo : inStackInfos) {
            if (stackInfo.getGKey().equals(inStackKey)) {
                return stackInfo.getName();
            }
        }
        // The placeholder text is only used in debug logs.
        return "NOT FOUND";
    }

    /**
     * Split sections into descending and ascending sections.
     *
     * @param inOutDescSections - ordered array of descending SectionInfo keys
     * @param inOutAscSections  - ordered array of ascending SectionInfo keys
     */
    private void divideSections(List<SectionInfo> inOutDescSections, List<SectionInfo> inOutAscSections, Serializable inDeckingUfvKey) {

        List<SectionInfo> secInfos = new ArrayList<>();
        for (Map.Entry<Long, SectionInfo> entry : _sectionInfos.entrySet()) {
            secInfos.add(entry.getValue());
        }

        DeckingContainer dCntr = _deckingContainerProperties.get(inDeckingUfvKey);
        Collections.sort(secInfos, new SectionInfo.RowIndexComparator());
        for (SectionInfo secInfo : secInfos) {
            // Rows at or below the preferred row count as descending, so the preferred row itself
            // is always tried first. Throws NullPointerException if the UFV has no
            // DeckingContainer entry.
            if (secInfo.getRow() <= dCntr.getPreferredRowIndex()) {
                inOutDescSections.add(secInfo);
            } else {
                inOutAscSections.add(secInfo);
            }
        }
    }


    /**
     * Remove any section that is outside the range limits for the given ufv.
     *
     * @param inUfvKey
     * @param inOutSectionList
     */
    private void filterSectionsByRangeForUfv(Serializable inUfvKey, List<SectionInfo> inOutSectionList) {
        DeckingContainer dCntr = _deckingContainerProperties.get(inUfvKey);
        for (Iterator<SectionInfo> theIterator = inOutSectionList.iterator(); theIterator.hasNext(); ) {
            SectionInfo sInfo = theIterator.next();
            // Both bounds are inclusive: a section on exactly the min or max row is kept.
            if (sInfo.getRow() < dCntr.getDeckingRangeRowMin()
                    || dCntr.getDeckingRangeRowMax() < sInfo.getRow()) {
                theIterator.remove();
            }
        }
    }

    /**
     * Build stack info cache from the stack data information within the specified decking range.
     */
    private void retrieveStackDataForRange() {

        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);

        // The fetched rows extend the decking range by two rows on each side, limited to the block.
        long startRow = _deckingRange.getFirstRow() - 2; // minus 2 for deliveries
        RowColumnRange range = getBlockRowColumnLimits(_deckingBlock.getBlockKey());
        if (range.getMinRow() > startRow) {
            startRow = range.getMinRow();
        }
        long endRow = _deckingRange.getLastRow() + 2; // plus 2 for receives
        if (range.getMaxRow() < endRow) {
            endRow = range.getMaxRow();
        }

        List<Serializable> stackGkeys = new ArrayList<>();
        Map<String, StackInfo> stacks = new HashMap<>();
        populateStackInfos(startRow, endRow, stackGkeys, stacks);

        ct.report("CT: retrieveStackDataForRange Before populateStacksPositionables");

        populateStacksPositionables(stacks, stackGkeys);

        // Make sure the positionables are sorted by lowest to highest tier.
        for (StackInfo stackInfo : _stackInfos) {
            stackInfo.sortPositionablesTierAcsending();
        }

        ct.report("CT: retrieveStackDataForRange Before populatePositionableFetchWIsData");
        // This replaces the move-time map created in the constructor with the one from the data
        // accessor, so callers holding the old map reference stop seeing updates.
        populatePositionableFetchWIsData();

        ct.report("CT: retrieveStackDataForRange Before populateStacksOutgoingWis");
        // Reuses the positionables cached by getAllStackPositionables; the stack key list passed
        // here is ignored once the cache is filled.
        populateStacksOutgoingWis(stacks, stackGkeys);
        ct.report("CT: retrieveStackDataForRange end");
    }


    /**
     * Build stack info cache from the stack data information within the specified decking range.
     */
    private void buildBlockStackInfoCache() {
        LOGGER.debug("Max stowable tier =" + _deckingBlock.getMaxTier());

        for (StackInfo stackInfo : _stackInfos) {
            setStackVariables(stackInfo, _deckingBlock.getMaxTier());
        }
    }

    /**
     * Using the yard block info
     *
     * @param inStackInfo the stack info.
     * @param inMaxTier   Maximum tier
     */
    private void setStackVariables(@NotNull StackInfo inStackInfo, long inMaxTier) {

        String stackStatusString = inStackInfo.getStackStatusString();  // Set from the model
        // A positive tier-limit status caps the block's max tier. Example: block max tier 5 with
        // limit 3 gives 3; a limit of 0 or less leaves 5.
        int stackHgtLimit = StackStatusUtils.getTierLimitStatusAsNumeric(stackStatusString);
        if (stackHgtLimit > 0) {
            inStackInfo.setMaxStowableTier(Math.min(inMaxTier, stackHgtLimit));
        } else {
            inStackInfo.setMaxStowableTier(inMaxTier);
        }

        //StackInfo defaults to being an empty stack.
        inStackInfo.setTopTier(inStackInfo.getAbnZIndexMin() - 1);

        List<IPositionable> positionables = inStackInfo.getPositionables();
        // Also records which basic lengths are present as a side effect, which the blocking
        // factors read later.
        if (isStackEmpty(inStackInfo, positionables)) {
            inStackInfo.setCategory(StackInfo.StackCategoryType.EMPTY_STACK);
            return;
        }

        StackPosData stackPosData = getStackPositionablesData(inStackInfo, positionables);
        inStackInfo.setLowestPutWI(stackPosData._lowestPutWIPos);

        // The top tier data is only taken over when the stack has positionables and the highest
        // tier height reaches the stack height.
        if (inStackInfo.getPositionables() != null && !inStackInfo.getPositionables().isEmpty() &&
                        stackPosData._highestTierHeight >= inStackInfo.getHeight()) {
            inStackInfo.setTopTierPos(stackPosData._highestTierPos);
            inStackInfo.setTopTierCntrNominalLength(stackPosData._highestTierNominalLength);
            inStackInfo.setTopTier(stackPosData._highestTierOccupied);
            inStackInfo.setHeight(stackPosData._highestTierHeight);
            // Cleared here, but markSectionsOverhungByContainersInThisSection sets the flag only
            // on sections, not stacks.
            inStackInfo.setHungInto(false);
        }
    }

    private static EquipBasicLengthEnum getPosBasicLength(@NotNull IPositionable inPos) {
        return (EquipBasicLengthEnum) inPos.getValueObject().getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
    }

    private boolean isStackEmpty(StackInfo inStackInfo, Collection<IPositionable> inPositionables) {
        boolean isEmptyStack = true;
        if (inPositionables != null) {
            for (IPositionable pos : inPositionables) {
                // Only 20 and 40 basic lengths make a stack non-empty; other lengths leave it
                // counted as empty.
                if (EquipBasicLengthEnum.BASIC20.equals(getPosBasicLength(pos)) || EquipBasicLengthEnum.BASIC40.equals(getPosBasicLength(pos))) {
                    isEmptyStack = false;
                }
                if (EquipBasicLengthEnum.BASIC20.equals(getPosBasicLength(pos))) {
                    inStackInfo.setBasicLengthPresent(EquipBasicLengthEnum.BASIC20, true);
                } else if (EquipBasicLengthEnum.BASIC40.equals(getPosBasicLength(pos))) {
                    inStackInfo.setBasicLengthPresent(EquipBasicLengthEnum.BASIC40, true);
                }
            }
        }
        return isEmptyStack;
    }

    /**
     * Build the block section info cache.
     */
    private void buildBlockSectionInfoCache() {
        // The first pass sets hung-into and 45-blocker flags on all sections; the 20ft multiplier
        // in the second pass reads those flags, so the passes cannot be merged.
        for (Map.Entry<Long, SectionInfo> entry : _sectionInfos.entrySet()) {
            entry.getValue().updateSectionCache();
            long sectionMaxOverhangForeInCm = entry.getValue().getMaxOverhangForeCm();
            long sectionMaxOverhangAftInCm = entry.getValue().getMaxOverhangAftCm();
            markSectionsOverhungByContainersInThisSection(entry.getValue(), sectionMaxOverhangForeInCm, sectionMaxOverhangAftInCm);
            markSections45Blocker(entry.getValue());
        }

        // Now let 20ft calculate overhang multiplier now that we know that 40ft has been processed for all sections.
        for (Map.Entry<Long, SectionInfo> entry : _sectionInfos.entrySet()) {
            entry.getValue().populate20Blocks40Multiplier(this);
        }
    }

    /**
     * Mark the sections that will obstruct any possible container that maxes out the section and colliding with adjacent sections
     * to minimize bad decking outcome
     *
     * @param inSectionInfo SectionInfo
     */
    private void markSectionsOverhungByContainersInThisSection(@NotNull SectionInfo inSectionInfo, long inMaxOverhangForeInCm, long inMaxOverhangAftInCm) {

        // Overhang marking applies only to ASC blocks.
        if (!isDeckingInAscBlock()) {
            return;
        }

        // If there are already spread sections that are being hung into by overhanging containers in this section, mark them as unavailable.
        // Consider both forward direction and aftward direction. Determine if container is forward or aft direction by using the
        // container nominal length's forward or aftward extend length of the section.
        // Typically only one direction will be occupied.
        SectionInfo hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_DESCENDING);
        SectionInfo lastHangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_ASCENDING);

        // If there are any stacks in the sections adjacent to this section, then it's possible the sections that are pointed to
        // by the diminished col span stacks will be overhanged by the stack.
        if(hangeeInfo != null && lastHangeeInfo != null) {
            hangeeInfo.setIsHungInto(true);
            hangeeInfo.setIsPartialHungInto(true);
            hangeeInfo.setHangForeSection(inSectionInfo);
            lastHangeeInfo.setIsHungInto(true);
            lastHangeeInfo.setIsPartialHungInto(true);
            lastHangeeInfo.setHangAftSection(inSectionInfo);
        } else {
            if (inMaxOverhangForeInCm > 0) {
                populateHangeeForwardOrAftwardSection(inSectionInfo, inMaxOverhangForeInCm, true);
            }

            // Check aftward for possible hangees.
            if (inMaxOverhangAftInCm > 0) {
                populateHangeeForwardOrAftwardSection(inSectionInfo, inMaxOverhangAftInCm, false);
            }
        }


    }

    /**
     *
     * @param inSectionInfo SectionInfo
     * @param inMaxOverhangCm long
     * @param inIsForwardHang boolean
     */
    private void populateHangeeForwardOrAftwardSection(SectionInfo inSectionInfo,
                                                       long inMaxOverhangCm,
                                                       boolean inIsForwardHang) {


        if(inSectionInfo == null) {
            return;
        }

        double hangAmount = inMaxOverhangCm;
        SectionInfo hangeeInfo = getNeighborSection(inSectionInfo, (inIsForwardHang) ?
                YardSectionNeighborSectionType.ONE_ASCENDING :
                YardSectionNeighborSectionType.ONE_DESCENDING);
        if (hangeeInfo == null) {
            return;
        }
        YardSectionNeighborSectionType twoAway = (inIsForwardHang) ?
                YardSectionNeighborSectionType.TWO_ASCENDING :
                YardSectionNeighborSectionType.TWO_DESCENDING;

        // Take care of the adjacent section.
        hangeeInfo.setIsHungInto(true);
        // Adjacent hangee is the neighbour one away; the first step marks it and subtracts its
        // length.
        double hangeeLength = hangeeInfo.getSectionLengthCm();
        // Do not consider setting the flag if the hang amount is almost the same as the section length
        // In order to avoid being fooled by roundings errors
        if (hangeeLength - hangAmount > ROUND_ERROR){
            hangeeInfo.setIsPartialHungInto(true);
        }
        SectionInfo lastHangeeInfo = hangeeInfo;

        // The remaining overhang after the adjacent section decides whether the section two away
        // is also hit.
        hangAmount -= hangeeLength;

        // If overhang amount is > section size, then mark the next section as hung into as well.
        if(hangAmount > 0.0) {
            hangeeInfo = getNeighborSection(inSectionInfo, twoAway);
            if(hangeeInfo != null) {
                hangeeInfo.setIsHungInto(true);
                hangeeLength = hangeeInfo.getSectionLengthCm();
                // Do not consider setting the flag if the hang amount is almost the same as the section length
                // In order to avoid being fooled by roundings errors
                if (hangeeLength - hangAmount > ROUND_ERROR){
                    hangeeInfo.setIsPartialHungInto(true);
                }
                lastHangeeInfo = hangeeInfo;
            }
        }
        // OK. At this point, if the direction sections have the same row, then we don't have any instances in which a
        // section is hung into by the section being populated.
        if(lastHangeeInfo.getRow() != inSectionInfo.getRow()) {
            updateHangingData(inSectionInfo, lastHangeeInfo, inIsForwardHang);
        }
    }

    /**
     *
     * @param inSectionInfo SectionInfo
     * @param inHangeeInfo SectionInfo
     * @param inIsForwardHang boolean
     */
    private static void updateHangingData(SectionInfo inSectionInfo, SectionInfo inHangeeInfo, boolean inIsForwardHang) {

        if(inIsForwardHang) {
            inSectionInfo.setHangForeSection(inHangeeInfo);
            SectionInfo lastHangeeAftInfo = inHangeeInfo.getHangAftSection();
            // Re-points the hangee's aft link only when one exists and lies above this section, so
            // the nearest hanging section is kept.
            if(lastHangeeAftInfo != null && lastHangeeAftInfo.getRow() > inSectionInfo.getRow()) {
                inHangeeInfo.setHangAftSection(inSectionInfo);
            }
        } else {
            inSectionInfo.setHangAftSection(inHangeeInfo);
            SectionInfo lastHangeeForeInfo = inHangeeInfo.getHangForeSection();
            if(lastHangeeForeInfo != null  && lastHangeeForeInfo.getRow() < inSectionInfo.getRow()) {
                inHangeeInfo.setHangForeSection(inSectionInfo);
            }
        }
    }

    /**
     * Returns the YardSection (or null) that is inNeighborType away from the input section.
     * Direction (ascending/descending) is determined by the specified neighbor type.
     *
     * @param inSectionInfo  SectionInfo
     * @param inNeighborType YardSectionNeighborSectionType
     * @return Neighbor SectionInfo, or null if no such section exists.
     */
    private SectionInfo getNeighborSection(@NotNull SectionInfo inSectionInfo,
                                           @NotNull YardSectionNeighborSectionType inNeighborType) {

        long adjacentRowIndex = 0;

        //  Determine what to look for by the inNeighborType.
        if (YardSectionNeighborSectionType.ONE_ASCENDING.equals(inNeighborType)) { //One Ahead
            adjacentRowIndex = inSectionInfo.getRow() + 1;
        } else if (YardSectionNeighborSectionType.ONE_DESCENDING.equals(inNeighborType)) { //One Behind
            adjacentRowIndex = inSectionInfo.getRow() - 1;
        } else if (YardSectionNeighborSectionType.TWO_ASCENDING.equals(inNeighborType)) { //Two Ahead.
            adjacentRowIndex = inSectionInfo.getRow() + 2;
        } else if (YardSectionNeighborSectionType.TWO_DESCENDING.equals(inNeighborType)) { //Two Behind
            adjacentRowIndex = inSectionInfo.getRow() - 2;
        }

        // Sections two away are only considered when partial 45 overhang is respected.
        if (!shouldConsiderPartial45Overhang() &&
                (YardSectionNeighborSectionType.TWO_ASCENDING.equals(inNeighborType) ||
                        YardSectionNeighborSectionType.TWO_DESCENDING.equals(inNeighborType))) {
            // Indexes of 0 or less mean no neighbour, which also covers rows below 1.
            adjacentRowIndex = 0;
        }


        // Use adjacentRowIndex for lookup
        if (adjacentRowIndex > 0) {
            return _sectionInfos.get(adjacentRowIndex);
        } else {
            return null;
        }
    }


    /**
     * marks the sections that will obstruct 45ft decking to minimize bad decking.
     *
     * @param inSectionInfo SectionInfo
     */
    private void markSections45Blocker(@NotNull SectionInfo inSectionInfo) {

        if (!inSectionInfo.getHasOccupant() &&
                inSectionInfo.canSectionStowBasicLength40()) {
            SectionInfo hangeeInfo;
            // If true, then if this is empty section, it is a potential blocker for 45ft moves in the section ahead.
            SectionInfo.ExtendData extendData = inSectionInfo.getExtendData();
            if (SectionInfo.doesLengthExtendForwardInThisSection(extendData, EquipNominalLengthEnum.NOM45)) {
                hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_ASCENDING);
            } else {
                hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_DESCENDING);
            }

            // CM_IN_45_FT is 45 ft in centimetres (45 × 30.48 ≈ 1372). Two sections longer than
            // that together can take a 45ft box.
            if (hangeeInfo != null && (inSectionInfo.getSectionLengthCm() + hangeeInfo.getSectionLengthCm()) > CM_IN_45_FT) {
                // Each side is a blocker only if the other side is empty; the outer check already
                // requires this section to be empty.
                inSectionInfo.setIsPotential45FtBlocker(!hangeeInfo.getHasOccupant());
                hangeeInfo.setIsPotential45FtBlocker(!inSectionInfo.getHasOccupant());
            }
        }

    }


    /**
     * Compute and cache the block factor values for each stack (in case they're needed) to avoid repeated calculation.
     */
    private void cacheStackBlockingFactors() {
        StackInfo stackInfo;
        for (Serializable ufvKey : getDeckingUfvKeyList()) {
            for (StackInfo stkInfo : _stackInfos) {
                stackInfo = stkInfo;
                // Negative means not yet computed; existing non-negative values are kept.
                if (stackInfo.getBlockingFactor(ufvKey) < 0) {
                    stackInfo.setBlockingFactor(ufvKey, computeStackBlockingFactor(ufvKey, stackInfo));
                }
            }
        }
    }

    /**
     * Compute the number of adjacent stacks that can be blocked by a container placed in an unknown position
     * (but will fill up the section to its fullest and will not consume a section adjacent and diminished stacks from the inbound section) in the given stack.
     *
     * @param inStackInfo - the stack
     * @return Returns the number of times the given stack is blocked by adjacent stacks.
     */
    private long computeStackBlockingFactor(Serializable inUfvKey, @NotNull StackInfo inStackInfo) {

        StackInfo sdOneAhead;
        StackInfo sdTwoAhead;
        StackInfo sdOneBehind;
        StackInfo sdTwoBehind;

        // Set the attributes to be used in determining blocking/diminished stacks.
        sdOneAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 1, inStackInfo.getColumnIndex());
        sdTwoAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 2, inStackInfo.getColumnIndex());
        sdOneBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 1, inStackInfo.getColumnIndex());
        sdTwoBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 2, inStackInfo.getColumnIndex());

        DeckingContainer dCntr = _deckingContainerProperties.get(inUfvKey);
        StackInfo theStackAhead = null;
        StackInfo theStackBehind = null;

        // Containers of other nominal lengths leave both neighbours null and get a factor of 0.
        if (EquipNominalLengthEnum.NOM20.equals(dCntr.getNomLength())) {
            theStackAhead = sdOneAhead;
            theStackBehind = sdOneBehind;
        } else if (EquipNominalLengthEnum.NOM40.equals(dCntr.getNomLength())) {
            // 40 cubic would block 1 if there's anything on col 1ahead. Otherwise it would block adjacent forward stacks.
            // 40 cubic would block 1 if there's anything on col 1behind. Otherwise it would block adjacent aftward stacks.
            // Note: diminished stack is protected in the solver.
            if (SectionInfo.doesLengthExtendForwardInThisSection(inStackInfo.getExtendData(), EquipNominalLengthEnum.NOM40)) {
                theStackAhead = sdTwoAhead;
                theStackBehind = sdOneBehind;
            } else {
                theStackAhead = sdOneAhead;
                theStackBehind = sdTwoBehind;
            }
        } else if (EquipNominalLengthEnum.NOM45.equals(dCntr.getNomLength())) {
            // 45 cubic would block 2 stacks in front if there's anything on col 1behind. Otherwise it would block just one adjacent stack ahead.
            // 45 cubic would block 1 stack behind for both cases.
            // Note: diminished stack is protected in the solver.
            if (SectionInfo.doesLengthExtendForwardInThisSection(inStackInfo.getExtendData(), EquipNominalLengthEnum.NOM45)) {
                // With partial 45 overhang the ahead neighbour is three rows away instead of two.
                if (shouldConsiderPartial45Overhang()) {
                    theStackAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 3, inStackInfo.getColumnIndex());
                } else {
                    theStackAhead = sdTwoAhead;
                }
                theStackBehind = sdOneBehind;
            } else {
                theStackAhead = sdOneAhead;
                if (shouldConsiderPartial45Overhang()) {
                    theStackBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 3, inStackInfo.getColumnIndex());
                } else {
                    theStackBehind = sdTwoBehind;
                }
            }
        }
        // Result is 0, 1 or 2: one per neighbour that holds no 20 or 40 and is not hung into.
        return getNumStackBlockages(theStackAhead, theStackBehind);
    }

    private boolean isStackPossiblyBlocked(@Nullable StackInfo inStackInfo) {
        if (inStackInfo == null) {
            return false;
        }
        // A missing neighbour never counts as blocked.
        return !inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC20) && !inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC40) && !inStackInfo.isHungInto();

    }

    private long getNumStackBlockages(@Nullable StackInfo inStackAhead, @Nullable StackInfo inStackBehind) {
        long numStackBlockages = 0;
        if (isStackPossiblyBlocked(inStackAhead)) {
            numStackBlockages++;
        }
        if (isStackPossiblyBlocked(inStackBehind)) {
            numStackBlockages++;
        }
        return numStackBlockages;
    }

    private StackInfo findStackInfoFromRowColumn(long inRow, long inColumn) {

        StackInfo theStackInfo = null;
        // Linear scan; the first stack at the row and column wins, and null means none.
        for (StackInfo stackInfo : _stackInfos) {
            if (stackInfo.getRowIndex() == inRow && stackInfo.getColumnIndex() == inColumn) {
                theStackInfo = stackInfo;
                break;
            }
        }
        return theStackInfo;
    }


    /**
     * Container Nom Length Row Range Adjustment
     * <p>
     * Need tp adjust the row range for the 40ft and 45ft containers when deciding which rows to use
     * so that the row_range_min/max reflects exactly where the slots are.
     */
    void adjustDeckingContainerDataRowRangeForEquip() {

        for (DeckingContainer deckingContainer : _deckingContainerProperties.values()) {
            adjustDeckingContainerDataRowRangeForEquip(deckingContainer);
        }

    }

    /**
     * Adjust the Row range by the given Container's Original range, Basic Length, and its Nominal Length.
     * Specifically, if the decked container will stick out on the Front or Aft side of the block (close to the door)
     * then the original decking range cannot be used.
     *
     * @param inOutDeckingContainer - a DeckingContainer whose range can change if necessary
     */
    void adjustDeckingContainerDataRowRangeForEquip(DeckingContainer inOutDeckingContainer) {
        long firstDeckingRow = inOutDeckingContainer.getDeckingRangeRowMin();
        long lastDeckingRow = inOutDeckingContainer.getDeckingRangeRowMax();

        // 20ft can be put practically anywhere. 40ft and 45ft must be further adjusted for the row range.
        if (!EquipBasicLengthEnum.BASIC20.equals(inOutDeckingContainer.getBasicLen())) {

            boolean firstRowExtendAscending = getRowExtendAscending(firstDeckingRow, inOutDeckingContainer.getNomLength());
            boolean lastRowExtendAscending = getRowExtendAscending(lastDeckingRow, inOutDeckingContainer.getNomLength());

            // Uses the yard-wide partial overhang setting directly, not
            // shouldConsiderPartial45Overhang.
            if (EquipNominalLengthEnum.NOM45.equals(inOutDeckingContainer.getNomLength()) && YardUtils.yardRespectsPartialOverhang()) {
                if (!firstRowExtendAscending) {
                    firstDeckingRow = firstDeckingRow + 2L;
                }
                if (lastRowExtendAscending) {
                    lastDeckingRow = lastDeckingRow - 2L;
                }
            } else {
                // Length doesn't exceed (doesn't include the Front Side) of section, so those rows are not available for 40 and 45
                if (!firstRowExtendAscending) {
                    firstDeckingRow = firstDeckingRow + 1L;
                }
                // Length extends beyond (including the Front Side) of section, so those rows are not available for 40 and 45
                if (lastRowExtendAscending) {
                    lastDeckingRow = lastDeckingRow - 1L;
                }
            }

        }
        if (firstDeckingRow != inOutDeckingContainer.getDeckingRangeRowMin()) {
            LOGGER.debug("Define container " + inOutDeckingContainer.getUnitId() +
                    " min row index adjusted from " + inOutDeckingContainer.getDeckingRangeRowMin() + " to " + firstDeckingRow);
            inOutDeckingContainer.setDeckingRangeRowMin(firstDeckingRow);
        }
        if (lastDeckingRow != inOutDeckingContainer.getDeckingRangeRowMax()) {
            LOGGER.debug("Define container " + inOutDeckingContainer.getUnitId() +
                    " max row index adjusted from " + inOutDeckingContainer.getDeckingRangeRowMax() + " to " + lastDeckingRow);
            inOutDeckingContainer.setDeckingRangeRowMax(lastDeckingRow);
        }
    }

    /**
     * Finds the Section Info object and calls its getExtendAscending method.
     *
     * @param inRowIndex     The row to find the SectionInfo for.
     * @param inNomLength    The nominal length of the container being decked.
     * @return boolean
     */
    boolean getRowExtendAscending(long inRowIndex, EquipNominalLengthEnum inNomLength) {

        SectionInfo sectionInfo = findSectionInfoByRow(inRowIndex);
        // A missing section counts as not extending ascending, so the min row is then shifted and
        // the max row is not.
        if (sectionInfo == null) {
            LOGGER.error("Section info not available for row " + inRowIndex);
            return false;
        } else {
            return sectionInfo.getExtendData().getExtendAscending(inNomLength);
        }
    }

    /**
     * Returns a customerAvoidedStacksProvider instance.
     *
     * @return customerAvoidedStacksProvider instance.
     */
    protected Object getUserAvoidedStacksProvider() {

        IIntraBlockDeckerCustomAvoidedStacksProvider avoidedStacksProvider = null;
        IExtension ext = null;
        try {
            ext = ExtensionUtils.findExtension(ContextHelper.getThreadUserContext(),
                    FrameworkExtensionTypes.LIBRARY, INTRA_BLOCK_DECKER_CUSTOM_AVOIDED_STACKS_PROVIDER);

            if (ext != null) {
                IExtensionClassProvider extensionClassProvider = (IExtensionClassProvider) PortalApplicationContext.getBean("extensionClassProvider");
                avoidedStacksProvider = (IIntraBlockDeckerCustomAvoidedStacksProvider) extensionClassProvider.getExtensionClassInstance(ext);
            }

        } catch (BizViolation inBizViolation) {
            LOGGER.error(inBizViolation);
            return null;
        }

        return avoidedStacksProvider;
    }

    @Override
    protected RowColumnRange populateRowMinRowMaxForUfv(@NotNull IPositionable inUfvPositionable) {
        List<RowColumnRange> cheRanges = getSolveContext().getCheRanges();

        // Null means no CHE range limits this container.
        if (cheRanges == null || cheRanges.isEmpty()) {
            return null;
        }
        long maxRow = getRangeMaxRow();
        long minRow = getRangeMinRow();
        long maxCol = getRangeMaxColumn();
        long minCol = getRangeMinColumn();

        // Find the row and column of the ufv. If outside the cheRanges, then return the block range.
        Long ufvBinGkey = (Long) inUfvPositionable.getValueObject().getFieldLong(UnitField.UFV_POS_BIN);
        Tuple<Long, Long> rowColumn = getYardDeckingDataAccessor().getStackRowColumn(ufvBinGkey);
        boolean firstRange = true;
        // Rows take the union of every CHE range containing the container's stack; columns always
        // stay the decking range. With no match, the decking rows are used.
        for (RowColumnRange range : cheRanges) {
            if (range.isRowColumnInRange(rowColumn.getFirst(), rowColumn.getSecond())) {
                if (firstRange) {
                    maxRow = range.getMaxRow();
                    minRow = range.getMinRow();
                    firstRange = false;
                } else {
                    maxRow = Math.max(maxRow, range.getMaxRow());
                    minRow = Math.min(minRow, range.getMinRow());
                }
            }
        }
        return new RowColumnRange(minRow, maxRow, minCol, maxCol);
    }

    @Override
    protected long getPreferredRowForDCntr(Serializable inDeckingUfvKey) {
        int rowIndexToUse = getSolveContext().getPreferredRowIndex();
        long rowIndex = rowIndexToUse;
        // If the preferred row index has been set in this solve context and lies within the decking range,
        // then use it, otherwise use the last known row of the ufv.
        if (rowIndexToUse == -1 || rowIndexToUse < _deckingRange.getFirstRow() || rowIndexToUse > _deckingRange.getLastRow()) {
            Long lastUfvRow = getYardDeckingDataAccessor().getUfvLastKnownRow(inDeckingUfvKey);
            if (lastUfvRow != null) {
                rowIndex = lastUfvRow;
            }
        }
        return rowIndex;
    }

    @Nullable
    private DeckingSlot getDeckingContainerSlotOutOfDeckingRange(@NotNull IDeckingContainer inContainerToDeck, @NotNull StackInfo[] inStackInfos) {
        DeckingSlot deckingContainerSlot = null;

        // In case of Rehandle it's necessary to get decking slot for a container which belong to side tz and is being picked up,
        // decked or moved to van or rail or stack to grid.
        if (getSolveContext().getIsRehandle()) {
            // Getting decking slot for inbound containers from side TZ.
            deckingContainerSlot = getDeckingContainerSlotForInboundMoveFromTz(inContainerToDeck, inStackInfos);
        }

        return deckingContainerSlot;
    }

    /**
     * An attempt to create a virtual decking slot for inbound move for a container which is in a side TZ. The closest stack
     * from a block where the container is located will be used for decking slot.
     * This method assumes that it is called only for rehandle solutions and when container's slot is missing in the stacks list
     *
     * @param inDeckingContainer container from side TZ to get slot for
     * @param inStackInfos decking block's stacks info
     *
     * @return virtual slot is case of success, null otherwise
     */
    @Nullable
    private DeckingSlot getDeckingContainerSlotForInboundMoveFromTz(@NotNull IDeckingContainer inDeckingContainer, @NotNull StackInfo[] inStackInfos) {
        IYardDeckingDataAccessor yardDeckingDataAccessor = getYardDeckingDataAccessor();
        Long stackInSideTzKey = yardDeckingDataAccessor.getContainerStackKeyInTz(inDeckingContainer);
        if(stackInSideTzKey == null) {
            return null;
        }

        Long closestStackGkey = yardDeckingDataAccessor.getClosestStackInStowageBlock(stackInSideTzKey);
        if(closestStackGkey == null) {
            return null;
        }

        Optional<StackInfo> closestStackInfo = Arrays.stream(inStackInfos)
                .filter(stackInfo -> ((Long) stackInfo.getGKey()).longValue() == closestStackGkey.longValue())
                .findFirst();

        // Create the virtual slot only when the closest stack is one of the decking stacks.
        if (closestStackInfo.isPresent()) {
            // The virtual slot uses tier 1 on the closest decking stack; the true flag is passed
            // as given.
            DeckingSlot dSlot = new DeckingSlot(closestStackInfo.get(), Long.valueOf(1), true);
            Long blockGkey = yardDeckingDataAccessor.getBlockGkeyFromStackGkey(closestStackGkey);
            dSlot.setBlockGkey(blockGkey);
            return dSlot;
        }

        return null;
    }

    @Override
    public void populateDeckingAllocationProperties() {

        for (Long ufvKey : _deckingUfvKeys) {

            List<DeckingAllocationGroup> dagList = getListOfDeckngAllocationGroupsForContainer(ufvKey, Arrays.asList(_stackInfos));
            _deckingAllocationProperties.put(ufvKey, dagList);
        }
    }

    @Override
    protected List<DeckingAllocationGroup> getListOfDeckngAllocationGroupsForContainer(@NotNull Long inUfvGkey, @NotNull List<StackInfo> inStackInfos) {
        return getYardDeckingDataAccessor().getDeckingAllocationGroupsFor(inUfvGkey, inStackInfos);
    }

    @Override
    public void setDeckingPenaltyParameters(@NotNull IDeckingPenaltyParameters inDeckingPenaltyParameters) {
        _deckingPenaltyParameters = inDeckingPenaltyParameters;
    }


    @Override
    public IDeckingPenaltyParameters getDeckingPenaltyParameters(){
        return _deckingPenaltyParameters;
    }


    @Override
    public boolean isConsideringAllocations(@NotNull IDeckingContainer inDCntr) {
        // Rehandles ignore allocations, except for hazardous containers when the configuration
        // forbids placing them outside allocations.
        if (getDeckingIsRehandle()) {
            if (inDCntr.isHazard()) {
                IConfigurationProvider configProvider = getProblemSolver().getConfigurationProvider();
                return !((IYardDeckerConfigurationProvider) configProvider).isRehandleHazardsOutOfAllocationAllowed();
            }
            return false;
        }
        return getSolveContext().getConsiderAllocations();
    }

    @Override
    public boolean isDefaultStrategySetEnforced() {
        if (getProblemSolver() != null) {
            IConfigurationProvider configProvider = getProblemSolver().getConfigurationProvider();
            if (configProvider instanceof IYardDeckerConfigurationProvider) {
                return ((IYardDeckerConfigurationProvider) configProvider).isDefaultStrategySetEnforced();
            }
        }
        return false;
    }

    @Override
    @NotNull
    public Tuple<Long, Long> getParentBinGkeys(@NotNull Long inStackGkey, @NotNull IYardDeckingDataAccessor inYardDeckingDataAccessor) {
        // Needs initializeProblemData to have set _deckingProblemData first.
        return _deckingProblemData.getSectionAndBlockKeys(inStackGkey, inYardDeckingDataAccessor);
    }

    // ----------------------------------------------------------------------------------------------------
    // INNER CLASSES and ENUMS Section
    // ----------------------------------------------------------------------------------------------------
    /**
     * Section neighbor types.
     */
    private enum YardSectionNeighborSectionType {
        ONE_ASCENDING,
        TWO_ASCENDING,
        ONE_DESCENDING,
        TWO_DESCENDING
    }

    protected class  DeckingBlock {

        final Long _blockKey;
        final String _blockName;
        final long _maxTier;
        final CompassDirectionEnum _blockDoorDir;

        DeckingBlock(@NotNull Long inBlockKey, @NotNull String inBlockName, long inMaxTier, CompassDirectionEnum inDoorDirection) {
            _blockName = inBlockName;
            _blockKey = inBlockKey;
            _maxTier = inMaxTier;
            _blockDoorDir = inDoorDirection;
        }

        long getMaxTier() {
            return _maxTier;
        }

        Long getBlockKey() {
            return _blockKey;
        }


        String getBlockName() {
            return _blockName;
        }

        CompassDirectionEnum getBlockDoorDirection() {
            return _blockDoorDir;
        }
    }

    protected class DeckingBlockRange {

        final int _firstRow;
        final int _lastRow;
        final int _firstColumn;
        final int _lastColumn;
        /**
         * Constructor
         * @param inFirstRow
         * @param inLastRow
         * @param inFirstColumn
         * @param inLastColumn
         *
         */

        DeckingBlockRange(int inFirstRow, int inLastRow, int inFirstColumn, int inLastColumn) {
            _firstRow = inFirstRow;
            _lastRow = inLastRow;
            _firstColumn = inFirstColumn;
            _lastColumn = inLastColumn;
        }

        int getFirstRow() {
            return _firstRow;
        }

        int getLastRow() {
            return _lastRow;
        }

        int getFirstColumn() {
            return _firstColumn;
        }

        int getLastColumn() {
            return _lastColumn;
        }
    }


    // ----------------------------------------------------------------------------------------------------
    // PRIVATE & DEFAULT Section
    // ----------------------------------------------------------------------------------------------------

    protected RowColumnRange getBlockRowColumnLimits(@NotNull Long inBlockGkey) {
        return getYardDeckingDataAccessor().getBlockRowColumnRange(inBlockGkey);
    }

    private Collection<IPositionable> getAllStackPositionables(List<Serializable> inStackGkeys) {

        // Fetched once per provider; later calls return the first result whatever keys they pass.
        if (_allStackPositionables == null) {
            _allStackPositionables = getYardDeckingDataAccessor().getPositionables(inStackGkeys, getTimeFrame());
        }
        return _allStackPositionables;
    }

    private YardAllocationHelper getYardAllocationHelper() {
        return (YardAllocationHelper) Roastery.getBean("yardAllocationHelper");
    }

    /**
     * For twin decking of 20ft containers, link each stack to its neighbor stack in the next row
     * (previous row when low rows are at the waterside).
     */
    private void buildAdjacentStackInfos() {
        if (!getDeckingIsTwin()) {
            return;
        }
        // Adjacent means the next row, or the previous row when low rows are at the waterside.
        int adjacentRowIndex = getLowRowsAtWS() ? -1 : 1;
        for (Long ufvKey : getDeckingUfvKeyList()) {
            DeckingContainer dCntr = _deckingContainerProperties.get(ufvKey);
            // Links are set on all stacks if any 20ft container is being decked; other lengths add
            // none.
            if (!EquipNominalLengthEnum.NOM20.equals(dCntr.getNomLength())) {
                continue;
            }
            for (StackInfo stackInfo : _stackInfos) {
                StackInfo adjacentStackInfo = findStackInfoFromRowColumn(stackInfo.getRowIndex() + adjacentRowIndex,
                        stackInfo.getColumnIndex());
                if (adjacentStackInfo != null) {
                    stackInfo.setAdjacentStackInfo(adjacentStackInfo);
                }
            }
        }
    }

    /**
     * Checks that the adjacent stack exists, is allowed by the allocations, lies in the decking range
     * and is free at the same tier as the given stack.
     */
    private boolean isAdjacentStackValidForTwinDecking(@NotNull StackInfo inStackInfo, @NotNull Long inTier,
                                                       @NotNull Long inUfvGkey, boolean inIsConsideringAllocations) {
        StackInfo adjacentStackInfo = inStackInfo.getAdjacentStackInfo();
        if (adjacentStackInfo == null) {
            LOGGER.warn("Found NULL adjacent stack, skipping: " + inStackInfo.getName());
            return false;
        }
        boolean isInAllocationRange = getYardAllocationHelper().checkSlotInAllocation(
                _deckingProblemData.getAllocationGroupList(), adjacentStackInfo, 0, isDefaultStrategySetEnforced());
        if (inIsConsideringAllocations && !isInAllocationRange) {
            LOGGER.warn("Adjacent stack outside allocation range, skipping:" + adjacentStackInfo.getName());
            return false;
        }
        if (!isStackInRange(adjacentStackInfo.getRowIndex(), adjacentStackInfo.getColumnIndex(), inUfvGkey)) {
            LOGGER.warn("Adjacent stack is not in the decking range, skipping:" + adjacentStackInfo.getName());
            return false;
        }
        Long adjacentStackTier = (adjacentStackInfo.getTopTier() < adjacentStackInfo.getMaxStowableTier())
                ? adjacentStackInfo.getTopTier() + 1L : null;
        // Both stacks must have the same next free tier; a full adjacent stack gives null and
        // fails.
        if (!inTier.equals(adjacentStackTier)) {
            LOGGER.warn(adjacentStackInfo.getName() + " adjacent stack not free at tier " + inTier
                    + ", skipping stack: " + inStackInfo.getName());
            return false;
        }
        return true;
    }

    /**
     * Removes the decking slots whose adjacent stack has no valid slot; clears all when either list is empty.
     */
    private void validateDeckingSlotByAdjacentStackForTwinDecking(List<IDeckingSlot> inDeckingSlots,
                                                                  List<IDeckingSlot> inValidAdjacentSlots) {
        // An empty adjacent list removes every main slot.
        if (!inDeckingSlots.isEmpty() && !inValidAdjacentSlots.isEmpty()) {
            List<StackInfo> adjacentStackInfos = inValidAdjacentSlots.stream().map(IDeckingSlot::getStackInfo)
                    .collect(Collectors.toList());
            Iterator<IDeckingSlot> itr = inDeckingSlots.iterator();
            while (itr.hasNext()) {
                IDeckingSlot dSlot = itr.next();
                StackInfo stackInfo = dSlot.getStackInfo();
                StackInfo adjacentStack = stackInfo.getAdjacentStackInfo();
                if (!adjacentStackInfos.contains(adjacentStack)) {
                    // Logged under the adjacent stack's name but removes the main stack's slot.
                    LOGGER.warn(adjacentStack.getName() + " adjacent stack is not in the decking stacks, skipping:"
                            + stackInfo.getName());
                    itr.remove();
                }
            }
        } else {
            inDeckingSlots.clear();
        }
    }

    private void createDeckingSlotsForValidation(@NotNull StackInfo inStackInfo, @NotNull Long inTier,
                                                 boolean inIsInAllocationRange, List<IDeckingSlot> inDeckingSlotsForValidation) {
        DeckingSlot slot = createDeckingSlot(inStackInfo, inTier, inIsInAllocationRange);
        Long stackGkey = (Long) inStackInfo.getGKey();
        // Section and block keys come from the problem data, so _deckingProblemData must exist
        // first.
        Tuple<Long, Long> sectionAndBlockKeys = getParentBinGkeys(stackGkey, getYardDeckingDataAccessor());
        slot.setSectionGkey(sectionAndBlockKeys.getFirst());
        slot.setBlockGkey(sectionAndBlockKeys.getSecond());
        inDeckingSlotsForValidation.add(slot);
    }

    // ----------------------------------------------------------------------------------------------------
    // Fields Section
    // ----------------------------------------------------------------------------------------------------
    protected DeckingBlock _deckingBlock;

    // Block Range
    protected DeckingBlockRange _deckingRange;
    protected Map<Long, SectionInfo> _sectionInfos;
    protected Boolean _hasSideTZ;
    protected Boolean _lowRowsAtWS;
    private long _blockMinRow;
    private long _blockMaxRow;
    private List<Serializable> _excludedStacks;

    private Collection<IPositionable> _allStackPositionables;

    // those just reduce the number of times lite methods are called
    private boolean _stackAndSectionDataBuilt;
    private boolean _blockRangePopulated;
    private boolean _deckingUfvsPopulated;

    protected IDeckingYardStowValidator _stowValidator;
    protected IDeckingPenaltyParameters _deckingPenaltyParameters;
    protected DeckingProblemData _deckingProblemData;

    private static final Logger LOGGER = Logger.getLogger(BaseIntraBlockDeckerDataProvider.class);
    private static final long CODE_TIMER_THRESHOLD = 100;
    private static final int ROUND_ERROR = 5;
    private static final long CM_IN_45_FT = 1372;
    private static final String INTRA_BLOCK_DECKER_CUSTOM_AVOIDED_STACKS_PROVIDER = "IntraBlockDeckerCustomAvoidedStacksProvider";
    private static final String BASE_BLOCK_DECKER = "BaseBlockDecker";
    private static final String PRTHNG = "PRTHNG";
}

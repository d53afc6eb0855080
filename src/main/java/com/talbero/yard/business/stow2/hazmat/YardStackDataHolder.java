/*
 * Wraps one yard stack so that hazmat and reefer placement checks can read its slot name, block
 * direction, yard orientation, polygons and door direction from one of two sources. The sources
 * are the live yard store cache, when it is enabled and holds the stack, and otherwise the
 * persisted YardStack model. The static factories choose the source. Most of them first call
 * getLiveYardStore and look the stack up in the store, then fall back to the persisted stack. The
 * constructor used fixes _liveDataCacheAvailable, and the accessors branch on that flag to read
 * either _yardStore/_storeStack or _stack.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.google.common.base.MoreObjects;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.model.AbstractCntrSection;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.vividsolutions.jts.geom.Polygon;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardStackDataHolder {
    /**
     * Model mode: the store fields stay null and the flag is false, so every branching accessor
     * reads _stack.
     */
    private YardStackDataHolder(@NotNull YardStack inYardStack) {
        _stack = inYardStack;
        _yardStore = null;
        _storeStack = null;
        _liveDataCacheAvailable = false;
    }

    /**
     * Cache mode: _stack stays null, so code paths that need _stack log an error and return null
     * in this mode.
     */
    private YardStackDataHolder(@NotNull IYardStore inYardStore, @NotNull IYardStoreStack inStoreStack) {
        _stack = null;
        _yardStore = inYardStore;
        _storeStack = inStoreStack;
        _liveDataCacheAvailable = true;
    }

    /**
     * The position string is tried first as a slot, in which case the slot's owning stack is used,
     * and then as a store bin directly. Only an IYardStoreStack result gives a holder. No match or
     * any other bin type is logged and returns null. There is no fallback to the persisted model
     * here.
     */
    static YardStackDataHolder createYardStackDHFromYardStoreAndPosString(String inPosString,
                                                                          @NotNull IYardStore inYardStore) {
        YardSlot yardSlot = inYardStore.findYardSlot(inPosString);
        IStoreBin storeBin = yardSlot != null ? yardSlot.getStack() : inYardStore.findYardStoreBin(inPosString);
        if (storeBin instanceof IYardStoreStack) {
            IYardStoreStack storeStack = (IYardStoreStack) storeBin;
            return new YardStackDataHolder(inYardStore, storeStack);
        }
        LOGGER.error("createYardStackDHFromYardStoreAndPosString(" + inPosString + ") - invalid storeBin");
        return null;
    }

    /**
     * Cache lookup goes through the positionable's bin gkey field, whose metafield is chosen by
     * YardInventorySpatialUtils. Any null along the chain drops to the persisted stack: no store,
     * no value object, no gkey, or a gkey absent from the store. Null comes back only when the
     * positionable has no yard stack either.
     */
    static YardStackDataHolder createYardStackDHforPositionable(@NotNull IPositionable inPositionable) {
        IYardStore yardStore = getLiveYardStore();
        if (yardStore != null) {
            MetafieldId metafieldId = YardInventorySpatialUtils.getPositionableBinMetafieldId(inPositionable);
            ValueObject vo = inPositionable.getValueObject(new MetafieldIdList(metafieldId));
            if (vo != null) {
                // The cast relies on the bin field holding the stack's Long gkey, which is then
                // used as the store key.
                Long positionableBinGkey = (Long) vo.getFieldValue(metafieldId);
                if (positionableBinGkey != null) {
                    IYardStoreStack positionableStoreBin = yardStore.findStackFromStore(positionableBinGkey);
                    if (positionableStoreBin != null) {
                        return new YardStackDataHolder(yardStore, positionableStoreBin);
                    }
                }
            }
        }

        YardStack stack = YardInventorySpatialUtils.getPositionableYardStack(inPositionable);
        if (stack == null) {
            return null;
        }
        return new YardStackDataHolder(stack);
    }

    /**
     * The store is searched by gkey first. On a miss, or when caching is off, the stack is
     * hydrated from the same gkey.
     */
    static YardStackDataHolder createForStackGkey(@NotNull Long inStackGkey) {
        IYardStore yardStore = getLiveYardStore();
        if (yardStore != null) {
            IYardStoreStack storeStack = yardStore.findStackFromStore(inStackGkey);
            if (storeStack != null) {
                return new YardStackDataHolder(yardStore, storeStack);
            }
        }
        YardStack stack = YardStack.hydrate(inStackGkey);
        return new YardStackDataHolder(stack);
    }

    @NotNull
    static YardStackDataHolder createYardStackDHforYardStack(@NotNull YardStack inStack) {

        // The cache is preferred when it knows this stack. Otherwise the given stack itself is
        // wrapped, so the result is never null.
        IYardStore yardStore = getLiveYardStore();
        if (yardStore != null) {
            // The persisted stack's primary key is used as the store gkey, so both sources must
            // share keys.
            IYardStoreStack storeStack = yardStore.findStackFromStore((Long) inStack.getPrimaryKey());
            if (storeStack != null) {
                return new YardStackDataHolder(yardStore, storeStack);
            }
        }
        return new YardStackDataHolder(inStack);
    }

    String getSlotName(@NotNull EquipBasicLengthEnum inBasicLength, long inTier) {
        // The basic length selects the bin name type (standard or alternate). In cache mode
        // getStoreSlotName receives the stack, so it returns the stack's bin name and inTier plays
        // no part.
        BinNameTypeEnum nameType = LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(inBasicLength);
        if (_liveDataCacheAvailable) {
            return getStoreSlotName(_storeStack, nameType);
        } else {
            return _stack.getBinNameWithTier(nameType, _stack.getTierName(inTier));
        }
    }

    @Nullable
    CompassDirectionEnum getBlockDirection() {
        if (_liveDataCacheAvailable) {
            // In cache mode the direction is a field of the stack's store block. A missing block
            // is logged and gives null.
            YardStoreBlock storeBlock = _storeStack.getBlock();
            if (storeBlock == null) {
                LOGGER.error(String.format("getBlockDirection: StoreBlock in NULL", _storeStack.getBinName()));
                return null;
            }
            return (CompassDirectionEnum) storeBlock.getFieldValue(YardField.STKBLK_DIRECTION);
        } else if (_stack == null) {
            LOGGER.error("_liveDataCacheAvailable FALSE, _stack == null");
            return null;
        }
        // In model mode the grandparent bin is downcast to StackBlock, so the stack is assumed to
        // sit two levels below its block.
        StackBlock positionableBlock = (StackBlock) HibernateApi.getInstance().downcast(_stack.getAbnParentBin().getAbnParentBin(), StackBlock.class);
        return positionableBlock.getStkblkDirection();
    }

    Double getYardModelGeodeticAnchorOrientation() {
        if (_liveDataCacheAvailable) {
            return _yardStore.getGeodeticAnchorOrientation();
        } else {
            // In model mode the orientation is read from the stack's ancestor bin at level 1.
            AbstractBin yardBinModelBin = _stack.findAncestorBinAtLevel(1L);
            return yardBinModelBin.getAbnGeodeticAnchorOrientation();
        }
    }

    Long getTierIndex(String inSlotString) throws BizViolation {
        // In cache mode the tier comes from the store's slot lookup. In model mode it comes from
        // the stack's internal slot parsing, which may throw BizViolation.
        if (_liveDataCacheAvailable) {
            return getTierIndexFromYardStore(inSlotString);
        } else {
            return _stack.getTierIndexFromInternalSlotString(inSlotString);
        }
    }

    private Long getTierIndexFromYardStore(String inSlotString) {
        // Only a slot match carries a tier. A string that matches a slot at tier 3 gives 3, while
        // a string that matches only a stack bin, or nothing, gives 0.
        YardSlot yardSlot = _yardStore.findYardSlot(inSlotString);
        IStoreBin storeBin = yardSlot != null ? yardSlot.getStack() : _yardStore.findYardStoreBin(inSlotString);
        Long theTier = yardSlot != null ? (long) yardSlot.getTier() : (long) 0;
        // Whatever the lookup returns, when it is not a stack the result is forced to 0 after an
        // error log rather than failing.
        if (storeBin == null || !(storeBin instanceof IYardStoreStack)) {
            LOGGER.error(String.format("makeChallengerHazCheckHalf(): LDC available, but storeBin is not. Returning 0 for Tier", inSlotString));
            theTier = (long) 0;
        }
        return theTier;
    }

    /**
     * Uses YardStores and polygon functions
     *
     * @param inNomLength - use to indicate 20' or 40' length placement inside the stack
     */
    Polygon calculatePolygonCmForCntrLength(EquipNominalLengthEnum inNomLength) {
        Polygon ownPolygon = null;
        if (_liveDataCacheAvailable) {
            // In cache mode the polygon is a bin field of the store stack. In model mode it is the
            // stack's own polygon.
            ownPolygon = (Polygon) _storeStack.getFieldValue(BinField.ABN_POLYGON);

        } else {
            if (_stack == null) {
                LOGGER.error("_liveDataCacheAvailable FALSE, _stack == null");
                return null;
            }
            ownPolygon = (Polygon) _stack.getAbnPolygon();
        }
        // A missing polygon ends the calculation with null. A 20' request returns the stack's own
        // polygon unchanged, with no pairing.
        if (ownPolygon == null) {
            LOGGER.warn("calculatePolygonCmForCntrLength(): inStoreStack.getAbnPolygon() == null - yard not configured correctly for hazmat placement checking");
            return null;
        } else if (inNomLength.equals(EquipNominalLengthEnum.NOM20)) {
            return ownPolygon;
        }

        // The requested equipment length is longer than 20' - so it needs to use the yard stacks polygon functions and contain 2 x 20' spots
        if ((_stack != null) && (_stack.getYardSection() != null) &&
                (YardBinModel.SECTION_LENGTH_40_FEET_IN_CM.equals(_stack.getYardSection().getYrdsctnSectionLengthCm()))) {
            // This is reached only in model mode, since _stack is null in cache mode. A section
            // whose length equals the 40' constant makes the stack's own polygon the answer,
            // without looking for an overhung pair.
            LOGGER.warn("Physical length of " + _stack.getYardSection() + " is 40', using " + _stack + " polygon (_stack). " +
                    "Please try to avoid  40'-only stacks in automated yard crane blocks. Direct related questions to Navis Support representative.");
            return ownPolygon;
        }

        Polygon pairPolygon = null;
        // The paired polygon comes from the overhung neighbour stack, found through the store
        // helper in cache mode or through YardInventorySpatialUtils in model mode.
        if (_liveDataCacheAvailable) {
            pairPolygon = getPairPolygonFromYardStore();
        } else {
            pairPolygon = YardInventorySpatialUtils.getOverhungStackPolygon(_stack);
        }

        if (pairPolygon == null) {
            LOGGER.warn("calculatePolygonCmForCntrLength(): pairedStack.getAbnPolygon() == null - yard not configured correctly for hazmat placement checking");
            return null;
        } else {

            // The own and paired polygons are merged for the requested length. The name passed
            // along is this stack's 40' style name at tier 1, taken from getSlotName.
            Polygon resultPolygon = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrBasicLength40(ownPolygon, pairPolygon, inNomLength, getSlotName(EquipBasicLengthEnum.BASIC40, 1L));
            return resultPolygon;
        }

    }

    Polygon getPairPolygonFromYardStore() {
        Polygon pairPolygon = null;
        // The neighbour comes from the yardStoreHelper bean using this holder's store and store
        // stack, so the method is meaningful only in cache mode. It returns null when there is no
        // neighbour or the neighbour has no polygon.
        YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
        IYardStoreStack pairedStoreStack = yardStoreHelper.getTheOverhungStack(_yardStore, _storeStack);
        if (pairedStoreStack != null) {
            pairPolygon = (Polygon) pairedStoreStack.getFieldValue(BinField.ABN_POLYGON);
        }
        return pairPolygon;
    }

    Polygon calculateReeferUnitPolygonCm(EquipNominalLengthEnum inNomLength) {
        // The store-based calculation is tried first. If it yields null, control falls through to
        // the model path. In cache mode _stack is null, so a failed store calculation ends in null
        // after two error logs.
        if (_liveDataCacheAvailable) {
            Polygon polygon = calculatePolygonCmForContainerLengthFromYardStore(inNomLength);
            if (polygon != null) {
                return polygon;
            } else {
                LOGGER.error("calculateReeferUnitPolygonCm, cache enabled: polygon OR block direction OR yard orientation is NULL");
            }
        }

        if (_stack == null) {
            LOGGER.error("_liveDataCacheAvailable FALSE, _stack == null");
            return null;
        }
        // The model calculation works from the YardStack itself plus the door direction derived
        // from its section.
        return ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(_stack, inNomLength, getDoorDirection());
    }

    private Polygon calculatePolygonCmForContainerLengthFromYardStore(EquipNominalLengthEnum inNomLength) {
        // It needs the length-adjusted polygon, the block direction and the yard orientation
        // together. If any of them is null, the result is null.
        Polygon polygon = calculatePolygonCmForCntrLength(inNomLength);
        CompassDirectionEnum blockDoorDirection = getBlockDirection();
        Double yardCompassOrientationDeg = getYardModelGeodeticAnchorOrientation();
        if (polygon == null || blockDoorDirection == null || yardCompassOrientationDeg == null) {
            LOGGER.error("calculateReeferUnitPolygonCm, cache enabled: polygon OR block direction OR yard orientation is NULL");
            return null;
        }
        // The store stack's bin name and the section-derived door direction are passed alongside
        // the geometry.
        return ReeferUnitPolygonCalculator.calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(polygon,
                _storeStack.getBinName(),
                yardCompassOrientationDeg,
                blockDoorDirection,
                inNomLength,
                getDoorDirection());
    }

    DoorDirectionEnum getDoorDirection() {
        if (_liveDataCacheAvailable) {
            // In cache mode the section's default door directions are read as an overrides field
            // on the store section.
            IYardStoreSection storeSection = _storeStack.getSection();
            SectionDoorDirectionEnum sectionDoors = (SectionDoorDirectionEnum) storeSection.getFieldValue(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS);
            return getCntrDoorsFromSectionDoors(sectionDoors);
        } else {
            // In model mode the parent bin is downcast to AbstractCntrSection, so the stack is
            // assumed to be a direct child of its section.
            AbstractCntrSection cntrSection = (AbstractCntrSection) HibernateApi.getInstance().downcast(_stack.getAbnParentBin(), AbstractCntrSection.class);
            SectionDoorDirectionEnum challengerSectionDoors = cntrSection.getAcnsnDefaultDoorDirections();
            return getCntrDoorsFromSectionDoors(challengerSectionDoors);
        }
    }

    /**
     * @param inStoreBin  - a generic bin, which is either a slot (YardSlot) or a stack (IYardStoreStack)
     * @param inBinNameType
     * @return bin name in a specific format: slot name or stack name, if inStoreBin is not a slot or a stack, returns null
     */
    private String getStoreSlotName(IStoreBin inStoreBin, BinNameTypeEnum inBinNameType) {
        if (inStoreBin instanceof YardSlot) {
            // For a slot, STANDARD picks the slot id and any other name type picks the alternate
            // id.
            if (BinNameTypeEnum.STANDARD.equals(inBinNameType)) {
                return ((YardSlot) inStoreBin).getSlotId();
            } else {
                return ((YardSlot) inStoreBin).getSlotIdAlt();
            }
        } else if (inStoreBin instanceof IYardStoreStack) {
            return ((IYardStoreStack) inStoreBin).getBinName();
        }
        return null;
    }

    private static DoorDirectionEnum getCntrDoorsFromSectionDoors
    (SectionDoorDirectionEnum inSectionDoors) {

        // SAME section doors map to FWD and OPPOSITE map to AFT. Any other value, including null,
        // is logged and also yields FWD, because equals on the enum constant is simply false for
        // null.
        if (SectionDoorDirectionEnum.SAME.equals(inSectionDoors)) {
            return DoorDirectionEnum.FWD;
        } else if (SectionDoorDirectionEnum.OPPOSITE.equals(inSectionDoors)) {
            return DoorDirectionEnum.AFT;
        }
        LOGGER.error("getCntrDoorsFromSectionDoors(): inSectionDoors not known - " + inSectionDoors);
        return DoorDirectionEnum.FWD;
    }

    /**
     * @return IYardStore, or null if live data caching is off or the store can not be obtained
     */
    static IYardStore getLiveYardStore() {

        // Any exception here, from the context, config, bean lookup or cache, is swallowed and
        // returns null, which callers treat like caching being off.
        try {
            UserContext userContext = ContextHelper.getThreadUserContext();

            if (!(FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(userContext))) {
                // Yard caching not enabled
                return null;
            }

            // The yard key of the thread's user context selects which yard's store the cache
            // provider returns.
            Long yardKey = (Long) ContextHelper.getYardKey(userContext);

            IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
            return yardCacheProvider.getYardStore(yardKey);
        } catch (Exception inE) {
            return null;
        }

    }

    /**
     * Stack in BlockA is found by name, so block and slot segments must be removed from the inSlotName
     * Slot: BlockA.39.R07.1
     * Stack: DBMST.100
     *
     * @param inPosSlotWithTier
     * @param inYard
     * @return YardStack or if no stack found returns null
     */
    @Nullable
    private static YardStack getYardStackFromPosSlotAndTier(String inPosSlotWithTier,
                                                            Yard inYard) {

        // The slot string is reduced to a bin name first. For example, the slot BlockA.39.R07.1
        // becomes a stack-level name that can be searched inside the yard's bin model.
        String binName = LocPosition.getBinNameFromSlotName(inPosSlotWithTier);

        AbstractBin yardBinModel = inYard.getYrdBinModel();
        // Descendants are searched only within the STOWAGE_CONTAINERS bin context. Without that
        // context the method logs and returns null.
        BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        YardStack yardStack = null;

        if (stowageContext == null) {
            LOGGER.error("validateYardStowForHazMat(): stowageContext == null");
        } else {
            AbstractBin yardStackBin = yardBinModel.findDescendantBinFromInternalSlotString(binName, stowageContext);
            // A found bin that is not a YardStack, or no bin at all, leaves the result null after
            // an error log.
            if (AbstractBin.isBinInstanceOf(yardStackBin, YardStack.class)) {
                yardStack = YardStack.downcast(yardStackBin);
            } else {
                LOGGER.error("validateYardStowForHazMat(): yardStackBin is not a yard stack - " + binName);
            }
        }
        return yardStack;
    }

    @Override
    public String toString() {
        // Null fields are omitted, so the output shows only the source this holder actually uses.
        return MoreObjects.toStringHelper(YardStackDataHolder.class).add("_stack", _stack).add("_storeStack", _storeStack).omitNullValues().toString();
    }

    private static final Logger LOGGER = Logger.getLogger(YardStackDataHolder.class);

    /**
     * Set only in model mode and null in cache mode.
     */
    private final YardStack _stack;
    /**
     * Set together with _storeStack, and only in cache mode.
     */
    private final IYardStore _yardStore;
    private final IYardStoreStack _storeStack;

    /**
     * True exactly when the store fields are set. Every mode-dependent accessor branches on it
     * rather than testing the fields for null.
     */
    private final boolean _liveDataCacheAvailable;
}

/*
 * Builds a per-request cache describing one block range and the single container being decked, for
 * use by the intra-block decking logic. The constructor and setDeckingContainer read the
 * container's lengths, height, weight, outbound carrier mode, expected move time and empty/reefer
 * flags. buildStackAndSectionData must then be called: it reads the block's transfer zones,
 * queries the range's stacks, their stack status, the positionables visible in yard tracking and
 * the planned work instructions, then derives per-stack tiers, heights, overhangs and move counts
 * and per-section hang-into and 45 ft blocker flags. Getters expose the cached results. A new
 * range or time frame set later applies only when the data is built again.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.TransferZoneAssociation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates cache data used by IntraBlockDecker.
 */
public class IntraBlockDeckerDataProvider {
    /**
     * Primary key of the decking UFV, refreshed together with the other decking fields by
     * setDeckingContainer.
     */
    private Serializable              _deckingCntrKey;
    /**
     * Basic length of the decking UFV, taken from the UFV itself rather than from its equipment
     * type.
     */
    private EquipBasicLengthEnum      _deckingUfvBasicLen;
    /**
     * Nominal length from the equipment type of the unit's primary equipment;
     * computeStackBlockingFactor uses it to pick which neighbouring stacks to check.
     */
    private EquipNominalLengthEnum    _deckingUfvNominalLen;
    /**
     * Time frame handed to the yard inventory finder when the visible positionables of the range's
     * stacks are fetched.
     */
    private TimeFrame                 _deckingFrame;
    /**
     * Block range being decked; its rows are widened by two on each side for the stack query, its
     * columns are used as given.
     */
    private BlockRange                _deckingRange;
    private boolean                   _deckingIsRehandle;
    private DumpItCloseData           _dumpItCloseData;
    /**
     * Maximum lift-over height of the handling equipment in centimetres, stored as passed to the
     * constructor and only returned by its getter.
     */
    private double                    _cheMaxLiftOverHeight;

    /**
     * True when any transfer zone association of the block is COLLOW or COLHIGH; set by
     * determineSideTZAndWatersideDirection.
     */
    private boolean                   _hasSideTZ;
    /**
     * True when the waterside transfer zone sits at the block's low rows (or the landside one at
     * its high rows); the last row-end association read decides.
     */
    private boolean                   _lowRowsAtWS;
    /**
     * All transfer zone associations referencing the range's block, reloaded on each build.
     */
    private List<TransferZoneAssociation>   _tZs;

    // info which UnitFacilityVisit is having decking request - not needed for any yard-wide cache data
    private UnitFacilityVisit         _deckingUfv;
    /**
     * Position name of the unit's next work instruction in the thread's yard, or null when there
     * is no yard visit or no next WI position.
     */
    private String                    _deckingUfvNextPlanPosName;
    /**
     * Carrier mode of the UFV's intended outbound visit, or null when it has none.
     */
    private LocTypeEnum               _deckingContainerOutboundMode;
    /**
     * Goods plus container weight in kilograms.
     */
    private double                    _deckingContainerWeight;
    /**
     * Nominal height of the container's equipment type converted to centimetres.
     */
    private double                    _deckingContainerHeightCm;
    /**
     * Expected move time derived by getCntrMoveTime from the outbound mode; may be null.
     */
    private Date                      _deckingContainerMoveTime;
    private String                    _deckingUfvStackingFactor;
    /**
     * True only when the unit's freight kind is MTY; a null freight kind gives false.
     */
    private boolean                   _deckingUfvIsEmpty;
    private boolean                   _deckingUfvIsReefer;
    /**
     * UFV key to estimated move time, filled only from VeslLoad work instructions found by
     * getUfvFetchLastWIsData; null until the first build.
     */
    private Map<Serializable, Date>   _ufvMoveTimesForFetchWIs;
    /**
     * UFV keys with a work instruction that is dispatched, imminent, almost imminent or
     * executable; used to count imminent fetches per stack.
     */
    private Set<Serializable>         _ufvKeysForFetchYardTrafficWIs;
    /**
     * UFV keys with any work instruction returned by the base query for the range's stacks; a UFV
     * in a stack counts as a fetch move only when listed here.
     */
    private Set<Serializable>         _ufvKeysForFetchWIs;

    /**
     * Stack keys to exclude, stored and returned here but not read while building the caches.
     */
    private Collection<Serializable>  _excludedStacks;

    /**
     * One entry per stack row of the stack query, in result order; the i-th entry carries the i-th
     * primary key of the same query.
     */
    private StackInfo[]                     _stackInfos;
    /**
     * Sections in the order their first stack appears; stays null when the stack query returns no
     * rows.
     */
    private ArrayList<SectionInfo>          _sectionInfos;
    private static final long         HI_CUBE_THRESHOLD = 264;            // Hi cube is greater than 264
    private static final int ROUND_ERROR = 5;                             // Round error for section lengths
    /**
     * Used by markSections45Blocker: two adjacent sections whose lengths sum above this value can
     * together take a 45 ft container.
     */
    private static final long         CM_IN_45_FT = 1372;

    /**
     * Constructor.  The UFV passed to the constructor should be the specific container which the decking
     * request is decking.
     *
     * @param inUfv
     * @param inBlockRange
     * @param inExcludedStacks
     * @param inTimeFrame
     * @param inDeckingRehandle
     */
    public IntraBlockDeckerDataProvider(@NotNull UnitFacilityVisit inUfv, @NotNull BlockRange inBlockRange, Collection<Serializable> inExcludedStacks,
                                        @NotNull TimeFrame inTimeFrame, boolean inDeckingRehandle,
                                        double inCheMaxLiftOverHeightCm, DumpItCloseData inDumpItCloseData) {
        _deckingUfv = inUfv;
        _deckingCntrKey = _deckingUfv.getPrimaryKey();
        _deckingUfvBasicLen = _deckingUfv.getBasicLength();
        // Nominal length is read through the unit's primary equipment, so the chain of unit,
        // equipment and type must be present for the constructor to succeed.
        _deckingUfvNominalLen = _deckingUfv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypNominalLength();
        _deckingFrame = inTimeFrame;
        _deckingIsRehandle = inDeckingRehandle;
        _dumpItCloseData = inDumpItCloseData;
        _deckingRange = inBlockRange;
        _cheMaxLiftOverHeight = inCheMaxLiftOverHeightCm;
        _deckingUfvNextPlanPosName = null;

        // Only the yard visit for the thread's yard is considered; without one the next planned
        // position name stays null.
        UnitYardVisit theUyv = _deckingUfv.getUyvForYard(ContextHelper.getThreadYard());

        if (theUyv != null) {
            if (theUyv.getNextWiPosition() != null) {
                _deckingUfvNextPlanPosName = theUyv.getNextWiPosition().getPosName();
            }
        }

        // Outbound mode is set before the move time because getCntrMoveTime chooses its source
        // from that mode.
        _deckingContainerOutboundMode = getContainerOutboundMode(_deckingUfv);
        _deckingContainerWeight = _deckingUfv.getUfvUnit().getUnitGoodsAndCtrWtKg();

        EquipNominalHeightEnum eHgt = _deckingUfv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypNominalHeight();
        // Converted to centimetres so it can be compared with the stacked positionables' heights,
        // which are converted the same way.
        _deckingContainerHeightCm = eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS);

        _deckingContainerMoveTime = getCntrMoveTime(_deckingUfv, _deckingContainerOutboundMode);
        _deckingUfvStackingFactor = _deckingUfv.getUfvStackingFactor();


        FreightKindEnum freightKind = _deckingUfv.getUfvUnit().getUnitFreightKind();

        _deckingUfvIsEmpty = FreightKindEnum.MTY.equals(freightKind);
        _deckingUfvIsReefer = _deckingUfv.getUfvUnit().isReefer();

        // The collection is kept as passed, not copied.
        _excludedStacks = inExcludedStacks;

    }

    /**
     * Populates and initializes the stack and section data cache.  This needs to be
     * done after all the constructor variables are set and the check to verify data
     * changes between position requests have passed.
     */
    public void buildStackAndSectionData() {
        // Determine if there is a side TZ and on which side the waterside is.
        determineSideTZAndWatersideDirection();

        // Must run first: it creates the StackInfo array and section list, attaches positionables
        // sorted by tier and fills the work-instruction key sets that the next step reads.
        retrieveStackDataForRange();

        // Computes each stack's tier limit, occupancy, top tier, height, hang-into state and move
        // counts from the positionables attached in the previous step.
        buildBlockStackInfoCache();

        // Section marks depend on the stacks already added to each section and on the range's
        // column bounds.
        buildBlockSectionInfoCache(_deckingRange.getBrFirstRowIndex(), _deckingRange.getBrLastRowIndex(),
                _deckingRange.getBrFirstColumnIndex(), _deckingRange.getBrLastColumnIndex());

        cacheStackBlockingFactors();
    }

    public void setBlockRange(final BlockRange inBlockRange) {
        // Only the field changes; the cached stacks and sections keep the old range until
        // buildStackAndSectionData runs again, while the row getters read the new range at once.
        _deckingRange = inBlockRange;
    }

    /**
     * Updates the expectation of what box the user actually scanned or is executed.
     *
     * @param inUfv
     */
    public void setDeckingContainer(UnitFacilityVisit inUfv) {
        // Refreshes the same container-derived fields as the constructor but leaves the time
        // frame, rehandle flag, dump-it-close data, lift height, excluded stacks and the built
        // caches untouched.
        _deckingUfv = inUfv;
        _deckingCntrKey = _deckingUfv.getPrimaryKey();
        _deckingUfvBasicLen = _deckingUfv.getBasicLength();
        _deckingUfvNominalLen = _deckingUfv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypNominalLength();
        _deckingUfvNextPlanPosName = null;

        UnitYardVisit theUyv = _deckingUfv.getUyvForYard(ContextHelper.getThreadYard());

        if (theUyv != null) {
            if (theUyv.getNextWiPosition() != null) {
                _deckingUfvNextPlanPosName = theUyv.getNextWiPosition().getPosName();
            }
        }

        _deckingContainerOutboundMode = getContainerOutboundMode(_deckingUfv);
        _deckingContainerWeight = _deckingUfv.getUfvUnit().getUnitGoodsAndCtrWtKg();

        EquipNominalHeightEnum eHgt = _deckingUfv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypNominalHeight();
        _deckingContainerHeightCm = eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS);

        _deckingContainerMoveTime = getCntrMoveTime(_deckingUfv, _deckingContainerOutboundMode);
        _deckingUfvStackingFactor = _deckingUfv.getUfvStackingFactor();
        // Same rule as the constructor: empty means freight kind MTY.
        _deckingUfvIsEmpty = FreightKindEnum.MTY.equals(_deckingUfv.getUfvUnit().getUnitFreightKind());
        _deckingUfvIsReefer = _deckingUfv.getUfvUnit().isReefer();
    }

    //
    // Section: Decking Container Info
    //

    public Serializable getDeckingContainerKey() {
        return _deckingCntrKey;
    }

    public EquipBasicLengthEnum getDeckingContainerBasicLength() {
        return _deckingUfvBasicLen;
    }

    public TimeFrame getDeckingTimeFrame() {
        return _deckingFrame;
    }

    public void setTimeFrame(TimeFrame inTimeFrame) {
        // Takes effect for positionable lookup only on the next build.
        _deckingFrame = inTimeFrame;
    }

    //
    // Section: Cached Stack and Section Data Accessors
    //

    public StackInfo[] getStackInfos() {
        return _stackInfos;
    }

    public ArrayList<SectionInfo> getSectionInfos() {
        return _sectionInfos;
    }

    public long getRangeMinRow() {
        return _deckingRange.getBrFirstRowIndex();
    }

    public long getRangeMaxRow() {
        return _deckingRange.getBrLastRowIndex();
    }

    /**
     * Uses the whole block's row extent rather than the range's; returns 0 when the range has no
     * block.
     */
    public long getRangeBlockMinRow() {
        AbstractBlock block = _deckingRange.getBrBlock();

        if (block == null) {
            return 0;
        }

        return block.getMinRow();
    }

    /**
     * Same as the minimum: the block's last row, or 0 when the range has no block.
     */
    public long getRangeBlockMaxRow() {
        AbstractBlock block = _deckingRange.getBrBlock();

        if (block == null) {
            return 0;
        }

        return block.getMaxRow();
    }

    //
    // Section: Data For this Request/Scan
    //

    public Collection<Serializable> getExcludedStacks() {
        return _excludedStacks;
    }

    public void setExcludedStacks(Collection<Serializable> inExcludedStacks) {
        // Replaces the stored collection only; nothing already built is recomputed.
        _excludedStacks = inExcludedStacks;
    }

    public boolean getDeckingIsRehandle() {
        return _deckingIsRehandle;
    }

    public DumpItCloseData getDumpItCloseData() {
        return _dumpItCloseData;
    }

    public void setDumpItClose(DumpItCloseData inDumpItCloseData) {
        _dumpItCloseData = inDumpItCloseData;
    }

    public  double  getCheMaxLiftOverHeight() {
        return _cheMaxLiftOverHeight;
    }

    //
    // Section: Waterside Transfer Zone (Serving the Block) Information
    //

    public boolean getHasSideTZ() {
        return _hasSideTZ;
    }

    public boolean getLowRowsAtWS() {
        return _lowRowsAtWS;
    }

    public String getDeckingUfvNextPlanPosName() {
        return _deckingUfvNextPlanPosName;
    }

    public LocTypeEnum getDeckingContainerOutboundMode() {
        return _deckingContainerOutboundMode;
    }

    public double getDeckingContainerWeight() {
        return _deckingContainerWeight;
    }

    public double getDeckingContainerHeightCm() {
        return _deckingContainerHeightCm;
    }

    public Date getDeckingContainerMoveTime() {
        return _deckingContainerMoveTime;
    }

    public String getDeckingUfvStackingFactor() {
        return _deckingUfvStackingFactor;
    }

    public boolean getDeckingUfvIsEmpty() {
        return _deckingUfvIsEmpty;
    }

    public boolean getDeckingUfvIsReefer() {
        return _deckingUfvIsReefer;
    }

    public Map<Serializable, Date> getUfvMoveTimesForFetchWIs() {
        // Returns the map itself, so changes by the caller affect this cache.
        return _ufvMoveTimesForFetchWIs;
    }

    private static LocTypeEnum getContainerOutboundMode(@NotNull UnitFacilityVisit inUfv) {
        // No intended outbound carrier visit means no outbound mode, which makes getCntrMoveTime
        // fall through to the delivery appointment.
        CarrierVisit cv = inUfv.getUfvIntendedObCv();
        if (cv == null) {
            return null;
        }
        return cv.getCvCarrierMode();
    }

    private static Date getCntrMoveTime(@NotNull UnitFacilityVisit inUfv, LocTypeEnum inObMode) {
        // For vessel exports the time comes, in this order, from an unfinished VeslLoad last work
        // instruction, the carrier's start-work time, the visit details' ETA, else null. Trucks
        // give null; every other mode, including a null mode, gives the delivery appointment.
        if (inObMode == LocTypeEnum.VESSEL) {
            // Check for a pending vessel load in the last WI.
            UnitYardVisit uyv = inUfv.getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                WorkInstruction wi = uyv.getLastWorkInstruction();
                // A completed last work instruction is ignored, so the vessel's own times are used
                // instead.
                if (wi != null && !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                    if (WiMoveKindEnum.VeslLoad.equals(wi.getWiMoveKind())) {
                        // return wi estimated move time
                        return wi.getWiEstimatedMoveTime();
                    }
                }
            }

            // If no vessel move then use vessel work time.
            CarrierVisit cv = inUfv.getUfvIntendedObCv();
            if (cv == null) {
                return null;
            }

            if (cv.getCarrierStartWorkTime() != null) {
                return cv.getCarrierStartWorkTime();
            } else if (cv.getCvCvd() != null) {
                return cv.getCvCvd().getCvdETA();
            } else {
                return null;
            }
        } else if (inObMode == LocTypeEnum.TRUCK) {
            return null;
        } else {
            // Reached for non-vessel, non-truck modes and when the outbound mode is null.
            return inUfv.getUfvDlvTimeAppntmnt();
        }
    }


    //
    // Section: Process and Cache Stack DataProvider
    //

    private void determineSideTZAndWatersideDirection() {
        // Reset first so a rebuild does not keep values from a block with different transfer
        // zones.
        _hasSideTZ = false;
        _lowRowsAtWS = false;

        _tZs = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(_deckingRange.getBrBlock());

        // Associations are applied in the order returned; a later row-end association overwrites
        // the direction set by an earlier one. Example: a ROWHIGH association whose bin is a
        // landside transfer zone sets low rows at waterside to true.
        for (TransferZoneAssociation tz : _tZs) {
            TZBlockAssociationEnum tza = tz.getTzaLocation();

            // SideTZ has a tza = "COLLOW" or "COLHIGH"
            if (TZBlockAssociationEnum.COLHIGH.equals(tza) || TZBlockAssociationEnum.COLLOW.equals(tza)) {
                _hasSideTZ = true;

            } else {
                AbstractBin tzbin = tz.getTzaTransferZoneBin();

                // A bin that is neither waterside nor landside leaves the current direction
                // unchanged.
                boolean isLstp = getYardUtils().isBlockLandsideTransferZone(tzbin);
                boolean isWstp = getYardUtils().isBlockWatersideTransferZone(tzbin);

                // RowLow means the TZ is at the low rows.
                if (TZBlockAssociationEnum.ROWLOW.equals(tza)) {
                    if (isWstp) {
                        _lowRowsAtWS = true;
                    } else if (isLstp) {
                        _lowRowsAtWS = false;
                    }
                }

                // RowHigh means the TZ is at the high rows.
                if (TZBlockAssociationEnum.ROWHIGH.equals(tza)) {
                    if (isWstp) {
                        _lowRowsAtWS = false;
                    } else if (isLstp) {
                        _lowRowsAtWS = true;
                    }
                }
            }
        }
    }

    private static IArgoYardUtils getYardUtils() {
        // The bean is looked up on every call rather than held in a field.
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }

    /**
     * Retrieves the stacks of the block range (extended by two rows on each side), their stack status,
     * the positionables visible in yard tracking and the planned work, and creates the StackInfo
     * and SectionInfo data from them.
     */
    private void retrieveStackDataForRange() {
        // Rows are widened by two so neighbours up to two rows away, needed by the overhang and
        // blocking lookups, are cached too, clamped to the block. Example: range rows 5-8 in a
        // block of rows 1-20 queries rows 3-10; range rows 1-3 queries 1-5.
        long startRow = Math.max(_deckingRange.getBrFirstRowIndex() - 2, _deckingRange.getBrBlock().getMinRow());
        long endRow = Math.min(_deckingRange.getBrLastRowIndex() + 2, _deckingRange.getBrBlock().getMaxRow());

        // The row index lives on the stack's parent section, and the block is the stack's
        // grandparent bin.
        MetafieldId sectionRowIndexField = MetafieldIdFactory.getCompoundMetafieldId(BinField.ABN_PARENT_BIN,
                BlockField.ASN_ROW_INDEX);

        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{
                BinField.ABN_NAME
                , BinField.ABN_NAME_ALT
                , BlockField.AST_COL_INDEX
                , BlockCompoundField.AST_ROW_INDEX
                , BlockCompoundField.AST_SCT_NAME
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK20S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK24S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK30S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK35S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK40S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK45S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK48S
                , YardCompoundField.YST_EXTEND_OPPOSES_BLOCK53S
                , YardCompoundField.YST_STKBLK40S_EXTEND_ASCENDING
                , YardCompoundField.YST_SECTION_LENGTH_CM
                , YardCompoundField.YST_SECTION_LENGTHS_ALLOWED
        });

        DomainQuery stacksQuery = QueryUtils.createDomainQuery("YardStack")
                .addDqFields(fields)
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, _deckingRange.getBrBlock().getPrimaryKey()))
                .addDqPredicate(PredicateFactory.ge(BlockField.AST_COL_INDEX, _deckingRange.getBrFirstColumnIndex()))
                .addDqPredicate(PredicateFactory.le(BlockField.AST_COL_INDEX, _deckingRange.getBrLastColumnIndex()))
                .addDqPredicate(PredicateFactory.ge(sectionRowIndexField, startRow))
                .addDqPredicate(PredicateFactory.le(sectionRowIndexField, endRow));


        // Only active stacks are returned, so obsolete stacks never get a StackInfo.
        stacksQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        QueryResult stackResult = HibernateApi.getInstance().findValuesByDomainQuery(stacksQuery);


        // Keyed by stack name because stack status rows and positionables identify their stack
        // only by bin name; a repeated name would keep the later StackInfo.
        Map<String, StackInfo> stacks = new HashMap<String, StackInfo>(stackResult.getTotalResultCount());
        Map<String, SectionInfo> sections = new HashMap<String, SectionInfo>();
        _stackInfos = new StackInfo[stackResult.getTotalResultCount()];
        _sectionInfos = null;

        // A second run of the same query supplies the primary keys; they are paired with value
        // rows by position.
        Serializable[] stackGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(stacksQuery);

        if (stackResult.getTotalResultCount() >= 0) {
            for (int i = 0; i < stackResult.getTotalResultCount(); i++) {
                ValueHolder v = stackResult.getValueHolder(i);
                Long row = (Long) v.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
                Long column = (Long) v.getFieldValue(BlockField.AST_COL_INDEX);
                String name = (String) v.getFieldValue(BinField.ABN_NAME);
                String altName = (String) v.getFieldValue(BinField.ABN_NAME_ALT);
                Boolean extendOpposesBlock20s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK20S);
                Boolean extendOpposesBlock24s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK24S);
                Boolean extendOpposesBlock30s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK30S);
                Boolean extendOpposesBlock35s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK35S);
                Boolean extendOpposesBlock40s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK40S);
                Boolean extendOpposesBlock45s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK45S);
                Boolean extendOpposesBlock48s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK48S);
                Boolean extendOpposesBlock53s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK53S);
                Boolean extendAscending = (Boolean) v.getFieldValue(YardCompoundField.YST_STKBLK40S_EXTEND_ASCENDING);
                Double sectionLengthCm = (Double) v.getFieldValue(YardCompoundField.YST_SECTION_LENGTH_CM);
                SectionLengthsAllowedEnum lengthsAllowed = (SectionLengthsAllowedEnum) v.getFieldValue(YardCompoundField.YST_SECTION_LENGTHS_ALLOWED);
                SectionInfo.ExtendData extendData = new SectionInfo.ExtendData(extendOpposesBlock20s,
                        extendOpposesBlock24s,
                        extendOpposesBlock30s,
                        extendOpposesBlock35s,
                        extendOpposesBlock40s,
                        extendOpposesBlock45s,
                        extendOpposesBlock48s,
                        extendOpposesBlock53s,
                        extendAscending);

                // StackInfo
                _stackInfos[i] = new StackInfo();
                _stackInfos[i].setColumnIndex(column);
                _stackInfos[i].setRowIndex(row);
                _stackInfos[i].setName(name);
                _stackInfos[i].setAltName(altName);
                _stackInfos[i].setGKey(stackGkeys[i]);
                _stackInfos[i].setExtendData(extendData);
                // The yard-wide partial overhang setting is copied into each stack.
                _stackInfos[i].setYardRespectsPartialOverhang(YardUtils.yardRespectsPartialOverhang());
                stacks.put(name, _stackInfos[i]);

                // SectionInfo
                String sectionName = (String) v.getFieldValue(BlockCompoundField.AST_SCT_NAME);
                String theSectionName = sectionName;

                // _sectionInfos is created lazily on the first stack, so it stays null when the
                // range has no stacks. It is reset before each build, so a second build starts
                // from an empty list.
                if (_sectionInfos == null) {
                    // Create the first section info instance and populate all its fields
                    _sectionInfos = new ArrayList<SectionInfo>();
                    // Sections are keyed by name, so a section keeps the row, length, allowed
                    // lengths and extend data of the first stack seen in it.
                    createAndPopulateSectionInfo(sectionName, row, column, sectionLengthCm, lengthsAllowed, extendData, sections);
                } else {
                    // Create a section info the first time a section is seen.
                    SectionInfo sectionInfoForStack = sections.get(sectionName);
                    if (sectionInfoForStack == null) {
                        createAndPopulateSectionInfo(sectionName, row, column, sectionLengthCm, lengthsAllowed, extendData, sections);
                    }
                }

                // Each stack widens its section's column span and is added to the section's stack
                // list.
                SectionInfo theSectionInfo = sections.get(sectionName);
                if (theSectionInfo != null) {
                    if (column < theSectionInfo.getMinColumn()) {
                        theSectionInfo.setMinColumn(column);
                    }

                    if (column > theSectionInfo.getMaxColumn()) {
                        theSectionInfo.setMaxColumn(column);
                    }

                    theSectionInfo.addStack(_stackInfos[i]);
                }
            }
        }

        // Update StackInfo status.
        DomainQuery stackStatusQuery = QueryUtils.createDomainQuery("StackStatus")
                .addDqField(ArgoField.STACKSTATUS_BIN_NAME)
                .addDqField(ArgoField.STACKSTATUS_STATUS_CHARS)
                .addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, stackGkeys));

        // Status is looked up for the same stack keys returned by the stack query.
        QueryResult statusResult = HibernateApi.getInstance().findValuesByDomainQuery(stackStatusQuery);

        if (statusResult.getTotalResultCount() > 0) {
            for (int i = 0; i < statusResult.getTotalResultCount(); i++) {
                StackInfo stackInfo = stacks.get((String) statusResult.getValue(i, ArgoField.STACKSTATUS_BIN_NAME));
                if (stackInfo != null) {
                    // Only the first status row matched to a stack is kept; later rows for the
                    // same stack are ignored.
                    if (stackInfo.getStackStatusString() == null) {
                        stackInfo.setStackStatusString((String) statusResult.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS));
                    }
                }
            }
        }

        // Get all positionables in the block range as visible by yard tracking.
        //
        // Populate PUT and PULL Moves.


        MetafieldIdList posFields = new MetafieldIdList(
                new MetafieldId[]{
                        UnitField.EQ_BASIC_LENGTH,
                        UnitField.EQS_EQ_ID_FULL,
                        UnitField.EQ_NOMINAL_LENGTH,
                        UnitField.EQ_EQTYPE_HEIGHT,
                        UnitField.UNIT_GOODS_AND_CTR_WT_KG,
                        InventoryField.UFV_STACKING_FACTOR,
                        UnitField.UFV_INTENDED_OB_CARRIER_MODE,
                        UnitField.UFV_DLV_TIME_APPNTMNT,
                        UnitField.UFV_INTENDED_OB_CVD_ETA,
                        UnitField.UNIT_IS_OOG,
                        UnitField.UNIT_OOG_FRONT_CM,
                        UnitField.UNIT_OOG_BACK_CM,
                        VVD_TIME_START_WORK,
                        MovesField.WI_IS_IMMINENT_MOVE,
                        MovesField.WI_IS_ALMOST_IMMINENT,
                        MovesField.WI_IS_EXECUTABLE,
                        MovesField.WI_EC_STATE_DISPATCH
                }
        );


        IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
        // The field list is passed so each positionable's value object carries the lengths,
        // height, weight, WI flags and vessel times read later in this class.
        List<IPositionable> positionables = finder.findVisiblePositionablesForYardStacks(Arrays.asList(stackGkeys), _deckingFrame, posFields);

        // Plug the positionables that we receive from yard tracking into StackInfo.
        for (IPositionable pos : positionables) {
            // Positionables whose bin name is not a cached stack are dropped.
            StackInfo stackInfo = stacks.get(pos.getPosBinName());
            if (stackInfo != null) {
                stackInfo.addPositionable(pos);
            }
        }

        // Sort the positions so that we can find highest tier.
        for (StackInfo stackInfo : _stackInfos) {
            // setStackVariables relies on ascending tiers: it treats the last positionable as the
            // top and detects holes by comparing consecutive tiers.
            stackInfo.sortPositionablesTierAcsending();
        }

        // Both work-instruction key sets are filled here, before buildBlockStackInfoCache reads
        // them to count fetch moves.
        _ufvKeysForFetchYardTrafficWIs = getUfvFetchWIsInYardTraffic(stackGkeys);

        // Populate Fetch Moves
        getUfvFetchLastWIsData(stackGkeys);

    }

    private void createAndPopulateSectionInfo(@NotNull String inSectionName, long inRow, long inColumn, double inSectionLengthCm,
                                              SectionLengthsAllowedEnum inLengthsAllowed, @NotNull SectionInfo.ExtendData inExtendData,
                                              @NotNull Map<String, SectionInfo> inSectionInfoMap) {
        // A new section starts with both hang row indexes and both column bounds equal to the row
        // and column of the stack that created it.
        SectionInfo sectionInfo = new SectionInfo(inSectionName);
        sectionInfo.setMaxHangAftRowIndex(inRow);
        sectionInfo.setMaxHangForeRowIndex(inRow);
        sectionInfo.setRow(inRow);
        sectionInfo.setMinColumn(inColumn);
        sectionInfo.setMaxColumn(inColumn);
        sectionInfo.setSectionLengthCm(inSectionLengthCm);
        sectionInfo.setLengthsAllowed(inLengthsAllowed);
        sectionInfo.setExtendData(inExtendData);

        // Requires the section list to exist already; the caller creates it before the first call.
        _sectionInfos.add(sectionInfo);
        inSectionInfoMap.put(inSectionName, sectionInfo);
    }


    /**
     * Enumeration of constants for the different extensions of stacks.
     * The orientations are always relative to the orientation of the
     * current stack.
     */
    private enum YardSectionNeighborSectionType {
        /**
         * getNeighborSection turns these into row offsets of +1, +2, -1 and -2 from the section's
         * row.
         */
        ONE_ASCENDING,
        TWO_ASCENDING,
        ONE_DESCENDING,
        TWO_DESCENDING
    }

    /**
     * Returns the list of UFV gkeys that have Yard Traffic based WIs.
     *
     * @param inBinGkeys
     * @return
     */
    private Set<Serializable> getUfvFetchWIsInYardTraffic(Serializable[] inBinGkeys) {
        // Starts from the shared work-instruction query for the given stack keys and adds the UFV
        // key as the returned value.
        DomainQuery wiQuery = YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksDq(Arrays.asList(inBinGkeys), false);
        wiQuery.addDqField(UnitField.WI_UFV_GKEY);
        // A work instruction qualifies when any one of the four flags is true; duplicate UFV keys
        // collapse in the set.
        wiQuery.addDqPredicate(PredicateFactory.disjunction()
                .add(PredicateFactory.eq(MovesField.WI_EC_STATE_DISPATCH, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_IMMINENT_MOVE, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_IMMINENT, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_EXECUTABLE, Boolean.TRUE))
        );

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery);
        Set<Serializable> set;

        // Loads the results into a set.
        if (qr != null) {
            // A null result yields an empty set, so later contains checks never fail on null.
            set = new HashSet<Serializable>(qr.getTotalResultCount());
            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                set.add((Serializable) qr.getValue(i, UnitField.WI_UFV_GKEY));
            }
        } else {
            set = new HashSet<Serializable>();
        }

        return set;
    }

    /**
     * Loads the essential work instruction data we need for fetch moves in yard traffic.
     *
     * @param inBinGkeys
     */
    private void getUfvFetchLastWIsData(Serializable[] inBinGkeys) {
        // Same base query as the yard-traffic set, without the flag filter, plus move time and
        // move kind.
        DomainQuery wiQuery = YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksDq(Arrays.asList(inBinGkeys), false);
        wiQuery.addDqField(UnitField.WI_UFV_GKEY);
        wiQuery.addDqField(MovesField.WI_ESTIMATED_MOVE_TIME);
        wiQuery.addDqField(MovesField.WI_MOVE_KIND);

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery);
        // Loads the results into a set.
        _ufvMoveTimesForFetchWIs = new HashMap<Serializable, Date>();
        if (qr != null) {
            _ufvKeysForFetchWIs = new HashSet<Serializable>(qr.getTotalResultCount());
            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                Serializable key = (Serializable) qr.getValue(i, UnitField.WI_UFV_GKEY);
                _ufvKeysForFetchWIs.add(key);

                // Populate the intended move time for the unit.

                Date moveTime = (Date) qr.getValue(i, MovesField.WI_ESTIMATED_MOVE_TIME);
                WiMoveKindEnum mk = (WiMoveKindEnum) qr.getValue(i, MovesField.WI_MOVE_KIND);

                // Only set the move time if the WI is a vessel load.
                if (WiMoveKindEnum.VeslLoad.equals(mk))
                    _ufvMoveTimesForFetchWIs.put(key, moveTime);

            }
        } else {
            _ufvKeysForFetchWIs = new HashSet<Serializable>();
        }
    }

    /**
     * In this method block stack information has been built for the block range based on the
     * section and Yard traffic that has been retrieved. This method will construct all the other
     * necessary data required by Decker algorithm.
     */
    private void buildBlockStackInfoCache() {
        assert (_deckingRange != null);

        assert (_deckingFrame != null);

        // Number of tiers in the range; e.g. tiers 1 to 5 give 5, which caps each stack's maximum
        // stowable tier.
        long maxTier = _deckingRange.getBrLastTierIndex() - _deckingRange.getBrFirstTierIndex() + 1;

        for (StackInfo stackInfo : _stackInfos) {
            setStackVariables(stackInfo, maxTier);
        }
    }

    private void setStackVariables(@NotNull StackInfo inStackInfo, long inMaxTier) {
        String stackStatusString = inStackInfo.getStackStatusString();
        // A negative parsed limit means the status sets no tier limit and the maximum stowable
        // tier is left unset. Example: 5 tiers in range and a limit of 3 gives 3.
        int stackHgtLimit = StackStatusUtils.getTierLimitStatusAsNumeric(stackStatusString);
        if (stackHgtLimit >= 0) {
            inStackInfo.setMaxStowableTier(Math.min(inMaxTier, stackHgtLimit));
        }

        List<IPositionable> positionables = inStackInfo.getPositionables();

        boolean isEmptyStack = true;

        if (positionables != null) {

            // Only BASIC20 and BASIC40 positionables make a stack non-empty, so a stack holding
            // only other basic lengths is categorised as EMPTY_STACK and gets no further data.
            for (IPositionable pos : positionables) {
                if (EquipBasicLengthEnum.BASIC20.equals(getPosBasicLength(pos)) ||
                        EquipBasicLengthEnum.BASIC40.equals(getPosBasicLength(pos))) {
                    isEmptyStack = false;
                }

                if (EquipBasicLengthEnum.BASIC20.equals(getPosBasicLength(pos))) {
                    inStackInfo.setBasicLengthPresent(EquipBasicLengthEnum.BASIC20, true);
                } else if (EquipBasicLengthEnum.BASIC40.equals(getPosBasicLength(pos))) {
                    inStackInfo.setBasicLengthPresent(EquipBasicLengthEnum.BASIC40, true);
                }
            }
        }


        if (isEmptyStack) {
            inStackInfo.setCategory(StackInfo.StackCategoryType.EMPTY_STACK);
            // indicate no other data for this stack.
            return;
        }

        long stackOccupantCount = 0;
        long highestTierOccupied = 0;
        long prevTier = 0;
        long highestTierHeight = 0;
        long highestTierItemHeight = 0;

        IPositionable highestTierPos = null;
        EquipBasicLengthEnum highestTierBasicLength = EquipBasicLengthEnum.BASIC20;
        EquipNominalLengthEnum highestTierNominalLength = EquipNominalLengthEnum.NOM20;
        IPositionable lowestPutWIPos = null;

        // Because positionables are sorted by tier, the values left after the last iteration
        // describe the top of the stack.
        for (IPositionable pos : positionables) {
            // Determine the tier from position
            highestTierOccupied = getPosTier(pos);
            // prevTier starts at 0, so a lowest positionable above tier 1 also marks a hole.
            // Example: tiers 1 and 3 give a gap of 2 and set holes.
            if (highestTierOccupied - prevTier > 1) {
                inStackInfo.setHasHoles(true);
            }

            // For any pos, determine the height and lengths
            long posHeightCm = (long) getPosNominalHeightCm(pos);
            EquipBasicLengthEnum posBasicLength = getPosBasicLength(pos);
            EquipNominalLengthEnum posNominalLength = getPosNominalLength(pos);

            // This is highly dependent upon the altheight to be provided for non-container items.
            // It might be better done at the yard position provider level.
            highestTierHeight += posHeightCm;
            highestTierPos = pos;
            highestTierItemHeight = posHeightCm;
            highestTierBasicLength = posBasicLength;
            highestTierNominalLength = posNominalLength;

            // This method will update the hangee stack info by applying any of the hang onto
            // highestTierHeight.
            updateHangeeStacksData(posNominalLength, inStackInfo, highestTierOccupied, highestTierHeight, highestTierPos);

            inStackInfo.appendNominalLengthCount(posNominalLength);

            // Count Hi Cube vs. Standard Heights
            if (posHeightCm > HI_CUBE_THRESHOLD) {
                inStackInfo.incrementHCCount();
            } else {
                inStackInfo.incrementNonHCCount();
            }

            // Finally attempt to get count the various move kinds.
            if (pos != null) {
                if (pos.isWorkInstruction()) {
                    // Overwritten at each work instruction, so after the loop it holds the work
                    // instruction at the highest tier.
                    lowestPutWIPos = pos;
                    inStackInfo.incrementMovesPut();
                    if (workInstructionShouldBeConsideredInYardTraffic(pos)) {
                        inStackInfo.incrementMovesImminentPut();
                    }
                } else if (pos.isUfv()) {

                    // Count any Pull moves
                    if (_ufvKeysForFetchWIs.contains(pos.getUfvGkey())) {
                        inStackInfo.incrementMovesFetch();

                        if (_ufvKeysForFetchYardTrafficWIs.contains(pos.getUfvGkey())) {
                            inStackInfo.incrementMovesImminentFetch();
                        }
                    }
                }
            }

            prevTier = highestTierOccupied;
        }

        inStackInfo.setLowestPutWI(lowestPutWIPos);

        // The stack's own top data is written only when its own height is at least the height
        // already recorded, which an overhanging neighbour may have raised earlier. Example: a
        // neighbour set height 580 while hanging in; an own height of 290 keeps the hung-into
        // values.
        if ((inStackInfo.getPositionables() != null && !inStackInfo.getPositionables().isEmpty()) && highestTierHeight >= inStackInfo.getHeight()) {
            inStackInfo.setTopTierPos(highestTierPos);
            inStackInfo.setTopTierCntrNominalLength(highestTierNominalLength);
            inStackInfo.setTopTier(highestTierOccupied);
            inStackInfo.setHeight(highestTierHeight);
            inStackInfo.setHungInto(false);
        }
    }

    private static EquipBasicLengthEnum getPosBasicLength(@NotNull IPositionable inPos) {
        return ((EquipBasicLengthEnum) inPos.getValueObject().getFieldValue(UnitField.EQ_BASIC_LENGTH));
    }

    private static boolean isPositionableWIInPlannedMoveStage(IPositionable inPos) {
        if (inPos != null) {
            if (inPos.isWorkInstruction()) {
                ValueObject posVAO = inPos.getValueObject();
                WiMoveStageEnum moveStage = (WiMoveStageEnum) posVAO.getFieldValue(MovesField.WI_MOVE_STAGE);
                return WiMoveStageEnum.PLANNED.equals(moveStage);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static long getPosTier(@NotNull IPositionable inPos) {
        // Extract the tier name from the slot name and use its last character
        String slotName = inPos.getPosSlot();
        String tierName = null;
        // LocPosition.getTierNameFromSlotname() can throw an exception.
        // Adding a catch to avoid checked exception on method signature
        try {
            tierName = LocPosition.getTierNameFromSlotName(slotName);
        } catch (BizViolation bv) {
            // ignored
        }

        Long theTier = Long.parseLong(tierName.substring(tierName.length() - 1));
        return theTier;
    }

    private static double getPosNominalHeightCm(@NotNull IPositionable inPos) {
        EquipNominalHeightEnum eHgt = (EquipNominalHeightEnum) inPos.getValueObject().getFieldValue(UnitField.EQ_EQTYPE_HEIGHT);
        // The value object must carry the equipment type height, which the positionable query
        // requests.
        return eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS);
    }

    private static EquipNominalLengthEnum getPosNominalLength(@NotNull IPositionable inPos) {
        return (EquipNominalLengthEnum) inPos.getValueObject().getFieldValue(UnitField.EQ_NOMINAL_LENGTH);
    }

    /**
     * As we find a position and determine its characteristics, update if hung into any other stack.
     *
     * @param inNomLen
     * @param inStackInfo
     * @param inHighestTierOccupied
     * @param inHighestTierHeight
     */
    private void updateHangeeStacksData(EquipNominalLengthEnum inNomLen, StackInfo inStackInfo, long inHighestTierOccupied,
                                        long inHighestTierHeight, IPositionable hieghestTierPos) {
        StackInfo hangeeInfo = null;

        // NOM20 items do not hang over neighbours; 24, 30 and 40 affect one stack; 45, 48 and 53
        // affect up to two; any other length, including null, updates nothing.
        if (EquipNominalLengthEnum.NOM20.equals(inNomLen)) {
            // A 20 does not have to update anything or concern itself with what hangs into it.
            return;
        } else if (EquipNominalLengthEnum.NOM24.equals(inNomLen) ||
                EquipNominalLengthEnum.NOM30.equals(inNomLen) ||
                EquipNominalLengthEnum.NOM40.equals(inNomLen)) {
            // A 24, 30, and 40 are handled the same.
            hangeeInfo = getOverhangeeStack(inStackInfo, 1);

            // The overhung stack may not be in the cached range.
            if (hangeeInfo != null) {
                updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, hieghestTierPos);
            }
        } else if (EquipNominalLengthEnum.NOM45.equals(inNomLen) ||
                EquipNominalLengthEnum.NOM48.equals(inNomLen) ||
                EquipNominalLengthEnum.NOM53.equals(inNomLen)) {
            // A 45,48,53 are handled the same.
            hangeeInfo = getOverhangeeStack(inStackInfo, 1);

            if (hangeeInfo != null) {
                updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, hieghestTierPos);
            }

            // The second overhung stack is found only when the yard respects partial overhang;
            // otherwise getOverhangeeStack returns null.
            hangeeInfo = getOverhangeeStack(inStackInfo, 2);

            if (hangeeInfo != null) {
                updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, hieghestTierPos);
            }
        }
    }

    /**
     * This method is invoked to update the overhanger with a position affecting it.  This could have the effect
     * of "hanging into" the overhangee substructure or structure.
     *
     * @param inNomLen
     * @param inHangeeStackInfo
     * @param inHighestTierOccupied
     * @param inHighestTierHeight
     */
    private void updateOneHangeeStackInfo(EquipNominalLengthEnum inNomLen, @NotNull StackInfo inHangeeStackInfo, long inHighestTierOccupied, long inHighestTierHeight, IPositionable inPos) {
        // Only a strictly higher tier replaces the hangee's top, so an equal tier keeps what is
        // already recorded; a replacement marks the stack as hung into.
        if (inHighestTierOccupied > inHangeeStackInfo.getTopTier()) {
            inHangeeStackInfo.setTopTierPos(inPos);
            inHangeeStackInfo.setTopTierCntrNominalLength(inNomLen);
            inHangeeStackInfo.setTopTier(inHighestTierOccupied);
            inHangeeStackInfo.setHeight(inHighestTierHeight);
            inHangeeStackInfo.setHungInto(true);
        }
    }

    /**
     * This method returns the overhanger stack if there is one.
     *
     * @param inStackInfo
     * @param inOverhangOrder
     * @return
     */
    @Nullable
    private StackInfo getOverhangeeStack(@NotNull StackInfo inStackInfo, int inOverhangOrder) {
        // Bail if we are beyond the defined overhang
        if (inOverhangOrder > 4) {
            // Only overhang orders 1 to 4 have a row rule in getOffsetStack.
            return null;
        }

        // Bail beyond the first offset
        if (inOverhangOrder > 1 && !YardUtils.yardRespectsPartialOverhang()) {
            // Orders above 1 reach beyond the adjacent stack and are allowed only when the yard
            // respects partial overhang.
            return null;
        }

        // Return cached stack if there.
        if (inStackInfo.getOverhangeeStack(inOverhangOrder) != null) {
            // Only non-null results are served from the cache; an absent neighbour is looked up
            // again on each call.
            return inStackInfo.getOverhangeeStack(inOverhangOrder);
        }

        // Not in cache, let's compute and cache for later.
        StackInfo resultStack = null;
        // Direction is ascending when exactly one of the extend-ascending and opposes-40s flags is
        // set. Example: ascending true and opposes false gives +1; both true gives -1.
        char extendChar = 'D';

        if (inStackInfo.getExtendData()._extendBlockAscending && !inStackInfo.getExtendData()._extendOpposesBlock40s) {
            extendChar = 'A';
        }

        if (!inStackInfo.getExtendData()._extendBlockAscending && inStackInfo.getExtendData()._extendOpposesBlock40s) {
            extendChar = 'A';
        }

        int offset = 0;

        if (extendChar == 'A') {
            offset = 1;
        } else {
            offset = -1;
        }

        if (offset != 0) {
            // The result is stored in the stack's cache under this order, even when it is null.
            resultStack = getOffsetStack(inOverhangOrder, offset, inStackInfo.getRowIndex(), inStackInfo.getColumnIndex());
            inStackInfo.setOverhangeeStack(inOverhangOrder, resultStack);

            return resultStack;
        }

        return null;
    }

    private StackInfo getOffsetStack(int inOverhangIndex, int inOffset, long inRow, long inColumn) {
        int rowIndex = -1;

        // Orders 1 and 2 step one or two rows in the offset direction, orders 3 and 4 step against
        // it. Example: row 10 with offset -1 gives rows 9, 8, 11 and 12.
        switch (inOverhangIndex) {
            case 1:
                rowIndex = (int) inRow + inOffset;
                break;
            case 2:
                rowIndex = (int) inRow + (inOffset * 2);
                break;
            case 3:
                rowIndex = (int) inRow - inOffset;
                break;
            case 4:
                rowIndex = (int) inRow - (inOffset * 2);
                break;
            default:
                return null; // should not happen.
        }

        // A negative row yields null; otherwise every cached stack is scanned for the same column
        // and target row.
        if (rowIndex >= 0) {
            for (StackInfo stackInfo : _stackInfos) {
                if ((stackInfo.getColumnIndex() == inColumn) && (stackInfo.getRowIndex() == rowIndex)) {
                    return stackInfo;
                }
            }
        }

        return null;
    }

    /**
     * Evaluates the characteristics of a positionable to determine if it is yard traffic.
     *
     * @param inPos the position to evaluate
     * @return true if the provided position is in yard traffic, false otherwise.
     */
    private static boolean workInstructionShouldBeConsideredInYardTraffic(@NotNull IPositionable inPos) {
        // Disqualify as yard traffic if not a work instruction
        if (!inPos.isWorkInstruction()) {
            return false;
        }

        Boolean isImminent = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_IMMINENT_MOVE);
        Boolean isAlmostImminent = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT);
        Boolean isExecutable = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_EXECUTABLE);
        Boolean isDispatched = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_EC_STATE_DISPATCH);

        // A single missing flag disqualifies the work instruction even if another flag is true,
        // unlike the database filter used for the yard-traffic key set.
        if (isImminent == null || isAlmostImminent == null || isDispatched == null || isExecutable == null) {
            return false;
        }

        return isImminent || isAlmostImminent || isExecutable || isDispatched;
    }

    /**
     * This method will take the cached section infos and update their cache, overhang
     * and 45 ft blocker information required for decking decisions.
     *
     * @param inFirstRow
     * @param inLastRow
     * @param inFirstColumn
     * @param inLastColumn
     */
    private void buildBlockSectionInfoCache(long inFirstRow, long inLastRow, long inFirstColumn, long inLastColumn) {
        assert (_deckingFrame != null);

        // Populate the section attributes (e.g., sect has pos, sect hung from other sects)
        for (SectionInfo sectionInfo : _sectionInfos) {
            // Sections are handled in first-seen order; each section's overhang marking can change
            // the hang rows and links of neighbours handled earlier or later.
            sectionInfo.updateSectionCache();
            long sectionMaxOverhangForeInCm = sectionInfo.getMaxOverhangForeCm();
            long sectionMaxOverhangAftInCm = sectionInfo.getMaxOverhangAftCm();
            manageOverhangForeAndAftCm(sectionInfo, sectionMaxOverhangForeInCm, sectionMaxOverhangAftInCm, inFirstColumn, inLastColumn);

            markSectionsOverhungByContainersInThisSection(sectionInfo, sectionMaxOverhangForeInCm, sectionMaxOverhangAftInCm);

            // 45 ft blocker marking runs after the overhang marking of the same section.
            markSections45Blocker(sectionInfo);
        }
    }

    private void manageOverhangForeAndAftCm(@NotNull SectionInfo inSectionInfo, long inMaxOverhangForeInCm, long inMaxOverhangAftInCm,
                                            long inFirstColumn, long inLastColumn) {
        if (inSectionInfo.getHasOccupant()) {
            if (inFirstColumn == inSectionInfo.getMinColumn() && inLastColumn != inSectionInfo.getMaxColumn()) {
                // No restriction is applied here.
            }
        }
    }

    /**
     * This method marks the neighbor sections hung into by containers in this section and
     * updates the hang fore/aft sections and row indexes.
     *
     * @param inSectionInfo
     * @param inMaxOverhangForeInCm
     * @param inMaxOverhangAftInCm
     */
    private void markSectionsOverhungByContainersInThisSection(@NotNull SectionInfo inSectionInfo, long inMaxOverhangForeInCm,
                                                               long inMaxOverhangAftInCm) {
        SectionInfo hangeeInfo = null;
        SectionInfo lastHangeeInfo = null;

        // A section that extends both ways marks both adjacent sections as partially hung into and
        // links them to each other, without using overhang amounts.
        if (inSectionInfo.getExtendsBothDirections()) {
            hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_DESCENDING);
            lastHangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_ASCENDING);
        }

            // When the section does not extend both ways, or either adjacent section is missing,
            // the fore and aft overhang amounts are walked instead.
            if (hangeeInfo != null && lastHangeeInfo != null) {
                // Mark both sides as hung into.
                hangeeInfo.setIsHungInto(true);
                hangeeInfo.setIsPartialHungInto(true);
                hangeeInfo.setMaxHangForeRowIndex(lastHangeeInfo.getRow());
                hangeeInfo.setHangForeSection(lastHangeeInfo);
                lastHangeeInfo.setIsHungInto(true);
                lastHangeeInfo.setIsPartialHungInto(true);
                lastHangeeInfo.setMaxHangAftRowIndex(hangeeInfo.getRow());
                lastHangeeInfo.setHangAftSection(hangeeInfo);
            } else {

                // Section's Hang Fore convention will be:
                //       section.hanginto = top of hanginto section.
                //       section.max-hang-fore-row-index = further section
                //       section.max-hang-aft-row-index = closest section
                //
                // Fore is ascending, so higher rows are in front of this section.

                double hangAmount = inMaxOverhangForeInCm;

                hangeeInfo = inSectionInfo;
                lastHangeeInfo = null;

                // Overhang is consumed section by section. Example: 700 cm fore overhang and a 610
                // cm next section: 610-700 is not above 5, so it is fully hung into; 90 cm
                // remains, and a second 610 cm section gives 520, so it is partially hung into.
                if (hangAmount > 0) {
                    hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_ASCENDING);
                    if (hangeeInfo != null) {

                        hangeeInfo.setIsHungInto(true);
                        double hangeeLength = hangeeInfo.getSectionLengthCm();

                        // ROUND_ERROR is a 5 cm tolerance: a section counts as partially hung into
                        // only when it is more than 5 cm longer than the overhang left to place.
                        if (hangeeLength - hangAmount > ROUND_ERROR) {
                            hangeeInfo.setIsPartialHungInto(true);
                        }

                        lastHangeeInfo = hangeeInfo;
                        hangAmount -= hangeeLength;

                        if (hangAmount > 0) {
                            hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.TWO_ASCENDING);
                            if (hangeeInfo != null) {

                                hangeeInfo.setIsHungInto(true);
                                hangeeLength = hangeeInfo.getSectionLengthCm();

                                if (hangeeLength - hangAmount > ROUND_ERROR) {
                                    hangeeInfo.setIsPartialHungInto(true);
                                }

                                lastHangeeInfo = hangeeInfo;
                                hangAmount -= hangeeLength;
                            }
                        }
                    }
                }

                // Update rows:
                // section-fore.max-hang-aft-row-index = this.row;
                // this.max-hang-fore-row-index = section-fore
                if (lastHangeeInfo != null && lastHangeeInfo != inSectionInfo) {
                    // This section records the furthest section its overhang reached forward.
                    inSectionInfo.setMaxHangForeRowIndex(lastHangeeInfo.getRow());
                    inSectionInfo.setHangForeSection(lastHangeeInfo);

                    // Update content row for aft side of the hangee, if we have one.
                    SectionInfo lastHangeeAftInfo = lastHangeeInfo.getHangAftSection();
                    if (lastHangeeAftInfo != null) {
                        // Higher row is affected if the this section is further ahead.
                        if (lastHangeeAftInfo.getRow() > inSectionInfo.getRow()) {
                            lastHangeeInfo.setHangAftSection(inSectionInfo);
                            lastHangeeInfo.setMaxHangAftRowIndex(inSectionInfo.getRow());
                        }
                    }

                }

                // Aft is descending, so lower rows are in back of this section.

                hangAmount = inMaxOverhangAftInCm;

                // The aft pass mirrors the fore pass, walking to lower rows with the aft overhang
                // amount.
                hangeeInfo = inSectionInfo;

                lastHangeeInfo = null;

                if (hangAmount > 0) {
                    hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_DESCENDING);
                    if (hangeeInfo != null) {

                        hangeeInfo.setIsHungInto(true);

                        double hangeeLength = hangeeInfo.getSectionLengthCm();
                        if (hangeeLength - hangAmount > ROUND_ERROR) {
                            hangeeInfo.setIsPartialHungInto(true);
                        }

                        lastHangeeInfo = hangeeInfo;
                        hangAmount -= hangeeLength;

                        if (hangAmount > 0) {
                            hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.TWO_DESCENDING);
                            if (hangeeInfo != null) {

                                hangeeInfo.setIsHungInto(true);
                                hangeeLength = hangeeInfo.getSectionLengthCm();

                                if (hangeeLength - hangAmount > ROUND_ERROR) {
                                    hangeeInfo.setIsPartialHungInto(true);
                                }

                                lastHangeeInfo = hangeeInfo;
                                hangAmount -= hangeeLength;
                            }
                        }
                    }
                }

                // Update rows:
                // section-aft.max-hang-fore-row-index = this.row;
                // this.max-hang-aft-row-index = section-aft
                if (lastHangeeInfo != null) {
                    // Update this stack since it is hung into.
                    if (lastHangeeInfo.getRow() != inSectionInfo.getRow()) {
                        inSectionInfo.setMaxHangAftRowIndex(lastHangeeInfo.getRow());
                        inSectionInfo.setHangAftSection(lastHangeeInfo);

                        // Update content row for fore side of the hangee, if we have one.
                        SectionInfo lastHangeeForeInfo = lastHangeeInfo.getHangForeSection();

                        if (lastHangeeForeInfo != null) {
                            // The hangee's fore link moves to this section only when its current
                            // fore link lies at a lower row than this section.
                            if (lastHangeeForeInfo.getRow() < inSectionInfo.getRow()) {
                                lastHangeeInfo.setHangForeSection(inSectionInfo);
                                lastHangeeInfo.setMaxHangForeRowIndex(inSectionInfo.getRow());
                            }
                        }
                    }
                }
            }
    }

    private void markSections45Blocker(@NotNull SectionInfo inSectionInfo) {
        // Only empty sections that accept 40 ft containers are examined.
        if (!inSectionInfo.getHasOccupant()) {
            if (canStowBasicLength40(inSectionInfo)) {
                SectionInfo.ExtendData extendData = inSectionInfo.getExtendData();
                SectionInfo hangeeInfo = null;

                // The neighbour checked is the one on the side toward which a 45 ft container
                // extends from this section.
                if (SectionInfo.doesLengthExtendForwardInThisSection(extendData, EquipNominalLengthEnum.NOM45)) {
                    hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_ASCENDING);
                } else {
                    hangeeInfo = getNeighborSection(inSectionInfo, YardSectionNeighborSectionType.ONE_DESCENDING);
                }

                if (hangeeInfo != null) {
                    // Both sections together must be longer than a 45 ft container.
                    if (inSectionInfo.getSectionLengthCm() + hangeeInfo.getSectionLengthCm() > CM_IN_45_FT) {
                        // This section is a blocker only if the neighbour is also empty; because
                        // this section is empty here, the neighbour is always flagged.
                        inSectionInfo.setIsPotential45FtBlocker(!hangeeInfo.getHasOccupant());
                        hangeeInfo.setIsPotential45FtBlocker(!inSectionInfo.getHasOccupant());
                    }
                }
            }
        }

        return;
    }

    private SectionInfo getNeighborSection(@NotNull SectionInfo inSectionInfo, @NotNull YardSectionNeighborSectionType inNeighborType) {
        long adjacentRowIndex = 0;

        // Target row is the section's row plus 1 or 2, or minus 1 or 2, depending on the neighbour
        // type.
        if (YardSectionNeighborSectionType.ONE_ASCENDING.equals(inNeighborType)) {
            adjacentRowIndex = inSectionInfo.getRow() + 1;
        } else if (YardSectionNeighborSectionType.ONE_DESCENDING.equals(inNeighborType)) {
            adjacentRowIndex = inSectionInfo.getRow() - 1;
        } else if (YardSectionNeighborSectionType.TWO_ASCENDING.equals(inNeighborType)) {
            adjacentRowIndex = inSectionInfo.getRow() + 2;
        } else if (YardSectionNeighborSectionType.TWO_DESCENDING.equals(inNeighborType)) {
            adjacentRowIndex = inSectionInfo.getRow() - 2;
        }

        // Two-row neighbours are treated as absent when the yard does not respect partial
        // overhang.
        if (!YardUtils.yardRespectsPartialOverhang() &&
                (YardSectionNeighborSectionType.TWO_ASCENDING.equals(inNeighborType)
                || YardSectionNeighborSectionType.TWO_DESCENDING.equals(inNeighborType))) {
            adjacentRowIndex = 0;
        }

        // Rows at or below 0 give null, so a section at row 0 is never returned as a neighbour.
        if (adjacentRowIndex > 0) {
            return findSectionInfoByRow(adjacentRowIndex);
        } else {
            return null;
        }
    }

    private static boolean canStowBasicLength40(SectionInfo inSectionInfo) {
        SectionLengthsAllowedEnum lengthsAllowed = inSectionInfo.getLengthsAllowed();

        // ALL, ANY and ONLY_40_45 allow 40s; NONE and ONLY_20 do not; EVEN and ODD depend on row
        // parity. Example: row 7 with ODD gives true. A null or other value gives false.
        if (SectionLengthsAllowedEnum.ALL.equals(lengthsAllowed)
                || SectionLengthsAllowedEnum.ANY.equals(lengthsAllowed)
                || SectionLengthsAllowedEnum.ONLY_40_45.equals(lengthsAllowed)) {
            return true;
        } else if (SectionLengthsAllowedEnum.NONE.equals(lengthsAllowed)
                || SectionLengthsAllowedEnum.ONLY_20.equals(lengthsAllowed)) {
            return false;
        } else if (SectionLengthsAllowedEnum.EVEN.equals(lengthsAllowed)) {
            long rowIndex = inSectionInfo.getRow();
            return (rowIndex % 2 == 0);
        } else if (SectionLengthsAllowedEnum.ODD.equals(lengthsAllowed)) {
            long rowIndex = inSectionInfo.getRow();
            // A negative odd row gives a remainder of -1 in Java, so it yields false here.
            return (rowIndex % 2 == 1);
        } else {
            return false;
        }
    }

    private SectionInfo findSectionInfoByRow(long inRow) {
        SectionInfo theSectionInfo = null;

        // Returns the first section in the list with that row, or null when none matches.
        for (SectionInfo sectionInfo : _sectionInfos) {
            if (sectionInfo.getRow() == inRow) {
                theSectionInfo = sectionInfo;
                break;
            }
        }

        return theSectionInfo;
    }

    private void cacheStackBlockingFactors() {
        // Stack blocking factors are currently not cached.
    }

    private long computeStackBlockingFactor(@NotNull StackInfo inStackInfo) {
        // Compute the blocking factor for a particular stack.
        long numStackBlockages = 0;

        // Neighbours are found only among cached stacks, so rows outside the range widened by two
        // yield null.
        StackInfo sdOneAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 1, inStackInfo.getColumnIndex());
        StackInfo sdTwoAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 2, inStackInfo.getColumnIndex());
        StackInfo sdOneBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 1, inStackInfo.getColumnIndex());
        StackInfo sdTwoBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 2, inStackInfo.getColumnIndex());

        StackInfo theStackAhead = null;
        StackInfo theStackBehind = null;

        // Which neighbours are checked depends on the decking container's nominal length; any
        // length other than 20, 40 or 45 checks none and yields 0.
        if (EquipNominalLengthEnum.NOM20.equals(_deckingUfvNominalLen)) {
            // Blocking identified by direct section to decking section.
            theStackAhead = sdOneAhead;
            theStackBehind = sdOneBehind;
        } else if (EquipNominalLengthEnum.NOM40.equals(_deckingUfvNominalLen)) {
            // For a 40 the neighbour on the side the container extends toward is two rows away and
            // the other is one row away.
            if (SectionInfo.doesLengthExtendForwardInThisSection(inStackInfo.getExtendData(), EquipNominalLengthEnum.NOM40)) {
                theStackAhead = sdTwoAhead;
                theStackBehind = sdOneBehind;
            } else {
                theStackAhead = sdOneAhead;
                theStackBehind = sdTwoBehind;
            }
        } else if (EquipNominalLengthEnum.NOM45.equals(_deckingUfvNominalLen)) {
            if (SectionInfo.doesLengthExtendForwardInThisSection(inStackInfo.getExtendData(), EquipNominalLengthEnum.NOM45)) {
                // A 45 reaches three rows on its extending side when the yard respects partial
                // overhang, otherwise two.
                if (YardUtils.yardRespectsPartialOverhang()) {
                    theStackAhead = findStackInfoFromRowColumn(inStackInfo.getRowIndex() + 3, inStackInfo.getColumnIndex());
                } else {
                    theStackAhead = sdTwoAhead;
                }
                theStackBehind = sdOneBehind;
            } else {
                theStackAhead = sdOneAhead;
                if (YardUtils.yardRespectsPartialOverhang()) {
                    theStackBehind = findStackInfoFromRowColumn(inStackInfo.getRowIndex() - 3, inStackInfo.getColumnIndex());
                } else {
                    theStackBehind = sdTwoBehind;
                }
            }
        }

        if (theStackAhead != null) {
            // A neighbour counts as a blockage when it holds no 20 or 40 basic length and is not
            // hung into; each side adds at most one, so the result is 0 to 2.
            if (!theStackAhead.isBasicLengthPresent(EquipBasicLengthEnum.BASIC20)
                    && !theStackAhead.isBasicLengthPresent(EquipBasicLengthEnum.BASIC40)) {
                if (!theStackAhead.isHungInto()) {
                    numStackBlockages++;
                }
            }
        }

        if (theStackBehind != null) {
            if (!theStackBehind.isBasicLengthPresent(EquipBasicLengthEnum.BASIC20)
                    && !theStackBehind.isBasicLengthPresent(EquipBasicLengthEnum.BASIC40)) {
                if (!theStackBehind.isHungInto()) {
                    numStackBlockages++;
                }
            }
        }

        return numStackBlockages;
    }

    private StackInfo findStackInfoFromRowColumn(long inRow, long inColumn) {
        // Find the cached StackInfo for this row, column.
        // return null if not found.
        StackInfo theStackInfo = null;

        // Linear scan over all cached stacks; null when no stack matches.
        for (StackInfo stackInfo : _stackInfos) {
            if ((stackInfo.getRowIndex() == inRow) && (stackInfo.getColumnIndex() == inColumn)) {
                theStackInfo = stackInfo;
                break;
            }
        }

        return theStackInfo;
    }

    /**
     * Compound field reaching the vessel visit details' start-work time through the UFV's intended
     * outbound visit details, requested with the positionables.
     */
    private static final MetafieldId VVD_TIME_START_WORK = MetafieldIdFactory.getCompoundMetafieldId(
            UnitField.UFV_INTENDED_OB_CVD, MetafieldIdFactory.valueOf("vvdTimeStartWork"));
}

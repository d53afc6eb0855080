package com.talbero.yard.data.access;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.AllocationsManager;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.inventory.business.units.UfvAllocationGroup;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.ArBizMetafield;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.ContainerMoveTimeData;
import com.talbero.yard.business.decking.RowColumnRange;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.model.StackLengthAllowedAdapter;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.data.DeckingPositionablesData;
import com.talbero.yard.data.DeckingStacksAndSectionData;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Provides methods for data access to retrieve yard data directly from the DB.
 * </p>
 */
public class YardDbDeckingDataAccessor extends AbstractYardDbDataAccessor implements IYardDeckingDataAccessor {

    /**
     * <p>
     * Provides the minimum and maximum values of the row and column for the given block.
     * If the given key does not correspond to a yard stack block, returns {@code null}.
     * </p>
     *
     * @param inBlockGkey primary key of the block to search for
     * @return row and column range found for the block specified, or {@code null}
     */
    @Override
    @Nullable
    public RowColumnRange getBlockRowColumnRange(Long inBlockGkey) {
        AbstractBlock block = getYardStackBlock(inBlockGkey);
        if (block == null) {
            LOGGER.error("getBlockRowColumnRange: block == null, block key " + inBlockGkey);
            return null;
        }
        return new RowColumnRange(block.getMinRow(), block.getMaxRow(), block.getMinColumn(), block.getMaxColumn());
    }


    /**
     * <p>
     *     Collects the positionables from the given list that have work instructions planned from the specified
     *     stacks, together with the move times of their vessel load work instructions.
     * </p>
     * @param inStackKeys list of gkeys of the stacks to search for
     * @param inPositionablesList list of positionables to search in
     * @return data object containing the matching positionables and move times
     */
    @Override
    @Nullable
    public DeckingPositionablesData populatePositionablesWiData(List<Serializable> inStackKeys,
                                                                List<IPositionable> inPositionablesList) {

        // Two separate sets, because a positionable can be both fetched and in yard traffic; the
        // same positionable object may end up in both.
        Set<IPositionable> positionablesForFetchWIs = new HashSet<>();
        Set<IPositionable> positionablesForFetchYardTrafficWIs = new HashSet<IPositionable>();
        Map<Tuple, Date> positionablesFetchWiMoveTimes = new HashMap<>();

        // Split by kind so that each query result is matched only against the positionables of the
        // matching kind. Both maps are keyed on the UFV key, so a later positionable with the same
        // UFV key replaces an earlier one. Positionables that are neither UFVs nor work
        // instructions are ignored.
        Map<Serializable, IPositionable> ufvPos = new HashMap<>();
        Map<Serializable, IPositionable> wiPos = new HashMap<>();
        for(IPositionable pos : inPositionablesList) {
            if (pos.isUfv()) {
                ufvPos.put(pos.getUfvGkey(), pos);
            } else if (pos.isWorkInstruction()) {
                wiPos.put(pos.getUfvGkey(), pos);
            }
        }
        // Each helper runs its own pair of queries, so this method issues four work-instruction
        // queries in total.
        populateUfvFetchWIsInYardTraffic(positionablesForFetchYardTrafficWIs, inStackKeys, ufvPos, wiPos) ;
        getUfvFetchLastWIsData(positionablesForFetchWIs, positionablesFetchWiMoveTimes, inStackKeys, ufvPos, wiPos);

        return new DeckingPositionablesData(positionablesForFetchWIs, positionablesForFetchYardTrafficWIs, positionablesFetchWiMoveTimes);
    }


    /**
     * Provides the minimum and maximum tiers for the given block.
     * If the given block key does not correspond to a yard bin, returns {@code null}.
     *
     * @param inBlockGkey primary key of the block to find tiers for
     * @return minimum and maximum tiers found for the block specified, or {@code null}
     */
    @Override
    @Nullable
    public Tuple<Long, Long> getMinMaxTierForBlock(Serializable inBlockGkey) {
        AbstractBin block = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inBlockGkey);
        if (block == null) {
            LOGGER.error("getMinMaxTierForBlock: null block " + inBlockGkey);
            return null;
        }
        return Tuple.create(BinModelHelper.getMinTier(block), BinModelHelper.getMaxTier(block));
    }

    /**
     * <p>
     * Returns {@code true} if the slot with given stack and tier numbers is allowed by Area Parameters (one or more)
     * for the UFV specified.
     * </p>
     *
     * @param inStackKey stack primary key to check allocation limits for
     * @param inTier tier number to check allocation limits for
     * @param inUfvGkey Primary key of the UnitFacilityVisit
     * @return {@code true} if the slot fits area allocation specified for UFV, otherwise {@code false}
     */
    @Override
    public boolean doesSlotFitAllocations(@NotNull Long inStackKey, long inTier, @NotNull Long inUfvGkey) {
        // The ranges are loaded before the stack is checked, so an unknown stack still costs one
        // lookup of allocation ranges.
        AllocationsManager alManager = (AllocationsManager) Roastery.getBean("allocationsManager");

        List<AllocationRange> allocRanges = alManager.findAllAllocationRangesForUfv(inUfvGkey);

        YardStack stack = getYardStack(inStackKey);
        if (stack == null) {
            return false;
        }

        return slotFitsAllocation(stack, inTier, allocRanges);
    }


    /**
     * Returns true when the stack's row and column and the given tier fall inside at least one
     * allocation range whose block name matches the stack's block, compared with surrounding
     * whitespace trimmed on both sides. Row, column and tier bounds are inclusive. For example, a
     * range covering rows 3 to 5, columns 1 to 4, minimum tier 2 and tier limit 0 accepts row 4,
     * column 2, tier 7, because a limit of 0 leaves the top open. An empty range list always gives
     * false.
     */
    public static boolean slotFitsAllocation(
        @NotNull YardStack inStack,
        long inTier,
        @NotNull List<AllocationRange> inAllocationRangesList) {

        long column = inStack.getAstColIndex();

        // The row index belongs to the parent section and is read through a compound field, so it
        // may be absent; in that case the slot never fits.
        Long row = inStack.getFieldLong(BlockCompoundField.AST_ROW_INDEX);
        if(row == null)
            return false;

        // Level 2 of the bin hierarchy is taken as the block here and in
        // stackInBlockOrAssociatedTz; a stack with no ancestor at that level never fits.
        AbstractBin block = inStack.findAncestorBinAtLevel(2L);
        if (block == null)
            return false;
        String blockName = block.getAbnName();


        for (AllocationRange ar : inAllocationRangesList)
        {
            // a tier limit of 0 means no upper tier limit
            if (blockName.trim().equals(ar.getArSelBlock().trim())
                    && ((row >= ar.getArOrdFirstRow()) && (row <= ar.getArOrdLastRow()))
                    && ((column >= ar.getArOrdFirstColumn()) && (column <= ar.getArOrdLastColumn()))
                    && (inTier >= ar.getArMinTier() && (ar.getArTierLimit() == 0 || inTier <= ar.getArTierLimit())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a DeckingAllocationGroup for each allocation group assigned to the given ufv.
     *
     * @param inUfvGkey The primary key of the UnitFacilityVisit
     * @param inStackInfos Stack infos passed on to each DeckingAllocationGroup
     * @return The list of DeckingAllocationGroups for the ufv
     */
    @Override
    public List<DeckingAllocationGroup> getDeckingAllocationGroupsFor(@NotNull Long inUfvGkey, @NotNull List<StackInfo> inStackInfos) {
        List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(inUfvGkey);
        List<DeckingAllocationGroup> dagList = new ArrayList<>();
        for(UfvAllocationGroup ufvAg : ufvAgList) {
            AllocationGroup ag = ufvAg.getUfvagAg();
            // The live AllocationGroup is passed in, while the gkey-list variant passes null, so
            // callers cannot rely on the entity being set.
            DeckingAllocationGroup dag = new DeckingAllocationGroup(ag, ag.getAgGkey(), ag.getAgPkey(), inStackInfos, ag.getAgActive(), false);
            // Kept when the owner reference finds no allocation filter, and also used as the last
            // part of the display name.
            String filterName = "Not available";
            // getAllocationFilterNameFromPkey is declared @NotNull, yet the owner reference is
            // passed without the null check done in the gkey-list variant.
            String agFilterName = getAllocationFilterNameFromPkey(ag.getAgOwnerRef());
            if (agFilterName != null) {
                filterName = agFilterName;
            }
            dag.setFilterName(filterName);
            // The display name is category/vessel/discharge port/filter name; a null part is
            // written as the text "null" by StringBuilder, for example "null/V1/ABC/Not
            // available".
            StringBuilder sb = new StringBuilder();
            String categoryString = ag.getAgCategory();
            sb.append(categoryString).append("/");
            String vesselRefString = ag.getAgVesselRef();
            sb.append(vesselRefString).append("/");
            String dischPortString = ag.getAgDischargePort();
            sb.append(dischPortString).append("/");
            sb.append(filterName);
            dag.setAgName(sb.toString());
            dagList.add(dag);
        }
        return dagList;
    }

    /**
     * For each AG in the list, find its name fields AND its category fields, and return the settings as a list of
     * DeckingAllocationGroup's.
     *
     * @param inAGgkeysList The list of aggkeys to retrieve data for
     * @param inStackInfos Stack infos passed on to each DeckingAllocationGroup
     * @return The list of AGs for the AG keys specified in the parameters
     */
    @Override
    public List<DeckingAllocationGroup> getDeckingAllocationGroupListFromAGgkeys(@NotNull List<Long> inAGgkeysList, @NotNull List<StackInfo> inStackInfos) {
        // Only the listed columns are fetched, so each DeckingAllocationGroup is built from scalar
        // values without loading the entity. Result order is whatever the query returns, not the
        // order of inAGgkeysList, and keys that are not found are simply absent from the result.
        DomainQuery agQuery = QueryUtils.createDomainQuery("AllocationGroup").
                addDqPredicate(PredicateFactory.in(InventoryField.AG_GKEY, inAGgkeysList)).
                addDqFields(new MetafieldIdList(new MetafieldId[] {InventoryField.AG_GKEY, InventoryField.AG_PKEY, InventoryField.AG_ACTIVE,
                        InventoryField.AG_OWNER_REF, InventoryField.AG_CATEGORY, InventoryField.AG_VESSEL_REF, InventoryField.AG_DISCHARGE_PORT}));

        QueryResult agQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(agQuery);

        List<DeckingAllocationGroup> dagList = new ArrayList<>();

        for(int i = 0; i < agQueryResult.getTotalResultCount(); i++) {
            ValueHolder agVh = agQueryResult.getValueHolder(i);
            Long agGkey = (Long)agVh.getFieldValue(InventoryField.AG_GKEY);
            Long agPkey = (Long)agVh.getFieldValue(InventoryField.AG_PKEY);
            Boolean agActive = (Boolean)agVh.getFieldValue(InventoryField.AG_ACTIVE);
            DeckingAllocationGroup dag = new DeckingAllocationGroup(null, agGkey, agPkey, inStackInfos, agActive, false);

            String filterName = "Not available";
            Long agOwnerRef = (Long)agVh.getFieldValue(InventoryField.AG_OWNER_REF);
            // Skips the filter lookup when there is no owner reference, leaving the "Not
            // available" default in place.
            if (agOwnerRef != null) {
                String agFilterName = getAllocationFilterNameFromPkey(agOwnerRef);
                if (agFilterName != null) {
                    filterName = agFilterName;
                }
            }
            dag.setFilterName(filterName);
            StringBuilder sb = new StringBuilder();
            String categoryString = (String)agVh.getFieldValue(InventoryField.AG_CATEGORY);
            sb.append(categoryString).append("/");
            String vesselRefString = (String)agVh.getFieldValue(InventoryField.AG_VESSEL_REF);
            sb.append(vesselRefString).append("/");
            String dischPortString = (String)agVh.getFieldValue(InventoryField.AG_DISCHARGE_PORT);
            sb.append(dischPortString).append("/");
            sb.append(filterName);
            dag.setAgName(sb.toString());
            dagList.add(dag);
        }
        return dagList;
    }

    /**
     * <p>
     *     For a Ufv Gkey, retrieves  the name of its next Yard Plan position.
     * </p>
     * @param inUfvGkey The primary key of the UnitFacilityVisit
     * @return Name of planned position or null
     */
    @Override
    @Nullable
    public String getNextPlanPosName(Long inUfvGkey) {
        UnitFacilityVisit ufv =  (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        if (ufv == null) {
            LOGGER.error("getNextPlanPosName: ufv == null for gkey " + inUfvGkey);
            // An unknown UFV gives an empty string, whereas a UFV with no next plan position gives
            // null; callers that test only for null will see these two cases differently.
            return "";
        }
        String deckingUfvNextPlanPosName = null;
        // Only the visit for the thread's current yard is consulted; a unit with no visit in that
        // yard gives null.
        UnitYardVisit theUyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
        if(theUyv != null && theUyv.getNextWiPosition() != null)
            deckingUfvNextPlanPosName = theUyv.getNextWiPosition().getPosName();
        return deckingUfvNextPlanPosName;
    }

    /**
     * <p>
     *     For a Ufv Gkey, retrieves  the Stack Key of its next Yard Plan position.
     * </p>
     * @param inUfvGkey the primary key of the UnitFacilityVisit
     * @return Stack key of planned position or null
     */
    @Override
    @Nullable
    public Long getNextPlanStackKey(Long inUfvGkey) {
        UnitFacilityVisit ufv =  (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        if (ufv == null) {
            LOGGER.error("getNextPlanPosName: ufv == null for gkey " + inUfvGkey);
            return null;
        }
        // The next work instruction is taken from the UFV here, while getNextPlanPosName reads the
        // next position from the yard visit.
        WorkInstruction nextWi = ufv.getNextWorkInstruction();
        Long plannedStackKey = null;
        if(nextWi != null && (nextWi.getWiPosition() != null && nextWi.getWiPosition().getPosBin() != null)) {
            plannedStackKey = (Long)nextWi.getWiPosition().getPosBin().getPrimaryKey();
        }
        return plannedStackKey;
    }

    /**
     * Returns the point-of-work name of the shift on the unit's next work instruction, or null
     * when there is no UFV, no next work instruction, or no such value. It queries by the work
     * instruction's key so that only the compound name column is read.
     */
    @Override
    public String getPointOfWorkName(Long inUfvGKey){
        UnitFacilityVisit ufv =  (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGKey);
            if (ufv == null) {
                LOGGER.error("getNextPlanStackKey: ufv == null for gkey " + inUfvGKey);
                return null;
            }
            WorkInstruction nextWi = ufv.getNextWorkInstruction();
        if (nextWi != null ) {
            DomainQuery wiQuery = QueryUtils.createDomainQuery("WorkInstruction")
                    .addDqPredicate(PredicateFactory.eq(MovesField.WI_GKEY, nextWi.getPrimaryKey()))
                    .addDqField(MovesCompoundField.WI_WQ_SHIFT_POW_NAME);
            QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery);
            // Only the first row is used; the query is by primary key, so at most one is expected.
            if(qr.getCurrentResultCount() > 0){
                return (String)qr.getValue(0, MovesCompoundField.WI_WQ_SHIFT_POW_NAME);
            }
        }
        return null;
    }

    /**
     * <p>
     * Returns all the positionables of the given list (list of yard stack gkeys) and their time frames intersect the
     * input time frame, directly from security filtered database.
     * Result set does not need to be filtered for Yard operations.
     * Stated another way, this finds all positionables (UFVs and yard work instructions) related to a list of yard
     * stacks and their target times frames, with all keys, names, etc. needed by item-deck algorithms.
     * This ia a 'quick' method since it runs actual DB query and nothing is cached.
     * </p>
     *
     *  @param inStackGkeys list of stack gkeys
     *  @param inTimeFrame actual time period for all the yard stacks.
     *  @return collection of IPositionable for UFV position or WI position.
     */
    @Override
    public Collection<IPositionable> getPositionables(List<Serializable> inStackGkeys, TimeFrame inTimeFrame) {
        // The fields are filled into a fresh list on each call, so nothing is cached between
        // calls.
        MetafieldIdList posFields = new MetafieldIdList();
        populateRequiredPositionableFields(posFields);

        LOGGER.debug("Data Provider retrieves positionables directly from DB");
        IYardInventoryFinder finder = (IYardInventoryFinder)Roastery.getBean("yardInventoryFinder");
        return  finder.findVisiblePositionablesForYardStacks(inStackGkeys, inTimeFrame, posFields);
    }

    /**
     * Provides the transfer zone location data for the given block.
     *
     * @param inBlockGkey primary key of the block to find the location for
     * @return {@code DeckingBlockTzLocation} instance, or {@code null}
     */
    @Override
    @Nullable
    public DeckingBlockTzLocation getDeckingBlockTzLocation(@NotNull Long inBlockGkey) {
        AbstractBin theBlock = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inBlockGkey);
        if (theBlock == null) {
            LOGGER.error("getDeckingBlockTzLocation: block == null, block key " + inBlockGkey);
            return null;
        }

        return getBlockTzLocation(theBlock);
    }

    /**
     * <p>
     *     Returns a list of all AllocationGroups for the current Yard, ordered by priority.
     * </p>
     * @return List AllocationGroup ValueHolders
     */
    @Override
    @NotNull
    public List<ValueHolder> getOrderedAllocationGroupList() {
        // Sorted by ascending priority so that callers see the groups in priority order; only
        // groups of the thread's current yard are returned.
        DomainQuery dq = QueryUtils.createDomainQuery("AllocationGroup")
            .addDqOrdering(Ordering.asc(InventoryField.AG_PRIORITY))
            .addDqPredicate(PredicateFactory.eq(InvField.AG_YARD, ContextHelper.getThreadYardKey()))
            .addDqFields(AG_QUERY_FIELDS);
        QueryResult agQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        List<ValueHolder> agVhList = new ArrayList<>();
        for (int i=0; i < agQueryResult.getTotalResultCount(); i++)
            agVhList.add(agQueryResult.getValueHolder(i));
        return agVhList;
    }

    /**
     * <p>
     * Returns domain objects for stack and section data for the given range of rows of
     * a block.
     * <p>
     * The method starts with querying for the stacks whose sections lie within the given
     * row range. It then returns objects for the respective stacks and the sections.
     * </p>
     *
     * @param inBlockGkey      block gkey to get the data for.
     * @param inStartRow       starting row
     * @param inEndRow         ending row
     * @param inStackGKeys     empty list for the method to populate with gkeys of the stacks actually found.
     *                         May be used to retrieve additional data.
     * @param in45OverhangsExtraRow  If true, 45s overhang into a blank row next to them
     *                               when extending from the side
     * @param inStacksMap      empty map for the method to populate with Stack objects found keyed on the stack's name
     * @return domain objects for stack and section data.
     */
    @Override
    @Nullable
    public DeckingStacksAndSectionData populateStacksAndSectionsData(Serializable inBlockGkey,
                                                                     long inStartRow,
                                                                     long inEndRow,
                                                                     List<Serializable> inStackGKeys,
                                                                     Map<String, StackInfo> inStacksMap,
                                                                     boolean  in45OverhangsExtraRow) {
        // The row index is a section field, reached through the stack's parent bin; both
        // predicates below filter on it, so the row range is inclusive at both ends.
        MetafieldId sectionRowIndexField = MetafieldIdFactory.getCompoundMetafieldId(
                BinField.ABN_PARENT_BIN, BlockField.ASN_ROW_INDEX);
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(BinField.ABN_NAME);
        fields.add(BinField.ABN_NAME_ALT);
        fields.add(BinField.ABN_Z_INDEX_MIN);
        fields.add(BinField.ABN_Z_INDEX_MAX);
        fields.add(BlockField.AST_COL_INDEX);
        fields.add(BlockCompoundField.AST_ROW_INDEX);
        fields.add(BlockCompoundField.AST_SCT_NAME);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK20S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK24S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK30S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK35S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK40S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK45S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK48S);
        fields.add(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK53S);
        fields.add(OverridesField.ACNSK_ALLOWS20S);
        fields.add(OverridesField.ACNSK_ALLOWS24S);
        fields.add(OverridesField.ACNSK_ALLOWS30S);
        fields.add(OverridesField.ACNSK_ALLOWS35S);
        fields.add(OverridesField.ACNSK_ALLOWS40S);
        fields.add(OverridesField.ACNSK_ALLOWS45S);
        fields.add(OverridesField.ACNSK_ALLOWS48S);
        fields.add(OverridesField.ACNSK_ALLOWS53S);
        fields.add(YardCompoundField.YST_STKBLK40S_EXTEND_ASCENDING);
        fields.add(YardCompoundField.YST_SECTION_LENGTH_CM);
        fields.add(YardCompoundField.YST_SECTION_LENGTHS_ALLOWED);
        fields.add(YardCompoundField.STKBLK_PARENT_BIN_DIRECTION);



        // The grandparent bin of a stack is its block, so this selects the active stacks of the
        // block whose section rows lie between inStartRow and inEndRow.
        DomainQuery stacksQuery = QueryUtils.createDomainQuery("YardStack")
            .addDqFields(fields)
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey))
            .addDqPredicate(PredicateFactory.ge(sectionRowIndexField, inStartRow))
            .addDqPredicate(PredicateFactory.le(sectionRowIndexField, inEndRow));
        stacksQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        // The block is checked after the query is built but before it runs, so an unknown block
        // costs no stack query and leaves the caller's list and map untouched.
        AbstractBin block = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inBlockGkey);
        if (block == null) {
            LOGGER.error("populateStacksAndSectionsData: block == null, block key " + inBlockGkey);
            return null;
        }

        QueryResult stackResult = HibernateApi.getInstance().findValuesByDomainQuery(stacksQuery);
        // The array is sized from the count, so its slots line up with the result indexes used in
        // the loop below.
        StackInfo[] stackInfos = new StackInfo[stackResult.getTotalResultCount()];
        List<Serializable> stackGkeysList = new ArrayList<>();
        // One tier-name map is built per block and shared by every StackInfo, so changing it
        // through one stack changes it for all.
        Map theTierMap = createTierNameMap(inBlockGkey);
        Map<String, SectionInfo> sections = new HashMap<String, SectionInfo>();
        Map<Long, SectionInfo> sectionInfoData = new HashMap<Long, SectionInfo>();

        // A count is never negative, so this block always runs; with no stacks, the allocation
        // range query still runs once.
        if (stackResult.getTotalResultCount() >= 0) {

            // All allocation ranges of the current yard are loaded once here and reused for each
            // stack's ED strategy, rather than queried per stack.
            DomainQuery dq = QueryUtils.createDomainQuery("AllocationRange")
                    .addDqField(ArBizMetafield.ORD_FIRST_ROW)
                    .addDqField(ArBizMetafield.ORD_LAST_ROW)
                    .addDqField(ArBizMetafield.ORD_FIRST_COLUMN)
                    .addDqField(ArBizMetafield.ORD_LAST_COLUMN)
                    .addDqField(ArBizMetafield.SEL_BLOCK)
                    .addDqField(ArBizMetafield.ED_STRATEGY)
                    .addDqPredicate(PredicateFactory.eq(InvField.AR_YARD, ContextHelper.getThreadYardKey()));
            QueryResult arQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
            List<ValueHolder> arVhList = new ArrayList<>();
            for (int i=0; i < arQueryResult.getTotalResultCount(); i++)
                arVhList.add(arQueryResult.getValueHolder(i));

            for(int i = 0; i < stackResult.getTotalResultCount(); i++) {
                ValueHolder v = stackResult.getValueHolder(i);
                Long row = (Long)v.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
                Long column = (Long)v.getFieldValue(BlockField.AST_COL_INDEX);
                String name = (String)v.getFieldValue(BinField.ABN_NAME);
                String altName = (String)v.getFieldValue(BinField.ABN_NAME_ALT);
                Boolean extendOpposesBlock20s = (Boolean) v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK20S));
                Boolean extendOpposesBlock24s = (Boolean) v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK24S));
                Boolean extendOpposesBlock30s = (Boolean) v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK30S));
                Boolean extendOpposesBlock35s = (Boolean) v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK35S));
                Boolean extendOpposesBlock40s = (Boolean)v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK40S));
                Boolean extendOpposesBlock45s = (Boolean)v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK45S));
                Boolean extendOpposesBlock48s = (Boolean) v.getFieldValue((YardCompoundField.YST_EXTEND_OPPOSES_BLOCK48S));
                Boolean extendOpposesBlock53s = (Boolean) v.getFieldValue(YardCompoundField.YST_EXTEND_OPPOSES_BLOCK53S);
                Boolean extendAscending = (Boolean)v.getFieldValue(YardCompoundField.YST_STKBLK40S_EXTEND_ASCENDING);
                Double sectionLengthCm = (Double)v.getFieldValue(YardCompoundField.YST_SECTION_LENGTH_CM);
                // ABN_GKEY is not in the requested field list; this relies on the query result
                // carrying the primary key anyway.
                Serializable stackGkey = (Serializable)v.getFieldValue(BinField.ABN_GKEY);
                SectionLengthsAllowedEnum lengthsAllowed = (SectionLengthsAllowedEnum)v.getFieldValue(YardCompoundField.YST_SECTION_LENGTHS_ALLOWED);
                SectionDoorDirectionEnum doorDir = (SectionDoorDirectionEnum)v.getFieldValue(YardCompoundField.STKBLK_PARENT_BIN_DIRECTION);

                SectionInfo.ExtendData extendData = new SectionInfo.ExtendData(
                        extendOpposesBlock20s, extendOpposesBlock24s, extendOpposesBlock30s,
                        extendOpposesBlock35s, extendOpposesBlock40s, extendOpposesBlock45s,
                        extendOpposesBlock48s, extendOpposesBlock53s, extendAscending);

                stackInfos[i] = new StackInfo();
                stackInfos[i].setColumnIndex(column);
                stackInfos[i].setRowIndex(row);
                stackInfos[i].setName(name);
                stackInfos[i].setAltName(altName);
                stackInfos[i].setGKey(stackGkey);
                stackInfos[i].setExtendData(extendData);
                stackInfos[i].setTierNameMap(theTierMap);
                stackInfos[i].setBlockName(block.getAbnName());
                // The minimum and maximum tier fields are unboxed here, so a null in either throws
                // NullPointerException.
                stackInfos[i].setMinAndMaxTier(((Long)v.getFieldValue(BinField.ABN_Z_INDEX_MIN)).intValue(),
                        ((Long)v.getFieldValue(BinField.ABN_Z_INDEX_MAX)).intValue());
                // The adapter is built over the whole result row, so the ACNSK_ALLOWS columns
                // requested above must stay in the field list.
                stackInfos[i].setStackLengthAllowed(new StackLengthAllowedAdapter(v));
                stackInfos[i].setYard45OverhangsExtraRow(in45OverhangsExtraRow);

                stackGkeysList.add(stackGkey);
                // Each stack is entered under both its name and its alternate name, so status
                // lookups by either name find it. A stack that shares a name with another stack
                // replaces the earlier entry.
                inStacksMap.put(name, stackInfos[i]);
                inStacksMap.put(altName, stackInfos[i]);

                // add the stack to the section map by section name
                String sectionName = (String)v.getFieldValue(BlockCompoundField.AST_SCT_NAME);
                // The first stack seen in a section creates the SectionInfo, seeded with that
                // stack's row and column; the helper registers it in both sections and
                // sectionInfoData.
                SectionInfo sectionInfoForStack = sections.get(sectionName);
                if (sectionInfoForStack == null) {
                    YardUtils.createAndPopulateSectionInfo(sectionInfoData, sectionName, row, column, sectionLengthCm,
                            lengthsAllowed, doorDir, extendData, sections);
                }

                String strategy = getEdStrategyForStack(stackInfos[i], arVhList);
                stackInfos[i].setEDStrategy(strategy);
                LOGGER.log(Level.TRACE, "Stack row " + stackInfos[i].getRowIndex() + " column " + stackInfos[i].getColumnIndex() + " ED strategy: " + stackInfos[i].getEdStrategy());

                // Looked up again because the helper filled the map in place; it can still be null
                // if the helper added nothing.
                SectionInfo theSectionInfo = sections.get(sectionName);

                if (theSectionInfo != null) {
                    // update section min/max column
                    if (column < theSectionInfo.getMinColumn()) {
                        theSectionInfo.setMinColumn(column);
                    }
                    if (column > theSectionInfo.getMaxColumn()) {
                        theSectionInfo.setMaxColumn(column);
                    }
                    // add the stack to the section
                    theSectionInfo.addStack(stackInfos[i]);
                    stackInfos[i].setSectionInfo(theSectionInfo);
                }
            }
        }

        // The gkeys are copied into the caller's list only after all stacks are processed; any
        // earlier return leaves the list empty.
        inStackGKeys.addAll(stackGkeysList);

        // Guarded because an IN predicate with an empty list would be an invalid query.
        if(!stackGkeysList.isEmpty()) {
            DomainQuery stackStatusQuery = QueryUtils.createDomainQuery("StackStatus")
                    .addDqField(ArgoField.STACKSTATUS_BIN_NAME)
                    .addDqField(ArgoField.STACKSTATUS_STATUS_CHARS)
                    .addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, stackGkeysList.toArray()));
            QueryResult statusResult = HibernateApi.getInstance().findValuesByDomainQuery(stackStatusQuery);

            if(statusResult.getTotalResultCount() > 0) {
                //updates the stackInfo objects
                populateStackStatuses(inStacksMap, statusResult);
            }
        }
        return new DeckingStacksAndSectionData(stackInfos, sectionInfoData);
    }

    /**
     * For the given ufv and yard, returns the estimated move time of the unit's last work instruction if it is an
     * incomplete vessel load, together with the ETD of the given carrier visit.
     *
     * @param inUfvGkey Primary Key of the UnitFacilityVisit
     * @param inYardKey Primary Key of the Yard
     * @param  inCvCvdGkey Primary Key of the Carrier Visit Details
     * @return The ContainerMoveTimeData corresponding to the move specified and time, or {@code null}
     */
    @Override
    @Nullable
    public ContainerMoveTimeData getCntrVesselMoveTimeData(Long inUfvGkey, Long inYardKey, Long inCvCvdGkey) {
        UnitFacilityVisit ufv=  (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        if (ufv == null) {
            LOGGER.error("getCntrVesselMoveTimeData: Cannot find UFV [gkey=" + inUfvGkey + "]");
            return null;
        }
        Yard yard = (Yard) HibernateApi.getInstance().get(Yard.class, inYardKey);
        if (yard == null) {
            LOGGER.error("getCntrVesselMoveTimeData: Cannot find Yard [gkey=" + inYardKey + "]");
            return null;
        }
        UnitYardVisit uyv = ufv.getUyvForYard(yard);
        if (uyv == null) {
            LOGGER.error("getCntrVesselMoveTimeData: Cannot find UYV for  [UFV gkey=" + inUfvGkey + ", Yard gkey=" + inYardKey + "]");
            return null;
        }
        Date obCvETD = getCarrierVisitETD(inCvCvdGkey);
        WorkInstruction wi = uyv.getLastWorkInstruction();
        // Only an incomplete vessel load with an estimated move time gives a result; the ETD is
        // looked up even when it is not used, and it may itself be null.
        if(wi != null && !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
            if(WiMoveKindEnum.VeslLoad.equals(wi.getWiMoveKind())) {
                Date estimatedMoveTime = wi.getWiEstimatedMoveTime();
                if(estimatedMoveTime != null) {
                    return new ContainerMoveTimeData(estimatedMoveTime, obCvETD, false);
                }
            }
        }
        return null;
    }


    /**
     * Gets parent section gkey for the given stack.
     *
     * @param inStackGkey - Primary Key of the yard stack which is a member of the section to be returned
     * @return gkey of parent section, or {@code null}
     */
    @Override
    @Nullable
    public Long getSectionGkeyFromStackGkey(@NotNull Long inStackGkey) {
        return getRelatedBinKey(inStackGkey,
                YardStack.class, "getSectionGkeyFromStackGkey: stack is null for stack gkey. The bin for gkey is not a yard stack ",
                YardSection.class, "getSectionGkeyFromStackGkey: null section ",
                YardStack::getYardSection);
    }

    /**
     * Gets parent block gkey for the given stack.
     *
     * @param inStackGkey the stack gkey
     * @return gkey of parent block, or {@code null}
     */
    @Override
    @Nullable
    public Long getBlockGkeyFromStackGkey(Long inStackGkey) {
        return getRelatedBinKey(inStackGkey,
                YardStack.class, "getBlockGkeyFromStackGkey: stack is null for stack gkey. The bin for gkey is not a yard stack: ",
                StackBlock.class, "getBlockGkeyFromStackGkey: null block ",
                YardStack::getOwningBlock);
    }

    /**
     * Internal helper method that retrieves gkey of a parent bin from the child bin
     * gkey of the given (child) type.
     *
     * @param inChildGkey the gkey of child bin
     * @param inChildType the type of child bin to convert into
     * @param inNullChildMsg the string to include in the error message, if child bin is of wrong type
     * @param inParentType the type of the parent bin
     * @param inNullParentMsg the string to include in the error message, if parent is not found
     * @param inParentAccessor the parent accessor method
     * @param <C> Child class type
     * @param <P> Parent class type
     * @return gkey of the parent bin, or {@code null}
     */
    @Nullable
    private static <C extends AbstractBin,P extends AbstractBin>
    Long getRelatedBinKey(Long inChildGkey, Class<C> inChildType, String inNullChildMsg,
                          Class<P> inParentType, String inNullParentMsg,
                          Function<C, P> inParentAccessor) {
        // Logged as a warning rather than an error, since a key of a different bin type is an
        // expected case; a parent that is missing is logged as an error.
        C child = getAbstractBinSubType(inChildGkey, inChildType);
        if (child == null) {
            LOGGER.warn(inNullChildMsg + inChildGkey);
            return null;
        }
        P parent = inParentAccessor.apply(child);
        if (null == parent) {
            LOGGER.error(inNullParentMsg + inChildGkey);
            return null;
        }
        return parent.getAbnGkey();
    }


    /**
     * Returns {@code YardStack} instance for the specified key. If the key not found or if found object is not
     * a yard stack instance, returns {@code null}.
     *
     * @param inStackGkey primary key of the stack to search for
     * @return {@code YardStack} instance, or {@code null}
     */
    @Nullable
    private static YardStack getYardStack(Long inStackGkey) {
        return getAbstractBinSubType(inStackGkey, YardStack.class);
    }

    /**
     * Returns {@code AbstractBlock} instance for the specified key. If the key not found or if found object is not
     * a block instance, returns {@code null}.
     *
     * @param inStackBlockGkey primary key of the block
     * @return {@code AbstractBlock} instance, or {@code null}
     */
    @Nullable
    private static AbstractBlock getYardStackBlock(Serializable inStackBlockGkey) {
        return getAbstractBinSubType(inStackBlockGkey, AbstractBlock.class);
    }

    /**
     * Returns {@code AbstractBin} subtype for the specified key. If the key not found or if found object is not
     * {@code AbstractBin} subtype specified by the {@code inSubType} parameter, returns {@code null}.
     *
     * @param inBinGkey primary key of the bin to search for
     * @param inSubType the {@code AbstractBin} subtype
     * @param <B> bin subtype
     * @return instance of the given subtype, or {@code null}
     */
    @Nullable
    private static <B extends AbstractBin> B getAbstractBinSubType(Serializable inBinGkey, Class<B> inSubType) {

        AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inBinGkey);
        // Checks the type before downcasting, so a key that exists but names another bin type
        // gives null instead of a cast failure.
        if(!AbstractBin.isBinInstanceOf(bin, inSubType)) {
            return null;
        }
        // Downcast through Hibernate, because the loaded bin may be a proxy that a plain Java cast
        // would reject.
        return (B) HibernateApi.getInstance().downcast(bin, inSubType);
    }

    /**
     * Provides the maximum tier for the given block.
     * If the given block key does not correspond to a yard bin, or if the same bin is not a yard block, returns 0.
     *
     * @param inBlockGkey primary key of the block to find max tier for
     * @return maximum tier found for the block specified, or {@code 0}
     */
    @Override
    public long getMaxTierForBlock(Serializable inBlockGkey) {
        AbstractBlock block = getYardStackBlock(inBlockGkey);
        if (block == null) {
            LOGGER.error("getMaxTierForBlock: block == null, block key " + inBlockGkey);
            return 0;
        }
        return block.getAbnZIndexMax();
    }

    /**
     * Provides the name of the given block.
     * If the given block key does not correspond to a yard bin, or if the same bin is not a yard block, returns
     * {@code null}.
     *
     * @param inBlockGkey Primary key of the block to search for
     * @return the block's name
     */
    @Override
    @Nullable
    public String getBlockName(Serializable inBlockGkey) {
        AbstractBlock block = getYardStackBlock(inBlockGkey);
        if (block == null) {
            LOGGER.error("getBlockName: block == null, block key " + inBlockGkey);
            return null;
        }
        return block.getBlockName();
    }


    /**
     * For a provided primary key representing a stack bin in the block bin hierarchy, return the
     * bin name
     *
     * @param  inStackGkey Primary Key of the stack bin from which to retrieve it's name
     * @return Bin name of the bin which corresponds to inStackGkey
     */
    @Override
    @Nullable
    public String getStackName(Long inStackGkey) {
        if (inStackGkey == null) {
            LOGGER.debug("getStackName: inStackGkey == null");
            return null;
        }
        YardStack stack = getYardStack(inStackGkey);
        if (null == stack) {
            LOGGER.warn("getStackName: stack is null for stack gkey " + inStackGkey + ". The bin for gkey is not a yard stack");
            return null;
        }
        return stack.getAbnName();
    }

    /**
     * For a provided primary key representing a stack bin, return the row index of its parent section and the
     * column index of the stack.
     *
     * @param  inStackGkey Primary Key of the stack bin
     * @return row and column index of the stack, or {@code null}
     */
    @Override
    public Tuple<Long, Long> getStackRowColumn(Long inStackGkey) {
        YardStack stack = getYardStack(inStackGkey);
        if (null == stack) {
            LOGGER.warn("getStackRowColumn: stack is null for stack gkey " + inStackGkey + ". The bin for gkey is not a yard stack");
            return null;
        }
        // The row index lives on the parent section and the column on the stack itself; a parent
        // that is not a YardSection gives null.
        AbstractBin sectionBin = stack.getAbnParentBin();
        YardSection section = YardSection.downcast(sectionBin);
        if(null == section) {
            LOGGER.error("getStackRowColumn: parent section == null, " + inStackGkey);
            return null;
        }
        return Tuple.create(section.getAsnRowIndex(), stack.getAstColIndex());
    }

    /**
     * For a provided primary key representing a block in the block bin hierarchy, return the block type.
     *
     * @param  inBlockGkey Primary Key of the block bin record
     * @return The block type of the block at inBlockGkey, or {@code null}
     */
    @Override
    @Nullable
    public YardBlockTypeEnum getBlockType(Serializable inBlockGkey) {
        AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().get(AbstractYardBlock.class, inBlockGkey);
        if (block == null) {
            LOGGER.error("getBlockType: block == null, block key " + inBlockGkey);
            return null;
        }
        return block.getAyblkBlockType();
    }

    /**
     * For a provided primary key representing a stack block, return its door direction.
     * If the key does not correspond to a stack block, returns {@code CompassDirectionEnum.UNKNOWN}.
     *
     * @param inBlockGkey The primary key of the block to search for
     * @return CompassDirectionEnum as described above
     */
    @Override
    public CompassDirectionEnum getBlockDoorDirection(Serializable inBlockGkey) {
        // Not found and not a stack block both give UNKNOWN, so callers cannot tell these apart
        // from a real unknown direction.
        StackBlock stackBlock = getAbstractBinSubType(inBlockGkey, StackBlock.class);
        if (stackBlock != null) {
            return stackBlock.getStkblkDirection();
        }
        return CompassDirectionEnum.UNKNOWN;
    }

    /**
     * For the provided block, creates the map of tier index to tier name for all tiers of the block.
     *
     * @param inBlockGkey The primary key of the AbstractYardBlock to search for
     * @return The Map<Long, String> of tier indices to tier names, or {@code null}
     */
    @Override
    public Map createTierNameMap(Serializable inBlockGkey) {
        AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().get(AbstractYardBlock.class, inBlockGkey);
        if (block == null) {
            LOGGER.error("createTierNameMap: block == null, block key " + inBlockGkey);
            return null;
        }
        Map<Long, String> tierNameMap = new HashMap<>();
        // The block is reloaded as an AbstractBin by getMinMaxTierForBlock; if that gives null,
        // the unboxing below throws.
        Tuple<Long, Long> minMaxTier = getMinMaxTierForBlock(inBlockGkey);
        long minTier =  (Long) minMaxTier.getFirst();
        long maxTier =  (Long) minMaxTier.getSecond();
        // Both ends are inclusive. For example, tiers 1 to 4 give four entries, keys 1, 2, 3 and
        // 4.
        for(long tierIndex = minTier; tierIndex < (maxTier + 1); tierIndex++) {
            tierNameMap.put(tierIndex, block.getTierName(tierIndex));
        }

        return  tierNameMap;
    }

    /**
     * For the given UnitFacilityVisit gkey, finds the section of its last known position and returns
     * the section's row index (may be null)
     *
     * @param inUfvGkey The unit visit to search for
     * @return Long as described above
     */
    @Override
    @Nullable
    public Long getUfvLastKnownRow(Serializable inUfvGkey) {
        // Uses load rather than get, which may return an uninitialised proxy instead of null for a
        // missing key, so the null check may not be reached.
        UnitFacilityVisit ufv =  (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey);
        if (ufv == null) {
            LOGGER.error("getUfvLastKnownRow: ufv == null, UFV gkey " + inUfvGkey);
            return null;
        }
        Long rowIndex = null;

        // Assumes the last known position itself is not null; only its bin is checked.
        if(ufv.getUfvLastKnownPosition().getPosBin() != null) {
            // Level 3 of the bin hierarchy is taken as the section here; a bin at that level that
            // is not a YardSection gives a null row.
            AbstractBin section = ufv.getUfvLastKnownPosition().getPosBin().findAncestorBinAtLevel(3L);
            if (section == null) {
                LOGGER.error("getUfvLastKnownRow: section == null, UFV gkey " + inUfvGkey);
                return null;
            }
            rowIndex = AbstractBin.isBinInstanceOf(section, YardSection.class) ?
                    (Long)section.getFieldValue(BlockField.ASN_ROW_INDEX) : null;
        }
        return rowIndex;
    }

    /**
     * For a given ufv gkey retrieves the positionable of the ufv.
     * @param inUfvGkey ufv gkey
     * @return IPositionable The fetched IPositionable
     */
    @Override
    @Nullable
    public IPositionable getUfvPositionable(Long inUfvGkey) {
        UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
        if (ufv == null) {
            LOGGER.error("getUfvPositionable ufv == null gkey " + inUfvGkey);
            return null;
        }
        MetafieldIdList metafieldList = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_LAST_KNOWN_POSITION,
                UnitField.UFV_INTENDED_OB_CARRIER_MODE,
                UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
                UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
                UnitField.UFV_INTENDED_OB_CV,
                UnitField.UFV_INTENDED_OB_ID,
                UnitField.UFV_INTENDED_OB_CVD,
                UnitField.UFV_INTENDED_OB_CVD_SERVICE_ID,
                UnitField.UFV_DLV_TIME_APPNTMNT,
                UnitField.UFV_FREIGHT_KIND,
                UnitField.UFV_POS_BIN,
                UnitField.UFV_POS_TIER,
                UnitField.UFV_GOODS_AND_CTR_WT_KG,
                UnitField.UFV_UNIT_ID,
                UnitField.UFV_REQUIRES_POWER,
                UnitField.UFV_IS_HAZARDS,
                UnitField.UFV_UNIT_EQ_RFR_TYPE,
                UnitField.UFV_PRIMARY_EQ_ISO_GROUP,
                UnitField.UFV_IS_OOG,
                UnitField.UFV_PRIMARY_EQ_TANK_RAILS,
                UnitField.UFV_PRIMARY_EQ_IS_OPEN,
                UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH,
                InventoryField.UFV_STACKING_FACTOR,
                InventoryField.UFV_SECTION_FACTOR,
                UnitField.UFV_DOOR_DIRECTION,
                UnitField.UFV_CATEGORY,
                UnitField.UFV_POD_ID,
                UnitField.UFV_LINE_OPERATOR_ID,
                UnitField.UFV_ACTUAL_IB_ID,
                UnitField.UFV_IB_CVD_SERVICE_ID,
                UnitField.UFV_UNIT_GROUP_ID,
                UnitField.UFV_DEPART_ORDER_NBR,
                UnitField.UFV_UNIT_SPECIAL_STOW_ID});

        // The value object carries only the listed fields, so any field a decking rule reads from
        // this positionable must be added to the list.
        ValueObject vao = ufv.getValueObject(metafieldList);
        return new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufv.getPrimaryKey(),
                ufv.getUfvLastKnownPosition().getPosSlot(), vao);
    }

    /**
     * Retrieves carrier visit details and returns the start work time.
     *
     * @param inCvCvdGkey the cv cvd gkey
     * @return the carrier start work time, or {@code null}
     */
    @Override
    @Nullable
    public Date getCarrierVisitStartWorkTime(Long inCvCvdGkey) {
        VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, inCvCvdGkey);
        if (null == cvd) {
            LOGGER.warn("Null carrier visit details in getCarrierVisitStartWorkTime for gkey " + inCvCvdGkey);
            return null;
        }
        return cvd.getCarrierStartWorkTime();
    }

    /**
     * Retrieves carrier visit details and returns the ETA.
     *
     * @param inCvCvdGkey the cv cvd gkey
     * @return the carrier ETA, or {@code null}
     */
    @Override
    @Nullable
    public Date getCarrierVisitETA(Long inCvCvdGkey) {
        VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, inCvCvdGkey);
        if (null == cvd) {
            LOGGER.warn("Null carrier visit details in getCarrierVisitETA for gkey " + inCvCvdGkey);
            return null;
        }
        return cvd.getCvdETA();
    }

    /**
     * Retrieves carrier visit details and returns the ETD.
     *
     * @param inCvCvdGkey the cv cvd gkey
     * @return the carrier ETD, or {@code null}
     */
    @Override
    @Nullable
    public Date getCarrierVisitETD(Long inCvCvdGkey) {
        VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, inCvCvdGkey);
        if (null == cvd) {
            LOGGER.warn("Null carrier visit details in getCarrierVisitETD for gkey " + inCvCvdGkey);
            return null;
        }
        return cvd.getCvdETD();
    }

    /**
     * Determines whether the container from the given stack belongs to a transfer zone block or not by finding the
     * parent block and checking if it's a transfer zone block.
     * If stack not found, or block not found, or the block is not StackBlock, then returns {@code false}.
     * No server exception thrown.
     *
     * @param inStackGkey the primary key of the stack
     * @return {@code true} if the container in the stack belongs to a transfer zone block, otherwise {@code false}
     */
    @Override
    public boolean isStackInTz(Long inStackGkey) {
        if (inStackGkey == null) {
            LOGGER.debug("isStackInTz: inStackGkey == null");
            return false;
        }
        // A null block key covers both a non-stack bin and a stack without an owning block; the
        // bin is reloaded only to name it in the log.
        Long blockGkey = getBlockGkeyFromStackGkey(inStackGkey);
        if (blockGkey == null) {
            AbstractBin bin =  (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inStackGkey);
            String stackName = bin != null ? bin.getAbnName() : "NULL name";
            LOGGER.error("isStackInTz: blockGkey == null, stack gkey " + inStackGkey + " stack name " + stackName);
            return false;
        }
        StackBlock block = getAbstractBinSubType(blockGkey, StackBlock.class);
        if (block == null) {
            LOGGER.error("isStackInTz: null block " + inStackGkey);
            return false;
        }

        if(!block.isTransferZoneBlock()) {
            return false;
        }
        return true;
    }

    /**
     * Returns gkey for the stack in a stowage block that is closest to the given stack.
     * Returns {@code null} for nulls and on error.
     *
     * @param inStackGkey stack to search closest stack for
     * @return gkey of the closest stack, or {@code null}
     */
    @Override
    public Long getClosestStackInStowageBlock(Long inStackGkey) {
        YardStack curStack = getYardStack(inStackGkey);
        if (curStack == null) {
            LOGGER.debug("getClosestStackInStowageBlock: curStack == null");
            return null;
        }
        Geometry ownPolygon = curStack.getAbnPolygon();
        if (ownPolygon == null) {
            LOGGER.debug("getClosestStackInStowageBlock: ownPolygon == null");
            return null;
        }

        Long blockGkey = getBlockGkeyFromStackGkey(inStackGkey);
        // Level of indirection: the stack's owning block must be a StackBlock; a null gkey goes
        // straight to the type check.
        StackBlock block = getAbstractBinSubType(blockGkey, StackBlock.class);
        if (block == null) {
            LOGGER.error("getClosestStackInStowageBlock: null block " + inStackGkey);
            return null;
        }

        // The first association whose stowage bin is a StackBlock is used; any later ones are
        // ignored.
        List<TransferZoneAssociation> tzAs = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(block);
        StackBlock stowageBlock = null;
        for(TransferZoneAssociation tzA : tzAs) {
            AbstractBin stowageBlockBin = tzA.getTzaStowageBin();
            if(AbstractBin.isBinInstanceOf(stowageBlockBin, StackBlock.class)) {
                stowageBlock = StackBlock.downcast(stowageBlockBin);
                break;
            }
        }
        if(stowageBlock == null) {
            LOGGER.debug("getClosestStackInStowageBlock: stowageBlock == null");
            return null;
        }
        List<AbstractBin> stacks = stowageBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
        // -1 marks that no distance is recorded yet, since a real geometric distance is never
        // negative. On equal distances the first stack found is kept.
        double minDistance = -1;
        AbstractBin closestStack = null;
        for (AbstractBin stack : stacks) {
            Geometry stackPolygon = stack.getAbnPolygon();
            // Stacks without a polygon cannot be measured and are skipped; if every stack lacks
            // one, the result is null.
            if (stackPolygon == null) {
                continue;
            }
            double dist = ownPolygon.distance(stackPolygon);
            if(minDistance < 0 || dist < minDistance) {
                minDistance = dist;
                closestStack = stack;
            }
        }
        if (closestStack == null) {
            LOGGER.error("getClosestStackInStowageBlock: could not find closest stack");
            return null;
        }
        return closestStack.getAbnGkey();
    }

    /**
     * Returns the stack to use for the given container when making decisions for the given block.
     * If the container's stack is in the block or in a transfer zone associated with it, that stack is returned.
     * Otherwise the stack of the to-position of the container's next work instruction is returned if it is in
     * the block or an associated transfer zone. Otherwise returns {@code null}.
     *
     * @param inDeckingContainerGkey the container ufv gkey
     * @param inContainerStackGkey the stack the container is in
     * @param inBlockGkey This is the yard block for which decisions are being made
     * @return Long as described above
     */
    @Nullable
    @Override
    public Long getEffectiveStackGkeyForDeckingContainer(@NotNull Long inDeckingContainerGkey,
                                                         @NotNull Long inContainerStackGkey,
                                                         @NotNull Long inBlockGkey) {
        // The container's own stack wins whenever it is in the block or in an associated transfer
        // zone; the next work instruction is consulted only otherwise.
        if (stackInBlockOrAssociatedTz(inContainerStackGkey, inBlockGkey)) {
            return inContainerStackGkey;
        }

        // fall back to the "to" position of the container's next work instruction
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inDeckingContainerGkey);
        if(null != ufv) {
            WorkInstruction wi = ufv.getNextWorkInstruction();
            if(null != wi) {
                LocPosition pos = wi.getWiToPosition();
                if (pos != null && pos.getPosBin() != null
                        && stackInBlockOrAssociatedTz(pos.getPosBin().getAbnGkey(), inBlockGkey)) {
                    return pos.getPosBin().getAbnGkey();
                }
            }
        }
        return null;
    }

    /**
     * Sets the stack status string on the stack infos whose names match the bin names in the status results,
     * unless a status is already set.
     *
     * @param inStacksMap Map of stack names to their stack infos
     * @param inStatusResult Retrieved status values
     */
    void populateStackStatuses(Map<String, StackInfo> inStacksMap, QueryResult inStatusResult) {
        for(int i = 0; i < inStatusResult.getTotalResultCount(); i++) {
            String stackStatusBinName = (String)inStatusResult.getValue(i, ArgoField.STACKSTATUS_BIN_NAME);
            // Bin names from the status table are trimmed before the lookup, which relies on the
            // map keys carrying no surrounding whitespace; a null name throws here.
            StackInfo stackInfo = inStacksMap.get(stackStatusBinName.trim());
            // The first status found for a stack is kept and later rows for the same stack are
            // ignored.
            if(stackInfo != null && stackInfo.getStackStatusString() == null) {
                stackInfo.setStackStatusString((String)inStatusResult.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS));
            }
        }
    }

    private static void populateUfvFetchWIsInYardTraffic(Set<IPositionable> inPositionablesForFetchYardTrafficWIs
            , List<Serializable> inBinGkeys, Map<Serializable, IPositionable> inUfvPos
            , Map<Serializable, IPositionable> inWiPos) {
        DomainQuery wiQuery1 = YardBinInventoryQueryManager
            .getWorkInstructionPlannedFromYardStacksWithPriorWis(inBinGkeys, false);
        DomainQuery wiQuery2 = YardBinInventoryQueryManager
            .getWorkInstructionPlannedFromYardStacksWithoutPriorWis(inBinGkeys, false);
        addFieldsAndPredicatesForUfvFetchWIsInYardTrafficQuery(wiQuery1);
        addFieldsAndPredicatesForUfvFetchWIsInYardTrafficQuery(wiQuery2);

        QueryResult qr1 = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery1);
        QueryResult qr2 = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery2);

        // Both queries have already run at this point, so an empty result only skips the matching
        // loops and saves no database work.
        int totalResCount = qr1.getTotalResultCount() + qr2.getTotalResultCount();
        if (totalResCount == 0) {
            return;
        }
        // The query with prior work instructions is matched against the work-instruction
        // positionables and the one without prior work instructions against the UFV positionables;
        // both maps are keyed on getUfvGkey(), so swapping them would match the wrong kind of
        // positionable.
        populateWithPositionablesFromResults(inWiPos, qr1, inPositionablesForFetchYardTrafficWIs);
        populateWithPositionablesFromResults(inUfvPos, qr2, inPositionablesForFetchYardTrafficWIs);
    }

    /**
     * Only selects the unit key, estimated move time and move kind; unlike the yard-traffic query
     * it adds no predicate, so every work instruction planned from the stacks is returned.
     */
    private static void addFieldsAndPredicatesForUfvFetchLastWIsDataQuery(@NotNull DomainQuery inWiQuery) {
        inWiQuery.addDqField(UnitField.WI_UFV_GKEY);
        inWiQuery.addDqField(MovesField.WI_ESTIMATED_MOVE_TIME);
        inWiQuery.addDqField(MovesField.WI_MOVE_KIND);
    }

    /**
     * A work instruction counts as yard traffic when any one of the four flags is set: dispatched,
     * imminent, almost imminent or executable.
     */
    private static void addFieldsAndPredicatesForUfvFetchWIsInYardTrafficQuery(@NotNull DomainQuery inWiQuery) {
        inWiQuery.addDqField(UnitField.WI_UFV_GKEY);
        inWiQuery.addDqPredicate(
            PredicateFactory.disjunction()
                .add(PredicateFactory.eq(MovesField.WI_EC_STATE_DISPATCH, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_IMMINENT_MOVE, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_IMMINENT, Boolean.TRUE))
                .add(PredicateFactory.eq(MovesField.WI_IS_EXECUTABLE, Boolean.TRUE))
        );
    }

    /**
     * Only result rows whose WI_UFV_GKEY is a key of inUfvPos add a positionable, so rows for
     * units outside the caller's positionable list are dropped; adding to a set means one
     * positionable counts once however many rows match it.
     */
    private static void populateWithPositionablesFromResults(@NotNull Map<Serializable, IPositionable> inUfvPos, @NotNull QueryResult inQueryResult,
                                                             @NotNull Set<IPositionable> inOutGkeys) {
        for (int i = 0; i < inQueryResult.getTotalResultCount(); i++) {
            Serializable ufvGkey = (Serializable) inQueryResult.getValue(i, UnitField.WI_UFV_GKEY);
            IPositionable ufvPos = inUfvPos.get(ufvGkey);
            if (ufvPos != null) {
                inOutGkeys.add(ufvPos);
            }
        }
    }


    private void getUfvFetchLastWIsData(Set<IPositionable> inPositionablesForFetchWIs, Map<Tuple, Date> inPositionablesFetchWiMoveTimes,
                                        List<Serializable> inBinGkeys
            , Map<Serializable, IPositionable> inUfvPos, Map<Serializable, IPositionable> inWiPos) {

        DomainQuery wiQuery1 = YardBinInventoryQueryManager
            .getWorkInstructionPlannedFromYardStacksWithPriorWis(inBinGkeys, false);
        DomainQuery wiQuery2 = YardBinInventoryQueryManager
            .getWorkInstructionPlannedFromYardStacksWithoutPriorWis(inBinGkeys, false);
        addFieldsAndPredicatesForUfvFetchLastWIsDataQuery(wiQuery1);
        addFieldsAndPredicatesForUfvFetchLastWIsDataQuery(wiQuery2);
        QueryResult qr1 = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery1);
        QueryResult qr2 = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery2);


        populateWithPositionablesMoveTimesFromResultsWithPriorWis(inWiPos, qr1, inPositionablesForFetchWIs
                , inPositionablesFetchWiMoveTimes);
        populateWithPositionablesMoveTimesFromResults(inUfvPos, qr2, inPositionablesForFetchWIs
                , inPositionablesFetchWiMoveTimes);
    }

    /**
     * Every matching positionable goes into inOutGkeys, but a move time is recorded only for
     * vessel loads. The key is (position type name, positionable key), so a UFV and a work
     * instruction with the same key do not collide. A null estimated move time is stored as null,
     * with no fallback.
     */
    private void populateWithPositionablesMoveTimesFromResultsWithPriorWis(@NotNull Map<Serializable, IPositionable> inUfvPriorWiPos, @NotNull QueryResult inQueryResult,
                                                                           @NotNull Set<IPositionable> inOutGkeys, @NotNull Map<Tuple, Date> inOutGkeysToMoveTimes) {
        for (int i = 0; i < inQueryResult.getTotalResultCount(); i++) {
            Serializable ufvGkey = (Serializable) inQueryResult.getValue(i, UnitField.WI_UFV_GKEY);
            IPositionable wiPos = inUfvPriorWiPos.get(ufvGkey);
            if (wiPos != null) {
                inOutGkeys.add(wiPos);
                Date moveTime = (Date)inQueryResult.getValue(i, MovesField.WI_ESTIMATED_MOVE_TIME);
                WiMoveKindEnum mk = (WiMoveKindEnum)inQueryResult.getValue(i, MovesField.WI_MOVE_KIND);
                Serializable posGkey = wiPos.getKey();
                String posType = wiPos.getType().toString();
                if(WiMoveKindEnum.VeslLoad.equals(mk)) {
                    // A later row for the same positionable overwrites an earlier time; the last
                    // row in query order wins.
                    inOutGkeysToMoveTimes.put(Tuple.create(posType, posGkey), moveTime);
                }
            }
        }
    }

    /**
     * Same as the prior-work-instruction variant, except that a null estimated move time falls
     * back to the ETA of the unit's intended outbound carrier visit. The fallback runs before the
     * move-kind check, so non-vessel-load rows may also trigger a carrier visit lookup.
     */
    private void populateWithPositionablesMoveTimesFromResults(@NotNull Map<Serializable, IPositionable> inUfvPos, @NotNull QueryResult inQueryResult,
                                                               @NotNull Set<IPositionable> inOutGkeys, @NotNull Map<Tuple, Date> inOutGkeysToMoveTimes) {
        for (int i = 0; i < inQueryResult.getTotalResultCount(); i++) {
            Serializable ufvGkey = (Serializable) inQueryResult.getValue(i, UnitField.WI_UFV_GKEY);
            IPositionable ufvPos = inUfvPos.get(ufvGkey);
            if (ufvPos != null) {
                inOutGkeys.add(ufvPos);
                Date moveTime = (Date)inQueryResult.getValue(i, MovesField.WI_ESTIMATED_MOVE_TIME);
                if(moveTime == null) {
                    // fall back to the ETA of the outbound carrier visit
                    Long cvCvdGkey = (Long)ufvPos.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CVD);
                    if(cvCvdGkey != null) {
                        moveTime = getCarrierVisitETA(cvCvdGkey);
                    } else {
                        LOGGER.warn("Null cvCvdKey in getPositionableMoveTimeFromVesselETA for gkey " + ufvGkey);
                        moveTime = null;
                    }
                }
                WiMoveKindEnum mk = (WiMoveKindEnum)inQueryResult.getValue(i, MovesField.WI_MOVE_KIND);
                if(WiMoveKindEnum.VeslLoad.equals(mk)) {
                    Serializable posGkey = ufvPos.getKey();
                    String posType = ufvPos.getType().toString();
                    // Keyed like the prior-work-instruction variant; the value may still be null
                    // when neither a move time nor an ETA was found.
                    inOutGkeysToMoveTimes.put(Tuple.create(posType, posGkey), moveTime);
                }
            }
        }
    }


    /**
     * The dispatch flag is added twice; order and duplicates only affect the query's select list.
     */
    private static void populateRequiredPositionableFields(MetafieldIdList inPosMetafieldList) {

        inPosMetafieldList.add(UnitField.EQ_BASIC_LENGTH);
        inPosMetafieldList.add(UnitField.EQS_EQ_ID_FULL);
        inPosMetafieldList.add(UnitField.EQ_NOMINAL_LENGTH);
        inPosMetafieldList.add(UnitField.EQ_EQTYPE_HEIGHT);

        inPosMetafieldList.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        inPosMetafieldList.add(InventoryField.UFV_STACKING_FACTOR);
        inPosMetafieldList.add(InventoryField.UFV_SECTION_FACTOR);
        inPosMetafieldList.add(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
        inPosMetafieldList.add(UnitField.UFV_DLV_TIME_APPNTMNT);
        inPosMetafieldList.add(UnitField.UNIT_IS_OOG);
        inPosMetafieldList.add(UnitField.UNIT_OOG_FRONT_CM);
        inPosMetafieldList.add(UnitField.UNIT_OOG_BACK_CM);
        inPosMetafieldList.add(UnitField.UFV_POS_TIER);
        inPosMetafieldList.add(UnitField.UFV_POS_BIN);
        inPosMetafieldList.add(UnitField.UFV_DOOR_DIRECTION);
        inPosMetafieldList.add(UnitField.UFV_PRIMARY_EQ_ISO_GROUP);
        inPosMetafieldList.add(UnitField.UFV_PRIMARY_EQ_TANK_RAILS);
        inPosMetafieldList.add(UnitField.UFV_PRIMARY_EQ_RFR_TYPE);
        inPosMetafieldList.add(UnitField.UFV_PRIMARY_EQ_IS_OPEN);
        inPosMetafieldList.add(UnitField.UFV_REQUIRES_POWER);
        inPosMetafieldList.add(MovesField.WI_IS_IMMINENT_MOVE);
        inPosMetafieldList.add(MovesField.WI_IS_ALMOST_IMMINENT);
        inPosMetafieldList.add(MovesField.WI_IS_EXECUTABLE);
        inPosMetafieldList.add(MovesField.WI_EC_STATE_DISPATCH);
        inPosMetafieldList.add(MovesField.WI_EC_STATE_DISPATCH);
        inPosMetafieldList.add(MovesCompoundField.WI_POS_BIN);
        inPosMetafieldList.add(UnitField.WI_POS_TIER);
        inPosMetafieldList.add(UnitField.UFV_INTENDED_OB_CV);
        inPosMetafieldList.add(UnitField.UFV_INTENDED_OB_CVD);
    }

    /**
     * Retrieves the AllocationFilter instance for its Pkey value,
     * and returns its string name field
     * If none found, just return null.
     *
     * @param  inAfPkey  The primary key of the AllocationFilter
     * @return String as described above
     */
    @Nullable
    private static String getAllocationFilterNameFromPkey(@NotNull Long inAfPkey) {
        // Only the first matching filter's name is used.
        DomainQuery afQuery = QueryUtils.createDomainQuery("AllocationFilter").
                addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, inAfPkey)).
                addDqFields(new MetafieldIdList(new MetafieldId[] {InventoryField.ALFILTER_GKEY,
                        InventoryField.ALFILTER_NAME}));
        QueryResult afQueryResult = Roastery.getHibernateApi().findValuesByDomainQuery(afQuery);

        if(afQueryResult.getTotalResultCount() > 0) {
            ValueHolder afVh = afQueryResult.getValueHolder(0);
            return (String)afVh.getFieldValue(InventoryField.ALFILTER_NAME);
        }
        return null;
    }

    /**
     * True when the stack's level-2 ancestor is the given block, or is a transfer zone associated
     * with it as its stowage bin. An unknown stack or a stack with no ancestor at that level gives
     * false.
     */
    @Override
    public boolean stackInBlockOrAssociatedTz(@NotNull Long inContainerStackGkey, @NotNull Long inBlockGkey) {
        AbstractBin bin =  (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inContainerStackGkey);
        if(bin != null) {
            AbstractBin containerBlockBin = bin.findAncestorBinAtLevel(2L);
            if(containerBlockBin != null) {
                if(containerBlockBin.getAbnGkey().equals(inBlockGkey)) {
                    return true;
                }
                // check whether the container's block is a transfer zone associated with 'inBlockGkey'
                List<Long> tzGkeys = TransferZoneAssociation.findAllTransferZoneGkeysAssociatedToStowageBin(inBlockGkey);
                for(Long tzGkey : tzGkeys) {
                    if(tzGkey.equals(containerBlockBin.getAbnGkey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private static final Logger LOGGER = Logger.getLogger(YardDbDeckingDataAccessor.class);
}

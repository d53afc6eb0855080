/*
 * Finds unit facility visits and work instructions whose container footprints intersect a polygon
 * given in centimetres. Each search widens the polygon by a fixed outset and finds ABM block bins
 * that intersect it. It then queries active UFVs or WIs positioned in a stack under one of those
 * blocks, narrowed by time frame, caller-requested fields and an optional OR filter.
 * filterFalsePositivesAndTransform recomputes each stack footprint from the container's nominal
 * length, keeps rows that meet the original polygon, drops repeated unit ids and wraps the rest as
 * SavedValuePositionable. The class holds no state beyond its logger.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinModel;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements ISpatialPositionablesFinder through bin-hierarchy database queries followed by an
 * in-memory geometry check; every helper is static and shares nothing but LOGGER.
 */
public class SpatialPositionablesFinderPea implements ISpatialPositionablesFinder {

    /**
     * Package-private, so only code in this package can create instances.
     */
    SpatialPositionablesFinderPea() {
    }

    /**
     * Concatenates the UFV results and then the WI results, passing a null field list so only the
     * basic fields are fetched; duplicate removal runs separately inside each search, so one unit
     * can appear once as a UFV and once as a WI.
     */
    @Override
    public List<IPositionable> findVisiblePositionablesInPolygonCm(Yard inYard, Geometry inPolygonCm,
                                                                   TimeFrame inTimeFrame, Map<MetafieldId, Object> inFilter) {

        // The capacity of 50 is only a sizing hint; the list grows as needed.
        List<IPositionable> list = new ArrayList<IPositionable>(50);

        Yard yard = ContextHelper.getThreadDefaultYard();
        List<IPositionable> binUfvList = findUfvsLocatedInBinsInPolygonCm(inYard, inPolygonCm, inTimeFrame, null, inFilter);
        list.addAll(binUfvList);

        List<IPositionable> binWiList = findWisLocatedInBinsInPolygonCm(inYard, inPolygonCm, inTimeFrame, null, inFilter);
        list.addAll(binWiList);

        return list;
    }

    /**
     * Block search with a buffered polygon, then a UFV query over stacks in those blocks, then the
     * exact footprint test against the unbuffered inPolygonCm; a null field list or filter simply
     * skips that step.
     */
    @Override
    public List<IPositionable> findUfvsLocatedInBinsInPolygonCm(Yard inYard, Geometry inPolygonCm,
                                                                TimeFrame inTimeFrame, @Nullable MetafieldIdList inFieldList,
                                                                @Nullable Map<MetafieldId, Object> inFilter) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        double halfA45LengthFt = 22.5; // Hardcoding ugh...
        // Half a 45 ft container, 22.5 ft, converted to centimetres (22.5 × 30.48 = 685.8 cm) so
        // it matches the polygon's units.
        double outsetValueCm = UnitUtils.convertTo(halfA45LengthFt, LengthUnitEnum.FEET, LengthUnit.CENTIMETERS);
        // Widening the polygon keeps blocks that lie just outside it but whose containers may
        // still reach into it; the precise test later uses the unbuffered polygon, so the extra
        // rows are filtered out there.
        Geometry bufferedPolygonCm = inPolygonCm.buffer(outsetValueCm);

        // Downcast so getDescendantsIntersectingPolygonDQ of YardBinModel can be called on the
        // yard's bin model.
        YardBinModel yardBinModel = (YardBinModel) hibernateApi.downcast(inYard.getYrdBinModel(), YardBinModel.class);
        Collection<Serializable> blockBinGkeys
                = findBlockGkeysIntersectingPolygonCm(yardBinModel, bufferedPolygonCm);

        DomainQuery ufvBinsDq =
                getUfvsWithStacksInOwningBinsDq(blockBinGkeys);
        // Adds the nominal length, position bin, unit id and slot that
        // filterFalsePositivesAndTransform reads from every row, plus the reefer, open and hazard
        // flags.
        adornUfvQueryWithBasicFields(ufvBinsDq);
        // The decorator returns the query to use, so the reference is replaced rather than reused.
        ufvBinsDq = PositionableQueryManager.decorateUfvDqForTimeFrame(ufvBinsDq, inTimeFrame);
        if (inFieldList != null) {
            // Requested fields are qualified against UnitFacilityVisit; those belonging to another
            // entity are not added.
            addMetafieldsToDQ(inFieldList, ufvBinsDq, "UnitFacilityVisit");
        }

        if (inFilter != null) {
            // Filter entries are ORed together, and the group is ANDed with the stack, block and
            // visit-state predicates.
            addHazFilterToQuery(inFilter, ufvBinsDq, "UnitFacilityVisit");
        }

        QueryResult ufvBinsQr = hibernateApi.findValuesByDomainQuery(ufvBinsDq);

        // The UFV field ids tell the shared filter which columns hold unit id, length, slot and
        // bin for this entity.
        return filterFalsePositivesAndTransform(inPolygonCm, ufvBinsQr, UnitField.UFV_UNIT_ID,
                UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH, UnitField.UFV_POS_SLOT, UnitField.UFV_POS_BIN,
                IPositionable.PositionType.UNIT_FACILITY_VISIT);
    }

    /**
     * Create a query that will return all block gkeys that have an abm in the polygon provided.
     *
     * @param inYardBinModel yard bin model whose descendants are searched
     * @param inPolygonCm polygon that will be searched on
     * @return list of abm block gkeys (in the abm table)
     */
    @NotNull
    public static Collection<Serializable> findBlockGkeysIntersectingPolygonCm(YardBinModel inYardBinModel, Geometry inPolygonCm) {

        BinContext bc = BinContext.findBinContext("STOWAGE_CONTAINERS");
        BinType blockType = BinType.findBinType("ABM_BLOCK");

        //Block level
        DomainQuery dq = inYardBinModel.getDescendantsIntersectingPolygonDQ(inPolygonCm, bc, false);

        // The descendant query covers bins of all types; this predicate keeps only block-level
        // bins.
        dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_BIN_TYPE, blockType.getBtpGkey()));
        dq.addDqField(BinField.ABN_GKEY);

        // The primary-key array is wrapped as a fixed-size list, so callers must not add to or
        // remove from the returned collection.
        return Arrays.asList(Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq));
    }

    /**
     * Same pipeline as the UFV search, but over WorkInstruction rows, with WI field ids and the WI
     * time-frame decorator.
     */
    @Override
    public List<IPositionable> findWisLocatedInBinsInPolygonCm(Yard inYard, Geometry inPolygonCm,
                                                               TimeFrame inTimeFrame, @Nullable MetafieldIdList inFieldList,
                                                               Map<MetafieldId, Object> inFilter
    ) {

        HibernateApi hibernateApi = HibernateApi.getInstance();

        double halfA45LengthFt = 22.5; // Hardcoding ugh...
        // The outset is written directly in centimetres; keep it in step with the UFV search so
        // both searches select the same blocks.
        double outsetValueCm = 685.8083394294074;
        Geometry bufferedPolygonCm = inPolygonCm.buffer(outsetValueCm);

        YardBinModel yardBinModel = (YardBinModel) hibernateApi.downcast(inYard.getYrdBinModel(), YardBinModel.class);
        Collection<Serializable> blockBinGkeys
                = findBlockGkeysIntersectingPolygonCm(yardBinModel, bufferedPolygonCm);

        DomainQuery wiBinsDq =
                getWisWithStacksInOwningBinsDq(blockBinGkeys);

        // Add the UnitField.WI fields that we need to hydrate the positionables.
        wiBinsDq.addDqField(UnitField.WI_EQTYPE_NOMINAL_LENGTH)
                .addDqField(UnitField.WI_POS_BIN)
                .addDqField(UnitField.WI_UNIT_ID)
                .addDqField(UnitField.WI_POS_SLOT)
                .addDqField(MovesCompoundField.WI_UYV_UFV_UNIT_IS_REEFER)
                .addDqField(MovesCompoundField.WI_UFV_IS_OPEN)
                .addDqField(MovesCompoundField.WI_UYV_UFV_UNIT_GDS_IS_HAZARDOUS)
                .addDqField(MovesCompoundField.WI_UFV_HAZARDS);

        // The WI time-frame decorator from YardBinInventoryQueryManager returns the query to use
        // from here on.
        wiBinsDq = YardBinInventoryQueryManager.decorateWiDqForTimeFrame(wiBinsDq, inTimeFrame);

        if (inFieldList != null) {
            addMetafieldsToDQ(inFieldList, wiBinsDq, "WorkInstruction");
        }

        if (inFilter != null) {
            addHazFilterToQuery(inFilter, wiBinsDq, "WorkInstruction");
        }

        QueryResult targetBinsQr = hibernateApi.findValuesByDomainQuery(wiBinsDq);

        // The final check runs against the original polygon, not the buffered one.
        return filterFalsePositivesAndTransform(inPolygonCm, targetBinsQr, UnitField.WI_UNIT_ID, UnitField.WI_EQTYPE_NOMINAL_LENGTH,
                UnitField.WI_POS_SLOT, UnitField.WI_POS_BIN, IPositionable.PositionType.WORK_INSTRUCTION);
    }

    /**
     * Returns active UFVs whose position bin is a stack intersecting inPolygon and whose bin
     * ancestor set contains inBinModel; inBinModel must be an AbstractBin or the cast fails.
     */
    static protected DomainQuery getUfvsWithStacksInPolygonDQ(IBinModel inBinModel,
                                                              Geometry inPolygon) {
        AbstractBin binModel = (AbstractBin) inBinModel;
        BinType stackBinType = BinType.findBinType("ABM_STACK");
        String abnBinAncestorSetAlias = "ban";

        // The entity-aware ancestor field uses alias "ban", which must match the join alias below
        // so the predicate applies to the joined ancestor rows.
        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
        MetafieldId abnUfvBinAncestorSet = YardCompoundField.UFV_POS_BIN_ANCESTOR_SET;

        MetafieldId ufvAbnPolygon = YardCompoundField.UFV_POS_BIN_POLYGON;
        MetafieldId ufvAbnBinType = YardCompoundField.UFV_POS_BIN_TYPE;

        DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.geoIntersects(ufvAbnPolygon, inPolygon))
                .addDqPredicate(PredicateFactory.eq(ufvAbnBinType, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, binModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
        // The inner join over the position bin's ancestor set lets the ancestor-bin predicate
        // filter on it; UFVs with no ancestor rows drop out.
        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN,
                abnUfvBinAncestorSet, abnBinAncestorSetAlias));

        return stackdq;
    }

    /**
     * Like the polygon variant, but matches any ancestor in inOwningBinGkeys through an IN
     * predicate and skips the geometry predicate, leaving the spatial test to the caller.
     */
    static protected DomainQuery getUfvsWithStacksInOwningBinsDq(Collection<Serializable> inOwningBinGkeys) {

        BinType stackBinType = BinType.findBinType("ABM_STACK");
        String abnBinAncestorSetAlias = "ban";

        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
        MetafieldId abnUfvBinAncestorSet = YardCompoundField.UFV_POS_BIN_ANCESTOR_SET;

        MetafieldId ufvAbnBinType = YardCompoundField.UFV_POS_BIN_TYPE;

        DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(ufvAbnBinType, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.in(entityAwareBanAncestorBin, inOwningBinGkeys))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));

        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN,
                abnUfvBinAncestorSet, abnBinAncestorSetAlias));
        // Horizon scoping is turned on here; the WI owning-bins query does not set it.
        stackdq.setEnforceHorizonScoping(true);
        return stackdq;
    }

    /**
     * WI counterpart of getUfvsWithStacksInOwningBinsDq, using the WI position-bin ancestor set
     * and bin type.
     */
    static protected DomainQuery getWisWithStacksInOwningBinsDq(Collection<Serializable> inOwningBinGkeys) {

        BinType stackBinType = BinType.findBinType("ABM_STACK");
        String abnBinAncestorSetAlias = "ban";

        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
        MetafieldId abnUfvBinAncestorSet = YardCompoundField.WI_POS_BIN_ANCESTOR_SET;
        // The visit state is read through the work instruction's UFV, so only WIs for active
        // visits qualify.
        MetafieldId wiUfvVisitState = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV, UnitField.UFV_VISIT_STATE);

        DomainQuery stackdq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_BIN_TYPE, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.in(entityAwareBanAncestorBin, inOwningBinGkeys))
                .addDqPredicate(PredicateFactory.eq(wiUfvVisitState, UnitVisitStateEnum.ACTIVE));
        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN,
                abnUfvBinAncestorSet, abnBinAncestorSetAlias));

        return stackdq;
    }

    /**
     * WI counterpart of getUfvsWithStacksInPolygonDQ; inBinModel must be an AbstractBin.
     */
    static protected DomainQuery getWisWithStacksInPolygonDQ(IBinModel inBinModel, Geometry inPolygon) {
        AbstractBin binModel = (AbstractBin) inBinModel;
        BinType stackBinType = BinType.findBinType("ABM_STACK");
        String abnBinAncestorSetAlias = "ban";

        // The literal "ban" must stay equal to abnBinAncestorSetAlias used in the join.
        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", "ban");
        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);
        MetafieldId abnUfvBinAncestorSet = YardCompoundField.WI_POS_BIN_ANCESTOR_SET;
        MetafieldId wiUfvVisitState = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV, UnitField.UFV_VISIT_STATE);


        DomainQuery stackdq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.geoIntersects(MovesCompoundField.WI_POS_BIN_POLYGON, inPolygon))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_BIN_TYPE, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, binModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(wiUfvVisitState, UnitVisitStateEnum.ACTIVE));
        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN,
                abnUfvBinAncestorSet, abnBinAncestorSetAlias));

        return stackdq;
    }

    /**
     * Builds one OR group of equality tests from the filter map; an empty map adds nothing to the
     * query.
     */
    private static void addHazFilterToQuery(Map<MetafieldId, Object> inFilter, DomainQuery inDq, String inEntityName) {
        if (!inFilter.entrySet().isEmpty()) {
            Disjunction hazPredicate = new Disjunction();

            for (Map.Entry<MetafieldId, Object> predicateEntry : inFilter.entrySet()) {
                MetafieldId metaFieldId = predicateEntry.getKey();
                Object value = predicateEntry.getValue();

                // Maps the caller's field onto the queried entity; entries that cannot be
                // qualified are logged and left out of the OR group.
                MetafieldId qualifiedFieldId = UnitField.getQualifiedField(metaFieldId, inEntityName);
                if (qualifiedFieldId == null) {
                    LOGGER.error("addHazFilterToQuery(): qualifiedFieldId == null for " + metaFieldId);
                    continue;
                }

                // For example, a map {X: true, Y: true} becomes (X = true OR Y = true), so a row
                // matching either entry passes.
                hazPredicate.add(PredicateFactory.eq(qualifiedFieldId, value));
            }

            inDq.addDqPredicate(hazPredicate);
        }
    }

    /**
     * For each row, loads the position stack, builds the container footprint from the stack and
     * nominal length, and keeps rows whose footprint meets inPolygon; the first row for each unit
     * id wins.
     */
    private static List<IPositionable> filterFalsePositivesAndTransform(Geometry inPolygon, QueryResult inTargetBinsQr,
                                                                        MetafieldId inUnitIdField, MetafieldId inNomLengthField,
                                                                        MetafieldId inWiPosSlotField,
                                                                        MetafieldId inPosBinField,
                                                                        IPositionable.PositionType inPosType) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        List<IPositionable> result = new ArrayList<>();


        for (int binQrIndex = 0; binQrIndex < inTargetBinsQr.getTotalResultCount(); binQrIndex++) {
            // Make value objects
            ValueHolder positionablesVH = inTargetBinsQr.getValueHolder(binQrIndex);
            // The position-bin value is cast to Long; rows without one are logged and skipped.
            Long targetBinGkey = (Long) positionablesVH.getFieldValue(inPosBinField);

            if (targetBinGkey == null) {
                LOGGER.error("transformBinResultsIntoPositionables(): targetBinGkey == null");
                continue;
            }
            // The bin is loaded as a YardStack, which relies on the query having kept only
            // ABM_STACK position bins.
            YardStack yardStack = (YardStack) hibernateApi.load(YardStack.class, targetBinGkey);
            EquipNominalLengthEnum nomLength = (EquipNominalLengthEnum) positionablesVH.getFieldValue(inNomLengthField);
            if (yardStack == null) {
                LOGGER.error("transformBinResultsIntoPositionables(): yardStack == null for bin gkey = " + targetBinGkey);
                continue;
            }
            // The footprint cannot be computed without a nominal length, so the row is logged and
            // skipped.
            if (nomLength == null) {
                LOGGER.error("transformBinResultsIntoPositionables(): nomLength == null for bin gkey = " + targetBinGkey);
                continue;
            }

            // The footprint depends on the container's nominal length, not just on the stack's own
            // outline.
            Geometry targetPolygon = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, nomLength);

            // A null footprint, or one that misses the polygon, drops the row without logging.
            if (targetPolygon != null && targetPolygon.intersects(inPolygon)) {
                // Key thing that is needed is to remove duplication. Not all queries will return the same fields,
                // so needing to compare to entire value objects directly won't work. Just compare the unit id.

                // Maybe put Work Instructions into this list along with the UFVs, and filter out false positives from both.
                boolean foundDuplicate = false;
                // Linear scan of the results kept so far, so the whole pass grows quadratically
                // with the number of kept rows.
                for (IPositionable positionable : result) {
                    Object queryUfvId = positionablesVH.getFieldValue(inUnitIdField);
                    ValueObject resultSetValueObj = positionable.getValueObject();

                    // A null unit id never matches, so rows without one are never treated as
                    // duplicates.
                    if (queryUfvId != null && resultSetValueObj != null && queryUfvId.equals(resultSetValueObj.getFieldValue(inUnitIdField))) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (!foundDuplicate) {
                    // The gkey is the queried entity's primary key, so it is a UFV gkey or a WI
                    // gkey depending on inPosType.
                    Serializable gkey = positionablesVH.getEntityPrimaryKey();
                    String posSlot = (String) positionablesVH.getFieldValue(inWiPosSlotField);
                    if (gkey == null) {
                        LOGGER.error("transformBinResultsIntoPositionables(): gkey == null");
                        continue;
                    }
                    if (posSlot == null) {
                        LOGGER.error("transformBinResultsIntoPositionables(): posSlot == null for positionable gkey: " +  gkey);
                        continue;
                    }

                    // The whole value holder is stored, so the basic and requested fields stay
                    // available on the positionable.
                    result.add(new SavedValuePositionable(inPosType, gkey,
                            posSlot, positionablesVH));
                }

            }
        }

        return result;
    }

    /**
     * Sets the UFV field list; the first four fields are required by
     * filterFalsePositivesAndTransform, and removing any of them makes every row fail there.
     */
    private static void adornUfvQueryWithBasicFields(DomainQuery inUfvQuery) {
        inUfvQuery.addDqField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH)
                .addDqField(UnitField.UFV_POS_BIN)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_POS_SLOT)
                .addDqField(UnitField.UFV_PRIMARY_EQ_IS_OPEN)
                .addDqField(UnitField.UFV_REQUIRES_POWER)
                .addDqField(UnitField.UFV_IS_HAZARDS)
                .addDqField(UnitField.UFV_HAZARDS);
    }

    /**
     * Adds caller-requested fields, qualified against the given entity, and keeps
     * only those whose leftmost node belongs to the given entity. Fields from other entities are
     * dropped without a message.
     */
    private static void addMetafieldsToDQ(MetafieldIdList inFieldList, DomainQuery inUfvQuery, String inEntity) {
        // A null list adds no fields.
        if (inFieldList != null) {
            for (MetafieldId field : inFieldList) {
                MetafieldId qualifiedField = UnitField.getQualifiedField(field, inEntity);
                if (qualifiedField == null) {
                    LOGGER.error("addMetafieldsToDQ(): qualifiedField == null");
                    continue;
                }
                // Looks up the entity that owns the leftmost node of the qualified path; only
                // fields rooted in inEntity are added to the query.
                String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());

                if (inEntity.equals(entityOfQualifiedFld)) {
                    inUfvQuery.addDqField(qualifiedField);
                }
            }

        }
    }

    /**
     * Static logger shared by all the static helpers; class initialization sets it before any of
     * them runs.
     */
    protected static final Logger LOGGER = Logger.getLogger(com.talbero.yard.business.stow2.hazmat.SpatialPositionablesFinderPea.class);
}

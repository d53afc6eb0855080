package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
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
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.api.ISpatialPositionablesFinder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * <p>Useful methods to help spatially find positionables in Yard Inventory.</p>
 *
 */

public class SpatialPositionablesFinderPea implements ISpatialPositionablesFinder {

    SpatialPositionablesFinderPea() {}

    /**
     * @param inYard             {@link Yard}
     * @param inPolygonCm        (not nullable)           Cartesian polygon to find positionables in
     * @param inTimeFrame        {@link TimeFrame}
     * @param inFilter           additional metafieldID, value pairs for filters
     * @return the UFVs and WIs located in the polygon
     */
    @Override
    public List<IPositionable> findVisiblePositionablesInPolygonCm(Yard inYard, Geometry inPolygonCm, TimeFrame inTimeFrame,
                                                                   Map<MetafieldId, Object> inFilter) {
        List<IPositionable> list = new ArrayList<IPositionable>(50);

        // The return value is discarded; the search uses inYard.
        ContextHelper.getThreadDefaultYard();

        // Null field list: only the basic fields are projected. UFVs come first, then WIs; no
        // duplicate check is done across the two lists.
        List<IPositionable> binUfvList = findUfvsLocatedInBinsInPolygonCm(inYard, inPolygonCm,
                inTimeFrame, null, inFilter);
        list.addAll(binUfvList);

        List<IPositionable> binWiList = findWisLocatedInBinsInPolygonCm(inYard, inPolygonCm,
                inTimeFrame, null, inFilter);
        list.addAll(binWiList);

        return list;
    }


    /**
     * @param inYard             {@link Yard}
     * @param inPolygonCm        (not nullable) Cartesian Polygon to search
     * @param inTimeFrame        {@link TimeFrame}
     * @param inFieldList        (nullable)               List of fields that needs to be retreived(projected)
     * @param inFilter           (nullable)               additional metafieldID, value pairs for filters
     * @return List of {@code IPositionable}
     * <p>Note: for stacks, we shoot out a net around the passed polygon(box) that will "catch" all stacks near it,
     * then using Java Topology Suite; we uncheck the falsely caught stacks</p>
     */
    @Override
    public List<IPositionable> findUfvsLocatedInBinsInPolygonCm(Yard inYard,
                                                                Geometry inPolygonCm,
                                                                TimeFrame inTimeFrame,
                                                                @Nullable MetafieldIdList inFieldList,
                                                                @Nullable Map<MetafieldId, Object> inFilter) {
        HibernateApi hibernateApi = HibernateApi.getInstance();


        // Half of a 45' container, so the widened polygon catches every stack whose container
        // footprint could reach the search area, even if the stack's own polygon does not.
        final double halfA45LengthFt = 22.5d;
        final double outsetValueCm = UnitUtils.convertTo(halfA45LengthFt, LengthUnitEnum.FEET, LengthUnit.CENTIMETERS);
        // The buffer widens the search by 22.5 ft (685.8 cm) on every side;
        // filterFalsePositivesAndTransform then checks each result against the unbuffered polygon.
        Geometry biggerPolygonCm = inPolygonCm.buffer(outsetValueCm);  // Using Java Topology Suite


        YardBinModel yardBinModel = (YardBinModel) hibernateApi.downcast(inYard.getYrdBinModel(), YardBinModel.class);

        //----------------------------- Find UFVs in bins/stacks
        DomainQuery ufvBinsDq = getUfvsWithStacksInPolygonDQ(yardBinModel, biggerPolygonCm);
        adornUfvQueryWithBasicFields(ufvBinsDq);
        // The time-frame decoration returns a query that replaces the local, so fields and filters
        // are added to the decorated query.
        ufvBinsDq = PositionableQueryManager.decorateUfvDqForTimeFrame(ufvBinsDq, inTimeFrame);
        if (inFieldList != null) {
            addMetafieldsToDQ(inFieldList, ufvBinsDq, "UnitFacilityVisit");
        }

        //---------------------- FIlter for HAZ
        if (inFilter != null) {
            addHazFilterToQuery(inFilter, ufvBinsDq, "UnitFacilityVisit");
        }

        QueryResult ufvBinsQr = hibernateApi.findValuesByDomainQuery(ufvBinsDq);

        //the query is for stack-tiers owned by the UFV as its position(pos_slot and pos_bin)

        return filterFalsePositivesAndTransform(inPolygonCm, ufvBinsQr, UnitField.UFV_UNIT_ID, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
                UnitField.UFV_POS_SLOT, UnitField.UFV_POS_BIN, IPositionable.PositionType.UNIT_FACILITY_VISIT);
    }


    /**
     * @param inYard      {@link Yard}
     * @param inPolygonCm (not nullable) Metric geometry polygon to intersect with stacks for work instructions
     * @param inTimeFrame (not nullable) {@link TimeFrame}
     * @param inFieldList (nullable)  additional fields for projection
     * @param inFilter    (nullable)  additional metafieldID, value {@link java.util.Map.Entry} doubles for filters
     * @return {@link List} : A group of {@link IPositionable}
     * Note: see {@link #findUfvsLocatedInBinsInPolygonCm(Yard, Geometry, TimeFrame, MetafieldIdList, Map)} or more information
     */
    @Override
    public List<IPositionable> findWisLocatedInBinsInPolygonCm(Yard inYard,
                                                               Geometry inPolygonCm,
                                                               TimeFrame inTimeFrame,
                                                               @Nullable MetafieldIdList inFieldList,
                                                               Map<MetafieldId, Object> inFilter) {

        HibernateApi hibernateApi = HibernateApi.getInstance();

        final double halfA45LengthFt = 22.5d;
        // Fixed value for the same outset as the UFV search, 22.5 ft converted to centimetres;
        // keep the two in step if either changes.
        final double outsetValueCm = 685.8083394294074;
        Geometry biggerPolygon = inPolygonCm.buffer(outsetValueCm);  // in cms Using Java Topology Suite

        YardBinModel yardBinModel = (YardBinModel) hibernateApi.downcast(inYard.getYrdBinModel(), YardBinModel.class);

        //------------------------- Find WIs in bins/stacks
        DomainQuery wiBinsDq = getWisWithStacksInPolygonDQ(yardBinModel, biggerPolygon)
                .addDqField(UnitField.WI_EQTYPE_NOMINAL_LENGTH)
                .addDqField(UnitField.WI_POS_BIN)
                .addDqField(UnitField.WI_UNIT_ID)
                .addDqField(UnitField.WI_POS_SLOT);
        wiBinsDq = YardBinInventoryQueryManager.decorateWiDqForTimeFrame(wiBinsDq, inTimeFrame);
        if (inFieldList != null) {
            addMetafieldsToDQ(inFieldList, wiBinsDq, "WorkInstruction");
        }
        if (inFilter != null) {
            addHazFilterToQuery(inFilter, wiBinsDq, "WorkInstruction");
        }
        QueryResult targetBinsQr = hibernateApi.findValuesByDomainQuery(wiBinsDq);
        //the query is for posBins/posSlots owned by the WI
        return filterFalsePositivesAndTransform(inPolygonCm, targetBinsQr, UnitField.WI_UNIT_ID, UnitField.WI_EQTYPE_NOMINAL_LENGTH,
                UnitField.WI_POS_SLOT, UnitField.WI_POS_BIN, IPositionable.PositionType.WORK_INSTRUCTION);

    }



/*--------------------------------------------------------
  -------- DomainQuery building helper methods
  --------------------------------------------------------*/



    /**
     * Builds a query for active UFVs positioned in stacks of the bin model that intersect the polygon.
     * @param inBinModel {@link IBinModel}
     * @param inPolygon  Polygon of geometry
     * @return {@link DomainQuery}
     */
    protected static DomainQuery getUfvsWithStacksInPolygonDQ(IBinModel inBinModel, Geometry inPolygon) {
        AbstractBin binModel = (AbstractBin) inBinModel;
        // Only positions whose bin is a stack are returned; UFVs in other bin types are excluded
        // by this predicate.
        BinType stackBinType = BinType.findBinType("ABM_STACK"); // Looking for grouped by stacks(only).

        final String abnBinAncestorSetAlias = "ban";
        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);

        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId,
                BinField.BAN_ANCESTOR_BIN);


        MetafieldId abnUfvBinAncestorSet = YardCompoundField.UFV_POS_BIN_ANCESTOR_SET;
        MetafieldId ufvAbnPolygon = YardCompoundField.UFV_POS_BIN_POLYGON;
        MetafieldId ufvAbnBinType = YardCompoundField.UFV_POS_BIN_TYPE;

        DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.geoIntersects(ufvAbnPolygon, inPolygon))
                .addDqPredicate(PredicateFactory.eq(ufvAbnBinType, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, binModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));

        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, abnUfvBinAncestorSet, abnBinAncestorSetAlias));
        return stackdq;
    }


    /**
     * @param inBinModel {@link IBinModel}
     * @param inPolygon  Polygon of geometry
     * @return {@link DomainQuery}
     */
    protected static DomainQuery getWisWithStacksInPolygonDQ(IBinModel inBinModel, Geometry inPolygon) {
        AbstractBin binModel = (AbstractBin) inBinModel;
        BinType stackBinType = BinType.findBinType("ABM_STACK"); //Looking for grouped by stacks(only).

        final String abnBinAncestorSetAlias = "ban";
        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", "ban");

        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId,
                BinField.BAN_ANCESTOR_BIN);


        MetafieldId abnUfvBinAncestorSet = YardCompoundField.WI_POS_BIN_ANCESTOR_SET;
        MetafieldId wiUfvVisitState = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV,
                UnitField.UFV_VISIT_STATE);

        DomainQuery stackdq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.geoIntersects(MovesCompoundField.WI_POS_BIN_POLYGON, inPolygon))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_POS_BIN_TYPE, stackBinType.getBtpGkey()))
                .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, binModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(wiUfvVisitState, UnitVisitStateEnum.ACTIVE));

        stackdq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, abnUfvBinAncestorSet, abnBinAncestorSetAlias));
        return stackdq;
    }


    /**
     * @param inFilter   a filter whether inFilter is not empty
     * @param inDq       {@link DomainQuery} : Domain query on
     * @param inEntityName Entity for getting qualified id.
     */
    private static void addHazFilterToQuery(Map<MetafieldId, Object> inFilter, DomainQuery inDq,
                                            String inEntityName) {
        // An empty filter adds no predicate; adding an empty disjunction could instead restrict
        // all rows.
        if (!inFilter.entrySet().isEmpty()) {     // a check if filter is not empty
            // Entries are ORed, so a row matching any one filter pair is kept.
            Disjunction hazPredicate = new Disjunction();
            for (Map.Entry<MetafieldId, Object> predicateEntry : inFilter.entrySet()) {
                MetafieldId metaFieldId = predicateEntry.getKey();
                Object value = predicateEntry.getValue();
                MetafieldId qualifiedFieldId = UnitField.getQualifiedField(metaFieldId, inEntityName);
                // Fields that cannot be qualified for this entity are logged and skipped, not
                // allowed to fail the query.
                if (qualifiedFieldId == null){
                    LOGGER.error("addHazFilterToQuery(): qualifiedFieldId == null for "+ metaFieldId);
                    continue;
                }
                hazPredicate.add(PredicateFactory.eq(qualifiedFieldId, value));
            }
            inDq.addDqPredicate(hazPredicate);
        }
    }

    /********************************** Private Result Set Filtering/Transforming Helper Methods **************************************/


    /**
     * @param inPolygth      Geometry in centimeters to find positionables in limit to
     * @param inTargetBinsQr {@link QueryResult}
     * @param inUnitIdField  {@link MetafieldId}
     * @param inNomLengthField  {@link MetafieldId}
     * @param inWiPosSlotField  {@link MetafieldId}
     * @param inPosBinField {@link MetafieldId}
     * @param inPosType {@link IPositionable.PositionType}
     * @return the positionables whose stack polygon intersects the given polygon, without duplicate units
     */
    private static List<IPositionable> filterFalsePositivesAndTransform(Geometry inPolygth, QueryResult inTargetBinsQr,
                                                                        MetafieldId inUnitIdField, MetafieldId inNomLengthField,
                                                                        MetafieldId inWiPosSlotField, MetafieldId inPosBinField,
                                                                        IPositionable.PositionType inPosType) {

        HibernateApi hibernateApi = HibernateApi.getInstance();

        List<IPositionable> result = new ArrayList<IPositionable>();

        // Rows without a bin, a stack or a nominal length are logged and skipped.
        for (int binQrIndex = 0; binQrIndex < inTargetBinsQr.getTotalResultCount(); binQrIndex++) {
            ValueHolder positionablesVH =
                    inTargetBinsQr.getValueHolder(binQrIndex);
            Long targetBinGkey = (Long) positionablesVH.getFieldValue(inPosBinField);
            if (targetBinGkey == null){
                LOGGER.error("transformBinResultsIntoPositionables(): targetBinGkey == null");
                continue;
            }
            YardStack yardStack = (YardStack) hibernateApi.load(YardStack.class, targetBinGkey);
            EquipNominalLengthEnum nomLength = (EquipNominalLengthEnum) positionablesVH.getFieldValue(inNomLengthField);
            if (yardStack == null){
                LOGGER.error("transformBinResultsIntoPositionables(): yardStack == null for bin gkey = "+ targetBinGkey);
                continue;
            }
            if (nomLength == null){
                LOGGER.error("transformBinResultsIntoPositionables(): nomLength == null for bin gkey = "+ targetBinGkey);
                continue;
            }

            // The polygon is built from the container's nominal length, so a 45' container covers
            // more ground than its stack and can intersect the area when the stack does not.
            Geometry targetPolygon
                    = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(yardStack, nomLength);
            if (targetPolygon != null && targetPolygon.intersects(inPolygth)) {

                boolean foundDuplicate = false;
                // Linear scan over the results so far, so deduplication by unit id is quadratic in
                // the result size; the first row for a unit is kept.
                for (IPositionable positionable : result) {
                    Object queryUfvId = positionablesVH.getFieldValue(inUnitIdField);
                    ValueObject resultSetValueObj = positionable.getValueObject();
                    // Rows with a null unit id are never treated as duplicates.
                    if (queryUfvId != null && resultSetValueObj != null
                            && queryUfvId.equals(resultSetValueObj.getFieldValue(inUnitIdField))) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (!foundDuplicate) {
                    Serializable gkey = positionablesVH.getEntityPrimaryKey();
                    String posSlot = (String) positionablesVH.getFieldValue(inWiPosSlotField);
                    if (gkey == null){
                        LOGGER.error("transformBinResultsIntoPositionables(): gkey == null");
                        continue;
                    }
                    if (posSlot == null){
                        LOGGER.error("transformBinResultsIntoPositionables(): posSlot == null for positionable gkey: "+gkey);
                        continue;
                    }
                    result.add(new SavedValuePositionable(inPosType, gkey, posSlot, positionablesVH));
                }
            }
        }
        return result;
    }

    private static void adornUfvQueryWithBasicFields(DomainQuery inUfvQuery) {
        inUfvQuery.addDqField(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH)
                .addDqField(UnitField.UFV_POS_BIN)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_POS_SLOT);
    }

    private static void addMetafieldsToDQ(MetafieldIdList inFieldList, DomainQuery inUfvQuery, String inEntity) {
        if (inFieldList != null) {
            for (MetafieldId field : inFieldList) {
                // Fields are qualified against inEntity; the entity
                // check below then keeps only fields whose leftmost node belongs to inEntity.
                MetafieldId qualifiedField = UnitField.getQualifiedField(field, inEntity);
                if(qualifiedField == null){
                    LOGGER.error("addMetafieldsToDQ(): qualifiedField == null");
                    continue;
                }
                String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
                if (inEntity.equals(entityOfQualifiedFld)) {
                    inUfvQuery.addDqField(qualifiedField);
                }
            }
        }
    }
    protected final static Logger LOGGER = Logger.getLogger(SpatialPositionablesFinderPea.class);


}

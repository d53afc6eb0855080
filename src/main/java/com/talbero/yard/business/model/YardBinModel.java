/*
 * Represents a yard layout as the root bin (level 1) of a bin tree of blocks, sections and stacks,
 * and collects the queries, copy and delete ordering, and setup routines that work on that tree.
 * Static finders take a model gkey and run active-only domain queries through the Hibernate API,
 * while instance finders use this model's own gkey as the parent, grandparent or great-grandparent
 * bin. Copying and deleting depend on HibernatingObjRef lists built in a strict order: dependents
 * are spliced in at positions recorded around the superclass call. Setup routines create missing
 * logical blocks, add transfer zone associations for prestage locations, and refresh cached
 * section names in batched transactions. Before deletion, unit visit, Che and rail references to
 * this bin are cleared.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InvField;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinModel;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinIdentity;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.bytecode.javassist.FieldHandled;
import org.hibernate.bytecode.javassist.FieldHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements FieldHandled so Hibernate's javassist bytecode support can attach a FieldHandler that
 * intercepts field access; the handler is kept in a transient field at the end of the class.
 */
public class YardBinModel extends YardBinModelHbr
        implements IBinModel, FieldHandled {

    @Override
    public FieldHandler getFieldHandler() {
        return _fieldHandler;
    }

    @Override
    public void setFieldHandler(FieldHandler inFieldHandler) {
        _fieldHandler = inFieldHandler;
    }

    /**
     * Section lengths are named in feet and held in centimetres as Double.
     */
    public static final Double SECTION_LENGTH_40_FEET_IN_CM = 1220.0;
    public static final Double SECTION_LENGTH_20_FEET_IN_CM = 610.0;
    public static final String PRIMARY_GRAPH_NAME = "PRIMARY";
    public static final String RTG_GRAPH_NAME = "RTG";
    public static final String PADDING = "-";

    /**
     * Bin type ids; the track plan id is the one used to find track plans when transfer zones are
     * associated with prestage locations.
     */
    public static final String BIN_TYPE_ID_TRACK_PLAN = "TRACK_PLAN";
    public static final String BIN_TYPE_ID_TRACK_TRACK = "TRACK_TRACK";
    public static final String BIN_TYPE_ID_CRANE_TRACK = "CRANE_TRACK";
    public static final String BIN_TYPE_ID_TRACK_SPOT = "TRACK_SPOT";

    /**
     * Looks up the active model for the code and yard, and creates and saves a new one only when
     * none is found. On both paths the bin level is set from getBinLevel, so the returned entity
     * carries level 1.
     */
    public static YardBinModel findOrCreateYardBinModel(String inCode, Yard inOwningYard) {
        YardBinModel yardBinModel = findYardBinModelFromYardCodeAndOwner(inCode, inOwningYard);
        if (yardBinModel == null) {
            yardBinModel = createYardBinModel(inCode, inOwningYard);
        }

        yardBinModel.setAbnBinLevel(yardBinModel.getBinLevel());
        return yardBinModel;
    }

    /**
     * Creates and saves a new yard bin model with the given code, owned by the given yard.
     *
     * @param inCode
     * @param inYrdOwners
     * @return yard BIN Model
     */
    public static YardBinModel createYardBinModel(String inCode, Yard inYrdOwners) {
        YardBinModel yardBinModel = new YardBinModel();
        yardBinModel.updateName(inCode);
        yardBinModel.setYrdmdlOwningYard(inYrdOwners);
        // The name and owning yard are set before the save, so they are in place when the entity
        // is first persisted; with a non-null yard the insert hook leaves the yard as given.
        HibernateApi.getInstance().save(yardBinModel);

        yardBinModel.setAbnBinLevel(yardBinModel.getBinLevel());
        return yardBinModel;
    }


    /**
     * Matches on the yard's gkey and the model code metafield, active rows only. Duplicates are
     * not rejected: an error is logged and the first row the query returns is used; an empty
     * result gives null.
     */
    @Nullable
    public static YardBinModel findYardBinModelFromYardCodeAndOwner(String inYardCode, Yard inOwningYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinModel")
                .addDqPredicate(PredicateFactory.eq(YardField.YRDMDL_OWNING_YARD, inOwningYard.getYrdGkey()))
                .addDqPredicate(PredicateFactory.eq(BinModelHelper.getModelCodeMetaFieldId(), inYardCode));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<YardBinModel> ybms = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        if (!ybms.isEmpty()) {
            if (ybms.size() > 1) {
                LOGGER.error("Found multiple YardBinModels with same code and owning yard object. " + inYardCode);
            }
            return ybms.get(0);
        }
        return null;
    }

    /**
     * Returns every active model across all yards, with no owner or code predicate.
     */
    public static List<YardBinModel> findAllYardModels() {
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinModel");
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }


    /**
     * Searches only blocks whose direct parent bin is this model, so codes of blocks under other
     * models never match; with several matches the first row wins, with none the result is null.
     */
    @Nullable
    public AbstractYardBlock findYardBlockFromCode(String inBlockCode) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockCode));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<AbstractYardBlock> blocks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        AbstractYardBlock block = null;

        if (!blocks.isEmpty()) {
            block = blocks.get(0);
        }

        return block;
    }

    /**
     * Active direct child blocks of this model whose block type is anything other than LOGICAL.
     */
    public List<AbstractYardBlock> findNonLogicalYardBlocks() {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.ne(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }


    /**
     * The complement of findNonLogicalYardBlocks: active direct child blocks typed LOGICAL.
     */
    public List<AbstractYardBlock> findLogicalYardBlocks() {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Narrows this model's logical children to one purpose and orders them by bin name ascending,
     * so a caller taking the first element gets the alphabetically lowest name.
     */
    public List<AbstractYardBlock> findLogicalBlocksWithPurpose(final YardBlockPurposeEnum inPurpose) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_PURPOSE, inPurpose))
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Static variant keyed by model gkey; it filters by purpose and parent only, with no
     * block-type predicate, so any active child block with that purpose is returned, ordered by
     * name. findApronBlock and findFlipBlock take the first entry of this list.
     */
    public static List<AbstractYardBlock> findLogicalBlocksWithPurpose(final Serializable inYardModelGkey, final YardBlockPurposeEnum inPurpose) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_PURPOSE, inPurpose))
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<AbstractYardBlock> blocks = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return blocks;
    }

    /**
     * Static form of findLogicalYardBlocks for callers holding only the gkey, such as
     * findAndCreateMissingRequiredLogicalBlocks.
     */
    public static List<AbstractYardBlock> findLogicalYardBlocks(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey))
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Sections sit two levels below the model (model, block, section), so the match is on the
     * grandparent bin; the block-type test reaches the section's block through a compound field.
     */
    public List<YardSection> findNonLogicalYardSections() {
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.ne(YardCompoundField.YSN_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Counts all active sections whose grandparent is this model; no block-type predicate is
     * applied, so sections of logical blocks are included in the count.
     */
    public int findNonLogicalYardSectionsCount() {
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findCountByDomainQuery(dq);
    }

    /**
     * Starts from every name table owned by this model and subtracts each table that a logical
     * section returns from getAsnConvIdCol. Tables not referenced by any logical section stay in
     * the result.
     */
    public List<BinNameTable> findBinNameTablesForNonLogicalBlocks() {
        List<BinNameTable> resultBnts = BinNameTable.findBinNameTablesForOwningBin(this);

        // Find all logical yard sections of this model
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.YSN_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<YardSection> yardSections = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        // Remove all BinNameTable objects that are used in logical yard sections
        for (YardSection yardSection : yardSections) {
            BinNameTable bnt = yardSection.getAsnConvIdCol();
            // Sections without a table are skipped; removing a table that is not in the list
            // leaves the list unchanged.
            if (bnt != null) {
                resultBnts.remove(bnt);
            }
        }

        return resultBnts;
    }

    public Boolean isRowLevelPathEnabled() {
        // A yard's row level path is built from a YardBinPath with a defined ingress vertex, so if
        // there is any path in the YardBinPath table with a defined ingress vertex, we know
        // row level path navigation is enabled.
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.BPH_SECTION_MODEL, getAbnGkey()))
                .addDqPredicate(PredicateFactory.ne(YardField.BPH_INGRESS_VERTEX, null));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // Any single active path with an ingress vertex under this model makes the result true; no
        // paths give false.
        return !Roastery.getHibernateApi().findEntitiesByDomainQuery(dq).isEmpty();
    }

    @Override
    public long getBinLevel() {
        // The YardBinModel root node is level 1
        return 1;
    }


    /**
     * Bin paths can be owned by sections or by blocks. The first query follows owner, parent,
     * parent to this model (section-owned paths), the second owner, parent (block-owned paths);
     * section paths come first in the merged list.
     */
    public List<YardBinPath> findAllBinPaths() {
        final MetafieldId bphOwnerParentBin = YardCompoundField.BPH_OWNER_BIN_PARENT_NAME;
        final MetafieldId bphOwnerGrandParentBin = MetafieldIdFactory.getCompoundMetafieldId(bphOwnerParentBin, BinField.ABN_PARENT_BIN);
        DomainQuery sectionDq = QueryUtils.createDomainQuery("YardBinPath")
                .addDqPredicate(PredicateFactory.eq(bphOwnerGrandParentBin, getAbnGkey()));
        sectionDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<YardBinPath> sectionPaths = Roastery.getHibernateApi().findEntitiesByDomainQuery(sectionDq);

        DomainQuery blockDq = QueryUtils.createDomainQuery("YardBinPath")
                .addDqPredicate(PredicateFactory.eq(bphOwnerParentBin, getAbnGkey()));
        blockDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        List<YardBinPath> blockPaths = Roastery.getHibernateApi().findEntitiesByDomainQuery(blockDq);
        // The block-owned paths are appended to the list from the first query, and that list is
        // what is returned.
        sectionPaths.addAll(blockPaths);

        return sectionPaths;
    }

    /**
     * Sets the bin type, the bin level and (when it has none) the owning yard of this model before it is inserted.
     *
     * @param inOutMoreChanges Field changes container (read-write). Contains all field changes recorded so far to
     *                         this hibernating entity. As a result of this method, you have the option to add more field changes.
     */
    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        // The superclass processing runs first, then this model's own type and level changes are
        // recorded on top of it.
        super.preProcessInsert(inOutMoreChanges);

        // First find or create the desired BinContext
        BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true,
                "STOWAGE_CONTAINERS", true);
        // Find or create the desired BinType
        BinType binType = BinType.findOrCreateBinType("ABM_MODEL", true,
                "ABM_MODEL", 1L, binContext, true);

        // The bin type is set on the entity and recorded as a change; the level is only recorded
        // as a change, with the value 1 from getBinLevel, the same level given to the bin type
        // above.
        setSelfAndFieldChange(BinField.ABN_BIN_TYPE, binType, inOutMoreChanges);
        inOutMoreChanges.setFieldChange(BinField.ABN_BIN_LEVEL, Long.valueOf(getBinLevel()));
        // A model created without its yard (the yard model form) belongs to the scope's yard.
        if (getYrdmdlOwningYard() == null) {
            setSelfAndFieldChange(YardField.YRDMDL_OWNING_YARD, ContextHelper.getThreadYard(), inOutMoreChanges);
        }
    }

    @Override
    public void shallowCopy(Class inClass,
                            Serializable inToTopBinGkey,
                            long inTopBinLevel,
                            IBinCopyable inObjToCopyTo) {
        // The base copy runs first; the two yard fields are then written through setFieldValue on
        // the target cast to HibernatingEntity, so the target must be one.
        super.shallowCopy(inClass, inToTopBinGkey, inTopBinLevel, inObjToCopyTo);
        // Also copy the owning yard and the map image onto the copy
        ((HibernatingEntity) inObjToCopyTo).setFieldValue(YardField.YRDMDL_OWNING_YARD, this.getYrdmdlOwningYard());
        ((HibernatingEntity) inObjToCopyTo).setFieldValue(YardField.YRDMDL_MAP_IMAGE, this.getYrdmdlMapImage());
    }

    /**
     * Adds the keys of the objects owned by this yard model to the list in copy order. Graphs, map reference
     * points and origin transforms are inserted right after the entries present before the call; transfer zone
     * associations are added last.
     *
     * @param inOutKeysToCopy        List to add keys into
     * @param inOwnedEntitiesFilter  Filter to calculate owned entities for this object
     */
    @Override
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, final IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        // Timer for the INFO log at the end, which reports the size of the unsorted list.
        CodeTimer ct = new CodeTimer(LOGGER);

        // Get the slot to add the model items for normal path below
        int insertIndex = inOutKeysToCopy.size() + 1;

        // The index was taken one past the list size before super runs. Example: with 3 entries
        // already present, insertIndex is 4; super appends from index 3, and the graph, reference
        // point and transform keys are later inserted at 4, right after the first appended entry
        // and ahead of everything after it, including the prestage location keys added below.
        super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

        // Normal children > Normal children > Default - YardTrackPlan - track plans
        if (inOwnedEntitiesFilter.isRequired("PrestageLocation"))
        {
            // Track plans are found as descendants of the TRACK_PLAN bin type anywhere below this
            // model; when that type does not exist, no prestage keys are added.
            BinType planType = BinType.findBinType("TRACK_PLAN");
            if (planType != null) {
                List<AbstractBin> trackPlanAbns = findDescendantsOfBinType(planType);

                for (AbstractBin trackPlanAbn : trackPlanAbns) {
                    // Each descendant is downcast to TrackPlan because the prestage group lookup
                    // takes the concrete type.
                    TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().downcast(trackPlanAbn, TrackPlan.class);
                    // For each track plan, get the active prestage groups
                    List<PrestageGroup> prestageGroups = PrestageGroup.findActivePrestageGroupsForTrackPlan(trackPlan);
                    for (PrestageGroup psg : prestageGroups) {
                        List<PrestageLocation> psls = PrestageLocation.findAllPrestageLocationsForGroup(psg);
                        for (PrestageLocation psl : psls) {
                            // Add the children of the prestage locations
                            psl.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
                            // Evicting after use detaches each loaded entity from the Hibernate
                            // session, so the session does not grow with every location walked.
                            HibernateApi.getInstance().evict(psl);
                        }
                        HibernateApi.getInstance().evict(psg);
                    }
                }
            }
        }

        // Model-level items go into a separate list so they can be spliced in at the position
        // recorded before super ran, instead of landing after the prestage keys.
        List<HibernatingObjRef> modelItems = new ArrayList<HibernatingObjRef>();
        if (inOwnedEntitiesFilter.isRequired("Graph"))
        {
            List<Graph> graphs = Graph.findGraphsFromOwningBin(getAbnGkey());
            for (Graph graph : graphs) {
                graph.addOwnedObjectKeysToListInCopyOrder(modelItems, inOwnedEntitiesFilter);
                HibernateApi.getInstance().evict(graph);
            }
        }
        if (inOwnedEntitiesFilter.isRequired("YardMapReferencePoint"))
        {
            List<YardMapReferencePoint> ymrps = YardMapReferencePoint.findYardMapReferencePointsForYardModel(this);
            for (YardMapReferencePoint ymrp : ymrps) {
                ymrp.addOwnedObjectKeysToListInCopyOrder(modelItems, inOwnedEntitiesFilter);
                HibernateApi.getInstance().evict(ymrp);
            }
        }
        if (inOwnedEntitiesFilter.isRequired("YardOriginTransform")) {
            List<YardOriginTransform> originTransformList = YardOriginTransform.findYardOriginTransformsForYardModel(this);
            for (YardOriginTransform originTransform : originTransformList) {
                originTransform.addOwnedObjectKeysToListInCopyOrder(modelItems, inOwnedEntitiesFilter);
                HibernateApi.getInstance().evict(originTransform);
            }
        }
        // Inserting at an index shifts the entries already there to the right, keeping the
        // relative order of everything super and the prestage loop added.
        inOutKeysToCopy.addAll(insertIndex, modelItems);

        // Normal children > Track Plan > Track Plan > Optional - TZAssociations - logical transfer zones and trucking companies
        // This should be last since the logical yard sections and track plan
        // should appear first when copying
        if (inOwnedEntitiesFilter.isRequired("TransferZoneAssociation")) {
            List<TransferZoneAssociation> tzas = TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(this);
            for (TransferZoneAssociation tza : tzas) {
                // Add sub items for TransferZoneAssociation
                tza.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
                HibernateApi.getInstance().evict(tza);
            }
        }
        ct.report(Level.INFO, " YardBinModel.addOwnedObjectKeysToListInCopyOrder finished generating the UNsorted list[" + inOutKeysToCopy.size() + "].");
    }

    /**
     * Builds the full copy list with the yard model filter, then groups gkeys by entity class. The
     * TreeMap orders classes with YardBinModelClassComparator, while within each class the gkeys
     * keep their list order. Example: refs A:1, B:7, A:2 give A to [1, 2] and B to [7], with A and
     * B ordered by the comparator.
     */
    public SortedMap<Class<?>, List<Serializable>> getOwnedObjectKeysInCopyOrder() {
        List<HibernatingObjRef> hibernatingObjRefList = new ArrayList<HibernatingObjRef>();
        addOwnedObjectKeysToListInCopyOrder(hibernatingObjRefList, YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
        CodeTimer ct = new CodeTimer(LOGGER);
        // use TreeMap as secondary structure to group (on Class) and order the generated list
        SortedMap<Class<?>, List<Serializable>> result = new TreeMap<Class<?>, List<Serializable>>(new YardBinModelClassComparator());
        for (HibernatingObjRef hRef : hibernatingObjRefList) {
            // The first ref of a class creates its gkey list; later refs of that class append to
            // it.
            if (!result.containsKey(hRef.getEntityClass())) {
                result.put(hRef.getEntityClass(), new ArrayList<Serializable>());
            }
            List<Serializable> gkeyList = result.get(hRef.getEntityClass());
            gkeyList.add(hRef.getObjGkey());
            result.put(hRef.getEntityClass(), gkeyList);

        }
        ct.report(Level.INFO, "getOwnedObjectKeysInCopyOrder() converted the sorted list [" + hibernatingObjRefList.size() + "] to TreeMap");
        return result;
    }

    /**
     * Derives the yard's bearing relative to true north. With two or more reference points only
     * the first two returned are used: the bearing between their map coordinates and the bearing
     * between their spatial coordinates are combined by JTSUtils.
     */
    public double getYardGeodeticOrientation() {
        List<YardMapReferencePoint> yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(this);
        // With at least two yard reference points the orientation is derived from them
        if (yardMapReferencePoints.size() >= 2) {
            YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
            YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);
            // p1 and p2 use the points' map coordinates, gp1 and gp2 the spatial coordinates of
            // the same two points, which are passed to getLonLatBearing.
            Point p1 = new GeometryFactory().createPoint(new Coordinate(refPoint1.getYmrpMapXCoord().doubleValue(), refPoint1.getYmrpMapYCoord().doubleValue()));
            Point p2 = new GeometryFactory().createPoint(new Coordinate(refPoint2.getYmrpMapXCoord().doubleValue(), refPoint2.getYmrpMapYCoord().doubleValue()));
            Point gp1 = new GeometryFactory().createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord().doubleValue(), refPoint1.getYmrpSpatialYCoord().doubleValue()));
            Point gp2 = new GeometryFactory().createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord().doubleValue(), refPoint2.getYmrpSpatialYCoord().doubleValue()));
            // From 1st point to 2nd point
            double refPointBearing = JTSUtils.getPointBearing(p1, p2);
            double refCompassBearing = JTSUtils.getLonLatBearing(gp1, gp2);
            // This is the bearing of the yard in our map relative to true north.
            return JTSUtils.calculateYAxisCompassBearingDegFromReferenceVector(refCompassBearing, refPointBearing);
        } else {
            // With fewer than two points the stored anchor orientation is used; if that is null
            // too, 0.0 is returned and an error is logged, which the log text calls North.
            Double abnGeodeticAchorOrientation = getAbnGeodeticAnchorOrientation();
            if(abnGeodeticAchorOrientation != null) {
                LOGGER.debug("No map reference points avaliable for this yard[" + getAbnName() + "]. Use yard geodetic orientation instead.");
                return abnGeodeticAchorOrientation.doubleValue();
            }
            LOGGER.error("No map reference points nor geodetic orientation for this yard[" + getAbnName() + "].  Return North.");
            return 0.0D;
        }
    }

    /**
     * Finds the distinct RTG lane names of the stack blocks in this yard model.
     *
     * @return List<String>
     */
    public List<String> findRtgLaneNamesInYardModel() {
        DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
                .addDqField(YardCompoundField.STKBLK_RTG_LANE_NAME)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
                .setDqFieldsDistinct();
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        QueryResult queryResult = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        List<String> laneNamesList = new ArrayList<String>();
        // Selects only distinct lane-name values of active stack blocks directly under this model;
        // null names are dropped, so blocks without a lane add nothing, and the order is whatever
        // the query returns.
        for (int i = 0; i < queryResult.getTotalResultCount(); i++) {
            String rtgLaneName = (String) queryResult.getValue(i, YardCompoundField.STKBLK_RTG_LANE_NAME);
            if (rtgLaneName != null) {
                laneNamesList.add(rtgLaneName);
            }

        }
        return laneNamesList;
    }

    /**
     * This method adds the appropriate owned objects to a list which has a specific
     * order to it, such that the owned objects should be deleted in this order.
     * The owned objects will be referenced via the HibernatingObjRef wrapper class.
     *
     * @param inOutKeysToDelete    List to add keys into (modified in-place, including positioning.)
     * @param inExcludeBinAncestors passed on to the base implementation
     */
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors) {
        // The two-argument form always passes true for the active filter, so only active owned
        // objects are listed.
        addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, true);
    }

    @Override
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors,
                                                      boolean inIncludeActiveFilter) {
        // Dependents are appended ahead of the bins that super adds: origin transforms first, then
        // map reference points, then transfer zone associations.
        Serializable originTransformsGkeys[] = YardOriginTransform.findYardOriginTransformGkeysForYardModel(this, inIncludeActiveFilter);
        for (Serializable originTransformGkey : originTransformsGkeys) {
            inOutKeysToDelete.add(new HibernatingObjRef(YardOriginTransform.class, originTransformGkey));
        }

        // Map reference points go before the bins
        Serializable ymrpGkeys[] = YardMapReferencePoint.findYardMapReferencePointGkeysForYardModel(getAbnGkey(), inIncludeActiveFilter);
        for (Serializable ymrpGkey : ymrpGkeys) {
            inOutKeysToDelete.add(new HibernatingObjRef(YardMapReferencePoint.class, ymrpGkey));
        }

        // "Normal children > TZAssociations". Must appear before the bins to
        // be deleted, to avoid foreign key problems.
        Serializable tzAsscs[] = TransferZoneAssociation.findAllTransferZoneAssociationGkeysForYardModel(this);
        for (Serializable tzAsscGkey : tzAsscs) {
            inOutKeysToDelete.add(new HibernatingObjRef(TransferZoneAssociation.class, tzAsscGkey));
        }

        // The base class appends the bins themselves after these dependents.
        super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);

        /*
           Insert Graph and children before the last entry of the deletion list.
        */

        int insertAtIndex = inOutKeysToDelete.size() - 1;
        // Graph refs are built per graph as its paths, then its vertices, then the graph itself,
        // so each graph comes after its own paths and vertices. The insert position is the size
        // minus one after super ran: a list of 20 entries gives index 19, so all graph refs go in
        // front of that entry, which ends up last.
        List<HibernatingObjRef> graphRefs = new ArrayList<HibernatingObjRef>();

        Serializable graphs[] = Graph.findGraphGkeysFromOwningBin(this.getAbnGkey(), inIncludeActiveFilter);
        for (Serializable graphGkey : graphs) {
            Serializable graphPaths[] = GraphPath.findGraphPathGkeysForGraph(graphGkey, inIncludeActiveFilter);
            for (Serializable pathGkey : graphPaths) {
                graphRefs.add(new HibernatingObjRef(GraphPath.class, pathGkey));
            }

            Serializable[] vertices = GraphVertex.findGraphVerticeGkeysForGraph(graphGkey, inIncludeActiveFilter);
            for (Serializable vertexGkey : vertices) {
                graphRefs.add(new HibernatingObjRef(GraphVertex.class, vertexGkey));
            }

            graphRefs.add(new HibernatingObjRef(Graph.class, graphGkey));
        }

        inOutKeysToDelete.addAll(insertAtIndex, graphRefs);
    }

    /**
     * True only when the owning yard exists and its current bin model equals this one; a model
     * with no yard, or whose yard points at another model, reports false.
     */
    public boolean getYrdmdlIsActive() {
        Yard yard = getYrdmdlOwningYard();
        if (yard != null) {
            YardBinModel yardsBinModel = (YardBinModel) yard.getYrdBinModel();
            if (this.equals(yardsBinModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bin names for this model are limited to 10 through this override.
     */
    @Nullable
    protected Integer getBinNameMaxLength() {
        return 10;
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        return super.validateChanges(inChanges);
    }

    /**
     * Loads by gkey with HibernateApi.load rather than a query, so no active filter applies.
     */
    public static YardBinModel hydrate(Serializable inGkey) {
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inGkey);
        return yardBinModel;
    }

    public void reviewDuplicateChildren(MessageCollector inOutMessageCollector) {
        // Duplicate-name checks are delegated to the validator with this model's primary key;
        // findings go to the given collector.
        YardModelBinNameValidator.reviewDuplicateBins(this.getPrimaryKey(), inOutMessageCollector);
    }

    /**
     * Mutable index shared by the batch callbacks in updateBinNamesForAllSections.
     */
    private static class Counter {
        public int _index;
    }

    public static void updateBinNamesForAllSections(UserContext inUserContext, final Serializable inYardModelGkey, MessageCollector inMessageCollector) {
        // Section keys are fetched once, then the names are updated in batches of 100, each in its own transaction

        final List<Serializable> keysForBinsNeedingSectionName = new ArrayList<Serializable>();
        // The first transaction only gathers the active section gkeys two levels below the model,
        // into a list that outlives it; the later transactions read from that list.
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Serializable[] sectionGkeys = fetchAllYardSectionGkeys(inYardModelGkey);
                keysForBinsNeedingSectionName.addAll(Arrays.asList(sectionGkeys));
            }
        });
        // Example: 250 keys give three transactions covering 0 to 99, 100 to 199 and 200 to 249;
        // the loop stops once the index reaches 300, which is not below 250.
        int batchSize = 100;

        // The anonymous callbacks can only capture final locals, so the batch index sits in a
        // mutable holder. It advances inside the callback before the batch runs, so a batch that
        // throws is not retried.
        final Counter batchCounter = new Counter();
        while (batchCounter._index < keysForBinsNeedingSectionName.size()) {
            // A new template and invoke per batch run each batch in its own callback transaction,
            // so a failing batch does not undo earlier ones.
            pt = new PersistenceTemplate(inUserContext);

            // Keep going when severe errors are hit
            pt.setRollbackOnSevereErrors(false);

            msg = pt.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {

                    final int start = batchCounter._index;
                    batchCounter._index += batchSize;
                    // The upper bound uses 100 directly and clamps to the list size for the last,
                    // shorter batch.
                    for (int i = start; i < Math.min(start + 100, keysForBinsNeedingSectionName.size()); i++) {
                        AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, keysForBinsNeedingSectionName.get(i));
                        // A key that get cannot find returns null and is skipped, as is the
                        // model's own gkey; each updated bin is flushed right away.
                        if (bin != null && !inYardModelGkey.equals(bin.getPrimaryKey())) {
                            bin.updateCachedBinName();
                            HibernateApi.getInstance().flush();
                        }
                    }
                }
            });
            // Messages from every batch are appended to the caller's collector, whether or not the
            // batch hit severe errors.
            MessageCollectorUtils.appendMessages(inMessageCollector, msg);
        }
    }

    /**
     * Primary keys only, for active sections whose grandparent gkey is the model.
     */
    private static Serializable[] fetchAllYardSectionGkeys(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection").
                addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inYardModelGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

    }

    /**
     * Projection of name and alternate name for active stacks three levels below the model (model,
     * block, section, stack).
     */
    public static QueryResult fetchAllYardStacks(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardStack").
                addDqField(BinField.ABN_NAME).
                addDqField(BinField.ABN_NAME_ALT).
                addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN_GKEY, inYardModelGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());


        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    /**
     * Projection of section name, row index and parent block name for the model's active sections,
     * sorted by section name.
     */
    public static QueryResult fetchAllSectionsByOwningYardModel(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
                .addDqField(BinField.ABN_NAME)
                .addDqField(BlockField.ASN_ROW_INDEX)
                .addDqField(BinCompoundField.ABN_PARENT_BIN_NAME)
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inYardModelGkey))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return HibernateApi.getInstance().findValuesByDomainQuery(dq);

    }

    /**
     * Builds the complete copy list with the default filter and reports true only for more than
     * one key; a list of zero or one key counts as no descendants.
     */
    public static boolean hasDescendants(Serializable inYardModelGkey) {

        List<HibernatingObjRef> allDescendants = getAllDescendants(inYardModelGkey);

        if (allDescendants.size() > 1) {
            return true;
        }
        return false;
    }

    private static List<HibernatingObjRef> getAllDescendants(Serializable inYardModelGkey) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        // The bin is loaded and called as AbstractBin, so the copy-order method of its concrete
        // class runs.
        AbstractBin parentBin = (AbstractBin) hibernateApi.load(AbstractBin.class, inYardModelGkey);

        List<HibernatingObjRef> keysForObjectsToCompare = new ArrayList<HibernatingObjRef>();
        parentBin.addOwnedObjectKeysToListInCopyOrder(keysForObjectsToCompare, YardBinOwnedEntitiesFilterFactory.createDefaultFilter());
        return keysForObjectsToCompare;
    }


    /**
     * Compares the purposes of the model's logical NonStackBlocks with the nine required purposes
     * and creates a block for each missing one. Returns null when nothing is missing, otherwise
     * the purposes created, with RAMP dropped when rail is not licensed. Example: existing
     * purposes COMM and EQPC leave seven missing; without a rail licence RAMP is removed and six
     * blocks are created.
     */
    public static Set findAndCreateMissingRequiredLogicalBlocks(Serializable inYardModelGkey,
                                                                Map<String, String> inDefaultLogicalBlockHostNames, boolean inIsRailLicensed) {

        Set<String> missingLogicalBlocks = null;
        Set<String> requiredLogicalBlocksSet = getDefaultRequiredLogicalBlocks();
        Set<String> yardModelBlockPurposeSet = new HashSet<String>();
        List<AbstractYardBlock> logicalBlocks = YardBinModel.findLogicalYardBlocks(inYardModelGkey);

        for (AbstractBin yardBlockBin : logicalBlocks) {
            // Logical blocks that are not NonStackBlocks downcast to null and their purposes are
            // not counted.
            NonStackBlock nsb = (NonStackBlock) HibernateApi.getInstance().downcast(yardBlockBin, NonStackBlock.class);
            if (nsb == null) {
                continue;
            }
            String blockPurpose = AbstractYardBlock.getBlockPurposeCodeFromEnum(nsb.getAyblkBlockPurpose());
            yardModelBlockPurposeSet.add(blockPurpose);
        }

        if (!yardModelBlockPurposeSet.containsAll(requiredLogicalBlocksSet)) {
            missingLogicalBlocks = new HashSet<String>(requiredLogicalBlocksSet);
            missingLogicalBlocks.removeAll(yardModelBlockPurposeSet);
            if(!missingLogicalBlocks.isEmpty()){
                Iterator it = missingLogicalBlocks.iterator();
                YardBinModel yardBinModel =(YardBinModel) Roastery.getHibernateApi().load(YardBinModel.class,inYardModelGkey);
                HibernateApi hibernateApi = HibernateApi.getInstance();

                while (it.hasNext()) {
                    String blockPurpose = (String)it.next();
                    // Removing through the iterator keeps RAMP out of the returned set without a
                    // ConcurrentModificationException.
                    if("RAMP".equals(blockPurpose) && !inIsRailLicensed){
                        it.remove();
                        continue;
                    }
                    // Without a host-name map the purpose code itself becomes the block code; with
                    // a map, the code is the map's entry for that purpose.
                    String blockCode = inDefaultLogicalBlockHostNames == null ? blockPurpose : inDefaultLogicalBlockHostNames.get(blockPurpose);
                    AbstractYardBlock logicalBlock = NonStackBlock.findOrCreateNonStackBlock(yardBinModel,blockCode);
                    // Type and purpose are then set on the block from the loop's purpose code.
                    logicalBlock.setAyblkBlockType(YardBlockTypeEnum.LOGICAL);
                    logicalBlock.setAyblkBlockPurpose(YardBlockPurposeEnum.getEnum(blockPurpose));
                    // Icon id by block purpose
                    if("APRN".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(33);
                    }else if("COMM".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(2);
                    }else if("EQPC".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(1);
                    }else if("FDEC".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(31);
                    }else if("TIPC".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(28);
                    }else if("GOUT".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(6);
                    }else if("RAMP".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(14);
                    }else if("TQCD".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(29);
                    }else if("CITC".equals(blockPurpose)){
                        logicalBlock.setAyblkIconId(4);
                    }else{
                        logicalBlock.setAyblkIconId(0);
                    }
                    logicalBlock.updateLongName(blockCode);
                    // The flush writes the block's changes before its bin ancestors are generated,
                    // so that step runs on the flushed state.
                    hibernateApi.flush();
                    logicalBlock.generateBinAncestors();
                }
            }
        }
        return missingLogicalBlocks;
    }

    /**
     * Convenience form with no message collector and no rail-track validation.
     */
    public static Set<String> createTrackPlanTzAsscForRemainingPreStageLocs(Serializable inYardModelGkey) {
        return createTrackPlanTzAsscForRemainingPreStageLocs(inYardModelGkey, null, false);
    }

    /**
     * For each track plan under the model, links every active prestage location whose block is a
     * transfer zone to the plan, unless the plan already has an association for that block. Each
     * new link is reported as plan name, dash, block name, e.g. plan TP1 with block TZ01 gives
     * "TP1-TZ01". With validation on and a collector given, a SEVERE message is added for each
     * prestage group that has locations while the plan has no active rail tracks.
     */
    public static Set<String> createTrackPlanTzAsscForRemainingPreStageLocs(Serializable inYardModelGkey, MessageCollector inMc, boolean inShouldValidate) {
        //We are going to add any logically assigned TZ's to the TZAssc if they don't already exist.
        BinType planType = BinType.findBinType(BIN_TYPE_ID_TRACK_PLAN);
        Set<String> missingTzAssc = new HashSet<String>();
        YardBinModel yardModel = hydrate(inYardModelGkey);

        if (planType != null) {
            List<BinIdentity> trackPlanAbns = yardModel.findDescendantBinIdentitiesOfBinType(planType);

            for (BinIdentity trackPlanAbn : trackPlanAbns) {
                // A null result from the gkey lookup is treated like no associations; the
                // immutable empty set is then only used for contains checks.
                Serializable[] tzAssc = TransferZoneAssociation.findAllTZAssociationGkeysForStowageBin(trackPlanAbn.getAbnGkey());
                // The transfer zone blocks already associated with the track plan; their prestage
                // locations need no new association.
                Set<Serializable> tzGkeys = tzAssc == null ? Collections.<Serializable>emptySet() : new HashSet<Serializable>(tzAssc.length);
                if (tzAssc != null) {
                    for (Serializable tzaGkey : tzAssc) {
                        tzGkeys.add(TransferZoneAssociation.hydrate(tzaGkey).getTzaTransferZoneBin().getAbnGkey());
                    }
                }

                // For each track plan, get the active prestage groups
                Serializable[] prestageGroupGkeys = PrestageGroup.findActivePrestageGroupGkeysForTrackPlan(trackPlanAbn.getAbnGkey());
                for (Serializable psgGkey : prestageGroupGkeys) {
                    List<PrestageLocation> psls = PrestageLocation.findAllPrestageLocationsForGroupGkey(psgGkey);
                    //If the plan has prestage groups, and those prestage groups have prestage locations, ensure we have rails
                    if (inShouldValidate && !psls.isEmpty() && !hasActiveRailTracks(trackPlanAbn.getAbnGkey()) && inMc != null) {
                        inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.TRACK_PLAN_HAS_EMPTY_RAIL_TRACK, null, new String[]{trackPlanAbn.getAbnName()});
                    }
                    for (PrestageLocation psl : psls) {
                        // All four conditions must hold: the location has a block, the block is a
                        // transfer zone, the location is ACTIVE and the block is not yet
                        // associated with this plan.
                        if (psl.getPslBlock() != null && psl.getPslBlock().isTransferZoneBlock() && LifeCycleStateEnum.ACTIVE.equals(psl.getLifeCycleState()) && !tzGkeys.contains(psl.getPslBlock().getAbnGkey())) {
                            // The set of associated blocks is not updated here, so two locations
                            // on the same block both reach findOrCreateTransferZoneAssociation and
                            // add the same string, which the set keeps once.
                            TrackPlan trackPlan = TrackPlan.hydrate(trackPlanAbn.getAbnGkey());
                            TransferZoneAssociation.findOrCreateTransferZoneAssociation(yardModel, trackPlan, psl.getPslBlock(), null, TZBlockAssociationEnum.NONE, null, null);
                            missingTzAssc.add(trackPlanAbn.getAbnName() + "-" + psl.getPslBlock().getBlockName());
                        }
                        // Every location is evicted after checking, whether or not it matched.
                        HibernateApi.getInstance().evict(psl);
                    }
                }
            }
        }
        return missingTzAssc;
    }

    /**
     * Existence check for any active RailTrack directly under the given plan.
     */
    private static boolean hasActiveRailTracks(Serializable inTrackPlanGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlanGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    /**
     * A new mutable set is built on each call, so the caller may change it freely.
     */
    private static Set getDefaultRequiredLogicalBlocks() {
        Set<String> requiredLogicalBlocksSet = new HashSet<String>();
        requiredLogicalBlocksSet.add("RAMP");
        requiredLogicalBlocksSet.add("EQPC");
        requiredLogicalBlocksSet.add("COMM");
        requiredLogicalBlocksSet.add("FDEC");
        requiredLogicalBlocksSet.add("TIPC");
        requiredLogicalBlocksSet.add("TQCD");
        requiredLogicalBlocksSet.add("GOUT");
        requiredLogicalBlocksSet.add("APRN");
        requiredLogicalBlocksSet.add("CITC");
        return requiredLogicalBlocksSet;
    }

    /**
     * DEPRECATED!! Use {@link #findApronBlock} Instead.
     * @param inYardModelGkey
     * @return AbstractBin the APRN block
     */
    @Deprecated
    public static AbstractBin fetchApronBlock(Serializable inYardModelGkey) {
        return findApronBlock(inYardModelGkey);
    }

    /**
     * First entry of the name-ordered list, or null when there is none.
     */
    public static AbstractBin findApronBlock(Serializable inYardModelGkey) {
        List<AbstractYardBlock> blocks = YardBinModel.findLogicalBlocksWithPurpose(inYardModelGkey, YardBlockPurposeEnum.APRN);
        if (blocks != null && !blocks.isEmpty()) {
            return blocks.get(0);
        }
        return null;
    }

    /**
     * Matches by name with an explicit ACTIVE life-cycle predicate instead of the active filter
     * used elsewhere; the block must be a direct child of the model with purpose APRN.
     */
    public static boolean isApronBlock(@NotNull Long inYardModelGkey, @NotNull String inBlockName) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.APRN))
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey))
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inBlockName))
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    /**
     * Same lookup as findApronBlock, for the FLIP purpose.
     */
    public static AbstractBin findFlipBlock(Serializable inYardModelGkey) {
        List<AbstractYardBlock> blocks = YardBinModel.findLogicalBlocksWithPurpose(inYardModelGkey, YardBlockPurposeEnum.FLIP);
        if (blocks != null && !blocks.isEmpty()) {
            return blocks.get(0);
        }
        return null;
    }

    /**
     * Uses the Hibernate downcast, needed when the bin may be a proxy of the base class, then
     * casts to YardBinModel.
     */
    public static YardBinModel downcast(AbstractBin inAbstractBin) {
        return (YardBinModel) Roastery.getHibernateApi().downcast(inAbstractBin, YardBinModel.class);
    }

    /**
     * DO NOT USE THIS without absolute understanding of context.
     */
    @Nullable
    public static YardBinModel getContextYardBinModel() {
        // Reads the yard bound to the current thread; a missing yard or a yard without a model
        // gives null.
        Yard yard = ContextHelper.getThreadYard();
        return (yard != null && yard.getYrdBinModel() != null) ? YardBinModel.downcast((yard.getYrdBinModel())) : null;
    }


    @Nullable
    public static AbstractBin getContextFacilityActiveYardBinModel() {
        // Each failure path returns null: no facility, a BizViolation from getActiveYard (logged
        // at INFO), no active yard, or an active yard without a bin model. The model is returned
        // as AbstractBin without downcasting.
        Facility facility = ContextHelper.getThreadFacility();
        if (facility == null) {
            LOGGER.error("getContextFacilityActiveYardBinModel() - facility was not found");
            return null;
        }

        Yard activeYard = null;

        try {
            activeYard = facility.getActiveYard();
        } catch (BizViolation inBizViolation) {
            LOGGER.info(inBizViolation.getMessage());
            return null;
        }

        if (activeYard == null) {
            LOGGER.error("getContextFacilityActiveYardBinModel() - activeYard was not found for " + facility);
            return null;
        }

        if (activeYard.getYrdBinModel() == null) {
            LOGGER.warn("getContextFacilityActiveYardBinModel() - active bin model for yard was not found for " + activeYard);
            return null;
        }

        return activeYard.getYrdBinModel();
    }


    @Nullable
    public TZBlockAssociationEnum getBinTZBlockAssociationEnum(@NotNull String inTzSlotPosition) {
        // The parameter is annotated NotNull, yet null is still handled, returning null with a
        // debug log.
        if (inTzSlotPosition == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Passed argument is not a transfer zone because it is null");
            }

            return null;
        }

        // The slot string is resolved below this model within the STOWAGE_CONTAINERS bin context;
        // a string that resolves to no bin gives null.
        AbstractBin tzSlotBin = findDescendantBinFromInternalSlotString(inTzSlotPosition, BinContext.findBinContext("STOWAGE_CONTAINERS"));

        if (tzSlotBin == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("%s is not a transfer zone because it could not be resolved to a bin", inTzSlotPosition));
            }

            return null;
        }

        return getBinTZBlockAssociationEnum(tzSlotBin);
    }

    @Nullable
    public TZBlockAssociationEnum getBinTZBlockAssociationEnum(@NotNull AbstractBin inTzSlotBin) {
        // The slot's block is looked up from the model bin; a bin with no block gives null.
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(inTzSlotBin);

        if (block == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("%s is not a transfer zone because it is not a stack block", inTzSlotBin));
            }
            return null;
        }

        // Associations are looked up with the block gkey as transfer zone bin. With several, the
        // first one's location is returned and the others are only noted at debug level.
        List<TransferZoneAssociation> tzAssociations = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(block.getAbnGkey());
        if (tzAssociations == null || tzAssociations.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("%s does not have any TZAssociations ", inTzSlotBin));
            }
            return null;
        } else {
            if (!tzAssociations.isEmpty()) {
                if (tzAssociations.size() > 1 && LOGGER.isDebugEnabled()) {
                    LOGGER.debug(String.format("%s has more than one TZAssociations ", inTzSlotBin));
                }
                return tzAssociations.get(0).getTzaLocation();
            }
        }
        return null;
    }

    /**
     * Stores the given bytes as the map image; shallowCopy carries the same image over to copies.
     */
    public void updateYrdmdlMapImage(byte[] inImageBytes) {
        this.setYrdmdlMapImage(inImageBytes);
    }

    @Nullable
    public AbstractBin findBinFromComponents(@NotNull String inBlockName, @Nullable String inRowName, @Nullable String inColumnName) {
        AbstractYardBlock block = findYardBlockFromCode(inBlockName);
        if (inRowName == null || block == null) {
            return null;
        }

        YardSection section = YardSection.findYardSectionFromBlockAndRowName(block, inRowName);
        if (inColumnName == null || section == null) {
            return section;
        }

        YardStack stack = section.findYardStackFromColumnString(inColumnName);
        if(stack != null) {
            return stack;
        }
        return null;
    }


    /**
     * Projection of gkey, name and polygon for active stack blocks directly under the model,
     * wrapped as BinPolygon; an immutable empty list when there are none.
     */
    public List<BinPolygon> findStackBlockBins() {
        DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
                .addDqField(BinField.ABN_GKEY)
                .addDqField(BinField.ABN_NAME)
                .addDqField(BinField.ABN_POLYGON)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        if (result.getTotalResultCount() == 0) {
            return Collections.emptyList();
        }

        List<BinPolygon> nlybList = new ArrayList<>(result.getTotalResultCount());
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            nlybList.add(new BinPolygon((Serializable) result.getValue(i, BinField.ABN_GKEY),
                    (String) result.getValue(i, BinField.ABN_NAME),
                    (Geometry) result.getValue(i, BinField.ABN_POLYGON)));
        }

        return nlybList;
    }

    /**
     * Groups active sections by their parent block gkey; inBlocksCount only sizes the map. Because
     * the query sorts by section name and each list is appended in row order, each block's list is
     * in ascending name order. An empty result returns an immutable empty map.
     */
    public Map<Serializable, List<BinPolygon>> findSectionBins(int inBlocksCount) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
                .addDqField(BinField.ABN_GKEY)
                .addDqField(BinField.ABN_NAME)
                .addDqField(BinField.ABN_POLYGON)
                .addDqField(BinField.ABN_PARENT_BIN)
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, getAbnGkey()))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);

        if (result.getTotalResultCount() == 0) {
            return Collections.emptyMap();
        }

        Map<Serializable, List<BinPolygon>> sectionsByBlock = new HashMap<>(inBlocksCount);
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            Serializable parentBinGkey = (Serializable) result.getValue(i, BinField.ABN_PARENT_BIN);
            List<BinPolygon> sections = sectionsByBlock.computeIfAbsent(parentBinGkey, k -> new LinkedList<>());
            sections.add(new BinPolygon((Serializable) result.getValue(i, BinField.ABN_GKEY),
                    (String) result.getValue(i, BinField.ABN_NAME),
                    (Geometry) result.getValue(i, BinField.ABN_POLYGON)));
        }

        return sectionsByBlock;
    }

    /**
     * Same grouping one level down: active stacks three levels below the model, keyed by their
     * parent section gkey, each list in ascending stack name order.
     */
    public Map<Serializable, List<BinPolygon>> findStackBins() {
        DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
                .addDqField(BinField.ABN_GKEY)
                .addDqField(BinField.ABN_PARENT_BIN)
                .addDqField(BinField.ABN_NAME)
                .addDqField(BinField.ABN_POLYGON)
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN, getAbnGkey()))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        if (result.getTotalResultCount() == 0) {
            return Collections.emptyMap();
        }

        Map<Serializable, List<BinPolygon>> stacksBySection = new HashMap<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            Serializable parentBinGkey = (Serializable) result.getValue(i, BinField.ABN_PARENT_BIN);
            List<BinPolygon> stacks = stacksBySection.computeIfAbsent(parentBinGkey, k -> new LinkedList<>());
            stacks.add(new BinPolygon((Serializable) result.getValue(i, BinField.ABN_GKEY),
                    (String) result.getValue(i, BinField.ABN_NAME),
                    (Geometry) result.getValue(i, BinField.ABN_POLYGON)));
        }

        return stacksBySection;
    }

    /**
     * Loads full YardStack entities, not a projection, for every active stack three levels below
     * the model.
     */
    public List<YardStack> findYardStacks() {
        DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN, getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Clean up references to this YardBinModel which are not hibernate foreign key references
     */
    @Override
    public void clearFKRefsBeforeDelete() {
        // Rail references to this bin are cleared through the argoRailManager bean, fetched by
        // name from Roastery.
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        argoRailManager.clearBinReference(new Serializable[]{getAbnGkey()});

        // Unit facility visits whose last known position or arrival position is in this bin are
        // matched by one query joining the two conditions with OR.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactoryBase.disjunction()
                        .add(PredicateFactory.eq(
                                MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_LAST_KNOWN_POSITION, InvField.POS_BIN), getAbnGkey()))
                        .add(PredicateFactory.eq(
                                MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_ARRIVE_POSITION, InvField.POS_BIN), getAbnGkey()))
                );

        Serializable[] unitFacilityVisits = (HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq));

        LOGGER.debug("UFVs list :" + Arrays.asList(unitFacilityVisits));
        // Both position bins are set to null in one batch update, so each matched visit loses
        // both, even if only one pointed at this bin; the update is skipped when nothing matches.
        FieldChanges updateChanges = new FieldChanges();
        updateChanges.setFieldChange(
                MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_LAST_KNOWN_POSITION, InvField.POS_BIN), null);
        updateChanges.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_ARRIVE_POSITION, InvField.POS_BIN), null);

        if (unitFacilityVisits.length > 0) {
            HibernateApi.getInstance().batchUpdate("UnitFacilityVisit", unitFacilityVisits, updateChanges);
        }

        // Che references are cleared before the superclass cleanup runs last.
        clearCheReference(this.getAbnGkey());
        super.clearFKRefsBeforeDelete();
    }

    private void clearCheReference(Serializable inGkey) {
        // Che rows whose last known location bin is the given gkey get that bin set to null by
        // batch update, skipped when none match.
        DomainQuery dq = QueryUtils.createDomainQuery("Che")
                .addDqPredicate(PredicateFactory.eq(
                        MetafieldIdFactory.getCompoundMetafieldId(
                                ArgoField.CHE_LAST_KNOWN_LOC_POS, ArgoField.POS_BIN), inGkey));

        Serializable[] cheArray = (Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq));

        LOGGER.debug("CHe List " + Arrays.asList(cheArray));

        FieldChanges cheFields = new FieldChanges();
        cheFields.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CHE_LAST_KNOWN_LOC_POS, ArgoField.POS_BIN), null);
        if (cheArray.length > 0) {
            HibernateApi.getInstance().batchUpdate("Che", cheArray, cheFields);
        }
    }

    /**
     * Transient, so the handler attached by Hibernate is not serialized with the entity.
     */
    private transient FieldHandler _fieldHandler;
    private static final Logger LOGGER = Logger.getLogger(YardBinModel.class);
}

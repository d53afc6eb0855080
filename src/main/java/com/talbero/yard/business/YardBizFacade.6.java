package com.talbero.yard.business;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.List;
import java.util.Observer;
import org.jetbrains.annotations.NotNull;

public class YardBizFacade implements IYardBizFacade {

    @Override
    public void deleteRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, //
                                                           MessageCollector inMc,//
                                                           Serializable inBlockBinPathGkey) {
        // Shows whether a row section's vertices can be removed: section vertices whose ids start
        // with this block path's prefix are deleted, and the block path's own ingress and egress
        // vertices are then joined directly. Requires a non-null path index on the block path.
        HibernateApi hibernateApi = HibernateApi.getInstance();

        // Load the block bin path and vertices
        YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);
        GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
        GraphVertex egressVertex = blockBinPath.getBphEgressVertex();

        // Both end vertices must exist and have a location, because they become the ends of the
        // replacement path. If either is missing, a SEVERE message is added and nothing is
        // deleted.
        if (ingressVertex == null || ingressVertex.getGrvLocation() == null) {
            // We have an invalid field value for the ingress vertex field.
            Object[] parms = new Object[2];
            parms[0] = YardField.BPH_INGRESS_VERTEX.getFieldId();
            parms[1] = null;
            inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
            return;
        }
        if (egressVertex == null || egressVertex.getGrvLocation() == null) {
            // We have an invalid field value for the egress vertex field.
            Object[] parms = new Object[2];
            parms[0] = YardField.BPH_EGRESS_VERTEX.getFieldId();
            parms[1] = null;
            inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
            return;
        }

        // Delete the section vertices whose ids carry the prefix for this block bin path.
        boolean sectionPathsDeleted = false;
        // Path index 0 selects vertex ids starting with '-', any other index those starting with '+'.
        String prefix = blockBinPath.getBphPathIndex().equals(0) ? "-" : "+";

        // Only stack blocks have sections to clean up. For any other owner bin, nothing is deleted
        // and no path is rebuilt.
        AbstractBin blockBin = blockBinPath.getBphOwnerBin();
        if (AbstractBin.isBinInstanceOf(blockBin, StackBlock.class)) {

            StackBlock stackBlock = (StackBlock) hibernateApi.downcast(blockBin, StackBlock.class);

            List<AbstractBin> sectionList = stackBlock.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));

            for (AbstractBin sectionBin : sectionList) {

                // Only the section path at index 0 is inspected. Sections without one are skipped.
                YardBinPath sectionBinPath = YardBinPath.findYardBinPath(sectionBin, 0);
                if (sectionBinPath != null) {
                    GraphVertex sectionIngressVertex = sectionBinPath.getBphIngressVertex();
                    GraphVertex sectionEgressVertex = sectionBinPath.getBphEgressVertex();

                    // A missing vertex maps to an empty id, which never starts with "-" or "+", so
                    // the null check below only guards the delete call.
                    String ingressVertexId = sectionIngressVertex != null ? sectionIngressVertex.getGrvId() : "";
                    String egressVertexId = sectionEgressVertex != null ? sectionEgressVertex.getGrvId() : "";

                    if (ingressVertexId.startsWith(prefix) && sectionIngressVertex != null) {
                        getYardManager().deleteYardVertex(sectionIngressVertex.getGrvGkey(), true);
                        sectionPathsDeleted = true;
                    }

                    if (egressVertexId.startsWith(prefix) && sectionEgressVertex != null) {
                        getYardManager().deleteYardVertex(sectionEgressVertex.getGrvGkey(), true);
                        sectionPathsDeleted = true;
                    }
                }
            }
        }


        // The direct block path is only created or updated when at least one section vertex was
        // removed. Otherwise the existing graph is left as it is.
        if (sectionPathsDeleted) {
            // If any section vertices were deleted, update or create the block path between the block's
            // ingress and egress vertices.
            Point ingressLocation = (Point) ingressVertex.getGrvLocation();
            Point egressLocation = (Point) egressVertex.getGrvLocation();

            // Compute the new path space, path length and update the path.
            GeometryFactory geometryFactory = new GeometryFactory();
            LineString graphPathSpace = geometryFactory.createLineString(new Coordinate[]{
                ingressLocation.getCoordinate(), egressLocation.getCoordinate()});
            // The stored distance is the geometric length divided by 100. For example, a segment
            // 2500 long is stored as 25.0.
            double distanceM = graphPathSpace.getLength() / 100d;

            // Reuses an existing path between the two vertices when there is one, so repeated
            // calls do not add duplicate edges.
            GraphPath graphPath = GraphPath.updateOrCreateGraphPath(ingressVertex.getGrvOwningGraph(), ingressVertex, egressVertex, distanceM, graphPathSpace);
            hibernateApi.saveOrUpdate(graphPath);
        }
    }

    @Override
    public List<Serializable> getRowVerticesGkeysUsingBlockBinPath(UserContext inUserContext, //
                                                                   MessageCollector inMc,//
                                                                   Serializable inBlockBinPathGkey) {
        return getYardManager().getRowVerticesGkeysUsingBlockBinPath(inBlockBinPathGkey);
    }

    @Override
    public void moveBinAndDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey, Double inDx, Double inDy) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        AbstractBin bin = (AbstractBin) hibernateApi.load(AbstractBin.class, inBinGkey);

        getYardManager().moveBinAndDescendants(bin, inDx, inDy);
    }

    @Override
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey,
                                             Observer inObserver) {

        // The observer is only attached when one is given, and it is attached before validation so
        // it receives every notification that validation raises.
        YardValidator yardValidator = new YardValidator(inUserContext, inMc, this, inYardBinModelGkey);
        if (inObserver != null) {
            yardValidator.addObserver(inObserver);
        }
        return yardValidator.validate();
    }

    @Override
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {
        // Same validation with no observer attached.
        return yardBinModelIsReadyForXps(inUserContext, inMc, inYardBinModelGkey, null);
    }

    @Override
    public void regenerateGeometriesForRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey, FieldChanges inChanges) {
        getYardManager().regenerateGeometriesForRailTrack(inUserContext, inMc, inRailTrackGkey, inChanges);
    }

    @Override
    public void generateYardPathSpaces(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        YardBinModel model = (YardBinModel) hibernateApi.load(YardBinModel.class, inYardModelGkey);

        getYardManager().generateYardPathSpaces(model);
    }

    @Override
    public void deleteYardPath(UserContext inUserContext, MessageCollector inMc, Serializable inYardPathGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        // inDatabaseDelete is passed straight through to the delete call. This method does not
        // decide between a database delete and any other kind.
        GraphPath yardPath = (GraphPath) ha.load(GraphPath.class, inYardPathGkey);
        ha.delete(yardPath, inDatabaseDelete);

    }

    /* (non-Javadoc)
    * @see com.talbero.yard.portal.IYardBizFacade#deleteYardPaths(com.talbero.framework.portal.UserContext, com.talbero.framework.util.message.MessageCollector, java.io.Serializable[], boolean)
    */
    @Override
    public void deleteYardPaths(UserContext inUserContext, MessageCollector inMc, Serializable[] inYardPathGkeys, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        GraphPath yardPath;
        // An empty array deletes nothing. Each gkey is loaded and deleted in turn, so a failure
        // partway through leaves the earlier paths already deleted in this call.
        for (Serializable yardPathGkey : inYardPathGkeys) {
            yardPath = (GraphPath) ha.load(GraphPath.class, yardPathGkey);
            ha.delete(yardPath, inDatabaseDelete);
        }
    }
    @Override
    public void deleteYardVertex(UserContext inUserContext, MessageCollector inMc, Serializable inYardVertexGkey, boolean inDatabaseDelete) {

        getYardManager().deleteYardVertex(inYardVertexGkey, inDatabaseDelete);

    }

    @Override
    public void deletePrestageLocation(UserContext inUserContext, MessageCollector inMc, Serializable inPrestageLocationGkey, boolean inDatabaseDelete) {

        deletePrestageLocation(inPrestageLocationGkey, inDatabaseDelete);
    }
    private void deletePrestageLocation(Serializable inPrestageLocationGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        // The transfer zone associations that reference the location's block are deleted before
        // the location itself. Note that this removes every association that references the block,
        // not only those tied to this location.
        PrestageLocation prestageLocation = (PrestageLocation) ha.load(PrestageLocation.class, inPrestageLocationGkey);
        // Delete the transfer zone associations referencing the location's block first
        List<TransferZoneAssociation> list = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(prestageLocation.getPslBlock());
        for (TransferZoneAssociation tzAssociation : list) {
            ha.delete(tzAssociation, inDatabaseDelete);
        }
        ha.delete(prestageLocation, inDatabaseDelete);
    }

    @Override
    public void deleteTransferZoneAssociation(UserContext inUserContext, MessageCollector inMc, Serializable inTZAssociationGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        TransferZoneAssociation tzAssociation = (TransferZoneAssociation) ha.load(TransferZoneAssociation.class, inTZAssociationGkey);
        ha.delete(tzAssociation, inDatabaseDelete);

    }
    @Override
    public void deleteYardMapReferencePoints(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();

        // Removes every reference point belonging to the model. An empty result does nothing.
        DomainQuery dq = QueryUtils.createDomainQuery("YardMapReferencePoint");
        dq.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYardModelGkey));

        List list = ha.findEntitiesByDomainQuery(dq);

        for (Object entity : list) {
            ha.delete(entity, inDatabaseDelete);
        }

    }

    @Override
    public void deleteBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthMarkerGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        BerthMarker bm = (BerthMarker) ha.load(BerthMarker.class, inBerthMarkerGkey);
        ha.delete(bm, inDatabaseDelete);

    }

    @Override
    public void deleteOriginTransform(UserContext inUserContext, MessageCollector inMc, Serializable inOriginTransformGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        YardOriginTransform originTransform = (YardOriginTransform) ha.load(YardOriginTransform.class, inOriginTransformGkey);
        ha.delete(originTransform, inDatabaseDelete);

    }

    @Override
    public Serializable createOrUpdateBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthGkey, Serializable inBerthMarkerGkey, FieldChanges inFcs) {

        HibernateApi ha = HibernateApi.getInstance();

        // We may need to create or update the Berth Marker
        BerthMarker bm;
        // A null marker gkey means create. In that case inBerthGkey must identify the owning
        // berth; on update, inBerthGkey is not used.
        if (inBerthMarkerGkey == null) {

            // This is a new berth marker. Load the Berth and use it to create the BerthMarker
            Berth berth = (Berth) ha.load(Berth.class, inBerthGkey);

            // Owner, name and type are consumed by createBerthMarker, so they are removed here so
            // applyFieldChanges below does not set them a second time. Location is read but left
            // in the changes, so applyFieldChanges still sees it.
            inFcs.removeFieldChange(YardField.BHM_OWNING_BERTH);

            // Name
            String markerName = (String) getNewValue(YardField.BHM_NAME, inFcs);
            inFcs.removeFieldChange(YardField.BHM_NAME);

            // Type
            BerthMarkerTypeEnum typeEnum = (BerthMarkerTypeEnum) getNewValue(YardField.BHM_TYPE, inFcs);
            inFcs.removeFieldChange(YardField.BHM_TYPE);

            // Location
            Geometry location = (Geometry) getNewValue(YardField.BHM_LOCATION, inFcs);

            // We need to create a new BerthMarker
            bm = BerthMarker.createBerthMarker(berth, markerName, typeEnum);

            // Set the location separately
            bm.updateLocation(location);

        } else {
            // This is an existing berth marker that will be updated
            bm = (BerthMarker) ha.load(BerthMarker.class, inBerthMarkerGkey);
        }

        // Now apply all the field changes and persist the changes
        bm.applyFieldChanges(inFcs);
        // Both new and existing markers go through update. A new marker is therefore expected to
        // be known to the session already by this point.
        ha.update(bm);

        return bm.getBhmGkey();
    }

    @Override
    public Serializable createBerthMarkerCopy(UserContext inUserContext, MessageCollector inMc, Serializable inSourceBerthMarkerKey, FieldChanges inFcs) {

        HibernateApi ha = HibernateApi.getInstance();

        BerthMarker sourceBm = (BerthMarker) ha.load(BerthMarker.class, inSourceBerthMarkerKey);
        BerthMarker cloneBm = new BerthMarker();

        // The target model gkey comes from the field changes and is passed into the shallow copy.
        // The remaining changes are then applied on top of the copied values.
        Serializable yardMdlGkey = (Serializable) getNewValue(YardCompoundField.BHM_MODEL, inFcs);

        // Copy the values from the source marker into the clone
        sourceBm.shallowCopy(BerthMarker.class, yardMdlGkey, 1L, cloneBm);

        cloneBm.applyFieldChanges(inFcs);

        ha.saveOrUpdate(cloneBm);

        return cloneBm.getBhmGkey();
    }


    @Override
    public void moveBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthMarkerGkey, Double inDx, Double inDy) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        BerthMarker bm = (BerthMarker) hibernateApi.load(BerthMarker.class, inBerthMarkerGkey);

        // Translate the marker location
        AffineTransformation translation = AffineTransformation.translationInstance(inDx, inDy);
        // The stored geometry is cloned and translated, and the copy is applied through
        // updateLocation. This way the marker's current value is not changed in place behind the
        // setter.
        Geometry bmLocation = (Geometry) bm.getBhmLocation().clone();
        bmLocation.apply(translation);
        bm.updateLocation(bmLocation);
        hibernateApi.update(bm);

    }

    @Override
    public QueryResult getBerthMarkersForBerths(UserContext inUserContext, MessageCollector inMc, Serializable[] inBerthGkeys) {

        // Only these fields are fetched for each marker. The vertex ids come through compound
        // fields.
        MetafieldIdList requiredFields = new MetafieldIdList();
        requiredFields.add(YardField.BHM_NAME);
        requiredFields.add(YardField.BHM_LOCATION);
        requiredFields.add(YardCompoundField.BHM_INGRESS_VERTEX_ID);
        requiredFields.add(YardCompoundField.BHM_EGRESS_VERTEX_ID);

        return Berth.findAllBerthMarkersFromBerth(inBerthGkeys, requiredFields);

    }

    @Override
    public void updateYardBinModel(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
        final HibernateApi hibernateApi = HibernateApi.getInstance();
        // get rather than load, so a missing model can be reported with a BizFailure instead of a
        // proxy error later on.
        final YardBinModel yardBinModel = (YardBinModel) hibernateApi.get(YardBinModel.class, inYardModelGkey);
        if (yardBinModel == null) {
            throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_MODEL, null, inYardModelGkey);
        } else {
            final Double longitude = yardBinModel.getAbnGeodeticAnchorLongitude();
            final Double latitude = yardBinModel.getAbnGeodeticAnchorLatitude();
            final Double orientation = yardBinModel.getAbnGeodeticAnchorOrientation();

            // Once a geodetic anchor value is set, changes to it are dropped silently, so this
            // call can only fill in anchor values that are still null. Other fields in the same
            // changes are still applied.
            if (longitude != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
            }
            if (latitude != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
            }
            if (orientation != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
            }

            yardBinModel.applyFieldChanges(inFieldChanges);
            hibernateApi.update(yardBinModel);
        }
    }

    @Override
    public Serializable createPrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inPrestageGroupGkey, FieldChanges inFieldChanges) {

        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Load the block
        Serializable stackBlocGkey = (Serializable) getNewValue(YardField.PSL_BLOCK, inFieldChanges);
        StackBlock stackBlock = (StackBlock) hibernateApi.load(StackBlock.class, stackBlocGkey);

        // Load the group
        PrestageGroup prestageGroup = (PrestageGroup) hibernateApi.load(PrestageGroup.class, inPrestageGroupGkey);

        PrestageLocation prestageLocation = PrestageLocation.createPrestageLocation(prestageGroup, stackBlock);
        // The display rectangle is derived from the same field changes right after creation, so
        // the new location never exists without one.
        updatePrestageLocationDisplayRectangle(inUserContext, inMessageCollector, prestageLocation, inFieldChanges);
        return prestageLocation.getPslGkey();
    }

    @Override
    public Serializable createOrUpdateTrackPlan(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a track plan, the field changes will contain the name of the track plan.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
        Serializable trackPlanGkey = null;
        // A null entity gkey means create. Otherwise this delegates to updateTrackPlan, which
        // ignores the model gkey.
        if (inEntityGkey == null) {
            // Create the new track plan object

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate track plan already exists
            checkDuplicateTrackPlan(inUserContext, inMc, inYardModelGkey, binName);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardBinModel, binName);
            // The standard and alternate internal names are computed from the bin after it is
            // found or created, and they replace whatever names it carried.
            trackPlan.updateName(trackPlan.computeInternalBinName(BinNameTypeEnum.STANDARD));
            trackPlan.updateNameAlt(trackPlan.computeInternalBinName(BinNameTypeEnum.ALTERNATE));

            // Ancestors are generated before the field changes are applied and the plan is saved.
            trackPlan.generateBinAncestors();
            trackPlan.applyFieldChanges(inFieldChanges);

            // Save and return the track plan's gkey
            ha.saveOrUpdate(trackPlan);
            trackPlanGkey = trackPlan.getAbnGkey();

        } else {
            trackPlanGkey = updateTrackPlan(inUserContext, inMc, inEntityGkey, inFieldChanges);
        }

        return trackPlanGkey;
    }

    @Override
    public
    @NotNull
    Serializable updateTrackPlan(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable inTrackPlanGkey, @NotNull FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Get the Track Plan
        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        // When no plan is found, the caller's gkey is returned unchanged rather than raising an
        // error.
        if (trackPlan == null) {
            // No track plan found, just return the gkey passed
            return inTrackPlanGkey;
        }

        // Apply the fields and update
        trackPlan.applyFieldChanges(inFieldChanges);
        hibernateApi.update(trackPlan);

        // Display geometries only depend on the right-to-left spot flag here, so they are
        // regenerated only when that field changed. This happens after the update, so the new
        // value is in place.
        if (inFieldChanges.hasFieldChange(YardField.TPP_SPOTS_SHOW_R2_L)) {
            regenerateDisplayGeometriesForTrackPlan(inUserContext, inMc, inTrackPlanGkey);
        }

        return trackPlan.getAbnGkey();
    }

    @Override
    public Serializable createOrUpdateBerth(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a berth, the field changes will contain the name of the berth.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

        Berth berth;
        // Create path: unlike track plans and non-stack blocks, no ancestor generation is done for
        // berths here.
        if (inEntityGkey == null) {

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate berth already exists
            checkDuplicateBerth(inUserContext, inMc, inYardModelGkey, binName);

            // Create the new berth object
            berth = Berth.findOrCreateBerth(yardBinModel, binName);
            berth.updateName(berth.computeInternalBinName(BinNameTypeEnum.STANDARD));
            berth.updateNameAlt(berth.computeInternalBinName(BinNameTypeEnum.ALTERNATE));
        } else {

            // Berth exists, load it.
            berth = (Berth) ha.load(Berth.class, inEntityGkey);
        }

        // Apply the fields and save the berth.
        berth.applyFieldChanges(inFieldChanges);
        // saveOrUpdate covers both the newly created berth and the loaded one.
        ha.saveOrUpdate(berth);

        return berth.getAbnGkey();
    }

    @Override
    public Serializable createOrUpdateNonStackBlock(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a non-stack block, the field changes will contain the name of the block.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

        NonStackBlock block;
        if (inEntityGkey == null) {

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate yard block already exists
            checkDuplicateYardBlock(inUserContext, inMc, inYardModelGkey, binName);

            // Create the new block object
            block = NonStackBlock.findOrCreateNonStackBlock(yardBinModel, binName);
            block.updateName(block.computeInternalBinName(BinNameTypeEnum.STANDARD));
            block.updateNameAlt(block.computeInternalBinName(BinNameTypeEnum.ALTERNATE));
            // Ancestors are generated only for new blocks. Existing blocks keep their current
            // hierarchy.
            block.generateBinAncestors();
        } else {

            // Block exists, load it.
            block = (NonStackBlock) ha.load(NonStackBlock.class, inEntityGkey);
        }

        // Apply the fields and save the block.
        block.applyFieldChanges(inFieldChanges);
        ha.saveOrUpdate(block);

        return block.getAbnGkey();
    }

}

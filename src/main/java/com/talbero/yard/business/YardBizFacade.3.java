package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.BerthsTextFileWriter;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardModelWriter;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Portal facade for yard-model editing and queries. Each call loads the entities it needs by gkey
 * and hands the work to the yard manager, the inventory finder or the model writers. The
 * UserContext argument is accepted but never read in this class.
 */
public class YardBizFacade implements IYardBizFacade {

	private static final Logger LOGGER = Logger.getLogger(YardBizFacade.class);

	@Override
	public List<ValueHolder> getYardUfvsWithinPolygon(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                  Serializable inYardGkey,
	                                                  MetafieldIdList inMetafieldIdList,
	                                                  Geometry inPolygon) {

		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);

		IYardInventoryFinder finder = (IYardInventoryFinder)Roastery.getBean("yardInventoryFinder");
		return finder.findValuesForUfvsOverlappingPolygon(yard, inMetafieldIdList, inPolygon);
	}

	@Override
	public List<ValueHolder> getYardUfvsWithinXYCircle(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardGkey,
	                                                   MetafieldIdList inMetafieldIdList,
	                                                   Double inCircleCenterXCm,
	                                                   Double inCircleCenterYCm,
	                                                   Double inCircleRadiusCm) {

		// The circle is approximated as a polygon around the centre, and the search returns units
		// overlapping that polygon.
		GeometryFactory geometryFactory = new GeometryFactory();
		Point centerPoint = geometryFactory.createPoint(new Coordinate(inCircleCenterXCm, inCircleCenterYCm));
		Geometry circle = JTSUtils.createCircle(centerPoint, inCircleRadiusCm);

		return getYardUfvsWithinPolygon(inUserContext, inMessageCollector, inYardGkey,
		                         inMetafieldIdList, circle);

	}

	@Override
	public List<ValueHolder> getYardUfvsWithinLatLongCircle(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                        Serializable inYardGkey,
	                                                        MetafieldIdList inMetafieldIdList,
	                                                        Double inCircleCenterLatDeg,
	                                                        Double inCircleCenterLongDeg,
	                                                        Double inCircleRadiusCm) {

		DomainQuery dq = QueryUtils.createDomainQuery("Yard")
			                 .addDqPredicate(PredicateFactory.pkEq(inYardGkey))
		                     .addDqField(ArgoField.YRD_BIN_MODEL);

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		// Reads only the bin-model gkey of the yard through a value query and assumes the yard
		// exists. With no row, getValue(0, …) has nothing to return.
		Long abnGkey = (Long) qr.getValue(0, ArgoField.YRD_BIN_MODEL);
		YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, abnGkey);
		// Latitude and longitude are mapped into the yard model's XY frame at zero elevation, so
		// the radius is in centimetres in that same frame, as in the XY-circle variant.
		Point yardXyzPoint = yardBinModel.getXYPointFromGeoPoint(new GeoPoint(inCircleCenterLatDeg, inCircleCenterLongDeg, 0.0));

		Geometry circle = JTSUtils.createCircle(yardXyzPoint, inCircleRadiusCm);

		return getYardUfvsWithinPolygon(inUserContext, inMessageCollector, inYardGkey,
		                         inMetafieldIdList, circle);
	}

	@Override
	public Serializable createOrUpdateStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                Serializable inYardModelGkey,
	                                                Serializable inStackBlockGkey,
	                                                FieldChanges inFieldChanges,
	                                                Double inAnchorXcm, Double inAnchorYcm) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel)hibernateApi.load(YardBinModel.class, inYardModelGkey);
		StackBlock stackBlock;
		IYardManager manager = getYardManager();
		// A null stack block gkey means create. Otherwise the existing block is loaded and
		// updated. Either way the block's bin gkey is returned.
		if (inStackBlockGkey == null) {
			stackBlock = manager.createStackBlock(yardBinModel, inFieldChanges, inAnchorXcm, inAnchorYcm);
		} else {
			stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);
			stackBlock = manager.updateStackBlock(stackBlock, inFieldChanges, inAnchorXcm, inAnchorYcm);
		}
		return  stackBlock.getAbnGkey();
	}

	@Override
	public void createOrUpdateYardSectionsForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                    Serializable inStackBlockGkey,
	                                                    FieldChanges inFieldChanges) {

		HibernateApi hibernateApi = HibernateApi.getInstance();
		StackBlock stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);
		// All four row and column changes must be present in the FieldChanges. A missing one makes
		// getFieldChange return nothing to read a new value from.
		Integer firstRow = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW).getNewValue();
		Integer lastRow = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW).getNewValue();
		Integer firstColumn = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN).getNewValue();
		Integer lastColumn = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN).getNewValue();

		try {
			getYardManager().createOrUpdateYardSectionsAndStacksForStackBlock(stackBlock, firstRow, lastRow,
																			firstColumn, lastColumn, inFieldChanges);
		} catch (BizViolation inViolation) {
			inMessageCollector.registerExceptions(inViolation);
		}
	}

	@Override
	public void regenerateGeometriesForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
									Serializable inStackBlockGkey) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		StackBlock stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);

		getYardManager().setDefaultGeometriesForStackBlock(stackBlock);
	}

	@Override
	public void regenerateDisplayGeometriesForTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                    @NotNull Serializable inTrackPlanGkey) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		TrackPlan trackPlan = (TrackPlan)hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		// load is expected to yield null for a missing plan here. That case is only logged; no
		// geometry is regenerated and no error is reported to the caller.
		if (trackPlan == null) {
			LOGGER.warn("Cannot regenerate Track Plan geometries. Failed to load Track Plan with Gkey = " + inTrackPlanGkey.toString());
		} else {
			// Both the rail track and the prestage location display geometries are rebuilt from
			// the same track plan bin.
			getYardManager().regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
			getYardManager().regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
		}
	}

	@Override
	public void synchBinsOnUFVsAndWisWithSlotNames(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                   Serializable inYardGkey) {
		YardBinInventoryQueryManager.synchBinsOnUFVsAndWisWithSlotNames(inUserContext, inYardGkey);
	}

	@Override
	public Long createOrUpdateYardVertex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelKey,String inGraphName,
			FieldChanges inFieldChanges, List<ValueObject> inEdgesIntersected) {

		Serializable vertexGkey = (Serializable) getNewValue(GraphField.GRV_GKEY, inFieldChanges);
		String vertexIdOrGkey = (String) getNewValue(YardBizMetafield.GRV_ID_UI_VALUE, inFieldChanges);
		// The raw UI value and its database form are both passed on, because the field may hold
		// either a vertex id or a gkey.
		String vtxIdInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexIdOrGkey);

		// A leading plus or minus is reported to the collector, but the call carries on. The
		// vertex is still created or updated, so callers must check the collector for the
		// violation.
		if ((vertexIdOrGkey != null && (vertexIdOrGkey.startsWith("+") || vertexIdOrGkey.startsWith("-")))) {
			inMessageCollector.appendMessage(BizViolation.create(YardPropertyKeys.VERTEX_ID_CAN_NOT_START_WITH_PLUS_OR_MINUS, null));
		}
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelKey);
		GraphVertex vertex = getYardManager().createOrUpdateYardVertex(inGraphName, inFieldChanges, inEdgesIntersected, vertexGkey, vertexIdOrGkey, vtxIdInDbFormat, yardModel);

		return vertex.getGrvGkey();
	}

	@Override
	public QueryResult findAllVerticesFromOwningBin(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                Serializable inOwningBinGkey, String inGraphName,
	                                                MetafieldIdList inRequiredFields) {

		QueryResult qr = GraphVertex.getAllVerticesFromOwningBin(inOwningBinGkey, inGraphName, inRequiredFields);

		return qr;

	}

	@Override
	public Map<String, List<ValueObject>> getSegregatedYardPathsForUi(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOwningBinGkey, String inGraphName, MetafieldIdList inRequiredFields) {
		QueryResult qr = GraphPath.getAllGraphPathsFromOwningBin(inOwningBinGkey, inGraphName, inRequiredFields);
		YardPathSegregator pathSegregator = new YardPathSegregator(qr.getRetrievedResults());
		return pathSegregator.segregatePaths();
	}

	@Override
	public List<Serializable> processYardNodePath(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelKey,
			FieldChanges inFieldChanges,Serializable[] inIntersectedVtxGkeys,List<LineString> inPathSections,List<ValueObject> inFromVtxIntersectedEdges,List<ValueObject> inToVtxIntersectedEdges,String inGraphName) {

		List<Serializable> pathGkeys = new ArrayList<Serializable>();
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelKey);
		pathGkeys = getYardManager().processYardNodePath(inFieldChanges, inIntersectedVtxGkeys, inPathSections, inFromVtxIntersectedEdges, inToVtxIntersectedEdges, yardModel, inGraphName);
		return  pathGkeys;
	}

	@Override
	public void updateYardPath(UserContext inUserContext, MessageCollector inMessageCollector,
	                           Long[]inPathGkeys, FieldChanges inFieldChanges) {

		// The gkeys are applied in array order, and that order decides which path gets which
		// direction of the path space below.
		for (Long gkey : inPathGkeys) {
			GraphPath path = (GraphPath)HibernateApi.getInstance().load(GraphPath.class, gkey);
			path.applyFieldChanges(inFieldChanges);
			HibernateApi.getInstance().update(path);

			// When several paths share one set of changes and a path space is among them, the line
			// is reversed after each path. With two gkeys, the first path gets the line as drawn
			// and the second gets it reversed, which suits the pair of opposite paths in a two-way
			// segment. With three or more, the direction alternates. The reversal writes back into
			// the caller's FieldChanges, so the caller sees the flipped line once the loop ends.
			if (inPathGkeys.length > 1 && inFieldChanges.getFieldChange(GraphField.GRE_PATH_SPACE) != null) {
				LineString pathSpace = (LineString) inFieldChanges.getFieldChange(GraphField.GRE_PATH_SPACE).getNewValue();
				inFieldChanges.setFieldChange(GraphField.GRE_PATH_SPACE, pathSpace.reverse());
			}
		}
	}

	@Override
	public byte[] generateCompiledYardFileForYardModel(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardBinModelGkey) {
		return new YardModelWriter().getYardModelBlobBytes(inYardBinModelGkey);
	}

	@Override
	public byte[] generateCompiledYardFileForYardModel(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardBinModelGkey, Observer inProgressObserver){
		YardModelWriter yardModelWriter = new YardModelWriter();
	    // The observer is registered before the blob is built, so it receives progress notices for
	    // the whole write.
	    yardModelWriter.addObserver(inProgressObserver);
	    return yardModelWriter.getYardModelBlobBytes(inYardBinModelGkey);
	}

	@Override
	public byte[] generateBerthsTextFileForYard(UserContext inUserContext,
	                                            MessageCollector inMessageCollector,
	                                            Serializable inYardGkey) {
		BerthsTextFileWriter berthsTextFileWriter = new BerthsTextFileWriter();
		return berthsTextFileWriter.getBerthsTextBytesGivenYardGkey(inYardGkey);
	}

	@Override
    public void deleteYardBin(UserContext inUserContext,
                              MessageCollector inMessageCollector,
                              Serializable inYardBinGkey,
                              boolean inDatabaseDelete) {

        AbstractBin.deleteBinAndOwnedObjects(inYardBinGkey, inMessageCollector, inDatabaseDelete);
    }

    @Override
    public void forceDeleteYardBin(UserContext inUserContext,
                              MessageCollector inMessageCollector,
                              Serializable inYardBinGkey) {

        YardModelDeleter yardModelDeleter = (YardModelDeleter)Roastery.getBean("yardModelDeleter");
        yardModelDeleter.forceDeleteBinOwnedObjects(inYardBinGkey, inMessageCollector);
    }

	@Override
	public void deleteBinModels(UserContext inUserContext,
	                               MessageCollector inMessageCollector,
	                               List<HibernatingObjRef> inObjsToDelete,
	                               boolean inDatabaseDelete) {

		for (HibernatingObjRef objRef : inObjsToDelete) {
			Serializable objGkey = objRef.getObjGkey();
			Class objClass = objRef.getEntityClass();

            // get is used rather than load, so refs whose entity is already gone are skipped
            // instead of raising an error. That matters when an earlier delete in the same list
            // has cascaded to a later entry.
            HibernatingEntity objToDelete = (HibernatingEntity)HibernateApi.getInstance().get(objClass, objGkey);
            if (objToDelete != null) {
	            // Foreign-key references have to be cleared before the delete, otherwise a delete
	            // of a bin that is still referenced would fail.
	            if (objToDelete instanceof AbstractBin) {
		            ((AbstractBin)objToDelete).clearFKRefsBeforeDelete();
	            } else if (objToDelete instanceof GraphVertex) {
		            Serializable vertexGkey = ((GraphVertex)objToDelete).getGrvGkey();
		            //Set Ingress and egress Vertexes of path as null.
		            Serializable[] linkedYardBinPathGkeys = YardBinPath.getAllBinPathsLinkedToVertex(vertexGkey);
		            for (Serializable pathGkey : linkedYardBinPathGkeys) {
			            YardBinPath binPath = (YardBinPath) HibernateApi.getInstance().get(YardBinPath.class, pathGkey);
			            if (binPath != null) {
				            binPath.setFieldValue(Objects.requireNonNull(YardField.BPH_INGRESS_VERTEX), null);
				            binPath.setFieldValue(Objects.requireNonNull(YardField.BPH_EGRESS_VERTEX), null);
			            }
		            }
	            }
                HibernateApi.getInstance().delete(objToDelete, inDatabaseDelete);
            }
        }
	}

	@Override
	public List<Serializable> getBinsToDelete (UserContext inUserContext,
	                                          MessageCollector inMessageCollector,
	                                          Serializable inTopBinGkey) {

		List<Serializable> ownedBins = new ArrayList<Serializable>();
		AbstractBin binToDelete = (AbstractBin)HibernateApi.getInstance().get(AbstractBin.class, inTopBinGkey);
		if (binToDelete != null) {
			// An unknown gkey yields an empty list. For a known bin the result comes from the
			// bin's own owned-bin lookup.
			return Arrays.asList(binToDelete.findOwnedBinGkeys(null, false));
		}
		return ownedBins;
	}

	@Override
	public Long convertYardPathToTwoWayPath(UserContext inUserContext,
	                                        MessageCollector inMessageCollector,
	                                        Serializable inExistingPathGkey) {
		GraphPath existingPath = null, newPath = null;
		existingPath = (GraphPath) HibernateApi.getInstance().get(GraphPath.class,inExistingPathGkey);
		if (existingPath != null) {
			// The new path runs from the old path's to-vertex to its from-vertex and copies its
			// direct distance. Its geometry must be reversed to match, so the line starts at the
			// new from-vertex.
			Geometry newPathSpace = existingPath.getGrePathSpace().reverse();
			newPath = GraphPath.createGraphPath(existingPath.getGreOwningGraph(),existingPath.getGreToVertex(),existingPath.getGreFromVertex(),existingPath.getGreDirectDistanceM(),newPathSpace);
		}
		// Returns null when no path exists for the given gkey; nothing is created in that case.
		return newPath != null ? newPath.getGreGkey() : null;
	}

	@Override
	public Serializable createOrUpdateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector,
	                                            Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
		return getYardManager().createOrUpdateRailTrack(inTrackPlanGkey, inFieldChanges);
	}

	@Override
	public Serializable createCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
		return getYardManager().createCraneTrack(inTrackPlanGkey, inFieldChanges);
	}

	@Override
	public Serializable updateCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inCraneTrackGkey, FieldChanges inFieldChanges) {
		return getYardManager().updateCraneTrack(inCraneTrackGkey, inFieldChanges);
	}

	@Override
	public QueryResult getAllRailTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                 Serializable[] inTrackPlanGkeys) {

		// Only polygon, parent, name and subtype are fetched. Callers that need other fields must
		// request them separately.
		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(BinField.ABN_POLYGON);
		requiredFields.add(BinField.ABN_PARENT_BIN);
		requiredFields.add(BinField.ABN_NAME);
		requiredFields.add(BinField.ABN_SUB_TYPE);

		return RailTrack.findAllRailTracksFromPlan(inTrackPlanGkeys, requiredFields);
	}

	@Override
	public QueryResult getAllCraneTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                  Serializable[] inTrackPlanGkeys) {

		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(BinField.ABN_POLYGON);
		requiredFields.add(BinField.ABN_PARENT_BIN);
		requiredFields.add(BinField.ABN_NAME);
		requiredFields.add(BinField.ABN_SUB_TYPE);
		return CraneTrack.findAllCraneTracksForTrackPlans(inTrackPlanGkeys, requiredFields);
	}

	@Override
	public List<ValueObject> getConnectionPointsForYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
		return getConnectionPointsForYardBin(inBinGkey);
	}

	/**
	 * Collects connection points for a bin, walking the bin tree recursively. A yard model
	 * recurses into each active child bin. A stack block and a yard section use their own lookups.
	 * Any other bin with a geometry gives one point at its centroid. A bin with no row, or a plain
	 * bin without geometry, gives an empty list.
	 */
	public List<ValueObject> getConnectionPointsForYardBin(Serializable inBinGkey){
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<>();
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
				.addDqField(BinField.ABN_NAME)
				.addDqField(BinField.ABN_POLYGON)
				.addDqField(BinField.ABN_SUB_TYPE)
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inBinGkey));

		QueryResult qr = hibernateApi.findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) {
			return vaos;
		}

		// This gkey could be a YardBins GKey
		Serializable primaryKey = (Serializable) qr.getValue(0, qr.getPrimaryKeyField());
		String binName = (String) qr.getValue(0, BinField.ABN_NAME);
		String binSubType = (String) qr.getValue(0, BinField.ABN_SUB_TYPE);
		Geometry binGeometry = (Geometry) qr.getValue(0, BinField.ABN_POLYGON);
		if (AbstractBin.isBinSubTypeInstanceOf(binSubType, YardBinModel.class)) {
			// Query for children
			dq = QueryUtils.createDomainQuery("AbstractBin")
					.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBinGkey));
			// Only active children are followed, so obsolete bins add no connection points.
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
			qr = hibernateApi.findValuesByDomainQuery(dq);
			if (qr != null && qr.getTotalResultCount() > 0) {
				// Each child goes through this same method, so a child that is itself a yard model
				// is expanded in turn.
				for (int i = 0; i < qr.getTotalResultCount(); i++) {
					Serializable childBinGkey = (Serializable) qr.getValue(i, qr.getPrimaryKeyField());
					vaos.addAll(getConnectionPointsForYardBin(childBinGkey));
				}
			}
		} else if (AbstractBin.isBinSubTypeInstanceOf(binSubType, StackBlock.class)) {
			vaos.addAll(getConnectionPointsForStackBlock(primaryKey));
		} else if (AbstractBin.isBinSubTypeInstanceOf(binSubType, YardSection.class)) {
			vaos.addAll(getConnectionPointsForStackBlockSections(null, primaryKey, null, null));
		} else if (binGeometry != null) {
			ValueObject vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(primaryKey);
			vao.setFieldValue(BinField.ABN_NAME, binName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, binGeometry.getCentroid());
			// The path index defaults to 0
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);
		}
		return vaos;
	}
}

package com.talbero.yard.business;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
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
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardBizFacade implements IYardBizFacade {

	@Override
	public String[] generateVertexId(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, int inIdCount, String inAutoGenVertexIdPrefix) {
		// Returns inIdCount ids with the given prefix that are unique within the yard model.
		return GraphVertexIdProcessor.generateUniqueVertexIds(inYardModelGkey, inIdCount, inAutoGenVertexIdPrefix);
	}

	@Override
	public Boolean vertexAlreadyExists(UserContext inUserContext, MessageCollector inMc, String inVtxId, Serializable inYardModelGkey) {
		GraphVertex vertex = GraphVertex.findVertexByIdAndOwningBin(inVtxId, inYardModelGkey);
		return vertex != null;
	}

	@Override
	public List<HibernatingObjRef> getBinObjRefsInDeleteOrder(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTopBinGkey) {
		List<HibernatingObjRef> keysForObjectsToDelete = new ArrayList<HibernatingObjRef>();
		// get is used rather than load, so a missing bin yields an empty list instead of an error.
		AbstractBin binToDelete = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inTopBinGkey);
		if (binToDelete != null) {
			binToDelete.addOwnedObjectKeysToListInDeleteOrder(keysForObjectsToDelete, false, false);
			binToDelete.clearFKRefsBeforeDelete();
		}
		return keysForObjectsToDelete;
	}

	@Override
	public void deleteBinModelObjsInOrder(UserContext inUserContext, MessageCollector inMessageCollector, List<HibernatingObjRef> inObjsToDelete, boolean inDatabaseDelete) {
		// Objects are deleted strictly in list order, and entries already gone are skipped. Bins
		// clear their FK references again just before their own delete.
		for (HibernatingObjRef objRef : inObjsToDelete) {
			Serializable objGkey = objRef.getObjGkey();
			Class objClass = objRef.getEntityClass();
			HibernatingEntity objToDelete = (HibernatingEntity) HibernateApi.getInstance().get(objClass, objGkey);
			if (objToDelete != null) {
				if (objToDelete instanceof AbstractBin) {
					((AbstractBin) objToDelete).clearFKRefsBeforeDelete();
				}
				HibernateApi.getInstance().delete(objToDelete, inDatabaseDelete);
			}
		}
	}

	@Override
	public List<ValueHolder> getAllNullSpatialYardBlocks(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, MetafieldIdList inFields) {
		// Active, non-logical blocks directly under the yard model that have no polygon yet.
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin");
		dq.addDqFields(inFields); 
		dq.addDqPredicate(PredicateFactory.isNull(BinField.ABN_POLYGON));
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
		dq.addDqPredicate(PredicateFactory.ne(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public List<ValueHolder> getAllNullSpatialBerthMarkers(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, MetafieldIdList inRequiredFields) {
		DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
				.addDqFields(inRequiredFields)
				.addDqPredicate(PredicateFactory.isNull(YardField.BHM_LOCATION))
				.addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public List<ValueHolder> getAllNullSpatialVertices(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
				.addDqField(GraphField.GRV_ID)
				.addDqPredicate(PredicateFactory.isNull(GraphField.GRV_LOCATION))
				.addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public Serializable updatePrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inPrestageLocationGkey, FieldChanges inFieldChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		PrestageLocation prestageLocation = (PrestageLocation) hibernateApi.load(PrestageLocation.class, inPrestageLocationGkey);

		// Update stack gkey if needed
		if (inFieldChanges.hasFieldChange(YardField.PSL_BLOCK)) {
			Serializable stackGkey = (Serializable) inFieldChanges.getFieldChange(YardField.PSL_BLOCK).getNewValue();
			prestageLocation.setFieldValue(YardField.PSL_BLOCK, stackGkey);
		}

		// Update display rectangle
		updatePrestageLocationDisplayRectangle(inUserContext, inMessageCollector, prestageLocation, inFieldChanges);
		hibernateApi.update(prestageLocation);
		return inPrestageLocationGkey;
	}

	private void updatePrestageLocationDisplayRectangle(UserContext inUserContext, MessageCollector inMessageCollector, PrestageLocation inOutPrestageLocation, FieldChanges inFieldChanges) {
		Geometry displayRectangle = null;
		TrackPlan trackPlan = inOutPrestageLocation.getPslPrestageGroup().getPsgTrackPlan();
		// The rectangle is rebuilt only when all four offsets arrive in this change set. Otherwise
		// the display geometry of every prestage location in the track plan is regenerated
		// instead.
		if (hasMandatoryFields(inFieldChanges, new MetafieldId[]{YardBizMetafield.PSL_TOP_OFFSET, YardBizMetafield.PSL_BOTTOM_OFFSET, YardBizMetafield.PSL_LEFT_OFFSET, YardBizMetafield.PSL_RIGHT_OFFSET})) {
			Long pslTopOffset = (Long) getNewValue(YardBizMetafield.PSL_TOP_OFFSET, inFieldChanges);
			Long pslBottomOffset = (Long) getNewValue(YardBizMetafield.PSL_BOTTOM_OFFSET, inFieldChanges);
			Long pslLeftOffset = (Long) getNewValue(YardBizMetafield.PSL_LEFT_OFFSET, inFieldChanges);
			Long pslRightOffset = (Long) getNewValue(YardBizMetafield.PSL_RIGHT_OFFSET, inFieldChanges);
			// Width and height come from offset differences: top 10, bottom 50, left 20, right 80
			// gives height 40 and width 60, with the corner at (left, bottom). If any offset is
			// null, unboxing throws, so the guard above must ensure all four are present.
			displayRectangle = JTSUtils.createRectangle(new Coordinate(pslLeftOffset, pslBottomOffset), pslBottomOffset - pslTopOffset, pslRightOffset - pslLeftOffset);
			inOutPrestageLocation.setFieldValue(YardField.PSL_DISPLAY_RECTANGLE, displayRectangle);
		} else {
			getYardManager().regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
		}
	}

	@Override
	public Serializable updateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inRailTrackGkey, FieldChanges inFieldChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		RailTrack track = (RailTrack) hibernateApi.load(RailTrack.class, inRailTrackGkey);
		MetafieldId[] mandatoryFields = new MetafieldId[]{YardBizMetafield.TPT_TOP_OFFSET, YardBizMetafield.TPT_WIDTH, YardBizMetafield.TPS_LEFT_OFFSET, YardBizMetafield.TPS_LENGTH};
		if (hasMandatoryFields(inFieldChanges, mandatoryFields)) {
			// Spots are fetched before the boundary update because the new track and spot display
			// boundaries are computed together from the same four values.
			List<TrackSpot> spots = TrackSpot.findAllSpotsForTrack(inRailTrackGkey, true);
			Long trackTopOffset = (Long) getNewValue(YardBizMetafield.TPT_TOP_OFFSET, inFieldChanges);
			Long trackWidthPixels = (Long) getNewValue(YardBizMetafield.TPT_WIDTH, inFieldChanges);
			Long spotLeftOffset = (Long) getNewValue(YardBizMetafield.TPS_LEFT_OFFSET, inFieldChanges);
			Long spotLengthPixels = (Long) getNewValue(YardBizMetafield.TPS_LENGTH, inFieldChanges);
			YardUtils.updateFixedTrackAndSpotDisplayBoundary(track, spots, trackTopOffset, trackWidthPixels, spotLeftOffset, spotLengthPixels);
		}
		// The offset and size fields are not real columns of the track. They are stripped even
		// when not all four were present, so applyFieldChanges never sees them.
		removeFieldChanges(mandatoryFields, inFieldChanges);
		track.applyFieldChanges(inFieldChanges);
		hibernateApi.update(track);
		return inRailTrackGkey;
	}

	@Override
	public String computeTrackBinName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, String inRailTrackCode) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		return RailTrack.computeBinNameFromPlanAndTrackName(trackPlan, inRailTrackCode);
	}

	/**
	 * Throws a wrapped BizViolation when a block with this name already exists in the yard model.
	 * Otherwise it returns normally.
	 */
	@Override
	public void checkDuplicateYardBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inBinName) {
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBinName);
		if (block != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME, null, inBinName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inTrackPlanName) {
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, inTrackPlanName);
		if (trackPlan != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_PLAN_WITH_NAME, null, inTrackPlanName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateBerth(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inBerthName) {
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, inBerthName);
		if (berth != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_BERTH_WITH_NAME, null, inBerthName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, String inTrackName) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		RailTrack track = RailTrack.findRailTrackFromPlanAndName(trackPlan, inTrackName);
		if (track != null) {
			// The message names both the track and its plan, since track names only need to be
			// unique within a plan.
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inOriginTransformId) {
		YardOriginTransform originTransform = YardOriginTransform.findOriginTransformFromParentBinAndId(inYardModelGkey, inOriginTransformId);
		if (originTransform != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.LABEL_DUPLICATE_ORIGIN_TRANSFORM, null, inOriginTransformId);
			throw BizFailure.wrap(bv);
		}
	}

	@Override
	public Serializable updateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOriginTransformGkey, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		YardOriginTransform originTransform = YardOriginTransform.hydrate(inOriginTransformGkey);
		processOriginTransformFieldChanges(inYardModelGkey, inFieldChanges, originTransform);
		return originTransform.getXyshiftGkey();
	}

	/**
	 * Long/lat values take precedence from the change set and fall back to the stored values. The
	 * X/Y fields are always overwritten with the derived centimetre point, so any X/Y supplied by
	 * the caller is discarded.
	 */
	private void processOriginTransformFieldChanges(Serializable inYardModelGkey, FieldChanges inFieldChanges, YardOriginTransform inOriginTransform) {
		Double longitude;
		if (inFieldChanges.hasFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD)) {
			longitude = (Double) getNewValue(YardField.XYSHIFT_SPATIAL_X_COORD, inFieldChanges);
		} else {
			longitude = inOriginTransform.getXyshiftSpatialXCoord();
		}
		Double latitude;
		if (inFieldChanges.hasFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD)) {
			latitude = (Double) getNewValue(YardField.XYSHIFT_SPATIAL_Y_COORD, inFieldChanges);
		} else {
			latitude = inOriginTransform.getXyshiftSpatialYCoord();
		}

		GeometryFactory gf = new GeometryFactory();
		Point xyPoint = null;
		// A coordinate missing from both the change set and the stored transform leaves xyPoint
		// null, which is reported as a conversion error below rather than saving partial data.
		if (latitude != null && longitude != null) {
			Point longLatPoint = gf.createPoint(new Coordinate(longitude, latitude));
			xyPoint = getXYPointInCmFromLongLatPoint(inYardModelGkey, longLatPoint);
		}

		if (xyPoint == null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.ERROR_CALCULATING_XY_FROM_LAT_LONG_POINT, null, inOriginTransform.getXyshiftId());
			throw BizFailure.wrap(bv);
		}

		// The old entries are removed before being set, so the derived values replace rather than
		// sit beside caller-supplied ones.
		inFieldChanges.removeFieldChange(YardField.XYSHIFT_X_COORD);
		inFieldChanges.removeFieldChange(YardField.XYSHIFT_Y_COORD);
		inFieldChanges.setFieldChange(YardField.XYSHIFT_X_COORD, xyPoint.getX());
		inFieldChanges.setFieldChange(YardField.XYSHIFT_Y_COORD, xyPoint.getY());
		inOriginTransform.applyFieldChanges(inFieldChanges);
	}

	@Override
	public Point getXYPointInCmFromLongLatPoint(Serializable inYardModelGkey, Point inLongLatPoint) {
		Point xyPoint = null;
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

		//Retrieve Reference Points
		List<YardMapReferencePoint> yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
		// With no reference points, or only one, the result is null. Callers that need a point
		// must treat null as "cannot convert".
		if (!yardMapReferencePoints.isEmpty()) {
			if (yardMapReferencePoints.size() < 2) {
				// at least 2 reference points are needed to calculate the X and Y coordinates in CM
				return xyPoint;
			} else {
				YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
				YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);
				GeometryFactory gf = new GeometryFactory();
				Point xy1 = gf.createPoint(new Coordinate(refPoint1.getYmrpMapXCoord(), refPoint1.getYmrpMapYCoord()));
				Point lonLat1 = gf.createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord(), refPoint1.getYmrpSpatialYCoord()));
				Point xy2 = gf.createPoint(new Coordinate(refPoint2.getYmrpMapXCoord(), refPoint2.getYmrpMapYCoord()));
				Point lonLat2 = gf.createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord(), refPoint2.getYmrpSpatialYCoord()));

				// The long/lat point is first mapped into map coordinates, then into centimetres.
				// Both steps are scaled against the same two reference points, so their order in
				// the list decides which pair is used.
				Point mapPoint = JTSUtils.transformLonLatCoordsToPoint(inLongLatPoint, xy1, xy2, lonLat1, lonLat2);
				xyPoint = JTSUtils.transformPointCoordsToCmPoint(mapPoint, xy1, xy2, lonLat1, lonLat2);
			}
		}
		return xyPoint;
	}

	@Override
	public Serializable createOrUpdateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOriginTransformGkey, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
		YardOriginTransform originTransform;

		// A null gkey means create. The id must be new to the yard model, or a failure is thrown
		// before findOrCreate can return an existing transform.
		if (inOriginTransformGkey == null) {
			String xyShiftId = (String) getNewValue(YardField.XYSHIFT_ID, inFieldChanges);
			checkDuplicateOriginTransform(inUserContext, inMessageCollector, inYardModelGkey, xyShiftId);
			originTransform = YardOriginTransform.findOrCreateOriginTransform(yardBinModel, xyShiftId);
		} else {
			originTransform = (YardOriginTransform) ha.load(YardOriginTransform.class, inOriginTransformGkey);
		}

		processOriginTransformFieldChanges(inYardModelGkey, inFieldChanges, originTransform);
		// processOriginTransformFieldChanges has already applied these changes. This second apply
		// repeats them on the same object.
		originTransform.applyFieldChanges(inFieldChanges);
		return originTransform.getXyshiftGkey();
	}

	@Override
	@Nullable
	public String getYardNameFromYardModel(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inYardModelGkey) {
		YardBinModel yardBinModel = YardBinModel.hydrate(inYardModelGkey);
		if (yardBinModel != null) {
			Yard yard = yardBinModel.getYrdmdlOwningYard();
			if (yard != null) {
				String yardName = yard.getYrdName();
				if (StringUtils.isNotBlank(yardName)) {
					return yardName;
				}
			}
		}
		return null;
	}

	@Override
	public void anchorRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey,
								FieldChanges inChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		RailTrack track = (RailTrack) hibernateApi.load(RailTrack.class, inRailTrackGkey);
		// The new centerline is saved first so that regeneration works from the updated line.
		Geometry trackCenterLine = (Geometry) getNewValue(BinField.ABN_CENTERLINE, inChanges);
		track.setFieldValue(BinField.ABN_CENTERLINE, trackCenterLine);
		hibernateApi.update(track);
		regenerateGeometriesForRailTrack(inUserContext, inMc, inRailTrackGkey, inChanges);
	}

	@Override
	public void cascadeNameTableToBins(UserContext inUserContext, MessageCollector inMc, Serializable[] inNameTableGkeys) {
		Serializable[] stackBlocks = StackBlock.findAllStackBlocksReferringToBinNameTable(inNameTableGkeys);
		// Blocks and sections that use any of the given name tables have the cached names of all
		// their descendants refreshed. An empty gkey array does nothing.
		for (Serializable stackBlockGkey : stackBlocks) {
			AbstractBin.updateCachedBinNamesForDescendants(inUserContext, stackBlockGkey, inMc);
		}
		Serializable[] sections = YardSection.findAllSectionsReferringToBinNameTable(inNameTableGkeys);
		for (Serializable sectionGkey : sections) {
			AbstractBin.updateCachedBinNamesForDescendants(inUserContext, sectionGkey, inMc);
		}
	}
}

package com.talbero.yard.business;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.api.ISpatialBinUtils;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardBizFacade implements IYardBizFacade {

	@Override
	public QueryResult getYardSectionsForYardBlock(UserContext inContext, MessageCollector inCollector,
										 Serializable inBlockGkey, MetafieldIdList inRequiredFields) {
		// The spatial utilities bean is looked up on every call rather than held in a field.
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("YardSection", inRequiredFields, inBlockGkey);
	}

	@Override
	public ValueHolder getYardStackFromRowColumnIndex(UserContext inUserContext, MessageCollector inCollector,
											   Serializable inBlockGkey, Long inRowIndex, Long inColumnIndex,
											   MetafieldIdList inRequiredFields) {
		// Stacks are matched by grandparent bin, so the block gkey reaches stacks through their
		// sections. Row and column must both match.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqFields(inRequiredFields)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockCompoundField.AST_ROW_INDEX, inRowIndex))
				.addDqPredicate(PredicateFactory.eq(BlockField.AST_COL_INDEX, inColumnIndex));
		// Only active records are returned; obsolete stacks are excluded.
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// If more than one active stack shares the row and column, only the first row is returned.
		// No match gives null.
		if (qr != null && qr.getTotalResultCount() > 0) {
			return qr.getValueHolder(0);
		}
		return null;
	}

	@Override
	public Long getStackBlockMinColumnIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		// Index bounds come from the yard manager. This facade adds no defaults for blocks that
		// have no stacks.
		return getYardManager().getStackBlockMinColumnIndex(inBlockGkey);
	}
	@Override
	public Long getStackBlockMaxColumnIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMaxColumnIndex(inBlockGkey);
	}
	@Override
	public Long getStackBlockMinRowIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMinRowIndex(inBlockGkey);
	}
	@Override
	public Long getStackBlockMaxRowIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMaxRowIndex(inBlockGkey);
	}

	@Override
	public QueryResult getYardStacksForYardSection(UserContext inUserContext, MessageCollector inCollector,
												   Serializable inSectionGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// The field list is fixed here, unlike the section lookup, which lets callers choose
		// fields.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("YardStack",
				new MetafieldIdList( new MetafieldId[]{
						BinField.ABN_PARENT_BIN, BinField.ABN_NAME, BinField.ABN_NAME_ALT, BlockField.AST_COL_INDEX}),
				inSectionGkey);
	}

	@Override
	public ValueHolder getYardStackValuesByPosString(UserContext inUserContext, MessageCollector inCollector,
											   Serializable inBlockGkey, String inPosString) {
		ValueHolder stackValues = null;
		// Row and column indexes are fetched alongside the names so that callers can place the
		// stack found.
		MetafieldIdList fields = new MetafieldIdList(
				new MetafieldId[]{
						BinField.ABN_PARENT_BIN, BinField.ABN_NAME, BinField.ABN_NAME_ALT, 
						BlockField.AST_COL_INDEX, BlockCompoundField.AST_ROW_INDEX});
		// try to find by name, then by alternate name
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqFields(fields)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inPosString));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) {
			// The alternate name is tried only when the primary name matches no active stack. So a
			// primary-name match always wins, even if another stack's alternate name equals the
			// same string.
			dq = QueryUtils.createDomainQuery("YardStack")
					.addDqFields(fields)
					.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
					.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, inPosString));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
			qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		}
		// If several stacks match, only the first row is returned.
		if (qr != null && qr.getTotalResultCount() > 0) {
			stackValues = qr.getValueHolder(0);
		}
		return stackValues;
	}

	@Override
	public String getYardSectionRowName(UserContext inUserContext, MessageCollector inCollector,
										Serializable inSectionGkey, BinNameTypeEnum inBinNameType) {
		YardSection section = (YardSection)
				HibernateApi.getInstance().load(YardSection.class,inSectionGkey);
		// Missing sections produce an empty string instead of null. A null row name is mapped to
		// an empty string as well.
		if (section == null) {
			return "";
		}
		String rowName = section.getRowName(inBinNameType);

		return rowName != null ? rowName : "";
	}

	@Override
	public Long getYardSectionFirstColumn(UserContext inUserContext, MessageCollector inCollector,
										  Serializable inSectionGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		// Scoping is turned off so the aggregate covers every stack under the section, not only
		// those visible in the caller's scope.
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Zero is returned when the section has no active stacks or the MIN aggregate yields null.
		// A caller cannot tell that case apart from a real first column of 0.
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public Long getYardSectionLastColumn(UserContext inUserContext, MessageCollector inCollector,
										  Serializable inSectionGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Zero is returned when there are no active stacks or the MAX is null, matching the
		// first-column query.
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}


	@Override
	public Long getYardSectionFirstTier(UserContext inUserContext, MessageCollector inCollector,
										 Serializable inSectionGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		// The first tier is the lowest per-stack minimum tier across the section's active stacks.
		// For example, stacks with minimums 1 and 2 give 1.
		dq.addDqAggregateField(AggregateFunctionType.MIN, BinField.ABN_Z_INDEX_MIN);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BinField.ABN_Z_INDEX_MIN);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public Long getYardSectionLastTier(UserContext inUserContext, MessageCollector inCollector,
			 Serializable inSectionGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		// The last tier is the highest per-stack maximum tier. For example, stacks with maximums 4
		// and 5 give 5.
		dq.addDqAggregateField(AggregateFunctionType.MAX, BinField.ABN_Z_INDEX_MAX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BinField.ABN_Z_INDEX_MAX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public String getYardStackColumnName(UserContext inUserContext, MessageCollector inCollector,
										Serializable inStackGkey, BinNameTypeEnum inBinNameTypeEnum) {
		YardStack stack = (YardStack)
				HibernateApi.getInstance().load(YardStack.class,inStackGkey);
		// An empty string stands for both a missing stack and a missing column name.
		if (stack == null) {
			return "";
		}
		String columnName = stack.getColumnName(inBinNameTypeEnum);

		return columnName != null ? columnName : "";
	}

	@Override
	public String getYardStackTierName(UserContext inUserContext, MessageCollector inCollector,
									  Serializable inStackGkey, Long inTier) {
		YardStack stack = (YardStack)
				HibernateApi.getInstance().load(YardStack.class,inStackGkey);
		// An empty string stands for both a missing stack and a missing tier name.
		if (stack == null) {
			return "";
		}
		// The tier number is passed as given, with no range check against the section's first or
		// last tier.
		String tierName = stack.getTierName(inTier);

		return tierName != null ? tierName : "";

	}

	@Override
	public QueryResult getYardBinsIntersectingPolygon(UserContext inUserContext, MessageCollector inCollector,
													 Serializable inYardModelGkey,
													 MetafieldIdList inMetafieldIdList,
													 Geometry inPolygon) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Querying "AbstractBin" lets bins of any kind that intersect the polygon be returned. The
		// final argument is passed as null.
		return spatialBinUtils.getValuesForOwnedIntersectingBins("AbstractBin", inMetafieldIdList,
				inYardModelGkey, inPolygon, null);
	}


	@Override
	public QueryResult getYardBinsIntersectingXYCircle(UserContext inUserContext, MessageCollector inCollector,
									 Serializable inModelGkey, Double inCircleCenterXCm,
									 Double inCircleCenterYCm, Double inCircleRadiusCm) {
		// Centre and radius are in centimetres in yard x/y space. A null field list is passed
		// through to the polygon query.
		Geometry circle =
				JTSUtils.createCircle(new GeometryFactory().createPoint(new Coordinate(inCircleCenterXCm, inCircleCenterYCm)), inCircleRadiusCm);
		// use getYardBinsIntersectingPolygon
		return getYardBinsIntersectingPolygon(
				inUserContext, inCollector, inModelGkey, null, circle);
	}


	@Override
	public QueryResult getYardBinsIntersectingLatLongCircle(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleCenterLatDeg, Double inCircleCenterLongDeg,
			Double inCircleRadiusCm) {
		// map the center in lat long to xyz
		Point yardXyzPoint = getXYInCmPtFromLonLat(inUserContext, inCollector, inBinModelGkey, inCircleCenterLatDeg, inCircleCenterLongDeg);
		// The centre has been converted to yard centimetres, so the radius is applied in the same
		// unit.
		return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList,
										 inCircleRadiusCm, yardXyzPoint);
	}

	/**
	 * Builds a circle of the given centimetre radius around a point already in yard x/y, then runs
	 * the polygon intersection query.
	 */
	public QueryResult getYardBinsIntersectingPolygon(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleRadiusCm, Point inYardXyzPoint) {
		Geometry circle = JTSUtils.createCircle(inYardXyzPoint, inCircleRadiusCm);
		return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList, circle);
	}

	@Override
	public QueryResult getYardBinsIntersectingLatLongCircle(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleCenterLatDeg, Double inCircleCenterLongDeg,
			Double inCircleCenterXcoord, Double inCircleCenterYcoord, Double inCircleRadiusCm) {
		// Latitude/longitude takes precedence over x/y when both pairs are supplied. A pair counts
		// only when both of its values are non-null. With neither pair complete, the result is
		// null rather than an empty result.
		if (inCircleCenterLatDeg != null && inCircleCenterLongDeg != null) {
			return getYardBinsIntersectingLatLongCircle(
					inUserContext, inCollector, inBinModelGkey, inMetafieldIdList, inCircleCenterLatDeg, inCircleCenterLongDeg, inCircleRadiusCm);
		}
		if (inCircleCenterXcoord != null && inCircleCenterYcoord != null) {
			Point yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(inCircleCenterXcoord, inCircleCenterYcoord));
			return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList,
													 inCircleRadiusCm, yardXyzPoint);
		} else {
			return null;
		}
	}



	@Override
	public ValueHolder getYardOriginTransform(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey, String inYardOriginId,
			MetafieldIdList inMetafieldIdList) {
		 // Matches on both bin model and origin id, restricted to active rows. Only the first
		 // match is returned, and no match gives null.
		 DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, inYardBinModelGkey))
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_ID, inYardOriginId))
				.addDqFields(inMetafieldIdList);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getTotalResultCount() > 0  ? qr.getValueHolder(0): null;
	}

	@Override
	public Map<String, AffineTransformation> getXYShiftAffineTransformation(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey, String inYardOriginId) {
		return getYardUtils().getXYShiftAffineTransformation(inYardBinModelGkey, inYardOriginId);
	}

	@Override
	public Map<String, Point> getMapReferencePointsXYAndLongLatPoints(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey) {
		return getYardUtils().getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getXYInCmPtFromLonLat(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
		   Double inLatDeg, Double inLonDeg) {
		// Expects the map to hold all four reference point keys read below. The conversion is
		// anchored on two reference points, each known both in yard centimetres and in
		// longitude/latitude.
		Map<String,Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(inBinModelGkey);
		Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
		Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
		Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
		Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
		// JTS coordinates are (x, y), so longitude goes first and latitude second, even though the
		// parameters arrive as latitude then longitude. Swapping them would place the point at a
		// mirrored location.
		Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inLonDeg, inLatDeg));
		return JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);
	}


	@Override
	public Point getLonLatFromXYPointInCm(UserContext inUserContext, MessageCollector inCollector, Serializable inYardModelGkey, Point inXYInCm) {
		Point xyPoint = null;
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
		List<YardMapReferencePoint>
				yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
		// At least two reference points are needed to define the transform. Only the first two in
		// list order are used, and any further ones are ignored. With fewer than two, the method
		// returns null.
		if (!yardMapReferencePoints.isEmpty() && yardMapReferencePoints.size() >= 2) {
			YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
			YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);
			GeometryFactory gf = new GeometryFactory();
			Point xy1 = gf.createPoint(new Coordinate(refPoint1.getYmrpMapXCoord(), refPoint1.getYmrpMapYCoord()));
			Point lonLat1 = gf.createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord(), refPoint1.getYmrpSpatialYCoord()));
			Point xy2 = gf.createPoint(new Coordinate(refPoint2.getYmrpMapXCoord(), refPoint2.getYmrpMapYCoord()));
			Point lonLat2 = gf.createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord(), refPoint2.getYmrpSpatialYCoord()));

			// Conversion runs in two steps: centimetres to map coordinates, then map coordinates
			// to longitude/latitude. Both steps use the same pair of reference points.
			Point mapPoint = JTSUtils.transformCmCoordsToPoint(inXYInCm, xy1, xy2, lonLat1, lonLat2);
			xyPoint = JTSUtils.transformPointCoordsToLonLat(mapPoint, xy1, xy2, lonLat1, lonLat2);
		}
		return xyPoint;
	}

	@Override
	@Nullable
	public Map<String,Serializable> findDescendantBinFromPPos(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull Serializable inBinModelGkey, @Nullable String inInternalSlotString) {
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// The slot string may be null, and the second argument is passed as null. The result may
		// be null.
		return yardBinModel.findDescendantBinFromPPos(inInternalSlotString, null);
	}

	@Override
	@NotNull
	public String getFormattedInternalYardPositionFromRefID(@NotNull UserContext inUserContext,
															@NotNull MessageCollector inCollector,
															@NotNull RefIDPosition inYardRefID){
		IArgoYardUtils yardUtils = getYardUtils();
		return yardUtils.getFormattedInternalYardPositionFromRefID(inYardRefID);
	}

	@Override
	public Point getXYPointFromGeoPoint(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
									 Double inLatDeg, Double inLongDeg) {
		YardBinModel yardBinModel = (YardBinModel)
				HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// The altitude is fixed at 0.0, so only latitude and longitude affect the resulting point.
		return yardBinModel.getXYPointFromGeoPoint(new GeoPoint(inLatDeg, inLongDeg, 0.0));
	}

	@Override
	@NotNull
	public GeoPoint getGeoPointFromXYPoint(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull Serializable inBinModelGkey, @Nullable Point inPoint) {
		YardBinModel yardBinModel = (YardBinModel)
				HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// The point may be null; how that case is handled is left to the model.
		return yardBinModel.getGeoPointFromXYPoint(inPoint);
	}

	@Override
	public ValueHolder getYardModelLatLongAnchorInfo(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Only the name and the geodetic anchor latitude, longitude and orientation are fetched
		// for the model.
		return spatialBinUtils.getBinValuesFromGkey("YardBinModel",
				new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, BinField.ABN_GEODETIC_ANCHOR_ORIENTATION}),
				inBinModelGkey);
	}

}

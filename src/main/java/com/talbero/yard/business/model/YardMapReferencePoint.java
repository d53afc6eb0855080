package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Yard map reference points linked to respective YardModel. The 2 reference points
 * will have respective X/Y coordinates and corresponding long/lat points that store
 * the GPS location.
 */
public class YardMapReferencePoint extends YardMapReferencePointHbr implements IBinCopyable,
		IObsoleteable, IDataModelNotExtensible {
	/**
	 * Map keys returned by getMapReferencePointsXYAndLongLatPoints; the PT1 keys always come from
	 * the first point the query returns, the PT2 keys from the second.
	 */
	public static final String REF_PT1_MAP_XY_PT = "refPoint1MapXYPoint";
	public static final String REF_PT1_LONG_LAT_PT = "refPoint1LongLatPoint";
	public static final String REF_PT2_MAP_XY_PT = "refPoint2MapXYPoint";
	public static final String REF_PT2_LONG_LAT_PT = "refPoint2LongLatPoint";

	/**
	 * Default constructor.
	 */
	public YardMapReferencePoint() {
		super();
		// New points start ACTIVE, so they pass the show-active filter used by the single-argument
		// finders until their state is changed.
		setYmrpLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}

	/**
	 * Passthrough method to retrieve all active Yard Map Reference Points for the given YardBinModel
	 *
	 * @param inYardBinModel The YardBinModel to find Yard Map Reference Points with
	 * @return YardMapReferencePoint Resulting list of YardMapReferencePoints
	 */
	public static List<YardMapReferencePoint> findYardMapReferencePointsForYardModel(YardBinModel inYardBinModel) {
		return findYardMapReferencePointsForYardModel(inYardBinModel, true);
	}

	/**
	 * Passthrough method to retrieve all active Yard Map Reference Points for the given YardBinModel
	 *
	 * @return YardMapReferencePoint Resulting list of YardMapReferencePoints
	 */
	public static List<YardMapReferencePoint> findYardMapReferencePointsForYardModel(Serializable inYardBinModelGkey) {
		return findYardMapReferencePointsForYardModel(inYardBinModelGkey, true);
	}

	/**
	 * Retrieve all Yard Map Reference Points for the given YardBinModel
	 *
	 * @param inYardBinModel The YardBinModel to find Yard Map Reference Points with
	 * @param inIncludeActiveFilter Whether only active Yard Map Reference Points should be returned or not
	 * @return YardMapReferencePoint Resulting list of YardMapReferencePoints
	 */
	public static List<YardMapReferencePoint> findYardMapReferencePointsForYardModel(YardBinModel inYardBinModel, boolean inIncludeActiveFilter) {
		return findYardMapReferencePointsForYardModel(inYardBinModel.getAbnGkey(), inIncludeActiveFilter);
	}

	/**
	 * Retrieve all Yard Map Reference Points for the given YardBinModel primary key.
	 *
	 * @param inYardBinModelGkey Primary key for the YardBinModel to find Yard Map Reference Points with
	 * @param inIncludeActiveFilter Whether only active Yard Map Reference Points should be returned or not
	 * @return YardMapReferencePoint Resulting list of YardMapReferencePoints
	 */
	public static List<YardMapReferencePoint> findYardMapReferencePointsForYardModel(Serializable inYardBinModelGkey, boolean inIncludeActiveFilter) {
		// Matches on the bin model gkey only; the query sets no ordering, so the order of the
		// returned list is whatever the query yields.
		DomainQuery dq = QueryUtils.createDomainQuery("YardMapReferencePoint")
				.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYardBinModelGkey));
		if (inIncludeActiveFilter) {
			// Without this filter, obsolete reference points are returned as well.
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		return (List<YardMapReferencePoint>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Retrieve all Yard Map Reference Point primary keys for the given YardBinModel primary key
	 *
	 * @param inYardBinModelGkey Primary key for the YardBinModel to find Yard Map Reference Points with
	 * @return YardMapReferencePoint Resulting list of YardMapReferencePoint primary keys
	 */
	public static Serializable[] findYardMapReferencePointGkeysForYardModel(Serializable inYardBinModelGkey, boolean inIncludeActiveFilter) {
		// Same query as the entity finder, but only primary keys are loaded.
		DomainQuery dq = QueryUtils.createDomainQuery("YardMapReferencePoint")
				.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYardBinModelGkey));
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Finds previously created reference points for the specified yard model, and creates a map key/value pair
	 * that holds the two x/y points and the corresponding long/lat points.
	 *
	 * @param inYardModelGkey primary key for the yard model being imported that has reference points.
	 * @return map of the reference point keys to their points; empty if fewer than two reference points exist
	 */
	public static final Map<String, Point> getMapReferencePointsXYAndLongLatPoints(Serializable inYardModelGkey) {
		Map<String, Point> referencePointsMap = new HashMap<String, Point>();

		// get reference points if we have 2 of them
		List<YardMapReferencePoint> yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(inYardModelGkey);
		// Only the first two points are used; with fewer than two the map is returned empty, and
		// any third or later point is ignored.
		if (!yardMapReferencePoints.isEmpty() && yardMapReferencePoints.size() >= 2) {
			YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
			YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);

			// Map X/Y go into one point and spatial X/Y into another, so each reference point
			// yields two entries and the map holds four entries in all, e.g. refPoint1 with map
			// (10, 20) and spatial (-1.5, 53.2) gives Point(10 20) and Point(-1.5 53.2).
			GeometryFactory gf = new GeometryFactory();
			// doubleValue() throws NullPointerException if any of the four coordinates of either
			// point is null.
			referencePointsMap.put(REF_PT1_MAP_XY_PT,
					gf.createPoint(new Coordinate(refPoint1.getYmrpMapXCoord().doubleValue(), refPoint1.getYmrpMapYCoord().doubleValue())));
			referencePointsMap.put(REF_PT1_LONG_LAT_PT,
					gf.createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord().doubleValue(), refPoint1.getYmrpSpatialYCoord().doubleValue())));
			referencePointsMap.put(REF_PT2_MAP_XY_PT,
					gf.createPoint(new Coordinate(refPoint2.getYmrpMapXCoord().doubleValue(), refPoint2.getYmrpMapYCoord().doubleValue())));
			referencePointsMap.put(REF_PT2_LONG_LAT_PT,
					gf.createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord().doubleValue(), refPoint2.getYmrpSpatialYCoord().doubleValue())));
		}

		return referencePointsMap;
	}

	public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
		//This MUST be called, so that new copies are directed to
		//the new yard model.
		BinCopyableUtils.shallowCopy(inClass,
				this,
				inToTopBinGkey,
				inObjToCopyTo,
				inTopBinLevel);
	}

	/**
	 * The natural key is the spatial coordinates plus the owning bin model's name; two points in
	 * one model with the same spatial X/Y share a key.
	 */
	public List<MetafieldId> getKeyFields() {
		List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
		naturalKeyFields.add(YardField.YMRP_SPATIAL_X_COORD);
		naturalKeyFields.add(YardField.YMRP_SPATIAL_Y_COORD);
		naturalKeyFields.add(YardCompoundField.YMRP_BIN_MODEL_NAME);
		return naturalKeyFields;
	}

	/**
	 * This entity owns nothing else, so only its own key is added and the filter is not consulted.
	 */
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
		inOutKeysToCopy.add(new HibernatingObjRef(YardMapReferencePoint.class, getYmrpGkey()));
	}

	/**
	 * Builds a path from this point through its bin model to that model's top-bin field for the
	 * given level; a null bin model throws NullPointerException.
	 */
	public MetafieldId getTopBinField(long inTopBinLevel) {
		AbstractBin owningBin = this.getYmrpBinModel();
		MetafieldId topBinGkeyField = owningBin.getTopBinField(inTopBinLevel);
		return MetafieldIdFactory.getCompoundMetafieldId(YardField.YMRP_BIN_MODEL, topBinGkeyField);
	}

	/**
	 * Points are matched by key fields, not by a generated name.
	 */
	public boolean hasNamingScheme() {
		return false;
	}

	/**
	 * Lifecycle access for IObsoleteable goes through the Ymrp-prefixed property, so the persisted
	 * field and the active filter stay in step.
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setYmrpLifeCycleState(inLifeCycleState);
	}

	@Override
	public LifeCycleStateEnum getLifeCycleState() {
		return getYmrpLifeCycleState();
	}
}

package com.talbero.yard.business;

import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.util.EncompassingRectangle;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardManagerPea extends BaseSessionPea implements IYardManager {

	private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

	/**
	 * Throws a BizFailure wrapping a violation when the plan already has a crane track with this
	 * name.
	 */
	private void checkDuplicateCraneTrack(Serializable inTrackPlanGkey, String inTrackName) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		CraneTrack track = CraneTrack.findCraneTrackFromPlanAndName(trackPlan, inTrackName);

		if (track != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_CRANE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
			throw BizFailure.wrap(bv);
		}
	}
	/**
	 * Returns the plan's relative-spots flag as stored.
	 */
	private static Boolean isTrackSpotRelative(Serializable inTrackPlanGkey) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		return trackPlan.getTppSpotsAreRelative();
	}
	/**
	 * Builds one display rectangle per rail prestage location, placed above the top-most or below
	 * the bottom-most rail track. Returns an empty map, never null, when nothing can be placed.
	 */
	@Override
	@NotNull
	public Map<PrestageLocation, Geometry> regeneratePrestageLocationsXPSDisplayGeometry(Serializable inTrackPlanGkey) {
		Map<PrestageLocation, Geometry> allPrestageLocationGeometries = new HashMap<PrestageLocation, Geometry>();

		// Test for left to right or right to left rendering of the centerlines
		Boolean tracksFromLeftToRight = YardUtils.railTracksDrawnFromLeftToRight(inTrackPlanGkey);

		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);

		// Zero means no right origin, and the offset calculation then measures from the track's
		// min X. It also stays zero when R2L display is set but no right-most track is found.
		double rightTrackPlanOrigin = 0.0;
		if(trackPlan.getTppSpotsShowR2L()){
			RailTrack rightMostTrack = findRightMostTrackInTrackPlan(trackPlan);
			if( rightMostTrack == null ){
				LOGGER.warn("Cannot flip XPS Track Plan View Prestage Location display rectangles.");
			} else{
				// The display boundary is in meters, and the offsets are in cm, so a max X of
				// 120.5 m becomes 12050 cm.
				double rightTrackPlanOriginMeters = rightMostTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
				rightTrackPlanOrigin = UnitUtils.convertTo(rightTrackPlanOriginMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
			}
		}
		List<List<PrestageLocation>> splitPrestageLocationLists = findTopAndBottomPrestageLocations(inTrackPlanGkey);
		if (splitPrestageLocationLists.isEmpty()) {
			return allPrestageLocationGeometries;
		}
		// Index 0 holds the locations nearer the top-most track and index 1 those nearer the
		// bottom-most track.
		List<PrestageLocation> upperPrestageLocations = splitPrestageLocationLists.get(0);
		List<PrestageLocation> lowerPrestageLocations = splitPrestageLocationLists.get(1);

		// Upper Prestage Locations
		Map<PrestageLocation, Geometry> prestageLocationGeometryMapUpper = null;
		if (!upperPrestageLocations.isEmpty()) {
			PrestageLocation upperReferencePrestageLocation = null;

			// The reference location only supplies the height used for the whole group's vertical
			// band.
			if (tracksFromLeftToRight) {
				upperReferencePrestageLocation = leftMostPrestageLocation(upperPrestageLocations);
			} else {
				upperReferencePrestageLocation = rightMostPrestageLocation(upperPrestageLocations);
			}

			// Calculate the upper and lower rectangle offsets for the reference Prestage Location
			List<Double> upperReferenceUpperAndLowerOffset = calculateUpperAndLowerOffsetOfPrestageLocation(inTrackPlanGkey, true,
					upperReferencePrestageLocation);

			// Calculate the left and right rectangle offsets for Upper Prestage Locations
			Map<PrestageLocation, List<Double>> leftAndRightOffsetsOfTopPrestageLocations = calculateLeftAndRightOffsetOfPrestageLocation(inTrackPlanGkey,
					upperPrestageLocations, true, rightTrackPlanOrigin);

			// Every location in the upper group shares the reference location's top and bottom
			// offsets. Only the left and right offsets differ per location.
			prestageLocationGeometryMapUpper = calculatePrestageDisplayRectangleForPrestageLocations(upperPrestageLocations, upperReferenceUpperAndLowerOffset,
					leftAndRightOffsetsOfTopPrestageLocations);
		}

		// Lower Prestage Locations
		Map<PrestageLocation, Geometry> prestageLocationGeometryMapLower = null;
		if (!lowerPrestageLocations.isEmpty()) {
			PrestageLocation lowerReferencePrestageLocation = null;
			if (tracksFromLeftToRight) {
				lowerReferencePrestageLocation = leftMostPrestageLocation(lowerPrestageLocations);
			} else {
				lowerReferencePrestageLocation = rightMostPrestageLocation(lowerPrestageLocations);
			}

			// Calculate the rectangle offsets for the reference Prestage Location
			List<Double> lowerReferenceUpperAndLowerOffset = calculateUpperAndLowerOffsetOfPrestageLocation(inTrackPlanGkey, false,
					lowerReferencePrestageLocation);

			// Calculate the left and right rectangle offsets for LowerPrestageLocations
			Map<PrestageLocation, List<Double>> leftAndRightOffsetsOfLowerPrestageLocations = calculateLeftAndRightOffsetOfPrestageLocation(inTrackPlanGkey,
					lowerPrestageLocations, false, rightTrackPlanOrigin);

			prestageLocationGeometryMapLower = calculatePrestageDisplayRectangleForPrestageLocations(lowerPrestageLocations, lowerReferenceUpperAndLowerOffset,
					leftAndRightOffsetsOfLowerPrestageLocations);
		}

		// Each location is in only one of the two lists, so putAll never overwrites an upper entry
		// with a lower one.
		if (prestageLocationGeometryMapUpper != null) {
			allPrestageLocationGeometries.putAll(prestageLocationGeometryMapUpper);
		}
		if (prestageLocationGeometryMapLower != null) {
			allPrestageLocationGeometries.putAll(prestageLocationGeometryMapLower);
		}
		return allPrestageLocationGeometries;
	}

	private final List<Double> _reefSpaceTempConfig = new ArrayList<Double>(2);

	/**
	 * how high is a prestage location by default
	 */
	public static final double DEFAULT_PRESTAGE_LOCATION_HEIGHT = 100; // cm

	/**
	 * buffer between the track and the closest prestage location
	 */
	public static final double PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER = 200; // cm

	/**
	 * Converts meters to centimeters, so 1.5 m becomes 150 cm.
	 */
	public static final double METER_TO_CM_FACTOR = 100;

	/**
	 * 100 ft is 30.48 m, which is 3048 cm.
	 */
	private static final double HUNDRED_FT_IN_CM = 3048.0; // cm
	/**
	 * A closed rectangle ring has four corners plus the first corner repeated, which makes 5
	 * coordinates.
	 */
	public static final double MIN_NUM_POLYGON_COORDINATES = 5;
	/**
	 * A line string needs at least a start point and an end point.
	 */
	public static final double MIN_NUM_LINESTRING_COORDINATES = 2;

	/**
	 * Returns the location whose block's enclosing rectangle has the smallest min X. On a tie, the
	 * earlier one is kept. Returns null for an empty list.
	 */
	@Nullable
	private PrestageLocation leftMostPrestageLocation(@NotNull List<PrestageLocation> inPrestageLocations) {
		if (inPrestageLocations.isEmpty()) {
			return null;
		}

		// The first location is the starting candidate, so a list with one element returns it.
		PrestageLocation leftMost = inPrestageLocations.get(0);
		StackBlock stackBlock = leftMost.getPslBlock();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if (stackBlockGeom == null) {
			return leftMost;
		}

		Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
		Envelope envelope = smallestRectangle.getEnvelopeInternal();
		double minX = envelope.getMinX();

		for (PrestageLocation aPrestageLocation : inPrestageLocations) {
			stackBlock = aPrestageLocation.getPslBlock();
			stackBlockGeom = stackBlock.getAbnPolygon();
			// The scan stops at the first block without a polygon and returns the best candidate
			// found so far. Later locations are never compared.
			if (stackBlockGeom == null) {
				return leftMost;
			}

			smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			envelope = smallestRectangle.getEnvelopeInternal();
			if (envelope.getMinX() < minX) {
				minX = envelope.getMinX();
				leftMost = aPrestageLocation;
			}
		}
		return leftMost;
	}

	/**
	 * Returns the location whose block's enclosing rectangle has the largest max X. On a tie, the
	 * earlier one is kept. Returns null for an empty list.
	 */
	@Nullable
	private PrestageLocation rightMostPrestageLocation(@NotNull List<PrestageLocation> inPrestageLocations) {
		if (inPrestageLocations.isEmpty()) {
			return null;
		}

		PrestageLocation rightMost = inPrestageLocations.get(0);
		StackBlock stackBlock = rightMost.getPslBlock();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if (stackBlockGeom == null) {
			return rightMost;
		}

		Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
		Envelope envelope = smallestRectangle.getEnvelopeInternal();
		double maxX = envelope.getMaxX();

		for (PrestageLocation aPrestageLocation : inPrestageLocations) {
			stackBlock = aPrestageLocation.getPslBlock();
			stackBlockGeom = stackBlock.getAbnPolygon();
			// The scan stops at the first block without a polygon and returns the best candidate
			// found so far. Later locations are never compared.
			if (stackBlockGeom == null) {
				return rightMost;
			}

			smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			envelope = smallestRectangle.getEnvelopeInternal();
			if (envelope.getMaxX() > maxX) {
				maxX = envelope.getMaxX();
				rightMost = aPrestageLocation;
			}
		}
		return rightMost;
	}

	/**
	 * Split the rail prestage locations of the track plan into those closer to the top-most rail track (index 0)
	 * and those closer to the bottom-most rail track (index 1).
	 */
	@NotNull
	private List<List<PrestageLocation>> findTopAndBottomPrestageLocations(Serializable inTrackPlanGkey) {
		List<PrestageLocation> topPrestageLocations = new ArrayList<PrestageLocation>();
		List<PrestageLocation> bottomPrestageLocations = new ArrayList<PrestageLocation>();
		List<List<PrestageLocation>> prestageLocationLists = new ArrayList<List<PrestageLocation>>();

		List<PrestageLocation> prestageLocations = PrestageLocation.getRailPrestageLocations(inTrackPlanGkey);
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		RailTrack topRailTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
		if (topRailTrack != null && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("RGEN> Top track: %s", topRailTrack.getTrackName()));
		}

		RailTrack bottomRailTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
		if (bottomRailTrack != null && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("RGEN> Bottom track: %s", bottomRailTrack.getTrackName()));
		}

		for (PrestageLocation prestageLocation : prestageLocations) {
			List<Point> leftPoints = leftPointsOfPrestageLocation(prestageLocation);
			// A location whose left points cannot be found is left out of both lists, so it gets
			// no display geometry.
			if (leftPoints == null) {
				LOGGER.warn("Cannot calculate display boundary of Prestage Location " + prestageLocation.getPslGkey().toString());
				continue;
			}

			// Index 0 is the upper left point. Only that point decides which track is nearer.
			Point upperLeftPoint = leftPoints.get(0);
			double distToUpperRailTrack = new DistanceOp(topRailTrack.getAbnCenterline(), upperLeftPoint).distance();
			double distToLowerRailTrack = new DistanceOp(bottomRailTrack.getAbnCenterline(), upperLeftPoint).distance();

			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace(String.format("RGEN> Dist to (lower track: %.5f) (upper track: %.5f)", distToLowerRailTrack, distToUpperRailTrack));
			}

			// A tie goes to the bottom list.
			if (distToLowerRailTrack > distToUpperRailTrack) {
				topPrestageLocations.add(prestageLocation);
			} else {
				bottomPrestageLocations.add(prestageLocation);
			}
		}

		// The result always holds exactly two lists, top at index 0 and bottom at index 1. Either
		// list may be empty.
		prestageLocationLists.add(0, topPrestageLocations);
		prestageLocationLists.add(1, bottomPrestageLocations);

		return prestageLocationLists;
	}

	/**
	 * Given a single prestage location, return the top and bottom offsets (in cm) of its display rectangle, placed above the
	 * top-most or below the bottom-most rail track of the track plan.
	 * <p/>
	 * A buffer is kept between the track and the prestage location.
	 */
	private List<Double> calculateUpperAndLowerOffsetOfPrestageLocation(Serializable inTrackPlanGkey, boolean inIsAboveRailTrack,
																								PrestageLocation inPrestageLocation) {
		List<Double> upperAndLowerOffsets = new ArrayList<Double>();
		double topOffset = 0;
		// Both branches overwrite these starting values.
		double bottomOffset = 100;
		// The polygon height is used when a location is given, and 100 cm otherwise.
		double prestageLocationHight = (inPrestageLocation != null) ? PrestageLocation.getPrestageLocationPolygonHeight(inPrestageLocation)
																	: DEFAULT_PRESTAGE_LOCATION_HEIGHT;
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		RailTrack refRailTrack = null;

		// Get the display boundary of a rail track
		if (inIsAboveRailTrack) {
			refRailTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
			Geometry refTrackDisplayBoundary = refRailTrack.getTptDisplayBoundary();
			Envelope refTrackEnvelope = refTrackDisplayBoundary.getEnvelopeInternal();
			// For example, a track min Y of 50 m and a height of 100 cm give a top of 4800 and a
			// bottom of 4700. Above the track means smaller Y than the track's display boundary.
			topOffset = (refTrackEnvelope.getMinY() * METER_TO_CM_FACTOR) - PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER;
			bottomOffset = topOffset - prestageLocationHight;
		} else {
			refRailTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
			Geometry refTrackDisplayBoundary = refRailTrack.getTptDisplayBoundary();
			Envelope refTrackEnvelope = refTrackDisplayBoundary.getEnvelopeInternal();
			// For example, a track max Y of 60 m and a height of 100 cm give a bottom of 6200 and
			// a top of 6300.
			bottomOffset = (refTrackEnvelope.getMaxY() * METER_TO_CM_FACTOR) + PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER;
			topOffset = bottomOffset + prestageLocationHight;
		}

		// Index 0 is the top offset and index 1 is the bottom offset, both in cm.
		upperAndLowerOffsets.add(0, topOffset);
		upperAndLowerOffsets.add(1, bottomOffset);
		return upperAndLowerOffsets;
	}

	/**
	 * Collect the left and right offsets for all prestage locations relative to the top-most or bottom-most rail track.
	 */
	private Map<PrestageLocation, List<Double>> calculateLeftAndRightOffsetOfPrestageLocation(Serializable inTrackPlanGkey,
																									  @NotNull List<PrestageLocation> inPrestageLocations,
																									  Boolean inUseTopTrackAsReference,
																									  double inXPSTrackPlanViewRightOriginInCM) {
		Map<PrestageLocation, List<Double>> prestageLeftAndRightOffsets = new HashMap<PrestageLocation, List<Double>>();
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);
		// With no rail tracks, an empty map is returned, so no location gets left or right
		// offsets.
		if (railTracks.isEmpty()) {
			LOGGER.warn("There are no RailTracks in the TrackPlan to calculate the Prestage Location display boundaries.");
			return prestageLeftAndRightOffsets;
		}

		// This value is always replaced by the top-most or bottom-most track below.
		RailTrack referenceTrack = railTracks.get(0);
		if (inUseTopTrackAsReference) {
			referenceTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
		} else {
			referenceTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
		}

		// The cast requires the reference track's centerline to be a LineString.
		LineString trackCenterLine = (LineString) referenceTrack.getAbnCenterline();
		Geometry refTrackDisplayBoundary = referenceTrack.getTptDisplayBoundary();
		Envelope trackOffsets = refTrackDisplayBoundary.getEnvelopeInternal();

		for (PrestageLocation prestageLocation : inPrestageLocations) {
			double leftOffset = 0;
			// These defaults are kept when the location lies outside the track boundaries, so such
			// a location still gets a 0 to 100 cm rectangle.
			double rightOffset = 100;

			double stackLength = 0;

			StackBlock stackBlock = prestageLocation.getPslBlock();
			Geometry stackBlockGeom = stackBlock.getAbnPolygon();
			// A location whose block has no polygon gets no entry in the result map.
			if (stackBlockGeom == null) {
				LOGGER.warn("Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
				continue;
			}

			// The stack length is the length of the long edge of the smallest enclosing rectangle
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			List<LineString> smallestRectangleLongEdges = JTSUtils.findLongOrShortEdgesOfRectangle(smallestRectangle, true);
			// If no long edges are found, the stack length stays 0 and the rectangle has no width.
			if (smallestRectangleLongEdges != null) {
				LineString longEdge = smallestRectangleLongEdges.get(0);
				stackLength = longEdge.getLength();
			}

			if (!isPrestageLocationWithinRailTrackBoundaries(prestageLocation, trackCenterLine)) {
				LOGGER.warn("Prestage Location - " + stackBlock.getBlockName() + " is not positioned within the boundaries of RailTrack " + referenceTrack
						.getAbnName() + ". Please move the Prestage Location in YardEditor.");
			} else if (YardUtils.isLineStringLeftToRight(trackCenterLine)) {
				// Tracks drawn from left to right
				// Collect the left points of the top parallel
				List<Point> leftPoints = leftPointsOfPrestageLocation(prestageLocation);

				// Project the upper left point of the prestage location onto the reference rail track
				Point upperLeftPoint = leftPoints.get(0);
				Point leftProjectedPoint = JTSUtils.getProjectionPoint(trackCenterLine, upperLeftPoint);

				// Find the distance offset along the reference track of the left projected point
				double distanceAlongRailTrackOfLeftProjectedPoint = JTSUtils.getDistanceAlongLineString(trackCenterLine, leftProjectedPoint);

				// A positive right origin mirrors the layout. For example, origin 12050, distance
				// 3000 and length 1200 give right 9050 and left 7850.
				if (inXPSTrackPlanViewRightOriginInCM > 0) {
					rightOffset = inXPSTrackPlanViewRightOriginInCM - distanceAlongRailTrackOfLeftProjectedPoint;
					leftOffset = rightOffset - stackLength;
				} else {
					// - Track plan based on the left most point of the track plan (left to right)
					leftOffset = (trackOffsets.getMinX() * METER_TO_CM_FACTOR) + distanceAlongRailTrackOfLeftProjectedPoint;
					rightOffset = leftOffset + stackLength;
				}
			} else {
				// Tracks drawn right to left use the upper right point, because that corner leads
				// along the centerline.
				List<Point> rightPoints = rightPointsOfPrestageLocation(prestageLocation);

				// Project the upper right point of the prestage location onto the reference rail track
				Point upperRightPoint = rightPoints.get(0);
				Point rightProjectedPoint = JTSUtils.getProjectionPoint(trackCenterLine, upperRightPoint);

				// Find the distance offset along the reference rail track of the right projected point
				double distanceAlongRailTrackOfRightProjectedPoint = JTSUtils.getDistanceAlongLineString(trackCenterLine, rightProjectedPoint);

				// Tracks drawn from right to left...
				if (inXPSTrackPlanViewRightOriginInCM > 0) {
					rightOffset = inXPSTrackPlanViewRightOriginInCM - distanceAlongRailTrackOfRightProjectedPoint;
					leftOffset = rightOffset - stackLength;
				} else {
					// - Based on the leftmost point of the track plan (right to left)
					leftOffset = (trackOffsets.getMinX() * METER_TO_CM_FACTOR) + distanceAlongRailTrackOfRightProjectedPoint;
					rightOffset = leftOffset + stackLength;
				}
			}
			// Index 0 is the left offset and index 1 is the right offset, both in cm.
			List<Double> offsets = new ArrayList<Double>();
			offsets.add(0, leftOffset);
			offsets.add(1, rightOffset);
			prestageLeftAndRightOffsets.put(prestageLocation, offsets);
		}

		return prestageLeftAndRightOffsets;
	}

	/*
	 * A prestage location is within the rail track boundaries when both its extended left edge and its extended right edge
	 * intersect the rail track centerline.
	 */
	private Boolean isPrestageLocationWithinRailTrackBoundaries(@NotNull PrestageLocation inPrestageLocation, @NotNull LineString inRailTrackCenterline) {
		Boolean isWithinBoundary = false;

		LineString leftEdgeOfStackBlock = leftEdgeOfPrestageLocation(inPrestageLocation);
		if (leftEdgeOfStackBlock == null) {
			return isWithinBoundary;
		}
		LineString extendedLeftEdge = JTSUtils.extendEdge(leftEdgeOfStackBlock);
		// The left intersection is computed before the right edge is checked, so a missing right
		// edge still returns false.
		Geometry geometryAB1 = inRailTrackCenterline.intersection(extendedLeftEdge);

		LineString rightEdgeOfStackBlock = rightEdgeOfPrestageLocation(inPrestageLocation);
		if (rightEdgeOfStackBlock == null) {
			return isWithinBoundary;
		}
		LineString extendedRightEdge = JTSUtils.extendEdge(rightEdgeOfStackBlock);
		Geometry geometryAB2 = inRailTrackCenterline.intersection(extendedRightEdge);

		if (geometryAB1 != null && !geometryAB1.isEmpty() && geometryAB2 != null && !geometryAB2.isEmpty()) {
			isWithinBoundary = true;
		}

		return isWithinBoundary;
	}
}

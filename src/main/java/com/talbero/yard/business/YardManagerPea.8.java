package com.talbero.yard.business;

import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.EncompassingRectangle;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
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
	 * Offsets are whole numbers set by truncating casts in calculateRailTrackDisplayOffsets.
	 */
	public static class BlockEnvelopeOffset {
		public long _leftOffset = 0;
		public long _rightOffset = 0;
		public long _topOffset = 0;
		public long _bottomOffset = 0;
	}

	/**
	 * Calculate the Left Edge of the Smallest Rectangle that circumscribes/Encompasses the
	 * Polygon in the PrestageLocation's PslBlock.
	 *
	 * @param inPrestageLocation
	 * @return the left short edge, or null.
	 */
	@Nullable
	private LineString leftEdgeOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		LineString leftEdge = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		if ( stackBlock == null ){
			LOGGER.warn( "Cannot calculate left edge of Prestage Location " + inPrestageLocation.getPslGkey().toString() );
			return leftEdge;
		}
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if ( stackBlockGeom != null ) {
			// The encompassing rectangle is computed only when the polygon is not already a
			// rectangle.
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
            // false selects the short edges of the rectangle.
            List<LineString> smallestRectangleShortEdges = JTSUtils.findLongOrShortEdgesOfRectangle(smallestRectangle, false);
            if (smallestRectangleShortEdges != null) {
                leftEdge = smallestRectangleShortEdges.get(0);
                Envelope smallestRectangeEnvelop = smallestRectangle.getEnvelopeInternal();
                for (LineString aEdge : smallestRectangleShortEdges) {
                    // NOTE: this relies on the fact that this is a rectangle and not a jaggedy polygon
                    Coordinate edgeCoordinates[] = aEdge.getCoordinates();
                    // Exact double comparison against the envelope minX. For a rotated rectangle,
                    // only the short edge holding the leftmost vertex matches. When the short
                    // edges are horizontal, both match and the later one is kept. When none match,
                    // the first short edge stays as the default.
                    if (edgeCoordinates[0].x == smallestRectangeEnvelop.getMinX() || edgeCoordinates[1].x == smallestRectangeEnvelop.getMinX()) {
                        leftEdge = aEdge;  // the last matching edge wins
                    }
                }
            }
		} else {
			LOGGER.warn( "Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
		}
		return leftEdge;
	}

	/**
	 * Calculate the Right Edge of the Smallest Rectangle that circumscribes the
	 * Polygon in the PrestageLocation's PslBlock.
	 *
	 * @param inPrestageLocation
	 * @return the right short edge, or null.
	 */
	@Nullable
	private LineString rightEdgeOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		LineString rightEdge = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		if ( stackBlock == null ) {
			LOGGER.warn( "Cannot calculate right edge of Prestage Location " + inPrestageLocation.getPslGkey().toString() );
			return rightEdge;
		}
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if ( stackBlockGeom != null ) {
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
            List<LineString> smallestRectangleShortEdges = JTSUtils.findLongOrShortEdgesOfRectangle( smallestRectangle, false );
            if ( smallestRectangleShortEdges != null ) {
                rightEdge = smallestRectangleShortEdges.get(0);
                Envelope smallestRectangeEnvelop = smallestRectangle.getEnvelopeInternal();
                for( LineString aEdge : smallestRectangleShortEdges ) {
                    // NOTE: this relies on the fact that this is a rectangle and not a jaggedy polygon
                    Coordinate edgeCoordinates[] = aEdge.getCoordinates();
                    // Same rule as the left edge, mirrored: the short edge touching the envelope
                    // maxX is chosen, and the later one wins if both match.
                    if ( edgeCoordinates[0].x == smallestRectangeEnvelop.getMaxX() || edgeCoordinates[1].x == smallestRectangeEnvelop.getMaxX() ) {
                        rightEdge = aEdge;
                    }
                }
            }
		} else {
			LOGGER.warn( "Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
		}
		return rightEdge;
	}

	/**
	 * Calculate the Points (top point and bottom point -- in that order!) of the left edge
	 * of the Smallest Rectangle that circumscribes the Polygon for PrestageLocation's Block.
	 * @param inPrestageLocation
	 * @return List of Point; top point first followed by bottom point.  Or null.
	 */
	@Nullable
	private List<Point> leftPointsOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		List<Point> leftPoints = null;
		LineString leftEdge = leftEdgeOfPrestageLocation( inPrestageLocation );
		if (leftEdge != null ) {
			leftPoints = new ArrayList<Point>();
			Point upperLeftPoint = JTSUtils.getUpperPointOfLineString( leftEdge );
			// Callers rely on this order: index 0 is the upper point and index 1 the lower point.
			leftPoints.add( 0, upperLeftPoint );
			Point lowerLeftPoint = JTSUtils.getLowerPointOfLineString( leftEdge );
			leftPoints.add( 1, lowerLeftPoint );
		}
		return leftPoints;
	}

	/**
	 * Calculate the Points (top point and bottom point -- in that order!) of the right edge
	 * of the Smallest Rectangle that circumscribes the Polygon for PrestageLocation's Block.
	 * @param inPrestageLocation
	 * @return List of Point; top point first followed by bottom point.  Or null.
	 */
	@Nullable
	private List<Point> rightPointsOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		List<Point> rightPoints = null;
		LineString rightEdge = rightEdgeOfPrestageLocation( inPrestageLocation );
		if ( rightEdge != null ) {
			rightPoints = new ArrayList<Point>();
			Point upperLeftPoint = JTSUtils.getUpperPointOfLineString( rightEdge );
			// Same order as the left points: upper point first, lower point second.
			rightPoints.add( 0, upperLeftPoint );
			Point lowerLeftPoint = JTSUtils.getLowerPointOfLineString( rightEdge );
			rightPoints.add( 1, lowerLeftPoint );
		}
		return rightPoints;
	}

	private Map<PrestageLocation, Geometry> calculatePrestageDisplayRectangleForPrestageLocations(
			@NotNull final List<PrestageLocation> inPrestageLocations,
			@NotNull final List<Double> inReferenceUpperAndLowerOffset,
			@NotNull final Map<PrestageLocation, List<Double>> inLeftAndRightOffsetsOfPrestageLocations ){
		Map<PrestageLocation, Geometry> prestageLocationGeometryMap = new HashMap<PrestageLocation, Geometry>();
		for ( PrestageLocation aPrestageLocation : inPrestageLocations ) {
			// The shared list holds the upper offset at index 0 and the lower offset at index 1.
			double upperOffset = inReferenceUpperAndLowerOffset.get(0).doubleValue();
			double lowerOffset = inReferenceUpperAndLowerOffset.get(1).doubleValue();
			List<Double> leftAndRightOffset = inLeftAndRightOffsetsOfPrestageLocations.get( aPrestageLocation );
			// Index 0 is the left offset and index 1 the right. A location absent from the map
			// makes get return null and throws here.
			double leftOffset = leftAndRightOffset.get(0).doubleValue();
			double rightOffset = leftAndRightOffset.get(1).doubleValue();
			// Each offset is converted from centimeters to meters and then truncated to whole
			// meters. For example, 1250 cm becomes 12.5 m and is stored as 12; negative values
			// truncate toward zero.
			leftOffset = (long)UnitUtils.convertTo( leftOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			rightOffset = (long)UnitUtils.convertTo( rightOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			upperOffset = (long)UnitUtils.convertTo( upperOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			lowerOffset = (long)UnitUtils.convertTo( lowerOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// create an envelop
			Envelope blockEnvelop = new Envelope(leftOffset, rightOffset,upperOffset, lowerOffset);
			// convert the envelop to a JTS Polygon ...
			Coordinate coordinates[] = new Coordinate[]
					{ new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() ),
							new Coordinate(blockEnvelop.getMaxX(), blockEnvelop.getMaxY() ),
							new Coordinate(blockEnvelop.getMaxX(), blockEnvelop.getMinY() ),
							new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMinY() ),
							new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() )
					};
			// A LinearRing must be closed, which is why the fifth coordinate repeats the first.
			LinearRing linearRing = new GeometryFactory().createLinearRing( coordinates );
			Geometry displayRectangle = new GeometryFactory().createPolygon( linearRing, null );
			if ( displayRectangle != null) {
				// The rectangle is stored on the location as well as returned in the map.
				aPrestageLocation.setFieldValue( YardField.PSL_DISPLAY_RECTANGLE, displayRectangle );
				prestageLocationGeometryMap.put( aPrestageLocation, displayRectangle );
				if (LOGGER.isDebugEnabled()) {
					// This reads the block name, so the location's block must not be null when
					// debug logging is on.
					LOGGER.debug( String.format("RGEN> PSL %s  Rectangle %s",
							aPrestageLocation.getPslBlock().getAbnName(), displayRectangle.toString() ) );
				}
			}
		}
		return  prestageLocationGeometryMap;
	}

	/**
	 * For the input TrackPlan, find the rightmost RailTrack within it; i.e.,
	 * the RailTrack whose display boundary has the largest maxX of all of the RailTracks in the TrackPlan.
	 * Returns the RailTrack defining the rightmost track, or null if the TrackPlan has no RailTracks.
	 * @param inTrackPlan
	 * @return
	 */
	@Nullable
	public static RailTrack findRightMostTrackInTrackPlan( @NotNull TrackPlan inTrackPlan ){
		RailTrack rightMostTrack = null;
		List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan( inTrackPlan );
		if ( railTracks.isEmpty() ){
			LOGGER.warn("There are no RailTracks in the TrackPlan to find right-most Track in XPSClient TrackPlan View.");
			return rightMostTrack;
		}
		// Because the seed is zero, a track only replaces the first track when its maxX is above
		// 0. Ties keep the earlier track. If no boundary has a positive maxX, the first track is
		// returned.
		double maxX = 0L;
		rightMostTrack = railTracks.get(0); // seed for what we need to find
		for (RailTrack aTrack : railTracks ) {
			if ( aTrack.getTptDisplayBoundary() != null ) {
				Envelope aTrackEnvelopeInternal = aTrack.getTptDisplayBoundary().getEnvelopeInternal();
				if ( aTrackEnvelopeInternal.getMaxX() > maxX ) {
					maxX = aTrackEnvelopeInternal.getMaxX();
					rightMostTrack = aTrack;
				}
			}
		}
		return rightMostTrack;
	}

	/**
	 * Flip a Track and its Spots by horizontally moving the Track's display boundary over by inXOffset,
	 * then regenerating the display boundaries of the Spots, laid out from right to left along the shifted Track.
	 *
	 * @param inRailTrack
	 * @param inSpots
	 * @param inXOffset
	 */
	public static void flipRailTrackAndSpots(
			@NotNull RailTrack inRailTrack,
			@NotNull List<TrackSpot> inSpots,
			double inXOffset ){
		// The shift is horizontal only; the y offset is 0.
		Geometry shiftedDisplayBoundary = JTSUtils.shiftRectangle( inRailTrack.getTptDisplayBoundary(), inXOffset, 0 );
		// Update Track display boundary
		inRailTrack.setFieldValue( YardField.TPT_DISPLAY_BOUNDARY, shiftedDisplayBoundary );
		// The track is shifted even when there are no spots to lay out.
		if ( inSpots.isEmpty() ) {
			return;
		}
		// Regenerate Spot display boundaries
		Envelope trackDisplayBoundaryEnvelope = shiftedDisplayBoundary.getEnvelopeInternal();
		// Spot length is derived from track length and number of spots
		Double spotDisplayBoundaryLength = Math.floor( ( trackDisplayBoundaryEnvelope.getMaxX() -
				trackDisplayBoundaryEnvelope.getMinX() ) / inSpots.size() );
		// Spots are laid out from the right end of the shifted track toward the left, in list
		// order, so the first spot sits at the right end.
		Coordinate cursorBottomRight = new Coordinate( trackDisplayBoundaryEnvelope.getMaxX(),
				trackDisplayBoundaryEnvelope.getMinY() );
		for ( TrackSpot spot : inSpots ) {
			// The cursor is copied because it is overwritten at the end of each pass; sharing it
			// would move the previous spot's corner.
			Coordinate spotBottomRight = new Coordinate( cursorBottomRight );
			Coordinate spotBottomLeft = new Coordinate( spotBottomRight.x - spotDisplayBoundaryLength.doubleValue(),
					trackDisplayBoundaryEnvelope.getMinY() );
			Coordinate spotTopRight = new Coordinate( spotBottomRight.x, trackDisplayBoundaryEnvelope.getMaxY() );
			Coordinate spotTopLeft = new Coordinate( spotBottomLeft.x, trackDisplayBoundaryEnvelope.getMaxY() );
			Coordinate spotCoordinates[] = new Coordinate[]{      spotBottomLeft, spotBottomRight, spotTopRight, spotTopLeft, spotBottomLeft	};
			LinearRing spotLinearRing = new GeometryFactory().createLinearRing( spotCoordinates );
			Geometry spotDisplayBoundary = new GeometryFactory().createPolygon( spotLinearRing, null );
			spot.setFieldValue( YardField.TPS_DISPLAY_BOUNDARY, spotDisplayBoundary );
			cursorBottomRight.setCoordinate( spotBottomLeft );
		}
	}

	/**
	 * Flip a RailTrack and its TrackSpots so that the RailTrack's display boundary lines up on the right
	 * with the rightmost RailTrack of inTrackPlan.
     *
	 * @param inTrackPlan
	 * @param inRailTrack
	 * @param inSpots
	 */
	public static void flipRailTrackAndSpots(
			@NotNull TrackPlan inTrackPlan,
			@NotNull RailTrack inRailTrack,
			@NotNull List<TrackSpot> inSpots ){
		double rightMostTrackMaxX = 0;
		RailTrack rightMostTrack = findRightMostTrackInTrackPlan( inTrackPlan );
		if ( rightMostTrack == null ) {
			LOGGER.warn( "Cannot flip XPS Track Plan View display rectangles." );
			return;
		}
		rightMostTrackMaxX = rightMostTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
		// This is the horizontal shift that makes the right edges line up. For example, a
		// rightmost maxX of 500 and a track maxX of 320 give a shift of +180.
		double xOffset = rightMostTrackMaxX - inRailTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
		flipRailTrackAndSpots( inRailTrack, inSpots, xOffset );
	}

	/**
	 * Rebuilds the Track polygon from its centerline and the new Track Width, then updates the
	 * TptDisplayBoundary of the Track and TpsDisplayBoundary of the Spots.
	 *
	 * @param inUserContext
	 * @param inMc
	 * @param inRailTrackGkey
	 * @param inChanges
	 */
	@Override
	public void regenerateGeometriesForRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey, FieldChanges inChanges) {
		RailTrack track = (RailTrack) Roastery.getHibernateApi().load(RailTrack.class, inRailTrackGkey);

		// Fetch New Track Width from fieldChanges, taking 1m as default value.
		double trackWidthM = (getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inChanges) != null)
				? (double) getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inChanges) : 1.0d;
		// Meters are converted to centimeters, e.g. 2.5 m becomes 250 cm.
		Double trackWidthCm =  (trackWidthM * 100);

		Boolean isTrackSpotRelative = isTrackSpotRelative(track.getAbnParentBin().getAbnGkey());

		Geometry trackBinCenterLine = track.getAbnCenterline();

		// IF trackSpots are relative to track length, then we use track length as spotLength
		// ELSE, we take spot_length from field changes.
		Double spotLengthMeters = 0.0d;
		if ( Boolean.TRUE.equals(isTrackSpotRelative) ) {
			// Relative spots take the whole centerline length, read as centimeters, as their spot
			// length in meters.
			spotLengthMeters = UnitUtils.convertTo(trackBinCenterLine.getLength(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
		} else if ( inChanges.hasFieldChange(YardBizMetafield.TPS_SPOT_LENGTH)) {
			// If spots are not relative and no spot length was changed, the spot length stays 0.
			spotLengthMeters = (Double) getNewValue(YardBizMetafield.TPS_SPOT_LENGTH, inChanges);
		}

		// Computing new Track Polygon by buffering the Track Centerline
		Geometry trackPolygon = JTSUtils.addBuffer(trackBinCenterLine, 2, (trackWidthCm / 2.0d));

		// Persist New track polygon.
		FieldChanges fc = new FieldChanges();
		fc.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
		track.applyFieldChanges(fc );

		HibernateApi hibernateApi = Roastery.getHibernateApi();
		// The new polygon is written before the display boundaries are recalculated from the
		// track.
		hibernateApi.update(track);
		// The track's parent bin is loaded as its TrackPlan; the same key is used for the
		// spot-relative check.
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, track.getAbnParentBin().getAbnGkey());
		List<TrackSpot> spots = new ArrayList<TrackSpot>();
		Double spotLengthCm = UnitUtils.convertTo(spotLengthMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
		YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, track, trackWidthCm, spotLengthCm, spots);

		// The track is written again after its display boundary and spots have been recalculated.
		hibernateApi.update(track);
	}

	/**
	 * Generate the Display Rectangle for a PrestageLocation's Block, wrt its PrestageGroup's TrackPlan,
	 * and store it on the PrestageLocation.
	 *
	 * @param inPrestageLocation
	 * @return the display rectangle, or null if the TrackPlan or Block is missing.
	 */
	@Override
	@Nullable
	public Geometry generateDisplayRectangleForPrestageLocation(
			PrestageLocation inPrestageLocation ) {
		Geometry displayRectangle = null;
		Envelope blockEnvelop = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		TrackPlan trackPlan = inPrestageLocation.getPslPrestageGroup().getPsgTrackPlan();
		// With no TrackPlan or block, null is returned and the stored rectangle is left unchanged.
		if ( trackPlan == null || stackBlock == null ) {
			return displayRectangle;
		}
		Geometry trackPlanGeom = trackPlan.getAbnPolygon();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		// The block envelope is expressed as offsets inside the TrackPlan polygon, not in yard
		// coordinates.
		blockEnvelop = JTSUtils.calculateInnerPolygonOffsetsWithinOuterPolygon(trackPlanGeom, stackBlockGeom);
		// convert the envelop to a JTS Polygon ...
		Coordinate coordinates[] = new Coordinate[] {
				new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() ),
				new Coordinate( blockEnvelop.getMaxX(), blockEnvelop.getMaxY() ),
				new Coordinate( blockEnvelop.getMaxX(), blockEnvelop.getMinY() ),
				new Coordinate( blockEnvelop.getMinX(), blockEnvelop.getMinY() ),
				new Coordinate( blockEnvelop.getMinX(), blockEnvelop.getMaxY() )
		};
		LinearRing linearRing = new GeometryFactory().createLinearRing( coordinates );
		displayRectangle = new GeometryFactory().createPolygon( linearRing, null );
		if ( displayRectangle != null ) {
			inPrestageLocation.setFieldValue( YardField.PSL_DISPLAY_RECTANGLE, displayRectangle );
		}
		return  displayRectangle;
	}
	
	/**
	 * Calculate the RailTrack's display offsets from its startPoint within the TrackPlan polygon.
	 * @param inTrackPlan
	 * @param inRailTrackStartPoint
	 * @param inTrackWidth
	 * @param inTrackLength
	 * @return
	 */
	@Override
	public BlockEnvelopeOffset calculateRailTrackDisplayOffsets(
			TrackPlan inTrackPlan,
			Point inRailTrackStartPoint,
			double inTrackWidth,
			double inTrackLength ) {
		BlockEnvelopeOffset blockEnvelopeOffset = new BlockEnvelopeOffset();
		Geometry trackPlanGeom = inTrackPlan.getAbnPolygon();
		TrackPlanReferenceEdges trackPlanReferenceEdges = new TrackPlanReferenceEdges(trackPlanGeom).calculateReferenceEdges();
		LineString trackPlanTopEdge = trackPlanReferenceEdges.getTrackPlanTopEdge();
		LineString trackPlanLeftEdge = trackPlanReferenceEdges.getTrackPlanLeftEdge();
		if ( trackPlanTopEdge != null ) {
			// The distance from the top edge is converted from centimeters to meters and truncated
			// to whole meters.
			blockEnvelopeOffset._topOffset = (long) UnitUtils.convertTo(
					new DistanceOp(trackPlanTopEdge, inRailTrackStartPoint).distance(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// The track width is added as given and truncated to a long; it is not unit-converted
			// like the distance.
			blockEnvelopeOffset._bottomOffset = blockEnvelopeOffset._topOffset + (long)inTrackWidth;
		}
		if ( trackPlanLeftEdge != null ) {
			blockEnvelopeOffset._leftOffset = (long) UnitUtils.convertTo(
					new DistanceOp(trackPlanLeftEdge, inRailTrackStartPoint).distance(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
		}
		// The right offset is always the left offset plus the truncated length, even when no left
		// edge was found and the left offset stays 0.
		blockEnvelopeOffset._rightOffset = blockEnvelopeOffset._leftOffset + (long) inTrackLength;
		return blockEnvelopeOffset;
	}

	/**
	 * Calculate the inRailTrack's offsets within inTrackPlan, using YardUtils.
	 *
	 * @param inTrackPlan
	 * @param inRailTrack
	 * @return
	 */
	@NotNull
	public static Envelope calculateRailTrackDisplayOffsets( @NotNull TrackPlan inTrackPlan, @NotNull RailTrack inRailTrack ) {
		Envelope blockEnvelopeOffset = null;
		Geometry trackPlanPoly = inTrackPlan.getAbnPolygon();
		Geometry railTrackPoly = inRailTrack.getAbnPolygon();
		// The centerline must be a LineString, or the cast throws ClassCastException.
		blockEnvelopeOffset = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(trackPlanPoly, railTrackPoly, (LineString)inRailTrack.getAbnCenterline() );
		return blockEnvelopeOffset;
	}

	private boolean isAdjacentStack(AbstractBin inYardStack, long inStackColIndex) {
		long nextStackColIndex = YardStack.downcast(inYardStack).getAstColIndex();
		// Two stacks are adjacent only when their column indexes differ by exactly one.
		return Math.abs(nextStackColIndex - inStackColIndex) == 1;
	}

	private Geometry addRowSpaceToBlockPolygon(Geometry inBlockPolygon, Geometry inRowSpacePolygon) {
		if(inRowSpacePolygon != null)
		{
			// A union of non-touching shapes yields a MultiPolygon, which computeBlockPolygon
			// turns into an envelope.
			return inBlockPolygon.union(inRowSpacePolygon);
		}
		return inBlockPolygon;
	}

	private Geometry computeBlockPolygon(Geometry inCombinedBlockPolygon) {

		Geometry blockPolygon= null;
		GeometryFactory geoFactory= new GeometryFactory();

		// Disjoint parts: fall back to the bounding envelope
		if(inCombinedBlockPolygon instanceof MultiPolygon){
			// Disjoint parts cannot share one outer ring, so their bounding envelope is used
			// instead.
			blockPolygon = inCombinedBlockPolygon.getEnvelope();
		}else {
			// Find outer ring of polygon and set it as blockPolygon
			LineString externalRing = ((Polygon) inCombinedBlockPolygon).getExteriorRing();
			// Only the exterior ring is kept, so holes in the combined polygon are filled in.
			blockPolygon = geoFactory.createPolygon(new LinearRing(externalRing.getCoordinateSequence(), geoFactory), null);
		}
		return blockPolygon;
	}

}

package com.talbero.yard.business.model;

import com.talbero.framework.util.BizFailure;
import com.talbero.spatial.util.JTSUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Waterfront is a primitive definition of a waterfront line and an API which places berths represented as Polygons on
 * a waterfront line one after the other, each taking the next part of the waterfront.
 */
public class Waterfront {

    /**
     * Result holder for traversingLineString: _start is null and the angle 0 when the traversal
     * fails.
     */
    public static class WaterfrontEdgeInfo {
        public Coordinate _start = null;
        public double _cartesianAngleInRadians = 0;
    }

    /**
     * Returned by convertCoordinateIntoOffsetOnWaterfront when no offset can be computed; -1 is
     * outside the range of real offsets, which start at 0.
     */
    public static final double QUAYOFFSET1D_UNKNOWN = -1.0;
    private LineString _waterfrontLine;
    /**
     * Running offset along the waterfront where the next berth or user range will be placed; each
     * placement advances it, so call order decides where items land.
     */
    private double _lengthTraversedSoFar;

    /**
     * Create a waterfront object representing a waterfront line
     * @param inWaterfrontLine the linestring representing the waterfront line
     */
    public Waterfront(LineString inWaterfrontLine) {
        _waterfrontLine = inWaterfrontLine;
        _lengthTraversedSoFar = new Double(0);
    }

    public double get1dLengthCm() {
        return _waterfrontLine.getLength();
    }


    /**
     * Angle of the chord from the first to the last point, in (-pi, pi]; e.g. start (0,0), end
     * (0,5) gives pi/2.
     */
    private double getCartesianAngleInRadians(LineString inSegment) {
        Point start = inSegment.getStartPoint();
        Point end = inSegment.getEndPoint();

        double x0 = start.getX();
        double y0 = start.getY();
        double x1 = end.getX();
        double y1 = end.getY();

        double dx = (x1 - x0);
        double dy = (y1 - y0);

        double angleRadians = Math.atan2(dy, dx);

        return angleRadians;
    }


    /**
     * Given a length to traverse from the beginning to the end of a path, traverse the path and return the coordinate
     * @param inPath the LineString to traverse
     * @param inLengthToTraverse the lenght of the path to traverse
     * @param inConstraintsOnLengthToTraverse if true, segments that fit wholly within the length are passed over, so a
     *                                        length ending on a vertex is placed at the start of the following segment
     *                                        (and is not found at the very end of the path); if false, it is placed at
     *                                        the end of the segment that reaches it.
     * @param  inOutWaterfrontEdgeInfo (in/out parameter) A pair containing the coordinate of the start of the line
     *                                 some distance down the path, and the angle in radians at which the line
     *                                 is sloping (assume x-y axes).
     * @return true if the path was long enough to accommodate the length requested to be traversed, false otherwise
     */
    private boolean  traversingLineString(@Nullable LineString inPath, double inLengthToTraverse,
                                          @Nullable WaterfrontEdgeInfo inOutWaterfrontEdgeInfo, boolean inConstraintsOnLengthToTraverse) {

        if (inPath == null || inOutWaterfrontEdgeInfo == null) {
            return false;
        }

        double totalPathLength = inPath.getLength();

        //first check to see if the length to traverse is possible
        if (inLengthToTraverse <= totalPathLength) {
            double lengthTraversedSoFar = 0;
            Coordinate coordinates[] = inPath.getCoordinates();
            int numVertices = inPath.getNumPoints();
            // Assumes at least one coordinate; an empty path has length 0 and a length of 0 would
            // reach this line and fail on coordinates[0].
            Coordinate prevCoordinate = coordinates[0];
            for (int index=1 ; index<numVertices ; index++) {
                Coordinate currCoordinate = coordinates[index];
                LineString segment = new GeometryFactory().createLineString(new Coordinate[] {prevCoordinate, currCoordinate});
                double segmentLength = segment.getLength();
                // With constraints on, a segment ending exactly at the requested length is
                // skipped, so e.g. length 10 on segments of 10 and 5 lands at the start of the
                // second segment.
                if (inConstraintsOnLengthToTraverse && lengthTraversedSoFar + segmentLength <= inLengthToTraverse) {
                    lengthTraversedSoFar += segmentLength;
                    prevCoordinate = currCoordinate;
                } else if (!inConstraintsOnLengthToTraverse && lengthTraversedSoFar + segmentLength < inLengthToTraverse) {
                    lengthTraversedSoFar += segmentLength;
                    prevCoordinate = currCoordinate;
                } else {
                    // Point is placed along the segment direction from its start; e.g. start
                    // (0,0), angle 0, remaining 3 gives (3,0).
                    double lengthAlongThisSegment = inLengthToTraverse - lengthTraversedSoFar;
                    double cartesianAngleInRadians = getCartesianAngleInRadians(segment);
                    double x0 = segment.getStartPoint().getX();
                    double y0 = segment.getStartPoint().getY();
                    double dx = lengthAlongThisSegment * Math.cos(cartesianAngleInRadians);
                    double dy = lengthAlongThisSegment * Math.sin(cartesianAngleInRadians);
                    inOutWaterfrontEdgeInfo._start = new Coordinate(x0 + dx, y0 + dy);
                    inOutWaterfrontEdgeInfo._cartesianAngleInRadians = cartesianAngleInRadians;
                    return true;
                }
            }
        }

        // Reached when the length exceeds the path, or on the constrained pass when the length
        // equals the full path, since every segment is then skipped.
        inOutWaterfrontEdgeInfo._start = null;
        inOutWaterfrontEdgeInfo._cartesianAngleInRadians = 0;
        return false;
    }


    //given a coordinate of the polygon to rotate about, rotate this polygon by the difference between the waterfront
    //angle and the indicated angle, and move it so that coordinate lands on the waterfront start coordinate
    //this polygon is in/out
    private void translateAndRotatePolygon(Geometry inOutPolygon, WaterfrontEdgeInfo inOutWaterfrontEdgeInfo,
                                           Coordinate inCoordinate, double inCartesianAngleInRadians) {
        if (inOutPolygon == null || inOutWaterfrontEdgeInfo == null) {
            return;
        }

        // Rotating by the waterfront angle minus the edge angle makes the edge parallel to the
        // waterfront at the start point.
        double wedgeCartesianAngleInRadians = inOutWaterfrontEdgeInfo._cartesianAngleInRadians - inCartesianAngleInRadians;

        AffineTransformation rotationTransformation = new AffineTransformation();
        // Rotation is about inCoordinate, so that point stays fixed and the later translation
        // moves exactly it onto the waterfront start.
        rotationTransformation.translate(-inCoordinate.x, -inCoordinate.y);       //translate polygon so rotation point goes to origin
        rotationTransformation.rotate(wedgeCartesianAngleInRadians);                               //rotate about Z axis by corresponding number of degrees
        rotationTransformation.translate(inCoordinate.x, inCoordinate.y);         //move it back so the rotation point is back where it filst was
        inOutPolygon.apply(rotationTransformation);

        AffineTransformation translationTransformation = new AffineTransformation();
        // _start is non-null here only because callers invoke this after a successful traversal.
        double dx = inOutWaterfrontEdgeInfo._start.x - inCoordinate.x;
        double dy = inOutWaterfrontEdgeInfo._start.y - inCoordinate.y;
        translationTransformation.translate(dx, dy);
        inOutPolygon.apply(translationTransformation);
    }


    public boolean convertOffsetIntoCoordinateOnWaterfront(double inOffset, WaterfrontEdgeInfo inOutWaterfrontEdgeInfo) {
        // Uses the unconstrained mode, so an offset equal to the full waterfront length still
        // resolves to the final vertex.
        return traversingLineString(_waterfrontLine, inOffset, inOutWaterfrontEdgeInfo, false);
    }


    public double convertCoordinateIntoOffsetOnWaterfront(@Nullable Coordinate inCoordinateToProject) {
        if (inCoordinateToProject == null) {
            return Waterfront.QUAYOFFSET1D_UNKNOWN;
        }
        Coordinate coordinates[] = _waterfrontLine.getCoordinates();
        if (coordinates.length < 2) {
            //quay offset unknown
            return Waterfront.QUAYOFFSET1D_UNKNOWN;
        }

        GeometryFactory geometryFactory = new GeometryFactory();

        //traverse the quay segment by segment, summing the lengths, and find the projection along the closest segment
        //so that the offset is right even if the quay has 'curvature'
        Point pointToProject = geometryFactory.createPoint(inCoordinateToProject);
        LineString closestSegment = null;
        // Lengths accumulate in a long, so each segment length is truncated to a whole number
        // before being added; the returned offset carries that rounding.
        long totalLengthOfSegments = 0;
        long totalLengthOfSegmentsPriorToClosest = 0;
        double minimumDistance = -1.0;
        for (int i=0 ; i<coordinates.length-1 ; i++) {
            LineString currentSegment = geometryFactory.createLineString(Arrays.copyOfRange(coordinates, i, i+2));
            double distanceToPointToProject = currentSegment.distance(pointToProject);
            // Strict less-than keeps the first of equally close segments, e.g. the earlier segment
            // when the point sits on a shared vertex.
            if (closestSegment == null || distanceToPointToProject < minimumDistance) {
                closestSegment = currentSegment;
                totalLengthOfSegmentsPriorToClosest = totalLengthOfSegments;
                minimumDistance = distanceToPointToProject;
            }
            totalLengthOfSegments += currentSegment.getLength();
        }

        if (closestSegment == null) {
            throw BizFailure.createProgrammingFailure("check logic");
        }

        Point closestSegmentStartingPoint = closestSegment.getStartPoint();
        double distanceToClosestSegmentStartingPoint = pointToProject.distance(closestSegmentStartingPoint);
        double  distanceToClosestSegmentStartingPointSquared = distanceToClosestSegmentStartingPoint * distanceToClosestSegmentStartingPoint;

        double distanceToClosestSegment = pointToProject.distance(closestSegment);
        double distanceToClosestSegmentSquared = distanceToClosestSegment * distanceToClosestSegment;

        // Pythagoras: distance from the segment start to the foot of the perpendicular. Where the
        // point projects before the segment start the two distances are equal and this yields 0;
        // beyond the segment end it is capped at the segment length;
        // rounding can make the difference slightly negative, giving NaN.
        double distanceAlongClosestSegmentToProjection = Math.min(Math.sqrt(distanceToClosestSegmentStartingPointSquared - distanceToClosestSegmentSquared), closestSegment.getLength());
        return totalLengthOfSegmentsPriorToClosest + distanceAlongClosestSegmentToProjection;
    }

    /**
     * Place a berth on the waterfront.
     */
    public void placeBerthOnWaterfront(Berth inOutBerth) {

        if (inOutBerth == null) {
            return;
        }

        //rotate the berth polygon so that its edge facing the quay is parallel to the waterfront at the current location,
        //then translate it so that edge starts at that location

        //notes: we are currently NOT placing berth markers on the waterfront.


        double facingDirection = inOutBerth.getBthFacingDirectionDeg(); //needed to determine the side of polygon facing the quay

        //convert the berth direction into a cartesian angle
        double oppositeDirection = (facingDirection + 180) % 360.0;  //because the facing direction is the direction of the side NOT facing the water/quay

        Geometry berthPolygon = inOutBerth.getAbnPolygon();

        // The berth's parent bin must be a yard bin model so its geodetic orientation can map
        // compass bearings to cartesian angles.
        YardBinModel yardBin = YardBinModel.downcast(inOutBerth.getAbnParentBin());

        double cartesianAngleInDegrees = JTSUtils.mapCompassBearingDegToCartesianRotationDeg(oppositeDirection, yardBin.getYardGeodeticOrientation());

        LineSegment edge = BerthModel.findPolygonEdgeFacingGivenCompassBearing(berthPolygon, cartesianAngleInDegrees);

        if (edge == null) {
            return;
        }

        WaterfrontEdgeInfo waterfrontEdgeInfo = new WaterfrontEdgeInfo();
        // Constrained mode, so a berth starting exactly at a vertex is laid along the following
        // segment; a waterfront already fully used returns false and leaves the berth unmoved.
        boolean traverseStatus = traversingLineString(_waterfrontLine, _lengthTraversedSoFar, waterfrontEdgeInfo, true);
        if (traverseStatus == false) {
            return;
        }

        //berth location on edge facing quay. trneslate geometry this far
        double cartesianAngleInRadians = getCartesianAngleInRadians(edge);
        // Rotates about the edge's first coordinate and moves it to the current waterfront
        // position, modifying the berth polygon in place.
        translateAndRotatePolygon(berthPolygon, waterfrontEdgeInfo, edge.getCoordinate(0), cartesianAngleInRadians);

        // Advances by the quay-facing edge length, so the next berth starts where this one ends.
        _lengthTraversedSoFar += edge.getLength();
    }


    /**
     * Place the x-values in a way conducive for computations relative to the berth
     * @param inOutBerthUserRange the user range whose start and end locations are reset along the waterfront
     */
    public void placeBerthUserRangeOnWaterfront(BerthUserRange inOutBerthUserRange) {
        if (inOutBerthUserRange == null) {
            return;
        }

        WaterfrontEdgeInfo waterfrontEdgeInfo = new WaterfrontEdgeInfo();
        boolean traverseStatus = traversingLineString(_waterfrontLine, _lengthTraversedSoFar, waterfrontEdgeInfo, true);
        if ( ! traverseStatus) {
            return;
        }

        // The range is modelled as a horizontal line from its 1D start to end so its length
        // survives the transform; e.g. start 100 and end 350 give length 250.
        Coordinate start = new Coordinate();
        start.x = inOutBerthUserRange.getUbr1DStartLocCm();
        start.y = 0.0;
        Coordinate end = new Coordinate();
        end.x = inOutBerthUserRange.getUbr1DEndLocCm();
        end.y = 0.0;
        Geometry polygon = new GeometryFactory().createLineString(new Coordinate[]{start, end});
        LineSegment segment = new LineSegment(start, end);
        double cartesianAngleInRadians = getCartesianAngleInRadians(segment);
        translateAndRotatePolygon(polygon, waterfrontEdgeInfo, start, cartesianAngleInRadians);

        double berthLength = polygon.getLength();

        // Start and end are rewritten to the running waterfront offset, replacing the values read
        // above; the running offset advances by the range length.
        inOutBerthUserRange.setUbr1DStartLocCm(_lengthTraversedSoFar);
        _lengthTraversedSoFar += berthLength;
        inOutBerthUserRange.setUbr1DEndLocCm(_lengthTraversedSoFar);
    }

    /**
     * Place a bollard on the waterfront
     */
    public void placeBollardOnWaterfront(BerthMarker inOutBollard) {
        if (inOutBollard == null) {
            return;
        }

        //the bollard is placed on the waterfront at the offset given by its old X value; its old Y value is ignored
        Point oldLocation = (Point)inOutBollard.getBhmLocation();
        if (oldLocation == null) {
            return;
        }
        double offset = oldLocation.getX();
        WaterfrontEdgeInfo waterfrontEdgeInfo = new WaterfrontEdgeInfo();
        // Constrained mode: an offset on a vertex places the bollard at the start of the next
        // segment, and an offset equal to the full length fails and leaves the location unchanged.
        boolean traverseStatus = traversingLineString(_waterfrontLine, offset, waterfrontEdgeInfo, true);
        if ( ! traverseStatus) {
            return;
        }

        Coordinate coordinate = waterfrontEdgeInfo._start;
        Point newLocation = new GeometryFactory().createPoint(coordinate);
        inOutBollard.setBhmLocation(newLocation);
    }

    public LineString getWatrefrontLine() {
        return _waterfrontLine;
    }

    public double getCartesianAngleInRadians(@NotNull LineSegment inSegment) {
        Coordinate start = inSegment.getCoordinate(0);
        Coordinate end = inSegment.getCoordinate(1);
        // Returns angle 0 rather than failing when either end is null.
        if (start == null || end == null) {
            return 0.0;
        }

        double dx = (end.x - start.x);
        double dy = (end.y - start.y);

        double angleRadians = Math.atan2(dy, dx);
        return angleRadians;
    }
}

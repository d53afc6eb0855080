/* Stand-in for the platform's com.talbero.spatial.util.JTSUtils, which is not in this tree. */
package com.talbero.spatial.util;

import com.vividsolutions.jts.algorithm.MinimumDiameter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.buffer.BufferParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Geometry helpers on top of JTS. Geodetic points are (x = longitude, y = latitude) in degrees; "map" points are
 * map image pixels (y up), placed on the earth by two reference points (a map point and its lon/lat each); yard
 * coordinates are the map frame (same origin and axes) scaled to centimeters. Bearings are compass degrees (0 = north, clockwise).
 */
public class JTSUtils {

    private static final GeometryFactory GF = new GeometryFactory();
    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final double EDGE_EXTENSION_CM = 100000.0;

    private JTSUtils() {
    }

    // ------------------------------------------------------------------ shapes

    /** Buffer of the geometry with the end cap style (1 round, 2 flat, 3 square) and distance. */
    public static Geometry addBuffer(Geometry inGeometry, int inEndCapStyle, double inDistance) {
        BufferParameters params = new BufferParameters(BufferParameters.DEFAULT_QUADRANT_SEGMENTS, inEndCapStyle);
        return BufferOp.bufferOp(inGeometry, inDistance, params);
    }

    public static Geometry createCircle(Point inCenter, Double inRadius) {
        return inCenter.buffer(inRadius);
    }

    /** Axis-aligned rectangle from the corner, spanning the width along x and the height along y. */
    public static Polygon createRectangle(Coordinate inCorner, double inHeight, double inWidth) {
        Envelope env = new Envelope(inCorner.x, inCorner.x + inWidth, inCorner.y, inCorner.y + inHeight);
        return rectangle(env);
    }

    private static Polygon rectangle(Envelope inEnv) {
        Coordinate[] ring = {new Coordinate(inEnv.getMinX(), inEnv.getMinY()), new Coordinate(inEnv.getMaxX(), inEnv.getMinY()),
                new Coordinate(inEnv.getMaxX(), inEnv.getMaxY()), new Coordinate(inEnv.getMinX(), inEnv.getMaxY()),
                new Coordinate(inEnv.getMinX(), inEnv.getMinY())};
        return GF.createPolygon(GF.createLinearRing(ring), null);
    }

    /** The rectangle grown by the transverse outset on both long sides and the longitudinal outset on both ends. */
    public static Polygon createOutsetPolygon(Polygon inRectangle, double inTransverseOutset, double inLongitudinalOutset) {
        Frame f = new Frame(inRectangle);
        return f.toPolygon(f._center, f._halfLong + inLongitudinalOutset, f._halfShort + inTransverseOutset);
    }

    /** The rectangle lengthened (shortened when negative) by the length at the end nearest the coordinate. */
    public static Polygon createLengthenedRectangle(Polygon inRectangle, Coordinate inEndCoordinate, double inLength) {
        Frame f = new Frame(inRectangle);
        double side = (inEndCoordinate.x - f._center.x) * f._ux + (inEndCoordinate.y - f._center.y) * f._uy >= 0 ? 1.0 : -1.0;
        Coordinate center = new Coordinate(f._center.x + side * f._ux * inLength / 2, f._center.y + side * f._uy * inLength / 2);
        return f.toPolygon(center, f._halfLong + inLength / 2, f._halfShort);
    }

    /** The two longest (or two shortest) edges of a rectangle. */
    public static List<LineString> findLongOrShortEdgesOfRectangle(Geometry inRectangle, boolean inLongEdges) {
        Coordinate[] c = inRectangle.getCoordinates();
        List<LineString> edges = new ArrayList<LineString>();
        for (int i = 0; i + 1 < c.length && i < 4; i++) {
            edges.add(GF.createLineString(new Coordinate[]{c[i], c[i + 1]}));
        }
        Collections.sort(edges, new Comparator<LineString>() {
            @Override
            public int compare(LineString inLhs, LineString inRhs) {
                return Double.compare(inRhs.getLength(), inLhs.getLength());
            }
        });
        return inLongEdges ? new ArrayList<LineString>(edges.subList(0, Math.min(2, edges.size())))
                : new ArrayList<LineString>(edges.subList(Math.max(0, edges.size() - 2), edges.size()));
    }

    /** The edge lengthened at both ends. */
    public static LineString extendEdge(LineString inEdge) {
        Coordinate a = inEdge.getCoordinateN(0);
        Coordinate b = inEdge.getCoordinateN(inEdge.getNumPoints() - 1);
        double len = a.distance(b);
        if (len == 0) {
            return inEdge;
        }
        double ux = (b.x - a.x) / len;
        double uy = (b.y - a.y) / len;
        return GF.createLineString(new Coordinate[]{new Coordinate(a.x - ux * EDGE_EXTENSION_CM, a.y - uy * EDGE_EXTENSION_CM),
                new Coordinate(b.x + ux * EDGE_EXTENSION_CM, b.y + uy * EDGE_EXTENSION_CM)});
    }

    /** The polygon through the corners of the outline only (repeated and collinear points dropped). */
    public static Geometry getCornerPointsPolygon(Geometry inOutline) {
        Coordinate[] coords = inOutline.getCoordinates();
        List<Coordinate> corners = new ArrayList<Coordinate>();
        for (Coordinate c : coords) {
            if (corners.isEmpty() || !corners.get(corners.size() - 1).equals2D(c)) {
                corners.add(c);
            }
        }
        if (corners.size() > 1 && corners.get(0).equals2D(corners.get(corners.size() - 1))) {
            corners.remove(corners.size() - 1);
        }
        boolean removed = true;
        while (removed && corners.size() > 3) {
            removed = false;
            for (int i = 0; i < corners.size(); i++) {
                Coordinate prev = corners.get((i + corners.size() - 1) % corners.size());
                Coordinate next = corners.get((i + 1) % corners.size());
                Coordinate cur = corners.get(i);
                double cross = (cur.x - prev.x) * (next.y - prev.y) - (cur.y - prev.y) * (next.x - prev.x);
                if (Math.abs(cross) <= 1e-9 * Math.max(1.0, prev.distance(next) * prev.distance(next))) {
                    corners.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        if (corners.size() < 3) {
            return inOutline;
        }
        corners.add(new Coordinate(corners.get(0)));
        return GF.createPolygon(GF.createLinearRing(corners.toArray(new Coordinate[corners.size()])), null);
    }

    /** The geometry moved by the offsets. */
    public static Geometry shiftRectangle(Geometry inRectangle, double inXOffset, double inYOffset) {
        if (inRectangle == null) {
            return null;
        }
        return AffineTransformation.translationInstance(inXOffset, inYOffset).transform(inRectangle);
    }

    /** Offsets (meters) of the inner geometry in the frame of the reference geometry; see calculateInnerPolygonOffsetsWithinOuterPolygon. */
    public static Envelope calcDisplayRectangleOffsetsRelativeToReference(Geometry inReference, Geometry inInner) {
        return calculateInnerPolygonOffsetsWithinOuterPolygon(inReference, inInner);
    }

    /**
     * Offsets in whole meters of the inner polygon in the frame of the outer one: origin at the outer's corner with the
     * highest y, x along its edge to the neighbour corner with the larger x, y along its other edge. min x/y are the
     * offsets of the inner's nearest points, max x/y add the inner's length and width.
     */
    public static Envelope calculateInnerPolygonOffsetsWithinOuterPolygon(Geometry inOuter, Geometry inInner) {
        Coordinate[] ring = inOuter.getCoordinates();
        int n = ring.length > 1 && ring[0].equals2D(ring[ring.length - 1]) ? ring.length - 1 : ring.length;
        int top = 0;
        for (int i = 1; i < n; i++) {
            if (ring[i].y > ring[top].y) {
                top = i;
            }
        }
        Coordinate origin = ring[top];
        Coordinate next = ring[(top + 1) % n];
        Coordinate prev = ring[(top + n - 1) % n];
        Coordinate xEnd = next.x >= prev.x ? next : prev;
        Coordinate yEnd = xEnd == next ? prev : next;
        double ux = xEnd.x - origin.x;
        double uy = xEnd.y - origin.y;
        double vx = yEnd.x - origin.x;
        double vy = yEnd.y - origin.y;
        double lu = Math.hypot(ux, uy);
        double lv = Math.hypot(vx, vy);
        ux /= lu;
        uy /= lu;
        vx /= lv;
        vy /= lv;
        double det = ux * vy - uy * vx;
        double minA = Double.MAX_VALUE;
        double minB = Double.MAX_VALUE;
        for (Coordinate c : inInner.getCoordinates()) {
            double dx = c.x - origin.x;
            double dy = c.y - origin.y;
            minA = Math.min(minA, (dx * vy - dy * vx) / det);
            minB = Math.min(minB, (ux * dy - uy * dx) / det);
        }
        Frame inner = new Frame(inInner);
        int minX = (int) (minA / 100.0);
        int minY = (int) (minB / 100.0);
        int maxX = minX + (int) (2 * inner._halfLong / 100.0);
        int maxY = minY + (int) (2 * inner._halfShort / 100.0);
        return new Envelope(minX, maxX, minY, maxY);
    }

    // ------------------------------------------------------------------ points, slopes, lines

    public static Coordinate calcClosestCoordFromCoord(Coordinate inFrom, Coordinate[] inCandidates) {
        Coordinate best = null;
        for (Coordinate c : inCandidates) {
            if (best == null || inFrom.distance(c) < inFrom.distance(best)) {
                best = c;
            }
        }
        return best;
    }

    public static Coordinate calcFurthestCoordFromCoord(Coordinate inFrom, Coordinate[] inCandidates) {
        Coordinate best = null;
        for (Coordinate c : inCandidates) {
            if (best == null || inFrom.distance(c) > inFrom.distance(best)) {
                best = c;
            }
        }
        return best;
    }

    /** dy/dx of the pair, or null for a vertical pair. */
    public static Double calculateSlopeForCoordPair(Coordinate inFirst, Coordinate inSecond) {
        double dx = inSecond.x - inFirst.x;
        return dx == 0 ? null : (inSecond.y - inFirst.y) / dx;
    }

    /** Slope of the perpendicular to the pair, or null when that perpendicular is vertical. */
    public static Double calculateOrthagonalSlopeForCoordPair(Coordinate inFirst, Coordinate inSecond) {
        double dy = inSecond.y - inFirst.y;
        return dy == 0 ? null : -(inSecond.x - inFirst.x) / dy;
    }

    /** A line through the point with the slope (vertical when null), reaching the length to both sides. */
    public static LineString projectLineStringFromPoint(Point inPoint, Double inSlope, double inLength) {
        double[] d = direction(inSlope);
        Coordinate p = inPoint.getCoordinate();
        return GF.createLineString(new Coordinate[]{new Coordinate(p.x - d[0] * inLength, p.y - d[1] * inLength),
                new Coordinate(p.x + d[0] * inLength, p.y + d[1] * inLength)});
    }

    /** A line from the point along the slope (toward growing x, or growing y when vertical), reversed when asked. */
    public static LineString projectVectorLineStringFromPoint(Point inPoint, Double inSlope, double inLength, boolean inNegative) {
        double[] d = direction(inSlope);
        double sign = inNegative ? -1.0 : 1.0;
        Coordinate p = inPoint.getCoordinate();
        return GF.createLineString(new Coordinate[]{new Coordinate(p.x, p.y),
                new Coordinate(p.x + sign * d[0] * inLength, p.y + sign * d[1] * inLength)});
    }

    private static double[] direction(Double inSlope) {
        if (inSlope == null) {
            return new double[]{0.0, 1.0};
        }
        double len = Math.hypot(1.0, inSlope);
        return new double[]{1.0 / len, inSlope / len};
    }

    /** Points where the line crosses the polygon's boundary, nearest to the line's start first. */
    public static List<Point> findIntersectionOfLineStringAndPolygon(LineString inLine, Geometry inPolygon) {
        final Coordinate start = inLine.getCoordinateN(0);
        List<Point> points = new ArrayList<Point>();
        Geometry crossing = inLine.intersection(inPolygon.getBoundary());
        for (Coordinate c : crossing.getCoordinates()) {
            points.add(GF.createPoint(c));
        }
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point inLhs, Point inRhs) {
                return Double.compare(start.distance(inLhs.getCoordinate()), start.distance(inRhs.getCoordinate()));
            }
        });
        return points;
    }

    /** The crossing of the line with the polygon's boundary furthest along the line, or null. */
    public static Point findTopIntersectionOfPolygon(Geometry inPolygon, LineString inLine) {
        List<Point> points = findIntersectionOfLineStringAndPolygon(inLine, inPolygon);
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    /** The point the distance further along the line than the point's projection on it; null beyond the line's ends. */
    public static Point pointAlongLineString(LineString inLine, Point inFrom, double inDistance) {
        LengthIndexedLine indexed = new LengthIndexedLine(inLine);
        double index = indexed.project(inFrom.getCoordinate()) + inDistance;
        if (index < 0 || index > inLine.getLength()) {
            return null;
        }
        return GF.createPoint(indexed.extractPoint(index));
    }

    /** Length along the line up to the point's projection on it. */
    public static double getDistanceAlongLineString(LineString inLine, Point inPoint) {
        return new LengthIndexedLine(inLine).project(inPoint.getCoordinate());
    }

    /** The point of the line nearest to the point. */
    public static Point getProjectionPoint(LineString inLine, Point inPoint) {
        LengthIndexedLine indexed = new LengthIndexedLine(inLine);
        return GF.createPoint(indexed.extractPoint(indexed.project(inPoint.getCoordinate())));
    }

    public static Point snapPointToLineString(Point inPoint, LineString inLine) {
        return getProjectionPoint(inLine, inPoint);
    }

    /** The segment of the line nearest to the point. */
    public static LineSegment getClosestSegmentToPointNearLine(LineString inLine, Point inPoint) {
        LineSegment best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i + 1 < inLine.getNumPoints(); i++) {
            LineSegment segment = new LineSegment(inLine.getCoordinateN(i), inLine.getCoordinateN(i + 1));
            double distance = segment.distance(inPoint.getCoordinate());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = segment;
            }
        }
        return best;
    }

    /** The end of the line with the larger y. */
    public static Point getUpperPointOfLineString(LineString inLine) {
        Point start = inLine.getStartPoint();
        Point end = inLine.getEndPoint();
        return start.getY() >= end.getY() ? start : end;
    }

    /** The end of the line with the smaller y. */
    public static Point getLowerPointOfLineString(LineString inLine) {
        Point start = inLine.getStartPoint();
        Point end = inLine.getEndPoint();
        return start.getY() < end.getY() ? start : end;
    }

    // ------------------------------------------------------------------ bearings

    /** Initial great-circle bearing from the first to the second lon/lat point. */
    public static double getLonLatBearing(Point inFrom, Point inTo) {
        double lat1 = Math.toRadians(inFrom.getY());
        double lat2 = Math.toRadians(inTo.getY());
        double dLon = Math.toRadians(inTo.getX() - inFrom.getX());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return normalize(Math.toDegrees(Math.atan2(y, x)));
    }

    /** Bearing of the vector between two x/y points, clockwise from the +y axis. */
    public static double getPointBearing(Point inFrom, Point inTo) {
        return normalize(Math.toDegrees(Math.atan2(inTo.getX() - inFrom.getX(), inTo.getY() - inFrom.getY())));
    }

    /** Compass bearing of the +y axis, from the compass bearing of a reference vector and its bearing from +y. */
    public static double calculateYAxisCompassBearingDegFromReferenceVector(double inReferenceCompassBearingDeg, double inReferencePointBearingDeg) {
        return normalize(inReferenceCompassBearingDeg - inReferencePointBearingDeg);
    }

    /** Counter-clockwise angle from +x of a compass heading, in a frame whose +y axis has the compass bearing given. */
    public static double mapCompassBearingDegToCartesianRotationDeg(double inCompassBearingDeg, double inYAxisCompassBearingDeg) {
        return normalize(90.0 - (inCompassBearingDeg - inYAxisCompassBearingDeg));
    }

    private static double normalize(double inDegrees) {
        double d = inDegrees % 360.0;
        return d < 0 ? d + 360.0 : d;
    }

    // ------------------------------------------------------------------ coordinate systems

    /** Yard x/y (cm) to lon/lat: the yard frame is the map frame (origin and axes) scaled to centimeters. */
    public static Point convertXYInCmToLatLong(Point inXYCm, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        return transformPointCoordsToLonLat(transformCmCoordsToPoint(inXYCm, inXY1, inXY2, inLonLat1, inLonLat2), inXY1, inXY2, inLonLat1, inLonLat2);
    }

    /** Lon/lat to yard x/y (cm), the inverse of convertXYInCmToLatLong. */
    public static Point convertLatLongToXYInCm(Point inLonLat, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        return transformPointCoordsToCmPoint(transformLonLatCoordsToPoint(inLonLat, inXY1, inXY2, inLonLat1, inLonLat2), inXY1, inXY2, inLonLat1, inLonLat2);
    }

    /** Map point to lon/lat, by the similarity that maps the two reference map points onto their lon/lat points. */
    public static Point transformPointCoordsToLonLat(Point inMapPoint, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        double[] l2 = localCm(inLonLat2, inLonLat1);
        // complex a = (L2 - L1) / (X2 - X1)
        double[] a = div(l2, new double[]{inXY2.getX() - inXY1.getX(), inXY2.getY() - inXY1.getY()});
        double[] d = mul(a, new double[]{inMapPoint.getX() - inXY1.getX(), inMapPoint.getY() - inXY1.getY()});
        return fromLocalCm(d[0], d[1], inLonLat1);
    }

    /** Lon/lat to map point, the inverse of transformPointCoordsToLonLat. */
    public static Point transformLonLatCoordsToPoint(Point inLonLat, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        double[] b = div(new double[]{inXY2.getX() - inXY1.getX(), inXY2.getY() - inXY1.getY()}, localCm(inLonLat2, inLonLat1));
        double[] d = mul(b, localCm(inLonLat, inLonLat1));
        return GF.createPoint(new Coordinate(inXY1.getX() + d[0], inXY1.getY() + d[1]));
    }

    /** Map point to yard x/y (cm): scaled by the ground length of a map unit. */
    public static Point transformPointCoordsToCmPoint(Point inMapPoint, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        double scale = cmPerMapUnit(inXY1, inXY2, inLonLat1, inLonLat2);
        return GF.createPoint(new Coordinate(inMapPoint.getX() * scale, inMapPoint.getY() * scale));
    }

    /** Yard x/y (cm) to map point. */
    public static Point transformCmCoordsToPoint(Point inXYCm, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        double scale = cmPerMapUnit(inXY1, inXY2, inLonLat1, inLonLat2);
        return GF.createPoint(new Coordinate(inXYCm.getX() / scale, inXYCm.getY() / scale));
    }

    private static double cmPerMapUnit(Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        double[] l2 = localCm(inLonLat2, inLonLat1);
        return Math.hypot(l2[0], l2[1]) / inXY1.distance(inXY2);
    }

    /** A distance vector in map units, taken at the first reference point, as a yard (cm) vector. */
    public static Coordinate transformPointDistanceToCmDistance(Coordinate inMapDistance, Point inXY1, Point inXY2, Point inLonLat1, Point inLonLat2) {
        Point origin = transformLonLatCoordsToPoint(inLonLat1, inXY1, inXY2, inLonLat1, inLonLat2);
        Point moved = GF.createPoint(new Coordinate(origin.getX() + inMapDistance.x, origin.getY() + inMapDistance.y));
        Point cm0 = transformPointCoordsToCmPoint(origin, inXY1, inXY2, inLonLat1, inLonLat2);
        Point cm1 = transformPointCoordsToCmPoint(moved, inXY1, inXY2, inLonLat1, inLonLat2);
        return new Coordinate(cm1.getX() - cm0.getX(), cm1.getY() - cm0.getY());
    }

    /** Moves the geometry into an origin's frame: the inverse translation, then the inverse rotation (in place; a null one is skipped). */
    public static void transformGeometry(Geometry inGeometry, AffineTransformation inRotationInverse, AffineTransformation inTranslationInverse) {
        if (inGeometry == null) {
            return;
        }
        AffineTransformation t = new AffineTransformation();
        compose(t, inTranslationInverse);
        compose(t, inRotationInverse);
        inGeometry.apply(t);
        inGeometry.geometryChanged();
    }

    /** Moves the geometry out of an origin's frame: the rotation, then the translation (in place; a null one is skipped). */
    public static void transformGeometryInverse(Geometry inGeometry, AffineTransformation inRotation, AffineTransformation inTranslation) {
        if (inGeometry == null) {
            return;
        }
        AffineTransformation t = new AffineTransformation();
        compose(t, inRotation);
        compose(t, inTranslation);
        inGeometry.apply(t);
        inGeometry.geometryChanged();
    }

    /** Applies the transform after the others; no transform leaves them as they are. */
    private static void compose(AffineTransformation inOut, AffineTransformation inNext) {
        if (inNext != null) {
            inOut.compose(inNext);
        }
    }

    /** Local equirectangular projection (cm) around the origin lon/lat. */
    private static double[] localCm(Point inLonLat, Point inOrigin) {
        double k = Math.PI / 180.0 * EARTH_RADIUS_M * 100.0;
        return new double[]{(inLonLat.getX() - inOrigin.getX()) * k * Math.cos(Math.toRadians(inOrigin.getY())),
                (inLonLat.getY() - inOrigin.getY()) * k};
    }

    private static Point fromLocalCm(double inX, double inY, Point inOrigin) {
        double k = Math.PI / 180.0 * EARTH_RADIUS_M * 100.0;
        return GF.createPoint(new Coordinate(inOrigin.getX() + inX / (k * Math.cos(Math.toRadians(inOrigin.getY()))), inOrigin.getY() + inY / k));
    }

    private static double[] mul(double[] inA, double[] inB) {
        return new double[]{inA[0] * inB[0] - inA[1] * inB[1], inA[0] * inB[1] + inA[1] * inB[0]};
    }

    private static double[] div(double[] inA, double[] inB) {
        double d = inB[0] * inB[0] + inB[1] * inB[1];
        return new double[]{(inA[0] * inB[0] + inA[1] * inB[1]) / d, (inA[1] * inB[0] - inA[0] * inB[1]) / d};
    }

    /** Center, long axis and half sizes of the smallest rectangle around a geometry. */
    private static final class Frame {
        private final Coordinate _center;
        private final double _ux;
        private final double _uy;
        private final double _halfLong;
        private final double _halfShort;

        private Frame(Geometry inGeometry) {
            Coordinate[] c = new MinimumDiameter(inGeometry).getMinimumRectangle().getCoordinates();
            if (c.length < 4) {
                Envelope env = inGeometry.getEnvelopeInternal();
                c = rectangle(env).getCoordinates();
            }
            double e1 = c[0].distance(c[1]);
            double e2 = c[1].distance(c[2]);
            Coordinate a = e1 >= e2 ? c[0] : c[1];
            Coordinate b = e1 >= e2 ? c[1] : c[2];
            double len = Math.max(a.distance(b), 1e-12);
            _ux = (b.x - a.x) / len;
            _uy = (b.y - a.y) / len;
            _halfLong = Math.max(e1, e2) / 2;
            _halfShort = Math.min(e1, e2) / 2;
            _center = new Coordinate((c[0].x + c[2].x) / 2, (c[0].y + c[2].y) / 2);
        }

        private Polygon toPolygon(Coordinate inCenter, double inHalfLong, double inHalfShort) {
            double vx = -_uy;
            double vy = _ux;
            Coordinate[] ring = new Coordinate[5];
            double[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
            for (int i = 0; i < 5; i++) {
                ring[i] = new Coordinate(inCenter.x + signs[i][0] * inHalfLong * _ux + signs[i][1] * inHalfShort * vx,
                        inCenter.y + signs[i][0] * inHalfLong * _uy + signs[i][1] * inHalfShort * vy);
            }
            return GF.createPolygon(GF.createLinearRing(ring), null);
        }
    }
}

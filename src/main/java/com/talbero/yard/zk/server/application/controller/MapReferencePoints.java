/*
 * Loads the reference points that tie one yard bin model's map image to the earth, then uses them
 * to convert geometry between screen pixel coordinates, geodetic lon/lat and yard centimetre
 * coordinates. The constructor fills the list once from a domain query. Each conversion takes the
 * first two loaded points as the calibration pair and hands the numeric transform to JTSUtils.
 * Most methods return null when fewer than two points were loaded. ZK JSON or view geometries are
 * turned into JTS points on the way in, and JTS geometries are turned back into ZK view objects on
 * the way out.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.zk.view.map.ZLineString;
import com.talbero.framework.zk.view.map.ZLinearRing;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;

/**
 * This class maintains a list of spatial reference points and contains helper methods to convert
 * various JTS & GeoJSON geometry representations required by the spatial map.
 */

public class MapReferencePoints extends ArrayList<MapReferencePoint>
        implements Cloneable {

    /**
     * Two point pairs are enough to define each transform; any points after the second are loaded
     * but never read.
     */
    private static final int MIN_REFERENCE_POINTS = 2;

    /**
     * Runs one query and adds one reference point per result row. When the result is null or empty
     * the list stays empty, and every size-guarded conversion then returns null.
     */
    public MapReferencePoints(UserContext inUserContext, Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardMapReferencePoint");

        // Add some projections to the query result
        dq.addDqField(YardField.YMRP_MAP_X_COORD).addDqField(YardField.YMRP_MAP_Y_COORD);
        // The map X/Y columns hold the pixel position and the spatial X/Y columns hold the
        // geodetic position of the same reference point.
        dq.addDqField(YardField.YMRP_SPATIAL_X_COORD).addDqField(YardField.YMRP_SPATIAL_Y_COORD);

        // Where bin model is the specified model
        dq.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYardModelGkey));

        // Do the query & check the response
        BizResponse br;

        br = CrudDelegate.doDomainQuery(inUserContext, dq);

        QueryResult qr = br.getQueryResult();

        // Populate the reference points
        if (qr != null && qr.getTotalResultCount() > 0) {
            // The query adds no ordering, so the calibration pair is whichever two rows come back
            // first.
            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                // The casts assume the columns are stored as doubles; a value of another type
                // throws ClassCastException here.
                Double x = (Double) qr.getValue(i, YardField.YMRP_MAP_X_COORD);
                Double y = (Double) qr.getValue(i, YardField.YMRP_MAP_Y_COORD);
                // Spatial Y is read into lat and spatial X into lon, so the constructor call below
                // receives x, y, lon, lat in that order.
                Double lat = (Double) qr.getValue(i, YardField.YMRP_SPATIAL_Y_COORD); // N-S axis
                Double lon = (Double) qr.getValue(i, YardField.YMRP_SPATIAL_X_COORD); // E-W axis
                this.add(new MapReferencePoint(x, y, lon, lat));
            }
        }
    }

    /**
     * Convert a point defined in map/screen (pixel) coords to a lon/lat (geodetic) coords.
     */
    @Nullable
    public Point convertMapPointToLonLat(Point inPoint) {
        // The same guard opens each conversion: with 0 or 1 points loaded there is no calibration
        // pair, so null is returned instead of transforming.
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);

            return JTSUtils.transformPointCoordsToLonLat(inPoint,
                    point1.getXY(), point2.getXY(), point1.getLonLat(), point2.getLonLat());
        } else {
            return null;
        }
    }

    /**
     * Convert a point defined in lon/lat (geodetic) coords to map/screen (pixel) coords.
     */
    @Nullable
    public Point convertLonLatToMapPoint(Point inPoint) {
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);

            return JTSUtils.transformLonLatCoordsToPoint(inPoint,
                    point1.getXY(), point2.getXY(), point1.getLonLat(), point2.getLonLat());
        } else {
            return null;
        }
    }


    /**
     * Prepare a point defined in map/screen (pixel) coords to be used as yard coords in the db.
     */
    @Nullable
    public Point convertMapPointToCmPoint(Point inPoint) {
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);

            // Unlike the lon/lat transforms, this result is in yard centimetres, but it is still
            // derived from the same pixel and lon/lat pairs.
            return JTSUtils.transformPointCoordsToCmPoint(inPoint,
                    point1.getXY(), point2.getXY(), point1.getLonLat(), point2.getLonLat());
        } else {
            return null;
        }
    }

    /**
     * Convert a distance defined in map/screen (pixel) units to a yard (cm) distance.
     */
    @Nullable
    Coordinate convertMapDistanceToCmDistance(Coordinate inCoordinate) {
        // Package-private and works on a Coordinate used as a distance in X and Y rather than as a
        // position.
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);

            return JTSUtils.transformPointDistanceToCmDistance(inCoordinate,
                    point1.getXY(), point2.getXY(), point1.getLonLat(), point2.getLonLat());
        } else {
            return null;
        }
    }


    /**
     * Convert a yard coord point to the map view/screen coords (pixels)
     */
    @Nullable
    public Point convertCmPointToMapPoint(Point inPoint) {
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);

            return JTSUtils.transformCmCoordsToPoint(inPoint,
                    point1.getXY(), point2.getXY(), point1.getLonLat(), point2.getLonLat());
        } else {
            return null;
        }
    }

    @Nullable
    public Point convertPointToYardCoordinate(JSONObject inGeometry) {
        if (this.size() >= getMinimumReferencePoints()) {
            // The JSON object is parsed as a ZK point; its X and Y are read as numbers and widened
            // to double for JTS.
            ZPoint newPoint = new ZPoint(inGeometry);
            GeometryFactory gf = new GeometryFactory();
            Point pointXy =
                    gf.createPoint(
                            new Coordinate(newPoint.getX().doubleValue(),newPoint.getY().doubleValue()));

            // The guard has already passed, so this delegate does not hit its own null branch.
            return convertMapPointToCmPoint(pointXy);
        } else {
            return null;
        }
    }


    @Nullable
    public LineString convertLineStringToYardCoordinate(JSONObject inGeometry) {
        if (this.size() >= getMinimumReferencePoints()) {
            // Expects a "components" array whose entries are point JSON objects in line order.
            JSONArray components = (JSONArray) inGeometry.get("components");

            Coordinate[] lineCoordinates = new Coordinate[components.size()];

            GeometryFactory gf = new GeometryFactory();

            for (int index = 0; index < components.size(); index++) {
                JSONObject geometry = (JSONObject) components.get(index);
                ZPoint newPoint =  new ZPoint(geometry);
                Point mapPoint = gf.createPoint(new Coordinate(newPoint.getX().doubleValue(), newPoint.getY().doubleValue()));
                Point yardPoint = convertMapPointToCmPoint(mapPoint);
                // The index of each converted coordinate matches the index of its component, so
                // the line keeps the input's vertex order. convertMapPointToCmPoint cannot return
                // null here because the size guard already passed.
                lineCoordinates[index] = yardPoint.getCoordinate();
            }

            // JTS accepts an empty coordinate array and builds an empty line, but it rejects a
            // single coordinate, so a one-component line fails here.
            return new GeometryFactory().createLineString(lineCoordinates);
        } else {
            return null;
        }
    }


    @Nullable
    public ZLineString convertLineStringToMapCoordinate(Geometry inLineString) {
        if (this.size() >= getMinimumReferencePoints()) {
            // Null coordinates and points that fail to convert are skipped, so the resulting line
            // can hold fewer points than the input.
            Coordinate[] coordinates = inLineString.getCoordinates();
            List<ZPoint> points = new ArrayList<>(coordinates.length);

            GeometryFactory gf = new GeometryFactory();
            for (Coordinate coordinate : coordinates) {
                if (coordinate != null) {
                    Point mapPoint = convertCmPointToMapPoint(gf.createPoint(coordinate));
                    if (mapPoint != null) {
                        points.add(new ZPoint(mapPoint.getX(), mapPoint.getY()));
                    }
                }
            }
            return new ZLineString(points);
        } else {
            return null;
        }
    }


    @Nullable
    public ZLineString convertLineStringToCmPoints(Geometry inLineString) {
        // Copies the coordinates into ZK points without transforming them. The reference points
        // only decide whether a line or null is returned.
        if (this.size() >= getMinimumReferencePoints()) {
            Coordinate[] coordinates = inLineString.getCoordinates();
            List<ZPoint> points = new ArrayList<>(coordinates.length);

            GeometryFactory gf = new GeometryFactory();
            for (Coordinate coordinate : coordinates) {
                if (coordinate != null) {
                    Point mapPoint = gf.createPoint(coordinate);
                    if (mapPoint != null) {
                        points.add(new ZPoint(mapPoint.getX(), mapPoint.getY()));
                    }
                }
            }
            return new ZLineString(points);
        } else {
            return null;
        }
    }

    @Nullable
    public ZPoint convertPointToMapCoordinate(Point inPoint) {
        // An empty input point also yields null, so callers get null both without a calibration
        // pair and for empty geometry.
        if (this.size() >= getMinimumReferencePoints() && !inPoint.isEmpty()) {
            Point mapPoint = convertCmPointToMapPoint(inPoint);
            if (mapPoint != null) {
                return new ZPoint(mapPoint.getX(), mapPoint.getY());
            }

        }
        return null;
    }

    @Nullable
    public Polygon convertPolygonToYardCoordinate(JSONObject inGeometry) {
        if (this.size() >= getMinimumReferencePoints()) {
            GeometryFactory gf = new GeometryFactory();
            // Parses the JSON into a ZK polygon and reuses the ZPolygon overload, so both entry
            // points convert in the same way.
            ZPolygon polygon = new ZPolygon(inGeometry);
            return convertPolygonToYardCoordinate(polygon);
        } else {
            return null;
        }
    }

    @Nullable
    public Polygon convertPolygonToYardCoordinate(ZPolygon inPolygon) {
        if (this.size() >= getMinimumReferencePoints()) {
            GeometryFactory gf = new GeometryFactory();
            ZPolygon polygon = inPolygon;
            LinearRing shell = null;
            List<LinearRing> holes = new ArrayList<>();
            // Each ring is converted vertex by vertex from pixels to yard centimetres in the order
            // its points are stored.
            for (ZLinearRing ring : polygon.getElements()) {
                List<Coordinate> coordinates = new ArrayList<>(ring.getPoints().size());
                for (ZPoint point : ring.getPoints()) {
                    Point mapPoint = gf.createPoint(new Coordinate(point.getX().doubleValue(), point.getY().doubleValue()));
                    Point cmPoint  = convertMapPointToCmPoint(mapPoint);
                    // cmPoint is non-null because the size guard already passed.
                    coordinates.add(cmPoint.getCoordinate());
                }
                // first ring is the shell, the rest are holes
                if (shell == null) {
                    // JTS requires a closed ring with first and last coordinates equal, so the
                    // input ring must already repeat its first point at the end.
                    shell =
                            gf.createLinearRing(coordinates.toArray(new Coordinate[coordinates.size()]));
                } else {
                    holes.add(
                            gf.createLinearRing(coordinates.toArray(new Coordinate[coordinates.size()])));
                }

            }

            Polygon newPolygon = gf.createPolygon(shell, holes.toArray(new LinearRing[holes.size()]));

            return newPolygon;
        } else {
            return null;
        }
    }



    @Nullable
    public ZPolygon convertPolygonToMapCoordinate(Geometry inPolygon) {
        ZPolygon polygon = null;

        if (this.size() >= getMinimumReferencePoints()) {
            GeometryFactory gf = new GeometryFactory();

            // getCoordinates returns the shell's coordinates followed by those of any holes in one
            // flat array, and all of them end up in the single ring built below.
            Coordinate[] coordinates = inPolygon.getCoordinates();
            List<ZPoint> points = new ArrayList<>();
            for (Coordinate coordinate : coordinates) {
                if (coordinate != null) {
                    Point mapPoint = convertCmPointToMapPoint(gf.createPoint(coordinate));
                    if (mapPoint != null) {
                        points.add(new ZPoint(mapPoint.getX(), mapPoint.getY()));
                    }
                }
            }
            // When nothing converts, null is returned rather than a polygon with an empty ring.
            if (!points.isEmpty()) {
                polygon = new ZPolygon(new ZLinearRing(points));
            }
        }
        return polygon;
    }


    @Nullable
    public ZPolygon convertPolygonToCmPoints(Geometry inPolygon) {
        ZPolygon polygon = null;

        if (this.size() >= getMinimumReferencePoints()) {
            GeometryFactory gf = new GeometryFactory();

            // As in convertLineStringToCmPoints, the coordinates are copied unchanged into a
            // single ZK ring; the size guard only decides between a polygon and null.
            Coordinate[] coordinates = inPolygon.getCoordinates();
            List<ZPoint> points = new ArrayList<>();
            for (Coordinate coordinate : coordinates) {
                if (coordinate != null) {
                    Point mapPoint = gf.createPoint(coordinate);
                    if (mapPoint != null) {
                        points.add(new ZPoint(mapPoint.getX(), mapPoint.getY()));
                    }
                }
            }
            if (!points.isEmpty()) {
                polygon = new ZPolygon(new ZLinearRing(points));
            }
        }
        return polygon;
    }


    /**
     * Returns the geodetic (lon/lat) position of the first coordinate of the given yard polygon.
     */
    @Nullable
    public Point getGeodeticAnchorForGeometry(Polygon inPolygon) {
        Point yardPoint;
        // Null polygons, polygons without coordinates and a null first coordinate all return null
        // before any conversion.
        if(null == inPolygon) {
            return null;
        }

        Coordinate[] coords = inPolygon.getCoordinates();
        if(null == coords || coords.length <= 0 || null == coords[0]) {
            return null;
        }

        // The anchor is found in two steps, yard cm to pixels and then pixels to lon/lat, because
        // the transforms are defined only through the map pixel frame. Each step returns null when
        // fewer than two reference points are loaded.
        GeometryFactory gf = new GeometryFactory();

        // create a point from the first element of the polygon
        yardPoint = gf.createPoint(coords[0]);

        // first convert yard coordinates to map coordinates
        yardPoint = this.convertCmPointToMapPoint(yardPoint);

        // then convert map coordinates to geodetic coordinates
        yardPoint = this.convertMapPointToLonLat(yardPoint);

        return yardPoint;
    }

    @Nullable
    public Double getMapOrientation() {
        if (this.size() >= getMinimumReferencePoints()) {
            MapReferencePoint point1 = this.get(0);
            MapReferencePoint point2 = this.get(1);
            // The bearing is taken from the first reference point's lon/lat toward the second's,
            // so reordering the query rows changes the orientation returned.
            double mapOrientation = JTSUtils.getLonLatBearing(point1.getLonLat(), point2.getLonLat());
            return mapOrientation;
        } else {
            return null;
        }
    }



    /**
     * Every size guard reads the minimum through this method instead of the constant directly.
     */
    public int getMinimumReferencePoints() {
        return MIN_REFERENCE_POINTS;
    }


}

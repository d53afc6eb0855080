/*
 * Static helpers for placing yard blocks on a map. They shift polygons in place, find per-polygon
 * and overall bounding extents, and convert geometries to map coordinates through two reference
 * points. The name lookups fetch the yard business facade bean from the application context and
 * query it with the current user's context, each call creating its own message collector.
 */
package com.talbero.ngpc.zk;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.map.ZLinearRing;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.server.application.controller.MapReferencePoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.zkoss.util.Pair;

public class YardUtils {

    private YardUtils() {
    }


    /**
     * Moves every point of every ring in place, so callers sharing the polygon see the shift.
     */
    public static void translatePolygon(ZPolygon inPolygon, Double inTranslateX, Double inTranslateY) {
        for (ZLinearRing lr : inPolygon.getElements()) {
            for (ZPoint p : lr.getPoints()) {
                p.translate(inTranslateX, inTranslateY);
            }
        }
    }

    /**
     * Blocks without a polygon are skipped; e.g. translating by (-100, -50) moves a corner at
     * (130, 80) to (30, 30).
     */
    public static void translateYardBlocks(List<YardBlockViewModel> inBlockViews, double inTranslateX, double inTranslateY) {
        for (YardBlockViewModel blockView : inBlockViews) {
            if (blockView.getPolygon() != null) {
                YardUtils.translatePolygon(blockView.getPolygon(), inTranslateX, inTranslateY);
            }
        }
    }

    public static double getMinXCoordinate(ZPolygon inPolygon) {
        // Starts at Double.MAX_VALUE, so a polygon without points returns that value rather than a
        // coordinate; the other three extent methods use the same sentinel scheme.
        double minX = Double.MAX_VALUE;
        for (ZLinearRing lr : inPolygon.getElements()) {
            for (ZPoint p : lr.getPoints()) {
                minX = Math.min(minX, p.getX());
            }
        }
        return minX;
    }

    public static double getMinYCoordinate(ZPolygon inPolygon) {
        double minY = Double.MAX_VALUE;
        for (ZLinearRing lr : inPolygon.getElements()) {
            for (ZPoint p : lr.getPoints()) {
                minY = Math.min(minY, p.getY());
            }
        }
        return minY;
    }

    public static double getMaxXCoordinate(ZPolygon inPolygon) {
        // -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the smallest positive
        // double and would beat every negative coordinate.
        double maxX = -Double.MAX_VALUE;
        for (ZLinearRing lr : inPolygon.getElements()) {
            for (ZPoint p : lr.getPoints()) {
                maxX = Math.max(maxX, p.getX());
            }
        }
        return maxX;
    }

    public static double getMaxYCoordinate(ZPolygon inPolygon) {
        double maxY = -Double.MAX_VALUE;
        for (ZLinearRing lr : inPolygon.getElements()) {
            for (ZPoint p : lr.getPoints()) {
                maxY = Math.max(maxY, p.getY());
            }
        }
        return maxY;
    }

    /**
     * Each non-null coordinate is converted through the two reference points; conversions
     * returning null are dropped, and null is returned when no point survives. All kept points go
     * into one ring in input order.
     */
    @Nullable
    public static ZPolygon convertPolygonToMapCoordinate(Geometry inPolygon, MapReferencePoint inRefPoint1, MapReferencePoint inRefPoint2) {
        GeometryFactory gf = new GeometryFactory();
        List<ZPoint> points = new ArrayList<>();
        for (Coordinate coordinate : inPolygon.getCoordinates()) {
            if (coordinate != null) {
                Point mapPoint = convertCmPointToMapPoint(gf.createPoint(coordinate), inRefPoint1, inRefPoint2);
                if (mapPoint != null) {
                    // Y is taken relative to the first reference point's y, so larger map y values
                    // come out smaller, e.g. reference y 500 and map y 120 give 380.
                    points.add(new ZPoint(mapPoint.getX(), inRefPoint1.getXY().getY() - mapPoint.getY()));
                }
            }
        }

        return !points.isEmpty() ? new ZPolygon(new ZLinearRing(points)) : null;
    }

    public static Point convertCmPointToMapPoint(Point inPoint, MapReferencePoint inRefPoint1, MapReferencePoint inRefPoint2) {
        // Delegates to JTSUtils with both reference points' XY and longitude/latitude pairs; the
        // transform itself is defined there.
        return JTSUtils.transformCmCoordsToPoint(inPoint, inRefPoint1.getXY(), inRefPoint2.getXY(), inRefPoint1.getLonLat(), inRefPoint2.getLonLat());
    }

    public static String getYardPlanName(Long inPlanGkey) {
        // Looks up the plan's model name with the current user's context; the result is returned
        // as the facade gives it, null included.
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        return yardBizFacade.getYardModelName(userContext, mc, inPlanGkey);
    }

    public static String getYardBlockName(Long inBlockGkey) {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder yardBlockValueHolder = yardBizFacade.getStackBlockFromGkey(userContext, mc, inBlockGkey);

        // A missing block is reported as a BizFailure carrying the gkey instead of returning null;
        // the section lookup below follows the same rule.
        if (yardBlockValueHolder == null) {
            throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_BLOCK, null, inBlockGkey);
        }
        return (String) yardBlockValueHolder.getFieldValue(BinField.ABN_NAME);
    }

    public static String getYardSectionName(Long inSectionGkey) {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder yardSectionValueHolder = yardBizFacade.getYardSectionFromSectionGKey(userContext, mc, inSectionGkey);

        if (yardSectionValueHolder == null) {
            throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_SECTION, null, inSectionGkey);
        }
        return (String) yardSectionValueHolder.getFieldValue(BinField.ABN_NAME);
    }

    /**
     * Folds the extents of every block polygon into one bounding box, returned as (minX, minY) and
     * (maxX, maxY); e.g. blocks spanning x 10-50 and 30-80 give x from 10 to 80. With no polygons
     * the pair holds the sentinels unchanged.
     */
    public static Pair<Coordinate, Coordinate> getMinMaxCoordinates(List<YardBlockViewModel> inBlockViews) {

        Double minX = Double.MAX_VALUE;
        Double minY = Double.MAX_VALUE;
        Double maxX = -Double.MAX_VALUE;
        Double maxY = -Double.MAX_VALUE;

        for (YardBlockViewModel blockView : inBlockViews) {
            if (blockView.getPolygon() != null) {
                minX = Math.min(minX, getMinXCoordinate(blockView.getPolygon()));
                minY = Math.min(minY, getMinYCoordinate(blockView.getPolygon()));
                maxX = Math.max(maxX, getMaxXCoordinate(blockView.getPolygon()));
                maxY = Math.max(maxY, getMaxYCoordinate(blockView.getPolygon()));
            }
        }

        Pair<Coordinate, Coordinate> minAndMaxCoordinates = new Pair<>(new Coordinate(minX, minY), new Coordinate(maxX, maxY));

        return minAndMaxCoordinates;
    }
}

package com.talbero.yard.zk.server.application.controller;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Class for holding screen coordinates and corresponding longitude and latitude values.
 * <p/>
 */


public class MapReferencePoint {

   /**
    * Standard constructor.
    * @param inX The x component of the screen coordinate.
    * @param inY The y component of the screen coordinate.
    * @param inLongitude The longitude component of the GPS location.
    * @param inLatitude The latitude component of the GPS location.
    */
   public MapReferencePoint(Double inX, Double inY, Double inLongitude, Double inLatitude) {
      // A fresh GeometryFactory per point; both points pair one screen position with one GPS
      // position, x/longitude first.
      _xy = new GeometryFactory().createPoint(new Coordinate(inX, inY));
      _lonLat = new GeometryFactory().createPoint(new Coordinate(inLongitude, inLatitude));
   }

   /**
    * Returns the corresponding screen coordinate.
    * @return The screen coordinate.
    */
   public Point getXY() {
      return _xy;
   }

   /**
    * Returns the GPS coordinate.
    * @return The GPS coordinate.
    */
   public Point getLonLat() {
      return _lonLat;
   }


   Point _xy;
   Point _lonLat;
}

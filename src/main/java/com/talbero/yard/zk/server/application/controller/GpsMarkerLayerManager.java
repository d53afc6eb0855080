package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.zk.view.map.ZIcon;
import com.talbero.framework.zk.view.map.ZLabelMarker;
import com.talbero.framework.zk.view.map.ZLonLat;
import com.talbero.framework.zk.view.map.ZMap;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Manages a marker layer showing GPS positions.  Longitude/latitude positions are
 * converted to map points using the supplied reference points.
 */

public class GpsMarkerLayerManager extends AbstractMarkerLayerManager {

   /**
    * Standard constructor.
    *
    * @param inName the layer name
    * @param inMap the map holding the layer
    * @param inReferencePoints the reference points used to convert GPS positions to map points
    * @param inCommandManager the command manager
    */
   public GpsMarkerLayerManager(String inName, ZMap inMap, MapReferencePoints inReferencePoints,
                                IMapCommandManager inCommandManager) {
      // The reference points are stored only after super returns, so anything the superclass
      // constructor triggers cannot use them yet.
      super(inName, inMap, inCommandManager);
      _referencePoints = inReferencePoints;
   }

   @Override
   public void refresh() {
      // Refresh only removes every marker; GPS markers are not rebuilt and must be added again.
      _layer.clearMarkers();
      _map.updateLayer(_layer);
   }

   public void addGpsMarker(Double inLongitude, Double inLatitude) {
      // The id is also the label text, e.g. "Lon: 4.500000 Lat: 51.900000"; two markers at the
      // same position share an id.
      String id = String.format("Lon: %f Lat: %f", inLongitude, inLatitude);
      Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inLongitude, inLatitude));
      // Longitude goes in as x and latitude as y; the converted map point is then passed as
      // ZLonLat values.
      Point mapPoint = _referencePoints.convertLonLatToMapPoint(lonLatPt);
      ZLonLat lonLat = new ZLonLat(mapPoint.getX(), mapPoint.getY());
      // The 10x10 icon is offset by -5,-5 so its centre sits on the position.
      ZIcon icon = new ZIcon("images/pin_green_16x16.png", 10, 10, -5, -5);
      ZLabelMarker labelMarker = new ZLabelMarker(id, lonLat, icon, id);
      _layer.addMarker(labelMarker);
      _map.updateLayer(_layer);
   }

   public void setReferencePoints(MapReferencePoints inReferencePoints) {
      _referencePoints = inReferencePoints;
   }

   private MapReferencePoints _referencePoints;
}

/*
 * Shows the perimeter polygon of one yard model as a vector on a map layer and lets the user
 * redraw it. The constructor loads the bin name and polygon by querying AbstractBin by gkey, turns
 * the polygon coordinates into map points through the reference points, and adds them to the layer
 * as one black line vector. A polygon drawn with the drawYardPerimeter control comes back as a
 * featureadded map event. It is converted to yard coordinates and passed to an update command
 * together with the geodetic anchor and the map orientation. When that command closes, the fields
 * are loaded again and the layer is redrawn, so the vector always follows the stored polygon
 * rather than the drawn one.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZDrawFeature;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZLineString;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * Definition: This class will manage perimeter of Yard model editor.           <br>
 */
public class YardEditorPerimeterLayerManager extends AbstractVectorLayerManager {

    /**
     * Captured once from the current request and reused by every domain query, including the
     * reloads started from the command's close listener.
     */
    private UserContext _userContext;
    private Serializable _yardModelGkey;
    /**
     * Converts between stored yard coordinates, map points and lon/lat; setReferencePoints can
     * replace it without reloading anything.
     */
    private MapReferencePoints _referencePoints;
    /**
     * Stays null until a query finds the gkey; a later query that finds nothing leaves the
     * previous polygon and name in place.
     */
    private Geometry _yardPerimeter;
    private String _yardBinName;

    public YardEditorPerimeterLayerManager(String inName, ZMap inMap, MapReferencePoints inReferencePoints,
                                           Serializable inYardModelGkey, IMapCommandManager inCommandManager) {
        super(inName, inMap, inCommandManager);
        _referencePoints = inReferencePoints;
        _yardModelGkey = inYardModelGkey;

        // The user context must be set before initializeYardFields runs its query, and the fields
        // must be loaded before the vector is built from them.
        _userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
        initializeYardFields();
        _layer.addVector(getYardPerimeterVector());

        // The map raises every client event as onMapEvent; only featureadded events are passed on
        // to onFeatureAdded.
        _map.addEventListener("onMapEvent", new EventListener() {

            public void onEvent(Event inEvent) throws Exception {
                JSONObject event = (JSONObject) inEvent.getData();
                if ("featureadded".equals(event.get("type")) || "featureadded".equals(event.get("type"))) {
                    onFeatureAdded(event);
                }
            }
        });
    }

    /**
     * Methods which have set of ZControls added to perimeter of Yard.             <br>
     *
     * @return list of ZControl.
     */
    protected List<ZControl> getControls() {
        //Get the message translator for I18N
        MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();

        // Marks featureadded for the server, so a finished drawing reaches the onMapEvent listener
        // registered in the constructor.
        ZEventListener featureListener = new ZEventListener("featureadded");
        featureListener.setFireServerEvent(true);

        // polygon
        ZDrawFeature drawPolygon = new ZDrawFeature(_layer, "drawYardPerimeter");
        drawPolygon.setDisplayClass("olControlY");
        drawPolygon.setHandler("ZPolygonHandler");
        drawPolygon.addEventListener(featureListener);
        // The control name drawYardPerimeter is what onVectorFeatureAdded later matches to choose
        // the update command.
        drawPolygon.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_DRAW_YARD_PERIMETER));

        return Arrays.asList(drawPolygon);
    }

    /**
     * Event actions to be performed for a feature added. Vector features are passed on with the name of their source control. <br>
     *
     * @param inEvent JSON Object
     */
    private void onFeatureAdded(JSONObject inEvent) {
        // check feature object
        if (inEvent.get("feature") == null) {
            // An event without a feature is logged and dropped, and no command runs.
            LOGGER.error("Event object does not contain a valid feature!");
            return;
        }

        JSONObject feature = (JSONObject) inEvent.get("feature");
        // Vector
        if ("OpenLayers.Feature.Vector".equals(feature.get("CLASS_NAME"))) {
            // The "object" entry describes the control that raised the event; its name chooses the
            // command, and an event without it is ignored silently.
            JSONObject eventSource = (JSONObject) inEvent.get("object");
            if (eventSource != null) {
                onVectorFeatureAdded(feature, (String) eventSource.get("name"));
            }
        }
    }

    /**
     * Executes commands based on yard perimeter Geometry.     <br>
     *
     * @param inFeature     JSONObject
     * @param inControlName String
     */
    private void onVectorFeatureAdded(JSONObject inFeature, String inControlName) {

        JSONObject geometry = (JSONObject) inFeature.get("geometry");

        IBaseCommand command = null;

        // Only drawYardPerimeter builds a command; any other control name leaves command null, so
        // only a debug line is logged.
        if ("drawYardPerimeter".equals(inControlName)) {
            command = _cmdMgr.buildCommand("updateYardModelGeometryCommand");

            //Converting to in yard co-ordinates
            Polygon polygon = _referencePoints.convertPolygonToYardCoordinate(geometry);

            //Converting the map origin to Longitude/latitude co-ordinates
            Point lonLatPt = _referencePoints.convertMapPointToLonLat(new GeometryFactory().createPoint(new Coordinate(0, 0)));

            // If either conversion returns null, the command still runs below but with none of
            // these attributes set.
            if (polygon != null && lonLatPt != null) {
                // The anchor is the map origin (0,0) converted to lon/lat, stored with the map
                // orientation next to the polygon in yard coordinates.
                command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId(), lonLatPt.getX());
                command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId(), lonLatPt.getY());
                command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId(), _referencePoints.getMapOrientation());
                command.setAttribute(BinField.ABN_POLYGON.getFieldId(), polygon);
                // When the command closes, the polygon is read back from the store, and the old
                // vector is cleared before the new one is added so that only one perimeter is
                // shown. updateLayer pushes the change to the client, after which the other layers
                // and controls are initialized again.
                command.setAttribute("closeListener", new AbstractCarinaEventListener() {
                    protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                        // Reinitialize the yard fields and re-add the yard perimeter vector to the layer.
                        initializeYardFields();
                        _layer.clearVectors();
                        _layer.addVector(getYardPerimeterVector());
                        _map.updateLayer(_layer);
                        _cmdMgr.executeCommand("initializeLayersAndControlsCommand");
                    }
                });
            }
        }

        if (command != null) {
            _cmdMgr.executeCommand(command);
        } else {
            LOGGER.debug("command not found for control name: " + inControlName);
        }
    }


    /**
     * Adds Yard perimeter to vectors Obtained from abstract bin model domain object.   <br>
     *
     * @return List of Zvector.
     */
    private List<ZVector> getYardPerimeterVector() {
        // A fresh list is built on each call, so callers may clear the layer and add the result
        // without keeping the old vectors.
        List<ZVector> vectors = new ArrayList<ZVector>();
        addYardVector(vectors);
        return vectors;
    }

    /**
     * adds yard perimeter to vector list.  <br>
     *
     * @param inVectors list of vectors
     */
    private void addYardVector(List<ZVector> inVectors) {
        Geometry yardPerimeter = _yardPerimeter;

        // Needs at least two reference points and a loaded perimeter; otherwise the list stays
        // empty and the layer shows no perimeter.
        if (_referencePoints != null && _referencePoints.size() > 1 && _yardPerimeter != null) {
            GeometryFactory gf = new GeometryFactory();

            Coordinate[] coordinates = yardPerimeter.getCoordinates();
            List<ZPoint> points = new ArrayList<ZPoint>(coordinates.length);
            // Null coordinates and failed conversions are skipped, so the line may have fewer
            // points than the polygon. A square's closed ring has 5 coordinates, with the last one
            // repeating the first, and gives a closed line of 5 points when all five convert.
            for (Coordinate coordinate : coordinates) {
                if (coordinate != null) {
                    Point mapPoint = _referencePoints.convertCmPointToMapPoint(gf.createPoint(coordinate));

                    if (mapPoint != null) {
                        points.add(new ZPoint(mapPoint.getX(), mapPoint.getY()));
                    }
                }
            }
            ZLineString string = new ZLineString(points);
            // The vector is labelled with the bin name, and its gkey and entityId attributes tie
            // it to the YardBinModel it was drawn from.
            ZVector vector = new ZVector(_yardBinName, string);
            vector.setStyle("strokeColor", "#000000");

            vector.setAttribute("gkey", _yardModelGkey);
            vector.setAttribute("entityId", "YardBinModel");
            vector.setAttribute("selectionPrecedence", 99);
            inVectors.add(vector);
        }
    }

    /**
     * Initializes yard model fields    <br>
     */
    public void initializeYardFields() {
        // When there are fewer reference points than the minimum, no query runs and the current
        // fields are kept.
        if (referencePointsSet()) {
            DomainQuery query = QueryUtils.createDomainQuery("AbstractBin");

            query.addDqField(BinField.ABN_NAME);
            query.addDqField(BinField.ABN_POLYGON);
            query.addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, _yardModelGkey));
            BizResponse polyResponse = CrudDelegate.doDomainQuery(_userContext, query);
            // The gkey predicate matches one bin, and only its first row is read.
            if (polyResponse.getQueryResult() != null && polyResponse.getQueryResult().getTotalResultCount() > 0) {
                _yardPerimeter = (Geometry) polyResponse.getQueryResult().getValue(0, BinField.ABN_POLYGON);
                _yardBinName = (String) polyResponse.getQueryResult().getValue(0, BinField.ABN_NAME);
            }
        }
    }

    /**
     * @param inReferencePoints {@link MapReferencePoints}
     */
    public void setReferencePoints(MapReferencePoints inReferencePoints) {
        // Replaces the converter only; the fields and the layer are not reloaded or redrawn.
        _referencePoints = inReferencePoints;
    }

    /**
     * States whether reference points are set or not.......   <br>
     *
     * @return boolean
     */
    private boolean referencePointsSet() {
        // True once the number of points reaches the minimum reported by the reference points
        // themselves.
        return _referencePoints != null && _referencePoints.size() >= _referencePoints.getMinimumReferencePoints();
    }

    /**
     * Yard Perimeter is obtained from yard model.   <br>
     *
     * @return Geometry
     */
    public Geometry getYardPerimeter() {
        return _yardPerimeter;
    }

    /**
     * States whether yard perimeter is defined or not.    <br>
     *
     * @return boolean
     */
    public boolean isYardPerimeterDefined() {
        // False until initializeYardFields has found a polygon for the gkey.
        return _yardPerimeter != null;
    }

    private static final Logger LOGGER = Logger.getLogger(YardEditorPerimeterLayerManager.class);
}

/*
 * Shows the stored reference points of one yard model as markers on a map layer and lets the user
 * place a new one. The constructor loads MapReferencePoints for the gkey and adds one marker per
 * point. The setReference control raises markeradded events, which the map listener passes to
 * onMarkerAdded. That method opens openReferencePointCommand at the clicked position; when the
 * command closes, the points are loaded again, the markers are rebuilt and the other layers and
 * controls are initialized again.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZDrawMarker;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZIcon;
import com.talbero.framework.zk.view.map.ZLonLat;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZMarker;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * Definition: This class will manage the reference point layer of Yard model     <br>
 */
public class YardEditorReferencePointLayerManager extends AbstractMarkerLayerManager {

    private MapReferencePoints _referencePoints;
    private Serializable _yardModelGkey;

    /**
     * Field initializers run before the constructor body, so the user context is ready when the
     * constructor loads the points.
     */
    private UserContext _userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();

    public YardEditorReferencePointLayerManager(String inName, ZMap inMap, Serializable inYardModelGkey, IMapCommandManager inCommandManager) {
        super(inName, inMap, inCommandManager);
        _yardModelGkey = inYardModelGkey;
        _referencePoints = new MapReferencePoints(_userContext, _yardModelGkey);
        // The markers are built from the points just loaded, so the order of these two lines
        // matters.
        _layer.addMarker(getReferencePointMarkers());

        _map.addEventListener("onMapEvent", new EventListener() {
            public void onEvent(Event inEvent) throws Exception {
                JSONObject event = (JSONObject) inEvent.getData();
                event.get("object");
                // Only markeradded events whose source control is named setReference are handled;
                // other map events are ignored.
                if ("markeradded".equals(event.get("type")) && "setReference".equals(((JSONObject) event.get("object")).get("name"))) {
                    onMarkerAdded(event);
                }
            }
        });
    }

    /**
     * Reference point markers added to yard model.........     <br>
     *
     * @return list of ReferencePoint markers.
     */
    @Nullable
    public List<ZMarker> getReferencePointMarkers() {
        // Recreates the points from the store if they were cleared, so the loop never runs on
        // null.
        if (_referencePoints == null) {
            _referencePoints = new MapReferencePoints(_userContext, _yardModelGkey);
        }

        List<ZMarker> markers = new ArrayList<ZMarker>();
        int index = 0;
        for (MapReferencePoint point : _referencePoints) {
            // The pre-increment numbers the markers from 1, as referencePt1, referencePt2 and so
            // on, and each point's XY is used as the marker's lon/lat.
            ZMarker referencePt = new ZMarker("referencePt" + ++index, new ZLonLat(point.getXY().getX(), point.getXY().getY()),
                    getReferencePointIcon());
            markers.add(referencePt);
        }


        return markers;
    }

    /**
     * ZIcon is defined which used to add to ReferencePoints..........   <br>
     *
     * @return Zicon (referencepoint icon).
     */
    private static ZIcon getReferencePointIcon() {
        // The offset of minus half of the 14-pixel size centres the icon on its position.
        return new ZIcon("common/images/openlayers/overview_replacement.gif", 14, 14, -7, -7);
    }

    /**
     * Passes an added ReferencePoint marker to openReferencePointCommand(adds reference Points to yard )....     <br>
     *
     * @param inEvent JSON Object
     */
    private void onMarkerAdded(JSONObject inEvent) {
        if (inEvent.get("marker") == null) {
            LOGGER.error("Event object does not contain a valid marker!");
            return;
        }

        JSONObject marker = (JSONObject) inEvent.get("marker");
        // longValue drops the fractional part, so 12.9 becomes 12 and -3.7 becomes -3 before it is
        // passed to the command.
        Number xpoint = (Number) marker.get("longitude");
        Number ypoint = (Number) marker.get("latitude");

        IBaseCommand command = _cmdMgr.buildCommand("openReferencePointCommand");
        command.setAttribute("x", xpoint.longValue());
        command.setAttribute("y", ypoint.longValue());
        command.setAttribute("yardModelGkey", _yardModelGkey);
        // The close listener replaces _referencePoints with a fresh load, so callers that kept an
        // earlier result from getReferencePoints still hold the old set.
        command.setAttribute("closeListener", new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                // Reinitialize the reference point fields and re-add the reference point markers to the location layer.
                _referencePoints = new MapReferencePoints(_userContext, _yardModelGkey);
                _layer.clearMarkers();
                _layer.addMarker(getReferencePointMarkers());
                _map.updateLayer(_layer);
                _cmdMgr.executeCommand("initializeLayersAndControlsCommand");

            }
        });
        _cmdMgr.executeCommand(command);
    }

    /**
     * Set of ZControl are added to Reference Point.               <br>
     *
     * @return list of ZControl.
     */
    protected List<ZControl> getControls() {
        // get translator
        MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();

        //draw marker control ( set reference)
        ZDrawMarker drawMarker = new ZDrawMarker(_layer, getReferencePointIcon(), "setReference");
        drawMarker.setDisplayClass("olControlTarget");
        drawMarker.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_SET_REFERENCE_POINT));
        // This listener is what makes the map raise the markeradded event handled in the
        // constructor.
        drawMarker.addEventListener(new ZEventListener("markeradded", true));

        return Arrays.asList((ZControl) drawMarker);
    }

    /**
     * The returned object is replaced whenever the reference point command closes.
     */
    public MapReferencePoints getReferencePoints() {
        return _referencePoints;
    }

    private static final Logger LOGGER = Logger.getLogger(YardEditorReferencePointLayerManager.class);
}

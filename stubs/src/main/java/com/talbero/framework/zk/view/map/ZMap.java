/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZMap, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Html;
import org.zkoss.zul.Script;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map component: keeps its layers, networks and controls and draws the tiles, visible features and
 * markers as an inline SVG (in map coordinates, y up), with a toolbar of its drawing controls. The
 * client script (zmap.js) works the active control and sends its results as "onMapEvent" data the
 * way the platform's map does (featureadded, markeradded, afterfeaturemodified, contextMenuClick),
 * and "refreshbbox" {bounds, resolution, zoom} when the map shows and when the view moves (drag,
 * wheel); the map keeps that view. Visibility and control changes made here are reported too.
 */
public class ZMap extends Div {

    public static final String ON_MAP_EVENT = "onMapEvent";
    private static final String ON_MAP_CONTROL = "onMapControl";
    private static final String SCRIPT = readScript();

    private final Map<String, ZLayer> _layers = new LinkedHashMap<>();
    private final Map<String, ZNetwork> _networks = new LinkedHashMap<>();
    private final Map<String, ZControl> _controls = new LinkedHashMap<>();
    private final List<ZEventListener> _mapEventListeners = new ArrayList<>();
    private final Html _svg = new Html();
    private ZBounds _maxExtent;
    private double _maxResolution = 1.0;
    private String _units;
    private String _projection;
    private int _zoomLevels;
    private ZBounds _view;
    private Double _resolution;

    public ZMap() {
        setStyle("position:relative");
        _svg.setStyle("display:block;width:100%;height:100%");
        appendChild(_svg);
        appendChild(new Script(SCRIPT));
        addEventListener(ON_MAP_EVENT, new EventListener<Event>() {
            @Override
            public void onEvent(Event inEvent) {
                Object data = inEvent.getData();
                if (data instanceof JSONObject && "refreshbbox".equals(((JSONObject) data).get("type"))) {
                    _view = new ZBounds((JSONObject) ((JSONObject) data).get("bounds"));
                    _resolution = ((Number) ((JSONObject) data).get("resolution")).doubleValue();
                    redraw();
                }
            }
        });
        // a toolbar button (de)activates its control
        addEventListener(ON_MAP_CONTROL, new EventListener<Event>() {
            @Override
            public void onEvent(Event inEvent) {
                String name = (String) ((Map) inEvent.getData()).get("name");
                ZControl control = findControl(name);
                if (control != null && control.isActive()) {
                    deactivateControl(name);
                } else {
                    activateControl(name);
                }
            }
        });
    }

    /** The visible bounds last reported by the client, or null before the map showed. */
    public ZBounds getView() {
        return _view;
    }

    /** Map units per screen pixel last reported by the client, or null. */
    public Double getResolution() {
        return _resolution;
    }

    // ---- map settings

    public void setMaxExtent(ZBounds inMaxExtent) {
        _maxExtent = inMaxExtent;
        redraw();
    }

    public ZBounds getMaxExtent() {
        return _maxExtent;
    }

    public void setMaxResolution(double inMaxResolution) {
        _maxResolution = inMaxResolution;
    }

    public double getMaxResolution() {
        return _maxResolution;
    }

    public void setUnits(String inUnits) {
        _units = inUnits;
    }

    public String getUnits() {
        return _units;
    }

    public void setProjection(String inProjection) {
        _projection = inProjection;
    }

    public String getProjection() {
        return _projection;
    }

    public void setZoomLevels(int inZoomLevels) {
        _zoomLevels = inZoomLevels;
    }

    public int getZoomLevels() {
        return _zoomLevels;
    }

    /** Listens to a client event of the map itself (e.g. "contextMenuClick"). */
    public void addEventListener(ZEventListener inListener) {
        _mapEventListeners.add(inListener);
        redraw();
    }

    // ---- layers

    public void addLayer(ZLayer inLayer) {
        _layers.put(inLayer.getName(), inLayer);
        redraw();
    }

    /** Redraws after the layer's content changed. */
    public void updateLayer(ZLayer inLayer) {
        _layers.put(inLayer.getName(), inLayer);
        redraw();
    }

    public ZLayer getLayer(String inName) {
        return _layers.get(inName);
    }

    /** Shows or hides a layer (or a network of that name); a change is reported as "visibilitychanged". */
    public void setLayerVisibility(String inLayerName, Boolean inVisible) {
        ZLayer layer = _layers.get(inLayerName);
        if (layer == null) {
            if (_networks.containsKey(inLayerName)) {
                setNetworkVisibility(inLayerName, inVisible);
            }
            return;
        }
        boolean visible = Boolean.TRUE.equals(inVisible);
        if (layer.isVisible() != visible) {
            layer.setVisible(visible);
            redraw();
            fireVisibilityChanged(layer.getClassName(), layer.getName(), visible);
        }
    }

    public void updateOrAddVectorLayerFeature(ZVectorLayer inLayer, ZVector inVector) {
        inLayer.removeVector(inVector);
        inLayer.addVector(inVector);
        redraw();
    }

    public void removeVectorLayerFeature(ZVectorLayer inLayer, ZVector inVector) {
        inLayer.removeVector(inVector);
        redraw();
    }

    // ---- networks

    public void addNetwork(ZNetwork inNetwork) {
        _networks.put(inNetwork.getName(), inNetwork);
        redraw();
    }

    public void updateNetwork(ZNetwork inNetwork) {
        _networks.put(inNetwork.getName(), inNetwork);
        redraw();
    }

    public ZNetwork getNetwork(String inName) {
        return _networks.get(inName);
    }

    /** Shows or hides a network; a change is reported as "visibilitychanged". */
    public void setNetworkVisibility(String inNetworkName, Boolean inVisible) {
        ZNetwork network = _networks.get(inNetworkName);
        boolean visible = Boolean.TRUE.equals(inVisible);
        if (network != null && network.isVisible() != visible) {
            network.setVisible(visible);
            redraw();
            fireVisibilityChanged(network.getClassName(), network.getName(), visible);
        }
    }

    // ---- controls

    public void addControl(ZControl inControl) {
        _controls.put(inControl.getName(), inControl);
    }

    public void updateControl(ZControl inControl) {
        _controls.put(inControl.getName(), inControl);
    }

    /** Activates the named control (deactivating the other active one); unknown names are ignored. */
    public void activateControl(String inControlName) {
        ZControl control = findControl(inControlName);
        if (control == null || !control.isEnabled() || control.isActive()) {
            return;
        }
        for (ZControl other : allControls()) {
            if (other != control && other.isActive()) {
                setActive(other, findPanelOf(other), false);
            }
        }
        setActive(control, findPanelOf(control), true);
        redraw();
    }

    public void deactivateControl(String inControlName) {
        ZControl control = findControl(inControlName);
        if (control != null && control.isActive()) {
            setActive(control, findPanelOf(control), false);
            redraw();
        }
    }

    /** The control of that name, also looking into panels and network controls. */
    public ZControl findControl(String inName) {
        for (ZControl control : allControls()) {
            if (control.getName().equals(inName)) {
                return control;
            }
        }
        return null;
    }

    private List<ZControl> allControls() {
        List<ZControl> all = new ArrayList<>(_controls.values());
        for (ZControl control : _controls.values()) {
            if (control instanceof ZPanel) {
                all.addAll(((ZPanel) control).getControls());
            }
        }
        for (ZNetwork network : _networks.values()) {
            all.addAll(network.getControls());
        }
        return all;
    }

    /** The toolbar: the drawing controls of the panels and shown networks, and any other active one. */
    private List<ZControl> toolbar() {
        List<ZControl> tools = new ArrayList<>();
        for (ZControl control : _controls.values()) {
            tools.addAll(control instanceof ZPanel ? ((ZPanel) control).getControls() : new ArrayList<ZControl>());
        }
        for (ZNetwork network : _networks.values()) {
            tools.addAll(network.isVisible() ? network.getControls() : new ArrayList<ZControl>());
        }
        for (ZControl control : allControls()) {
            if (control.isActive() && !tools.contains(control)) {
                tools.add(control);
            }
        }
        tools.removeIf(inControl -> !ZMapSvgWriter.TOOLS.contains(inControl.getType()));
        return tools;
    }

    private ZPanel findPanelOf(ZControl inControl) {
        for (ZControl control : _controls.values()) {
            if (control instanceof ZPanel && ((ZPanel) control).getControls().contains(inControl)) {
                return (ZPanel) control;
            }
        }
        return null;
    }

    private void setActive(ZControl inControl, ZPanel inPanel, boolean inActive) {
        inControl.setActive(inActive);
        String type = inActive ? "controlactivated" : "controldeactivated";
        List<ZEventListener> listeners = new ArrayList<>(inControl.getEventListeners());
        for (ZControl control : _controls.values()) {
            // a control outside the panels (a network's) reports through the panels' listeners
            if (control == inPanel || (inPanel == null && control instanceof ZPanel)) {
                listeners.addAll(control.getEventListeners());
            }
        }
        if (firesToServer(listeners, type)) {
            JSONObject control = new JSONObject();
            control.put("name", inControl.getName());
            control.put("CLASS_NAME", inControl.getType());
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("control", control);
            postMapEvent(event);
        }
    }

    // ---- events

    private void fireVisibilityChanged(String inClassName, String inName, boolean inVisible) {
        JSONObject attributes = new JSONObject();
        attributes.put("visibility", inVisible);
        JSONObject source = new JSONObject();
        source.put("CLASS_NAME", inClassName);
        source.put("name", inName);
        source.put("attributes", attributes);
        JSONObject event = new JSONObject();
        event.put("type", "visibilitychanged");
        event.put("object", source);
        postMapEvent(event);
    }

    private static boolean firesToServer(List<ZEventListener> inListeners, String inType) {
        for (ZEventListener listener : inListeners) {
            if (inType.equals(listener.getEventName()) && listener.isFireServerEvent()) {
                return true;
            }
        }
        return false;
    }

    /** Posts an "onMapEvent" to this map's listeners (only inside a ZK execution). */
    protected void postMapEvent(JSONObject inData) {
        if (Executions.getCurrent() != null) {
            Events.postEvent(new Event(ON_MAP_EVENT, this, inData));
        }
    }

    // ---- drawing

    @Override
    public void invalidate() {
        redraw();
        super.invalidate();
    }

    /** Regenerates the SVG from the kept layers, networks, markers and controls. */
    public void redraw() {
        ZControl active = null;
        for (ZControl control : toolbar()) {
            active = control.isActive() && active == null ? control : active;
        }
        _svg.setContent(ZMapSvgWriter.write(this, new ArrayList<>(_layers.values()), new ArrayList<>(_networks.values()), toolbar(), active));
    }

    private static String readScript() {
        try (InputStream in = ZMap.class.getResourceAsStream("zmap.js")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no zmap.js", e);
        }
    }
}

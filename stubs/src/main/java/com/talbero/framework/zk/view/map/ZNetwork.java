/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZNetwork, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A geometric network: a node layer and an edge layer, styles for nodes, edges and edge
 * directions, and its editing controls (draw edge, draw node, move node), enabled together.
 */
public class ZNetwork {

    private final String _name;
    private final ZVectorLayer _nodeLayer;
    private final ZVectorLayer _edgeLayer;
    private final ZStyle _directionStyle;
    private final ZControl _drawEdgeControl;
    private final ZControl _drawNodeControl;
    private final ZControl _moveNodeControl;
    private boolean _visible = true;
    private boolean _enabled = true;
    private final List<ZEventListener> _networkEventListeners = new ArrayList<>();

    public ZNetwork(String inName, ZStyle inNodeStyle, ZStyle inEdgeStyle, ZStyle inDirectionStyle,
                    String inEdgeCtrlTitle, String inNodeCtrlTitle, String inMoveNodeCtrlTitle) {
        _name = inName;
        _nodeLayer = new ZVectorLayer(inName + "_nodes");
        _edgeLayer = new ZVectorLayer(inName + "_edges");
        if (inNodeStyle != null) {
            _nodeLayer.addStyle(inNodeStyle);
        }
        if (inEdgeStyle != null) {
            _edgeLayer.addStyle(inEdgeStyle);
        }
        _directionStyle = inDirectionStyle;
        _drawEdgeControl = new ZBasicControl("ZDrawEdge", inName + "_drawEdge");
        _drawEdgeControl.setOption("title", inEdgeCtrlTitle);
        _drawNodeControl = new ZBasicControl("ZDrawNode", inName + "_drawNode");
        _drawNodeControl.setOption("title", inNodeCtrlTitle);
        _moveNodeControl = new ZBasicControl("ZMoveNode", inName + "_moveNode");
        _moveNodeControl.setOption("title", inMoveNodeCtrlTitle);
    }

    public String getName() {
        return _name;
    }

    public String getClassName() {
        return "com.talbero.GeometricNet.Network";
    }

    public ZVectorLayer getNodeLayer() {
        return _nodeLayer;
    }

    public ZVectorLayer getEdgeLayer() {
        return _edgeLayer;
    }

    public ZStyle getDirectionStyle() {
        return _directionStyle;
    }

    public void addNode(ZNetworkNode inNode) {
        _nodeLayer.addVector(inNode);
    }

    public void addEdge(ZNetworkEdge inEdge) {
        _edgeLayer.addVector(inEdge);
    }

    public void clearNodes() {
        _nodeLayer.clearVectors();
    }

    public void clearEdges() {
        _edgeLayer.clearVectors();
    }

    public String getDrawEdgeControlName() {
        return _drawEdgeControl.getName();
    }

    public List<ZControl> getControls() {
        List<ZControl> controls = new ArrayList<>();
        controls.add(_drawEdgeControl);
        controls.add(_drawNodeControl);
        controls.add(_moveNodeControl);
        return controls;
    }

    /** Enables the editing controls of the network. */
    public void enable() {
        _enabled = true;
        for (ZControl control : getControls()) {
            control.enable();
        }
    }

    public void disable() {
        _enabled = false;
        for (ZControl control : getControls()) {
            control.disable();
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
        _nodeLayer.setVisible(inVisible);
        _edgeLayer.setVisible(inVisible);
    }

    /** Listens to feature events of the network's layers. */
    public void addEventListener(ZEventListener inListener) {
        _nodeLayer.addEventListener(inListener);
        _edgeLayer.addEventListener(inListener);
    }

    /** Listens to events of the network itself (e.g. "visibilitychanged"). */
    public void addNetworkEventListener(ZEventListener inListener) {
        _networkEventListeners.add(inListener);
    }

    public List<ZEventListener> getNetworkEventListeners() {
        return _networkEventListeners;
    }
}

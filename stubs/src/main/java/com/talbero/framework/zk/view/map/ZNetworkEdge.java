/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZNetworkEdge, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.Map;

/** A network edge: a line vector from a start node to an end node. */
public class ZNetworkEdge extends ZVector {

    private final String _startNode;
    private final String _endNode;

    public ZNetworkEdge(String inId, ZLineString inLine, String inStartNode, String inEndNode) {
        super(inId, inLine);
        _startNode = inStartNode;
        _endNode = inEndNode;
    }

    /** From a client edge feature: {id, geometry, attributes, startNode, endNode}. */
    public ZNetworkEdge(JSONObject inFeature) {
        super((String) inFeature.get("id"), new ZLineString((JSONObject) inFeature.get("geometry")));
        _startNode = (String) inFeature.get("startNode");
        _endNode = (String) inFeature.get("endNode");
        Object attrs = inFeature.get("attributes");
        if (attrs instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) attrs).entrySet()) {
                setAttribute(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    /** The edge's attribute inName; "startNode" and "endNode" answer the ids of its end nodes. */
    @Override
    public Object getAttribute(String inName) {
        return "startNode".equals(inName) ? _startNode : "endNode".equals(inName) ? _endNode : super.getAttribute(inName);
    }

    @Override
    public String getClassName() {
        return "GeometricNet.Feature.Vector.Edge";
    }

    public String getStartNode() {
        return _startNode;
    }

    public String getEndNode() {
        return _endNode;
    }
}

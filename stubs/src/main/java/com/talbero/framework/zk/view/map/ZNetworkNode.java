/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZNetworkNode, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** A network node: a point vector with the ids of the edges starting and ending at it. */
public class ZNetworkNode extends ZVector {

    private final List<String> _startEdges = new ArrayList<>();
    private final List<String> _endEdges = new ArrayList<>();

    public ZNetworkNode(String inId, ZPoint inPoint, List<String> inStartEdges, List<String> inEndEdges) {
        super(inId, inPoint);
        if (inStartEdges != null) {
            _startEdges.addAll(inStartEdges);
        }
        if (inEndEdges != null) {
            _endEdges.addAll(inEndEdges);
        }
    }

    /** From a client node feature: {id, geometry, attributes, startEdges, endEdges}. */
    public ZNetworkNode(JSONObject inFeature) {
        super((String) inFeature.get("id"), new ZPoint((JSONObject) inFeature.get("geometry")));
        copyStrings(inFeature.get("startEdges"), _startEdges);
        copyStrings(inFeature.get("endEdges"), _endEdges);
        Object attrs = inFeature.get("attributes");
        if (attrs instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) attrs).entrySet()) {
                setAttribute(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    static void copyStrings(Object inList, List<String> inTarget) {
        if (inList instanceof Collection) {
            for (Object o : (Collection<?>) inList) {
                inTarget.add(String.valueOf(o));
            }
        }
    }

    @Override
    public String getClassName() {
        return "GeometricNet.Feature.Vector.Node";
    }

    public List<String> getStartEdges() {
        return _startEdges;
    }

    public List<String> getEndEdges() {
        return _endEdges;
    }
}

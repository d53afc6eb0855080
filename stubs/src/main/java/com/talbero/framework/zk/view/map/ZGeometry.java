/* Stand-in for the platform's map geometry base type (com.talbero.framework.zk.view.map), which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map geometry in map (pixel) coordinates, with free attributes. */
public abstract class ZGeometry {

    private final Map<String, Object> _attributes = new LinkedHashMap<>();

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    /** All points of the geometry, in drawing order. */
    public abstract List<ZPoint> getAllPoints();

    /** Copies the "attributes" object of a client geometry, if any. */
    protected void readAttributes(JSONObject inJson) {
        Object attrs = inJson == null ? null : inJson.get("attributes");
        if (attrs instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) attrs).entrySet()) {
                _attributes.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    /** The "components" array of a client geometry (empty when absent). */
    protected static JSONArray components(JSONObject inJson) {
        Object comps = inJson == null ? null : inJson.get("components");
        return comps instanceof JSONArray ? (JSONArray) comps : new JSONArray();
    }
}

/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLineString, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A line through points, in map coordinates. */
public class ZLineString extends ZGeometry {

    private final List<ZPoint> _points;

    public ZLineString(List<ZPoint> inPoints) {
        _points = new ArrayList<>(inPoints);
    }

    /** From a client line geometry: {components: [points]}. */
    public ZLineString(JSONObject inGeometry) {
        _points = new ArrayList<>();
        for (Object comp : components(inGeometry)) {
            _points.add(new ZPoint((JSONObject) comp));
        }
        readAttributes(inGeometry);
    }

    public List<ZPoint> getPoints() {
        return _points;
    }

    @Override
    public List<ZPoint> getAllPoints() {
        return _points;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther != null && inOther.getClass() == getClass() && _points.equals(((ZLineString) inOther)._points);
    }

    @Override
    public int hashCode() {
        return _points.hashCode();
    }
}

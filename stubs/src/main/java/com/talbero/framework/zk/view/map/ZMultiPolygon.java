/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZMultiPolygon, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Several polygons forming one feature geometry. */
public class ZMultiPolygon extends ZGeometry {

    private final List<ZPolygon> _polygons = new ArrayList<>();

    public ZMultiPolygon(List<ZPolygon> inPolygons) {
        _polygons.addAll(inPolygons);
    }

    /** From a client multi-polygon geometry: {components: [polygons]}. */
    public ZMultiPolygon(JSONObject inGeometry) {
        for (Object comp : components(inGeometry)) {
            _polygons.add(new ZPolygon((JSONObject) comp));
        }
        readAttributes(inGeometry);
    }

    public List<ZPolygon> getElements() {
        return _polygons;
    }

    @Override
    public List<ZPoint> getAllPoints() {
        List<ZPoint> points = new ArrayList<>();
        for (ZPolygon polygon : _polygons) {
            points.addAll(polygon.getAllPoints());
        }
        return points;
    }
}

/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZPolygon, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A polygon: the first ring is the shell, later rings are holes. */
public class ZPolygon extends ZGeometry {

    private static final String RING_SEPARATOR = ";";
    private static final String POINT_SEPARATOR = " ";
    private static final String NO_POLYGON = "null";

    private final List<ZLinearRing> _rings = new ArrayList<>();

    public ZPolygon(ZLinearRing inShell) {
        _rings.add(inShell);
    }

    public ZPolygon(List<ZLinearRing> inRings) {
        _rings.addAll(inRings);
    }

    /** From a client polygon geometry: {components: [rings], attributes}. */
    public ZPolygon(JSONObject inGeometry) {
        for (Object comp : components(inGeometry)) {
            _rings.add(new ZLinearRing((JSONObject) comp));
        }
        readAttributes(inGeometry);
    }

    public List<ZLinearRing> getElements() {
        return _rings;
    }

    @Override
    public List<ZPoint> getAllPoints() {
        List<ZPoint> points = new ArrayList<>();
        for (ZLinearRing ring : _rings) {
            points.addAll(ring.getPoints());
        }
        return points;
    }

    /** Compact text form: "x,y x,y ..." per ring, rings joined by ';'. No polygon (a logical block's) gives "null". */
    public static String toCompressedPolygonString(ZPolygon inPolygon) {
        if (inPolygon == null) {
            return NO_POLYGON;
        }
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < inPolygon._rings.size(); r++) {
            if (r > 0) {
                sb.append(RING_SEPARATOR);
            }
            List<ZPoint> points = inPolygon._rings.get(r).getPoints();
            for (int p = 0; p < points.size(); p++) {
                if (p > 0) {
                    sb.append(POINT_SEPARATOR);
                }
                sb.append(points.get(p).getX()).append(',').append(points.get(p).getY());
            }
        }
        return sb.toString();
    }

    /** Reads the form written by toCompressedPolygonString. Null or "null" gives null. */
    public static ZPolygon fromCompressedPolygonString(String inText) {
        if (inText == null || NO_POLYGON.equals(inText)) {
            return null;
        }
        List<ZLinearRing> rings = new ArrayList<>();
        for (String ringText : inText.split(RING_SEPARATOR, -1)) {
            List<ZPoint> points = new ArrayList<>();
            for (String pointText : ringText.trim().split(POINT_SEPARATOR)) {
                if (!pointText.isEmpty()) {
                    String[] xy = pointText.split(",");
                    points.add(new ZPoint(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
                }
            }
            rings.add(new ZLinearRing(points));
        }
        return new ZPolygon(rings);
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof ZPolygon && _rings.equals(((ZPolygon) inOther)._rings);
    }

    @Override
    public int hashCode() {
        return _rings.hashCode();
    }

    @Override
    public String toString() {
        return "ZPolygon[" + toCompressedPolygonString(this) + "]";
    }
}

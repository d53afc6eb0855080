/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZPoint, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A point in map coordinates. */
public class ZPoint extends ZGeometry {

    private Double _x;
    private Double _y;

    public ZPoint(double inX, double inY) {
        _x = inX;
        _y = inY;
    }

    /** From a client point geometry: {x, y[, attributes]}. */
    public ZPoint(JSONObject inGeometry) {
        _x = ((Number) inGeometry.get("x")).doubleValue();
        _y = ((Number) inGeometry.get("y")).doubleValue();
        readAttributes(inGeometry);
    }

    public Double getX() {
        return _x;
    }

    public Double getY() {
        return _y;
    }

    public void translate(Double inDx, Double inDy) {
        _x = _x + inDx;
        _y = _y + inDy;
    }

    @Override
    public List<ZPoint> getAllPoints() {
        return Collections.singletonList(this);
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof ZPoint)) {
            return false;
        }
        ZPoint other = (ZPoint) inOther;
        return Objects.equals(_x, other._x) && Objects.equals(_y, other._y);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_x, _y);
    }

    @Override
    public String toString() {
        return _x + "," + _y;
    }
}

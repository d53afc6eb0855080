/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZBounds, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

/** A rectangle in map coordinates. */
public class ZBounds {

    private final double _left;
    private final double _bottom;
    private final double _right;
    private final double _top;

    public ZBounds(Double inLeft, Double inBottom, Double inRight, Double inTop) {
        _left = inLeft;
        _bottom = inBottom;
        _right = inRight;
        _top = inTop;
    }

    /** From client bounds: {left, bottom, right, top}. */
    public ZBounds(JSONObject inBounds) {
        this(num(inBounds, "left"), num(inBounds, "bottom"), num(inBounds, "right"), num(inBounds, "top"));
    }

    private static Double num(JSONObject inJson, String inKey) {
        return ((Number) inJson.get(inKey)).doubleValue();
    }

    public double getLeft() {
        return _left;
    }

    public double getBottom() {
        return _bottom;
    }

    public double getRight() {
        return _right;
    }

    public double getTop() {
        return _top;
    }
}

/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLinearRing, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.List;

/** A closed line (a polygon ring); the closing segment is implied. */
public class ZLinearRing extends ZLineString {

    public ZLinearRing(List<ZPoint> inPoints) {
        super(inPoints);
        number();
    }

    public ZLinearRing(JSONObject inGeometry) {
        super(inGeometry);
        number();
    }

    /** Each point carries its index in the ring as the Integer attribute "n", by which a modified ring's points are matched. */
    private void number() {
        for (int i = 0; i < getPoints().size(); i++) {
            Object n = getPoints().get(i).getAttribute("n");
            getPoints().get(i).setAttribute("n", n instanceof Number ? ((Number) n).intValue() : i);
        }
    }
}

/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLinearRing, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONObject;

import java.util.List;

/** A closed line (a polygon ring); the closing segment is implied. */
public class ZLinearRing extends ZLineString {

    public ZLinearRing(List<ZPoint> inPoints) {
        super(inPoints);
    }

    public ZLinearRing(JSONObject inGeometry) {
        super(inGeometry);
    }
}

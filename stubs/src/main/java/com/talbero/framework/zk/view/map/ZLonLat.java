/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLonLat, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A marker position in map coordinates (lon = x, lat = y). */
public class ZLonLat {

    private final double _lon;
    private final double _lat;

    public ZLonLat(double inLon, double inLat) {
        _lon = inLon;
        _lat = inLat;
    }

    public double getLon() {
        return _lon;
    }

    public double getLat() {
        return _lat;
    }
}

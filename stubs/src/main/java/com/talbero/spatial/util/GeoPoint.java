/* Stand-in for the platform's com.talbero.spatial.util.GeoPoint, which is not in this tree. */
package com.talbero.spatial.util;

import java.io.Serializable;

/** A geodetic point: latitude and longitude in degrees, altitude in meters. */
public class GeoPoint implements Serializable {

    private final double _latitude;
    private final double _longitude;
    private final double _altitudeMeters;

    public GeoPoint(double inLatitude, double inLongitude, double inAltitudeMeters) {
        _latitude = inLatitude;
        _longitude = inLongitude;
        _altitudeMeters = inAltitudeMeters;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public double getAltitudeMeters() {
        return _altitudeMeters;
    }

    @Override
    public String toString() {
        return "GeoPoint[lat=" + _latitude + ", lon=" + _longitude + ", alt=" + _altitudeMeters + "]";
    }
}

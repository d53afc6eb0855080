/* Stand-in for the platform's com.talbero.argo.rest.beans.GeoCartPointType, which is not in this tree. */
package com.talbero.argo.rest.beans;

/** A point given both geodetically (latitude/longitude in degrees) and in yard cartesian coordinates (cm). */
public class GeoCartPointType {
    private Double _latitude;
    private Double _longitude;
    private Double _cartesianX;
    private Double _cartesianY;

    public Double getLatitude() {
        return _latitude;
    }

    public void setLatitude(Double inLatitude) {
        _latitude = inLatitude;
    }

    public Double getLongitude() {
        return _longitude;
    }

    public void setLongitude(Double inLongitude) {
        _longitude = inLongitude;
    }

    public Double getCartesianX() {
        return _cartesianX;
    }

    public void setCartesianX(Double inCartesianX) {
        _cartesianX = inCartesianX;
    }

    public Double getCartesianY() {
        return _cartesianY;
    }

    public void setCartesianY(Double inCartesianY) {
        _cartesianY = inCartesianY;
    }
}

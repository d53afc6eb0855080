/* Stand-in for the platform's com.talbero.argo.portal.CheLastLocation, which is not in this tree. */
package com.talbero.argo.portal;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/** Where a CHE was last seen: nearest bin, GPS position, yard coordinates (cm) and when. */
public class CheLastLocation implements Serializable {
    private final String _cheName;
    private final Long _cheGkey;
    private final Long _cheId;
    private final String _cheType;
    private String _nearestBin;
    private Long _binGkey;
    private double _latitude;
    private double _longitude;
    private Double _x;
    private Double _y;
    private Date _updated;

    /** From the values CHE_NAME, CHE_GKEY, CHE_ID, CHE_TYPE, NEAR_LOC, BIN_GKEY, LATITUDE, LONGITUDE, UPDATED, X and Y. */
    public CheLastLocation(Map<String, Object> inValues) {
        _cheName = (String) inValues.get("CHE_NAME");
        _cheGkey = toLong(inValues.get("CHE_GKEY"));
        _cheId = toLong(inValues.get("CHE_ID"));
        _cheType = (String) inValues.get("CHE_TYPE");
        _nearestBin = (String) inValues.get("NEAR_LOC");
        _binGkey = toLong(inValues.get("BIN_GKEY"));
        _latitude = toDouble(inValues.get("LATITUDE"));
        _longitude = toDouble(inValues.get("LONGITUDE"));
        _updated = (Date) inValues.get("UPDATED");
        _x = inValues.get("X") == null ? null : toDouble(inValues.get("X"));
        _y = inValues.get("Y") == null ? null : toDouble(inValues.get("Y"));
    }

    private static Long toLong(Object inValue) {
        return inValue == null ? null : ((Number) inValue).longValue();
    }

    private static double toDouble(Object inValue) {
        return inValue == null ? 0.0 : ((Number) inValue).doubleValue();
    }

    public String getCheName() {
        return _cheName;
    }

    public Long getCheGkey() {
        return _cheGkey;
    }

    public Long getCheId() {
        return _cheId;
    }

    public String getCheType() {
        return _cheType;
    }

    public String getNearestBin() {
        return _nearestBin;
    }

    public void setNearestBin(String inNearestBin) {
        _nearestBin = inNearestBin;
    }

    public Long getBinGkey() {
        return _binGkey;
    }

    public void setBinGkey(Long inBinGkey) {
        _binGkey = inBinGkey;
    }

    public Double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double inLatitude) {
        _latitude = inLatitude;
    }

    public Double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double inLongitude) {
        _longitude = inLongitude;
    }

    public Double getX() {
        return _x;
    }

    public void setX(Double inX) {
        _x = inX;
    }

    public Double getY() {
        return _y;
    }

    public void setY(Double inY) {
        _y = inY;
    }

    public Date getUpdated() {
        return _updated;
    }

    public void setUpdated(Date inUpdated) {
        _updated = inUpdated;
    }

    @Override
    public String toString() {
        return "CheLastLocation[" + _cheName + " at " + _nearestBin + "]";
    }
}

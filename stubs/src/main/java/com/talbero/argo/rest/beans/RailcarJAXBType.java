/* Stand-in for the platform's com.talbero.argo.rest.beans.RailcarJAXBType, which is not in this tree. */
package com.talbero.argo.rest.beans;

import java.util.ArrayList;
import java.util.List;

/** A railcar: its id, centroid and platforms. */
public class RailcarJAXBType {
    private String _id;
    private GeoCartPointType _centroid;
    private final List<RailPlatformType> _platform = new ArrayList<>();

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public GeoCartPointType getCentroid() {
        return _centroid;
    }

    public void setCentroid(GeoCartPointType inCentroid) {
        _centroid = inCentroid;
    }

    /** The platforms (live list). */
    public List<RailPlatformType> getPlatform() {
        return _platform;
    }
}

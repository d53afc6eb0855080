/* Stand-in for the platform's com.talbero.argo.rest.beans.RailPlatformType, which is not in this tree. */
package com.talbero.argo.rest.beans;

import java.util.ArrayList;
import java.util.List;

/** A platform of a railcar: its sequence on the car, label, centroid and slots. */
public class RailPlatformType {
    private Long _sequence;
    private String _label;
    private GeoCartPointType _centroid;
    private final List<RailSlotType> _platformSlot = new ArrayList<>();

    public Long getSequence() {
        return _sequence;
    }

    public void setSequence(Long inSequence) {
        _sequence = inSequence;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    public GeoCartPointType getCentroid() {
        return _centroid;
    }

    public void setCentroid(GeoCartPointType inCentroid) {
        _centroid = inCentroid;
    }

    /** The slots (live list). */
    public List<RailSlotType> getPlatformSlot() {
        return _platformSlot;
    }
}

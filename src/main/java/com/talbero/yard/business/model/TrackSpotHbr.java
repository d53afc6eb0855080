/*
 * Abstract base that holds a track spot's position index within its track and the geometry used to
 * display its boundary, layered on AbstractBin; setters are protected so only subclasses assign
 * them.
 */
package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

public abstract class TrackSpotHbr extends AbstractBin implements Serializable {

    /**
     * Nullable boxed index; null means no index has been assigned.
     */
    private Integer tpsIndexWithinTrack;
    private Geometry tpsDisplayBoundary;

    public Geometry getTpsDisplayBoundary() {
        return tpsDisplayBoundary;
    }

    protected void setTpsDisplayBoundary(Geometry inTpsDisplayBoundary) {
        this.tpsDisplayBoundary = inTpsDisplayBoundary;
    }

    protected void setTpsIndexWithinTrack(Integer inIndexWithinTrack) {
        this.tpsIndexWithinTrack = inIndexWithinTrack;
    }

    public Integer getTpsIndexWithinTrack() {
        return tpsIndexWithinTrack;
    }

}

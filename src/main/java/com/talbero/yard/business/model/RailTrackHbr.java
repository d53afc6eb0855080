package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

public abstract class RailTrackHbr extends AbstractBin implements Serializable {

    /**
     * Optional; null when the track has no pocket id.
     */
    private Integer tptSAICPocketID;

    /**
     * Optional; set through updateDisplayBoundary and separate from the spatial polygon.
     */
    private Geometry tptDisplayBoundary;

    /**
     * New tracks from createRailTrack start at 1.
     */
    private Integer tptTrackDisplayOrder;

    /**
     * Queried by findAllTracksAdjacentToBlock; null when the track is adjacent to no block.
     */
    private StackBlock tptAdjacentBlock;

    /**
     * Optional; null when the track belongs to no prestage group.
     */
    private PrestageGroup tptPrestageGroup;

    /* Getters/setters */

    /**
     * @return the SAIC pocket id of this track, if any
     */
    public Integer getTptSAICPocketID() {
        return tptSAICPocketID;
    }

    /**
     * @param inTptSAICPocketID the new SAIC pocket id of this track, if any
     */
    protected void setTptSAICPocketID(final Integer inTptSAICPocketID) {
        tptSAICPocketID = inTptSAICPocketID;
    }

    /**
     * @return the display boundary, if present
     */
    public Geometry getTptDisplayBoundary() {
        return tptDisplayBoundary;
    }

    /**
     * @param inDispayBoundary new display boundary for this track
     */
    protected void setTptDisplayBoundary(final Geometry inDispayBoundary) {
        tptDisplayBoundary = inDispayBoundary;
    }

    /**
     * @return the display order of this track
     */
    public Integer getTptTrackDisplayOrder() {
        return tptTrackDisplayOrder;
    }

    /**
     * Sets the track display order
     * @param inDisplayOrder the track display order
     */
    protected void setTptTrackDisplayOrder(final Integer inDisplayOrder) {
        tptTrackDisplayOrder = inDisplayOrder;
    }

    /**
     * Gets the block this rail track is adjacent to
     *
     * @return the adjacent block
     */
    public StackBlock getTptAdjacentBlock() {
        return tptAdjacentBlock;
    }

    /**
     * @param inTptAdjacentBlock the block this rail track is adjacent to
     */
    protected void setTptAdjacentBlock(final StackBlock inTptAdjacentBlock) {
        tptAdjacentBlock = inTptAdjacentBlock;
    }

    public PrestageGroup getTptPrestageGroup() {
        return tptPrestageGroup;
    }

    /**
     * The tracks prestage group
     * @param inTptPrestageGroup the prestage group
     */
    protected void setTptPrestageGroup(final PrestageGroup inTptPrestageGroup) {
        tptPrestageGroup = inTptPrestageGroup;
    }

}

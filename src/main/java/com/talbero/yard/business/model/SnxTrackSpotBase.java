/*
 * Names the SNX element and attributes used for track spots, on top of the generic bin names and
 * the yard model code.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

public interface SnxTrackSpotBase extends SnxBinBase, SnxYardBinModelAttribute {

    public static final String E_TRACK_SPOT = "track-spot";

    public static final String A_TPS_INDEX_WITHIN_TRACK = "index-within-track";
    public static final String A_TPS_DISPLAY_BOUNDARY = "display-boundary";
    /**
     * The plan name lets the importer find the track plan before the rail track.
     */
    public static final String A_TPS_TRACK_PLAN_NAME = "track-plan-name";

}

/*
 * Names the rail-track XML element and the attributes shared by the rail track exporter and
 * importer.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

public interface SnxRailTrackBase extends SnxBinBase, SnxYardBinModelAttribute {

	/**
	 * Interface fields are implicitly public, static and final, so this constant is as visible as
	 * the others.
	 */
	static final String E_RAIL_TRACK                    = "rail-track";
    public static final String A_TPT_S_A_I_C_POCKET_ID = "s-a-i-c-pocket-id";
    public static final String A_TPT_DISPLAY_BOUNDARY = "display-boundary";
    public static final String A_TPT_TRACK_DISPLAY_ORDER = "track-display-order";
    public static final String A_TPT_ADJACENT_BLOCK = "adjacent-block";
    public static final String A_TPT_PRESTAGE_GROUP_NAME = "prestage-group-name";
}

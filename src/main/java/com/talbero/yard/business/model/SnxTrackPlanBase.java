/*
 * Names the track-plan XML element and its attributes for spot direction and layout, maximum
 * platforms per spot, the sub-spot name table and the meter mark offset.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

public interface SnxTrackPlanBase extends SnxBinBase {

	public static final String E_TRACK_PLAN = "track-plan";
	public static final String A_TPP_MAX_PLATFORMS_SPOT = "max-platforms-spot";
	public static final String A_TPP_SUB_SPOTS_R2_L = "sub-spots-r2-l";
	public static final String A_TPP_SPOTS_SHOW_R2_L = "spots-show-r2-l";
	public static final String A_TPP_SPOTS_ARE_RELATIVE = "spots-are-relative";
	public static final String A_TPP_SUB_SPOT_NAME_TABLE = "sub-spot-name-table";
	public static final String A_TPP_METER_MARK_OFFSET = "meter_mark_offset";
	


}

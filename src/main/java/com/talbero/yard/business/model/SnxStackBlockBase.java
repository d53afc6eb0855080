/*
 * Names the XML element and attributes used for stack blocks, so the stack-block exporter and
 * importer write and read the same strings. It extends the yard block names with the stack-block
 * element and attributes for display layout, scanning, grid placement, vehicle access, default
 * spacing and widths, maximum height and the RTG lane.
 */
package com.talbero.yard.business.model;

public interface SnxStackBlockBase extends SnxYardBlockBase {

	public static final String E_STACK_BLOCK = "stack-block";
	public static final String A_STKBLK_INVERT_X = "invert-x";
	public static final String A_STKBLK_INVERT_Y = "invert-y";
	public static final String A_STKBLK_ROTATE_90 = "rotate-90";
	public static final String A_STKBLK_GEOMETRY_ROTATION = "geometry-rotation";
	public static final String A_STKBLK_GEOMETRY_ROTATION_POINT = "geometry-rotation-point";
	public static final String A_STKBLK_INVERT_SCAN_X = "invert-scan-x";
	public static final String A_STKBLK_INVERT_SCAN_Y = "invert-scan-y";
	public static final String A_STKBLK_COMPRESS_SCAN = "compress-scan";
	public static final String A_STKBLK_PIXELS_STACK_LENGTH = "pixels-stack-length";
	public static final String A_STKBLK_PIXELS_STACK_WIDTH = "pixels-stack-width";
	public static final String A_STKBLK_PIXELS_BETWEEN = "pixels-between";
	public static final String A_STKBLK_DIRECTION = "direction";
	public static final String A_STKBLK_GRID_ROTATION = "grid-rotation";
	public static final String A_STKBLK_GRID_EXTENDS_EAST = "grid-extends-east";
	public static final String A_STKBLK_GRID_EXTENDS_NORTH = "grid-extends-north";
	public static final String A_STKBLK_GRID_ANCHOR = "grid-anchor";
	public static final String A_STKBLK_VEHICLE_PROXIMITY_BOUNDS = "vehicle-proximity-bounds";
	public static final String A_STKBLK_VEHICLE_TRAVEL_AXIS = "vehicle-travel-axis";
	public static final String A_STKBLK_MAX_HEIGHT_CM = "max-height-cm";
	public static final String A_STKBLK_SORT_LOGICAL = "sort-logical";
	public static final String A_STKBLK_40S_EXTENDS_ASCENDING = "stkblk-40s-extend-ascending";
	/**
	 * Interface fields are implicitly public, static and final, so these four constants behave
	 * exactly like the ones declared static around them.
	 */
	public final String A_STKBLK_DEFAULT_ROW_SPACING_CM = "default-row-spacing-cm";
	public final String A_STKBLK_DEFAULT_COL_SPACING_CM = "default-col-spacing-cm";
	public final String A_STKBLK_DEFAULT_ROW_WIDTH_CM = "default-row-width-cm";
	public final String A_STKBLK_DEFAULT_COL_WIDTH_CM = "default-col-width-cm";
	/**
	 * Carries the RTG lane's name; the importer finds or creates a bin group with that name under
	 * the block's parent bin.
	 */
	public static final String A_STKBLK_RTG_LANE_NAME = "rtg-lane-name";

}

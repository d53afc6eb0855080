/*
 * Holds shared constants for the yard editor: names of drawing controls, attribute names on map
 * features, a path bean property, bin subtype codes and a few sizes. The private constructor
 * prevents instantiation.
 */
package com.talbero.yard.presentation;

/**
 * Class for holding constants used by the yard model editor
 */

public final class YardEditorConstants {

	private YardEditorConstants() {
		// do not instantiate
	}

    // PRESENTATION CONSTANTS
    // control names
    public static final String HIDDEN_CONTROL_DRAW_RAIL_TRACK = "drawRailTrack";
    public static final String HIDDEN_CONTROL_DRAW_CRANE_TRACK = "drawCraneTrack";
    public static final String HIDDEN_CONTROL_DRAW_BERTH_MARKER = "drawBerthMarker";
    public static final String CONTROL_DRAW_YARD_PERIMETER = "drawYardPerimeter";
    public static final String CONTROL_DRAW_STACK_BLOCK = "drawStackBlock";
    public static final String CONTROL_DRAW_NON_STACK_BLOCK = "drawNonStackBlock";
    public static final String CONTROL_DRAW_TRACK_PLAN = "drawTrackPlan";
    public static final String CONTROL_DRAW_BERTH = "drawBerth";
    public static final String CONTROL_MODIFY_FEATURE = "modifyFeature";
    public static final String CONTROL_SET_ORIGIN = "setOrigin";
    public static final String CONTROL_SET_REFERENCE_POINT = "setReference";

    // feature vector attribute names
    public static final String VECTOR_ENTITY_ID = "entityId";
    public static final String VECTOR_SUBTYPE = "subType";
    public static final String VECTOR_BLOCKTYPE = "blkType";
    public static final String VECTOR_LABEL = "label";

    //Yard Path Bean Properties
    public static final String YARD_PATH_DIRECT_DISTANCE = "directDistance";

    // yard bin subtypes
    public static final String STACK_BLOCK_BIN_SUBTYPE = "SBL";
    public static final String NON_STACK_BLOCK_BIN_SUBTYPE = "NSB";
    public static final String TRACK_PLAN_BIN_SUBTYPE = "TPP";
    public static final String RAIL_TRACK_BIN_SUBTYPE = "TPT";
    public static final String CRANE_TRACK_BIN_SUBTYPE = "YCT";
    public static final String BERTH_BIN_SUBTYPE = "BTH";

    /**
     * 100 ft × 30.48 cm per foot = 3048 cm.
     */
    public static final double HUNDRED_FT_CM = 3048.0;
    
    public static final int MARKER_HEIGHT= 10;
    
    public static final int MARKER_WIDTH= 10;

    public static final int MARKER_NAME_VIEWABLE_LENGTH = 8;
}

/*
 * Gathers entity names as string constants, each value being the constant's name in camel case.
 */
package com.talbero.yard;

public interface YardEntity {

    /**
     * The values are matched as exact strings, so a changed spelling changes which entity a name
     * refers to.
     */
    public static final String ABSTRACT_YARD_BLOCK = "AbstractYardBlock";
	public static final String ADJACENT_BLOCK_LOCATION = "AdjacentBlockLocation";
    public static final String NON_STACK_BLOCK = "NonStackBlock";
    public static final String STACK_BLOCK = "StackBlock";
    public static final String YARD_BIN_PATH = "YardBinPath";
    public static final String REEFER_MONITOR_RANGE = "ReeferMonitorRange";
    public static final String TRANSFER_ZONE_ASSOCIATION = "TransferZoneAssociation";
    public static final String YARD_SECTION = "YardSection";
    public static final String YARD_BIN_MODEL = "YardBinModel";
    public static final String YARD_STACK = "YardStack";
	/**
	 * Rail planning names, followed by crane track, berth and other yard map entities.
	 */
	public static final String TRACK_PLAN = "TrackPlan";
	public static final String RAIL_TRACK = "RailTrack";
	public static final String TRACK_SPOT = "TrackSpot";
	public static final String PRESTAGE_GROUP = "PrestageGroup";
	public static final String PRESTAGE_LOCATION = "PrestageLocation";
    public static final String CRANE_TRACK = "CraneTrack";
    public static final String BERTH = "Berth";
    public static final String BERTH_MARKER = "BerthMarker";
    public static final String BERTH_USER_RANGE = "BerthUserRange";
    public static final String BERTH_MODEL = "BerthModel";
    public static final String YARD_MAP_REFERENCE_POINT = "YardMapReferencePoint";
    public static final String YARD_ORIGIN_TRANSFORM = "YardOriginTransform";
    public static final String SWAP_HISTORY = "SwapHistory";
    public static final String CRANE_SLOT_OCCUPANT = "CraneSlotOccupant";
}

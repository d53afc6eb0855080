/*
 * Builds a flat catalogue of field identifiers. Each constant wraps one camel-case string in a
 * MetafieldId obtained from MetafieldIdFactory.valueOf, so other code can name a field by constant
 * instead of repeating the string. The only logic is that single factory call per constant, with
 * no methods or other state. The strings are grouped by a shared lowercase prefix such as ayblk,
 * ajl, stkblk or bph. Each Java name is its string split into upper-case words at every capital
 * letter. Because every value comes from a method call, all of them are created together when the
 * interface is first initialized.
 */
package com.talbero.yard;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * The interface holds only constants. Interface fields are implicitly public, static and final, so
 * the modifiers written here add nothing. A class that implements the interface can use these
 * names unqualified, and callers can also write YardField.NAME. The values come from a method
 * call, so they are not compile-time constants. Reading any one of them initializes the interface,
 * which runs every valueOf call below from top to bottom. If one call throws, initialization fails
 * with ExceptionInInitializerError, and any later use of YardField then fails with
 * NoClassDefFoundError.
 */
public interface YardField {
    public static final MetafieldId AYBLK_LABEL_SCHEME_HOST = MetafieldIdFactory.valueOf("ayblkLabelSchemeHost");
    public static final MetafieldId AYBLK_LABEL_U_I_FULL_POSITION = MetafieldIdFactory.valueOf("ayblkLabelUIFullPosition");
    public static final MetafieldId AYBLK_LABEL_U_I_ROW_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUIRowOnly");
    public static final MetafieldId AYBLK_LABEL_U_I_COL_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUIColOnly");
    public static final MetafieldId AYBLK_LABEL_U_I_TIER_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUITierOnly");
    public static final MetafieldId AYBLK_ANGLE_ROTATION = MetafieldIdFactory.valueOf("ayblkAngleRotation");
    public static final MetafieldId AYBLK_CODE_CHARS = MetafieldIdFactory.valueOf("ayblkCodeChars");
    public static final MetafieldId AYBLK_BLOCK_TYPE = MetafieldIdFactory.valueOf("ayblkBlockType");
    public static final MetafieldId AYBLK_BLOCK_PURPOSE = MetafieldIdFactory.valueOf("ayblkBlockPurpose");
    public static final MetafieldId AYBLK_SUB_YARD_CODE = MetafieldIdFactory.valueOf("ayblkSubYardCode");
    public static final MetafieldId AYBLK_BLOCK_GROUP = MetafieldIdFactory.valueOf("ayblkBlockGroup");
    public static final MetafieldId AYBLK_ICON_ID = MetafieldIdFactory.valueOf("ayblkIconId");
    /**
     * The unit appears only in the name suffix Secs. The MetafieldId built here is given nothing
     * but the string, so callers must apply the unit themselves.
     */
    public static final MetafieldId AYBLK_ROAD_ACCESS_DELAY_SECS = MetafieldIdFactory.valueOf("ayblkRoadAccessDelaySecs");
    public static final MetafieldId AYBLK_ADJACENT_BLOCK_LOCATION_SET = MetafieldIdFactory.valueOf("ayblkAdjacentBlockLocationSet");
    /**
     * The ajl group uses a layout shared with the bph, rmr, tza, psg, psl, bhm, ymrp and xyshift
     * groups: a Gkey entry first and a LifeCycleState entry last. The entries between them name a
     * block, an adjacent block, a sequence, relative X and Y in Cm, and an angle in Deg.
     */
    public static final MetafieldId AJL_GKEY = MetafieldIdFactory.valueOf("ajlGkey");
    public static final MetafieldId AJL_BLOCK = MetafieldIdFactory.valueOf("ajlBlock");
    public static final MetafieldId AJL_ADJACENT_BLOCK = MetafieldIdFactory.valueOf("ajlAdjacentBlock");
    public static final MetafieldId AJL_BLOCK_SEQUENCE = MetafieldIdFactory.valueOf("ajlBlockSequence");
    public static final MetafieldId AJL_RELATIVE_X_CM = MetafieldIdFactory.valueOf("ajlRelativeXCm");
    public static final MetafieldId AJL_RELATIVE_Y_CM = MetafieldIdFactory.valueOf("ajlRelativeYCm");
    public static final MetafieldId AJL_RELATIVE_ANGLE_DEG = MetafieldIdFactory.valueOf("ajlRelativeAngleDeg");
    public static final MetafieldId AJL_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("ajlLifeCycleState");
    /**
     * The two numbered entries, "nsblkCheKind1" and "nsblkCheKind2", keep their digit in the same
     * segment as Kind, giving CHE_KIND1 and CHE_KIND2. Splitting happens only at capital letters,
     * never before a digit.
     */
    public static final MetafieldId NSBLK_TEU_CAPACITY = MetafieldIdFactory.valueOf("nsblkTeuCapacity");
    public static final MetafieldId NSBLK_CHE_KIND1 = MetafieldIdFactory.valueOf("nsblkCheKind1");
    public static final MetafieldId NSBLK_CHE_KIND2 = MetafieldIdFactory.valueOf("nsblkCheKind2");
    public static final MetafieldId STKBLK_INVERT_X = MetafieldIdFactory.valueOf("stkblkInvertX");
    public static final MetafieldId STKBLK_INVERT_Y = MetafieldIdFactory.valueOf("stkblkInvertY");
    public static final MetafieldId STKBLK_ROTATE90 = MetafieldIdFactory.valueOf("stkblkRotate90");
    public static final MetafieldId STKBLK_GEOMETRY_ROTATION = MetafieldIdFactory.valueOf("stkblkGeometryRotation");
    public static final MetafieldId STKBLK_GEOMETRY_ROTATION_POINT = MetafieldIdFactory.valueOf("stkblkGeometryRotationPoint");
    public static final MetafieldId STKBLK_INVERT_SCAN_X = MetafieldIdFactory.valueOf("stkblkInvertScanX");
    public static final MetafieldId STKBLK_INVERT_SCAN_Y = MetafieldIdFactory.valueOf("stkblkInvertScanY");
    public static final MetafieldId STKBLK_COMPRESS_SCAN = MetafieldIdFactory.valueOf("stkblkCompressScan");
    public static final MetafieldId STKBLK_PIXELS_STACK_LENGTH = MetafieldIdFactory.valueOf("stkblkPixelsStackLength");
    public static final MetafieldId STKBLK_PIXELS_STACK_WIDTH = MetafieldIdFactory.valueOf("stkblkPixelsStackWidth");
    public static final MetafieldId STKBLK_PIXELS_BETWEEN = MetafieldIdFactory.valueOf("stkblkPixelsBetween");
    public static final MetafieldId STKBLK_DIRECTION = MetafieldIdFactory.valueOf("stkblkDirection");
    public static final MetafieldId STKBLK_GRID_ROTATION = MetafieldIdFactory.valueOf("stkblkGridRotation");
    public static final MetafieldId STKBLK_GRID_EXTENDS_EAST = MetafieldIdFactory.valueOf("stkblkGridExtendsEast");
    public static final MetafieldId STKBLK_GRID_EXTENDS_NORTH = MetafieldIdFactory.valueOf("stkblkGridExtendsNorth");
    public static final MetafieldId STKBLK_GRID_ANCHOR = MetafieldIdFactory.valueOf("stkblkGridAnchor");
    public static final MetafieldId STKBLK_VEHICLE_PROXIMITY_BOUNDS = MetafieldIdFactory.valueOf("stkblkVehicleProximityBounds");
    public static final MetafieldId STKBLK_VEHICLE_TRAVEL_AXIS = MetafieldIdFactory.valueOf("stkblkVehicleTravelAxis");
    public static final MetafieldId STKBLK_MAX_HEIGHT_CM = MetafieldIdFactory.valueOf("stkblkMaxHeightCm");
    public static final MetafieldId STKBLK_SORT_LOGICAL = MetafieldIdFactory.valueOf("stkblkSortLogical");
    /**
     * Here the digits and the lowercase s join the prefix segment: "stkblk40sExtendAscending"
     * becomes STKBLK40S_EXTEND_ASCENDING and not STKBLK_40S_EXTEND_ASCENDING, because no capital
     * precedes the 4. A search for the usual underscore form will not find this constant.
     */
    public static final MetafieldId STKBLK40S_EXTEND_ASCENDING = MetafieldIdFactory.valueOf("stkblk40sExtendAscending");
    public static final MetafieldId STKBLK_DEFAULT_ROW_SPACING_CM = MetafieldIdFactory.valueOf("stkblkDefaultRowSpacingCm");
    public static final MetafieldId STKBLK_DEFAULT_COL_SPACING_CM = MetafieldIdFactory.valueOf("stkblkDefaultColSpacingCm");
    public static final MetafieldId STKBLK_DEFAULT_ROW_WIDTH_CM = MetafieldIdFactory.valueOf("stkblkDefaultRowWidthCm");
    public static final MetafieldId STKBLK_DEFAULT_COL_WIDTH_CM = MetafieldIdFactory.valueOf("stkblkDefaultColWidthCm");
    /**
     * STKBLK_RTG_LANE_NAME and STKBLK_RTG_LANE below are built from different strings and so are
     * separate identifiers. Do not swap one for the other.
     */
    public static final MetafieldId STKBLK_RTG_LANE_NAME = MetafieldIdFactory.valueOf("stkblkRtgLaneName");
    public static final MetafieldId STKBLK_RTG_LANE = MetafieldIdFactory.valueOf("stkblkRtgLane");
    public static final MetafieldId BPH_GKEY = MetafieldIdFactory.valueOf("bphGkey");
    public static final MetafieldId BPH_OWNER_BIN = MetafieldIdFactory.valueOf("bphOwnerBin");
    public static final MetafieldId BPH_PATH_INDEX = MetafieldIdFactory.valueOf("bphPathIndex");
    public static final MetafieldId BPH_PATH_LABEL = MetafieldIdFactory.valueOf("bphPathLabel");
    public static final MetafieldId BPH_INGRESS_VERTEX = MetafieldIdFactory.valueOf("bphIngressVertex");
    public static final MetafieldId BPH_EGRESS_VERTEX = MetafieldIdFactory.valueOf("bphEgressVertex");
    public static final MetafieldId BPH_INGRESS_IS_LOW_END = MetafieldIdFactory.valueOf("bphIngressIsLowEnd");
    public static final MetafieldId BPH_ACCESS_LOCATION = MetafieldIdFactory.valueOf("bphAccessLocation");
    public static final MetafieldId BPH_TRAFFIC_FLOW = MetafieldIdFactory.valueOf("bphTrafficFlow");
    public static final MetafieldId BPH_RECEIVALS_PROHIBITED = MetafieldIdFactory.valueOf("bphReceivalsProhibited");
    public static final MetafieldId BPH_DELIVERIES_PROHIBITED = MetafieldIdFactory.valueOf("bphDeliveriesProhibited");
    public static final MetafieldId BPH_YARD_SHIFTS_PROHIBITED = MetafieldIdFactory.valueOf("bphYardShiftsProhibited");
    public static final MetafieldId BPH_YARD_MOVES_PROHIBITED = MetafieldIdFactory.valueOf("bphYardMovesProhibited");
    public static final MetafieldId BPH_VESSEL_DISCHS_PROHIBITED = MetafieldIdFactory.valueOf("bphVesselDischsProhibited");
    public static final MetafieldId BPH_VESSEL_LOADS_PROHIBITED = MetafieldIdFactory.valueOf("bphVesselLoadsProhibited");
    public static final MetafieldId BPH_RAIL_DISCHS_PROHIBITED = MetafieldIdFactory.valueOf("bphRailDischsProhibited");
    public static final MetafieldId BPH_RAIL_LOADS_PROHIBITED = MetafieldIdFactory.valueOf("bphRailLoadsProhibited");
    public static final MetafieldId BPH_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bphLifeCycleState");
    /**
     * The rmr group names a block range, an entry order, a sort key and separate row, column and
     * tier orders. It uses the Gkey-first, LifeCycleState-last layout described at the ajl group.
     */
    public static final MetafieldId RMR_GKEY = MetafieldIdFactory.valueOf("rmrGkey");
    public static final MetafieldId RMR_BLOCK_RANGE = MetafieldIdFactory.valueOf("rmrBlockRange");
    public static final MetafieldId RMR_ENTRY_ORDER = MetafieldIdFactory.valueOf("rmrEntryOrder");
    public static final MetafieldId RMR_SORT_KEY = MetafieldIdFactory.valueOf("rmrSortKey");
    public static final MetafieldId RMR_ROW_ORDER = MetafieldIdFactory.valueOf("rmrRowOrder");
    public static final MetafieldId RMR_COLUMN_ORDER = MetafieldIdFactory.valueOf("rmrColumnOrder");
    public static final MetafieldId RMR_TIER_ORDER = MetafieldIdFactory.valueOf("rmrTierOrder");
    public static final MetafieldId RMR_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("rmrLifeCycleState");
    /**
     * The tza group keeps the same Gkey and LifeCycleState bracket. StartLocIndex and EndLocIndex
     * are two independent identifiers, and nothing here ties one to the other.
     */
    public static final MetafieldId TZA_GKEY = MetafieldIdFactory.valueOf("tzaGkey");
    public static final MetafieldId TZA_OWNING_YARD_MODEL = MetafieldIdFactory.valueOf("tzaOwningYardModel");
    public static final MetafieldId TZA_STOWAGE_BIN = MetafieldIdFactory.valueOf("tzaStowageBin");
    public static final MetafieldId TZA_TRANSFER_ZONE_BIN = MetafieldIdFactory.valueOf("tzaTransferZoneBin");
    public static final MetafieldId TZA_GROUP_NAME = MetafieldIdFactory.valueOf("tzaGroupName");
    public static final MetafieldId TZA_START_LOC_INDEX = MetafieldIdFactory.valueOf("tzaStartLocIndex");
    public static final MetafieldId TZA_END_LOC_INDEX = MetafieldIdFactory.valueOf("tzaEndLocIndex");
    public static final MetafieldId TZA_LOCATION = MetafieldIdFactory.valueOf("tzaLocation");
    public static final MetafieldId TZA_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("tzaLifeCycleState");
    public static final MetafieldId YRDSCTN_ROADWAY_COLUMN = MetafieldIdFactory.valueOf("yrdsctnRoadwayColumn");
    public static final MetafieldId YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN = MetafieldIdFactory.valueOf("yrdsctnIsAccessBlockedAtFirstColumn");
    public static final MetafieldId YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN = MetafieldIdFactory.valueOf("yrdsctnIsAccessBlockedAtLastColumn");
    public static final MetafieldId YRDSCTN_CONV_ID_COL40 = MetafieldIdFactory.valueOf("yrdsctnConvIdCol40");
    public static final MetafieldId YRDSCTN_SECTION_LENGTH_CM = MetafieldIdFactory.valueOf("yrdsctnSectionLengthCm");
    /**
     * In this run each size appears as digits followed by a lowercase s inside the string
     * ("Block20s"), so BLOCK20S has no underscore before the digits.
     */
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK20S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock20s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK40S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock40s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK45S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock45s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK24S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock24s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK48S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock48s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK53S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock53s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK30S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock30s");
    public static final MetafieldId YRDSCTN_EXTEND_OPPOSES_BLOCK35S = MetafieldIdFactory.valueOf("yrdsctnExtendOpposesBlock35s");
    /**
     * The yrdmdl group names a model name, an owning yard, a map image, and the update time of
     * that image as a separate identifier.
     */
    public static final MetafieldId YRDMDL_MODEL_NAME = MetafieldIdFactory.valueOf("yrdmdlModelName");
    public static final MetafieldId YRDMDL_OWNING_YARD = MetafieldIdFactory.valueOf("yrdmdlOwningYard");
    public static final MetafieldId YRDMDL_MAP_IMAGE = MetafieldIdFactory.valueOf("yrdmdlMapImage");
    public static final MetafieldId YRDMDL_MAP_IMAGE_UPDATE_TIME = MetafieldIdFactory.valueOf("yrdmdlMapImageUpdateTime");
    /**
     * "tppSubSpotsR2L" becomes SUB_SPOTS_R2_L: the 2 stays in the R segment, while L starts a new
     * segment because it is a capital. TPP_SPOTS_SHOW_R2_L on the next line follows the same
     * split.
     */
    public static final MetafieldId TPP_MAX_PLATFORMS_SPOT = MetafieldIdFactory.valueOf("tppMaxPlatformsSpot");
    public static final MetafieldId TPP_SUB_SPOTS_R2_L = MetafieldIdFactory.valueOf("tppSubSpotsR2L");
    public static final MetafieldId TPP_SPOTS_SHOW_R2_L = MetafieldIdFactory.valueOf("tppSpotsShowR2L");
    public static final MetafieldId TPP_SPOTS_ARE_RELATIVE = MetafieldIdFactory.valueOf("tppSpotsAreRelative");
    public static final MetafieldId TPP_SUB_SPOT_NAME_TABLE = MetafieldIdFactory.valueOf("tppSubSpotNameTable");
    public static final MetafieldId TPP_METER_MARK_OFFSET = MetafieldIdFactory.valueOf("tppMeterMarkOffset");
    /**
     * Worked case of consecutive capitals: "tptSAICPocketID" becomes TPT_S_A_I_C_POCKET_I_D. Each
     * of the four leading capitals becomes its own segment, and the trailing "ID" becomes I_D. In
     * other groups "Id" has one capital and yields a single ID segment, as in XYSHIFT_ID from
     * "xyshiftId" and CSO_UNIT_ID from "csoUnitId". So the spelling of ID in a constant depends on
     * the capitals in its string.
     */
    public static final MetafieldId TPT_S_A_I_C_POCKET_I_D = MetafieldIdFactory.valueOf("tptSAICPocketID");
    public static final MetafieldId TPT_DISPLAY_BOUNDARY = MetafieldIdFactory.valueOf("tptDisplayBoundary");
    public static final MetafieldId TPT_ADJACENT_BLOCK = MetafieldIdFactory.valueOf("tptAdjacentBlock");
    public static final MetafieldId TPT_TRACK_DISPLAY_ORDER = MetafieldIdFactory.valueOf("tptTrackDisplayOrder");
    public static final MetafieldId TPT_PRESTAGE_GROUP = MetafieldIdFactory.valueOf("tptPrestageGroup");
    /**
     * The tps group has just two entries, an index within a track and a display boundary. It has
     * no Gkey entry.
     */
    public static final MetafieldId TPS_INDEX_WITHIN_TRACK = MetafieldIdFactory.valueOf("tpsIndexWithinTrack");
    public static final MetafieldId TPS_DISPLAY_BOUNDARY = MetafieldIdFactory.valueOf("tpsDisplayBoundary");
    /**
     * The psg group has a name and a track plan between its Gkey and LifeCycleState entries.
     */
    public static final MetafieldId PSG_GKEY = MetafieldIdFactory.valueOf("psgGkey");
    public static final MetafieldId PSG_NAME = MetafieldIdFactory.valueOf("psgName");
    public static final MetafieldId PSG_TRACK_PLAN = MetafieldIdFactory.valueOf("psgTrackPlan");
    public static final MetafieldId PSG_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("psgLifeCycleState");
    /**
     * The psl group follows the Gkey-first, LifeCycleState-last layout, with a block, a display
     * rectangle and a prestage group between them.
     */
    public static final MetafieldId PSL_GKEY = MetafieldIdFactory.valueOf("pslGkey");
    public static final MetafieldId PSL_BLOCK = MetafieldIdFactory.valueOf("pslBlock");
    public static final MetafieldId PSL_DISPLAY_RECTANGLE = MetafieldIdFactory.valueOf("pslDisplayRectangle");
    public static final MetafieldId PSL_PRESTAGE_GROUP = MetafieldIdFactory.valueOf("pslPrestageGroup");
    public static final MetafieldId PSL_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("pslLifeCycleState");
    /**
     * The yct prefix has only this one entry.
     */
    public static final MetafieldId YCT_ORIGIN = MetafieldIdFactory.valueOf("yctOrigin");
    public static final MetafieldId BTH1_D_SEQUENCE = MetafieldIdFactory.valueOf("bth1DSequence");
    public static final MetafieldId BTH_METER_MARK_CM = MetafieldIdFactory.valueOf("bthMeterMarkCm");
    public static final MetafieldId BTH_SHOW_CONFLICTS = MetafieldIdFactory.valueOf("bthShowConflicts");
    public static final MetafieldId BTH_DYNAMIC_TRAFFIC_MODE = MetafieldIdFactory.valueOf("bthDynamicTrafficMode");
    public static final MetafieldId BTH_FACING_DIRECTION_DEG = MetafieldIdFactory.valueOf("bthFacingDirectionDeg");
    public static final MetafieldId BTH_PAIRED_BERTH = MetafieldIdFactory.valueOf("bthPairedBerth");
    public static final MetafieldId BHM_GKEY = MetafieldIdFactory.valueOf("bhmGkey");
    public static final MetafieldId BHM_NAME = MetafieldIdFactory.valueOf("bhmName");
    public static final MetafieldId BHM_TYPE = MetafieldIdFactory.valueOf("bhmType");
    public static final MetafieldId BHM_LOCATION = MetafieldIdFactory.valueOf("bhmLocation");
    public static final MetafieldId BHM_OWNING_BERTH = MetafieldIdFactory.valueOf("bhmOwningBerth");
    public static final MetafieldId BHM_INGRESS_VERTEX = MetafieldIdFactory.valueOf("bhmIngressVertex");
    public static final MetafieldId BHM_EGRESS_VERTEX = MetafieldIdFactory.valueOf("bhmEgressVertex");
    public static final MetafieldId BHM_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bhmLifeCycleState");
    /**
     * The ubr group has a Gkey entry but no LifeCycleState entry. Its 1D start and end entries
     * carry Cm in the name, and its last entry names an owning berth model.
     */
    public static final MetafieldId UBR_GKEY = MetafieldIdFactory.valueOf("ubrGkey");
    public static final MetafieldId UBR_NAME = MetafieldIdFactory.valueOf("ubrName");
    public static final MetafieldId UBR_BERTH_RANGE_TYPE = MetafieldIdFactory.valueOf("ubrBerthRangeType");
    public static final MetafieldId UBR_CODE = MetafieldIdFactory.valueOf("ubrCode");
    public static final MetafieldId UBR1_D_SEQUENCE = MetafieldIdFactory.valueOf("ubr1DSequence");
    public static final MetafieldId UBR1_D_START_LOC_CM = MetafieldIdFactory.valueOf("ubr1DStartLocCm");
    public static final MetafieldId UBR1_D_END_LOC_CM = MetafieldIdFactory.valueOf("ubr1DEndLocCm");
    public static final MetafieldId UBR_OWNING_BERTH_MODEL = MetafieldIdFactory.valueOf("ubrOwningBerthModel");
    /**
     * The brm group has a Gkey, a name, Cm length and gap entries, a Secs time entry, and complex,
     * linear origin and user range set entries. It has no LifeCycleState entry.
     */
    public static final MetafieldId BRM_GKEY = MetafieldIdFactory.valueOf("brmGkey");
    public static final MetafieldId BRM_NAME = MetafieldIdFactory.valueOf("brmName");
    public static final MetafieldId BRM_LENGTH_CM = MetafieldIdFactory.valueOf("brmLengthCm");
    public static final MetafieldId BRM_MIN_GAP_CM = MetafieldIdFactory.valueOf("brmMinGapCm");
    public static final MetafieldId BRM_MIN_TIME_SECS = MetafieldIdFactory.valueOf("brmMinTimeSecs");
    public static final MetafieldId BRM_COMPLEX = MetafieldIdFactory.valueOf("brmComplex");
    public static final MetafieldId BRM_LINEAR_ORIGIN = MetafieldIdFactory.valueOf("brmLinearOrigin");
    public static final MetafieldId BRM_USER_RANGE_SET = MetafieldIdFactory.valueOf("brmUserRangeSet");
    /**
     * The ymrp group pairs map X and Y coordinates with spatial X and Y coordinates as four
     * separate identifiers. The xyshift group below repeats that pairing and adds a rotation
     * angle.
     */
    public static final MetafieldId YMRP_GKEY = MetafieldIdFactory.valueOf("ymrpGkey");
    public static final MetafieldId YMRP_BIN_MODEL = MetafieldIdFactory.valueOf("ymrpBinModel");
    public static final MetafieldId YMRP_MAP_X_COORD = MetafieldIdFactory.valueOf("ymrpMapXCoord");
    public static final MetafieldId YMRP_MAP_Y_COORD = MetafieldIdFactory.valueOf("ymrpMapYCoord");
    public static final MetafieldId YMRP_SPATIAL_X_COORD = MetafieldIdFactory.valueOf("ymrpSpatialXCoord");
    public static final MetafieldId YMRP_SPATIAL_Y_COORD = MetafieldIdFactory.valueOf("ymrpSpatialYCoord");
    public static final MetafieldId YMRP_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("ymrpLifeCycleState");
    /**
     * The xyshift group keeps the Gkey-first, LifeCycleState-last layout. Its plain XCoord and
     * YCoord entries differ from its SpatialXCoord and SpatialYCoord entries only by the word
     * Spatial.
     */
    public static final MetafieldId XYSHIFT_GKEY = MetafieldIdFactory.valueOf("xyshiftGkey");
    public static final MetafieldId XYSHIFT_ID = MetafieldIdFactory.valueOf("xyshiftId");
    public static final MetafieldId XYSHIFT_BIN_MODEL = MetafieldIdFactory.valueOf("xyshiftBinModel");
    public static final MetafieldId XYSHIFT_DESCRIPTION = MetafieldIdFactory.valueOf("xyshiftDescription");
    public static final MetafieldId XYSHIFT_X_COORD = MetafieldIdFactory.valueOf("xyshiftXCoord");
    public static final MetafieldId XYSHIFT_Y_COORD = MetafieldIdFactory.valueOf("xyshiftYCoord");
    public static final MetafieldId XYSHIFT_SPATIAL_X_COORD = MetafieldIdFactory.valueOf("xyshiftSpatialXCoord");
    public static final MetafieldId XYSHIFT_SPATIAL_Y_COORD = MetafieldIdFactory.valueOf("xyshiftSpatialYCoord");
    public static final MetafieldId XYSHIFT_ROTATION_ANGLE_DEG = MetafieldIdFactory.valueOf("xyshiftRotationAngleDeg");
    public static final MetafieldId XYSHIFT_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("xyshiftLifeCycleState");
    /**
     * The sh group has a Gkey, a time stamp, a swap type and a yard. It then lists Source and
     * Target entries as parallel pairs for unit id, unit description, planned position, last known
     * position and carrier visit, ending with a details entry. A new attribute would need both a
     * Source and a Target string to keep the pairs matched.
     */
    public static final MetafieldId SH_GKEY = MetafieldIdFactory.valueOf("shGkey");
    public static final MetafieldId SH_TIME_STAMP = MetafieldIdFactory.valueOf("shTimeStamp");
    public static final MetafieldId SH_SWAP_TYPE = MetafieldIdFactory.valueOf("shSwapType");
    public static final MetafieldId SH_YARD = MetafieldIdFactory.valueOf("shYard");
    public static final MetafieldId SH_SOURCE_UNIT_ID = MetafieldIdFactory.valueOf("shSourceUnitId");
    public static final MetafieldId SH_TARGET_UNIT_ID = MetafieldIdFactory.valueOf("shTargetUnitId");
    public static final MetafieldId SH_SOURCE_UNIT_DESC = MetafieldIdFactory.valueOf("shSourceUnitDesc");
    public static final MetafieldId SH_TARGET_UNIT_DESC = MetafieldIdFactory.valueOf("shTargetUnitDesc");
    public static final MetafieldId SH_SOURCE_PLANNED_POSITION = MetafieldIdFactory.valueOf("shSourcePlannedPosition");
    public static final MetafieldId SH_SOURCE_LAST_KNOWN_POSITION = MetafieldIdFactory.valueOf("shSourceLastKnownPosition");
    public static final MetafieldId SH_TARGET_PLANNED_POSITION = MetafieldIdFactory.valueOf("shTargetPlannedPosition");
    public static final MetafieldId SH_TARGET_LAST_KNOWN_POSITION = MetafieldIdFactory.valueOf("shTargetLastKnownPosition");
    public static final MetafieldId SH_SOURCE_CARRIER_VISIT = MetafieldIdFactory.valueOf("shSourceCarrierVisit");
    public static final MetafieldId SH_TARGET_CARRIER_VISIT = MetafieldIdFactory.valueOf("shTargetCarrierVisit");
    public static final MetafieldId SH_DETAILS = MetafieldIdFactory.valueOf("shDetails");
    /**
     * Besides csoGkey, the cso group has three more strings ending in Gkey (Pow, Ufv, Che), so
     * CSO_GKEY alone names this group's own key. The group ends with created, creator, changed and
     * changer entries.
     */
    public static final MetafieldId CSO_GKEY = MetafieldIdFactory.valueOf("csoGkey");
    public static final MetafieldId CSO_YARD = MetafieldIdFactory.valueOf("csoYard");
    public static final MetafieldId CSO_POW_GKEY = MetafieldIdFactory.valueOf("csoPowGkey");
    public static final MetafieldId CSO_OPERATIONAL_POS_ID = MetafieldIdFactory.valueOf("csoOperationalPosId");
    public static final MetafieldId CSO_LINKED_POSITIONS = MetafieldIdFactory.valueOf("csoLinkedPositions");
    public static final MetafieldId CSO_SLOT_TYPE = MetafieldIdFactory.valueOf("csoSlotType");
    public static final MetafieldId CSO_BLOCKED = MetafieldIdFactory.valueOf("csoBlocked");
    public static final MetafieldId CSO_POSITION_BIN = MetafieldIdFactory.valueOf("csoPositionBin");
    public static final MetafieldId CSO_POSITION_TIER = MetafieldIdFactory.valueOf("csoPositionTier");
    public static final MetafieldId CSO_UNIT_ID = MetafieldIdFactory.valueOf("csoUnitId");
    public static final MetafieldId CSO_UNIT_REFERENCE = MetafieldIdFactory.valueOf("csoUnitReference");
    public static final MetafieldId CSO_UFV_GKEY = MetafieldIdFactory.valueOf("csoUfvGkey");
    public static final MetafieldId CSO_CHE_GKEY = MetafieldIdFactory.valueOf("csoCheGkey");
    public static final MetafieldId CSO_CREATED = MetafieldIdFactory.valueOf("csoCreated");
    public static final MetafieldId CSO_CREATOR = MetafieldIdFactory.valueOf("csoCreator");
    public static final MetafieldId CSO_CHANGED = MetafieldIdFactory.valueOf("csoChanged");
    public static final MetafieldId CSO_CHANGER = MetafieldIdFactory.valueOf("csoChanger");
    public static final MetafieldId BR_FIRST_COLUMN_INDEX = MetafieldIdFactory.valueOf("brFirstColumnIndex");
    public static final MetafieldId BR_FIRST_ROW_INDEX = MetafieldIdFactory.valueOf("brFirstRowIndex");
    public static final MetafieldId BR_FIRST_TIER_INDEX = MetafieldIdFactory.valueOf("brFirstTierIndex");
    public static final MetafieldId BR_LAST_COLUMN_INDEX = MetafieldIdFactory.valueOf("brLastColumnIndex");
    public static final MetafieldId BR_LAST_ROW_INDEX = MetafieldIdFactory.valueOf("brLastRowIndex");
    public static final MetafieldId BR_LAST_TIER_INDEX = MetafieldIdFactory.valueOf("brLastTierIndex");
    /**
     * The loc prefix has only this one entry.
     */
    public static final MetafieldId LOC_NAME = MetafieldIdFactory.valueOf("locName");
    public static final MetafieldId POS_ANCHOR = MetafieldIdFactory.valueOf("posAnchor");
    public static final MetafieldId POS_LOC_GKEY = MetafieldIdFactory.valueOf("posLocGkey");
    public static final MetafieldId POS_LOC_ID = MetafieldIdFactory.valueOf("posLocId");
    public static final MetafieldId POS_LOC_TYPE = MetafieldIdFactory.valueOf("posLocType");
    public static final MetafieldId POS_NAME = MetafieldIdFactory.valueOf("posName");
    public static final MetafieldId POS_ORIENTATION = MetafieldIdFactory.valueOf("posOrientation");
    public static final MetafieldId POS_ORIENTATION_DEGREES = MetafieldIdFactory.valueOf("posOrientationDegrees");
    public static final MetafieldId POS_SLOT = MetafieldIdFactory.valueOf("posSlot");
    public static final MetafieldId POS_SLOT_ON_CARRIAGE = MetafieldIdFactory.valueOf("posSlotOnCarriage");
    public static final MetafieldId POS_TIER = MetafieldIdFactory.valueOf("posTier");
    public static final MetafieldId BR_BLOCK = MetafieldIdFactory.valueOf("brBlock");
    public static final MetafieldId POS_BIN = MetafieldIdFactory.valueOf("posBin");
}

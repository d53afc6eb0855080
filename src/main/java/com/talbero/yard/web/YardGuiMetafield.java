/*
 * Declares the metafield ids that the yard web layer refers to. Each id is made once by passing a
 * fixed camel-case name to MetafieldIdFactory.valueOf and is held in a constant whose upper-case
 * name is derived from that string. The ids fall into groups by the leading part of the string,
 * such as abn, stkblk, bph, bhm or cso, plus child-table keys for the bin name, yard model and
 * berth model tables. Nothing here holds mutable state or runs logic beyond those factory calls.
 * They all run together, in source order, the first time any of these fields is read.
 */
package com.talbero.yard.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Every field of an interface is implicitly public, static and final, so the written modifiers
 * change nothing, and a class that implements this interface can use the ids without qualifying
 * them. No field is a compile-time constant, because each one calls a method. Reading any one of
 * them therefore initializes the whole interface and runs every valueOf call below in order. If
 * one of those calls throws, the interface fails to initialize, and later reads of any of its
 * fields fail as well.
 */
public interface YardGuiMetafield {

    // BinNameTable child keys

    public static final MetafieldId BIN_NAME_TABLE_CHILD_BIN_NAMES_TABLE_KEY = MetafieldIdFactory.valueOf("binNameTableChildBinNamesTableKey");
	/**
	 * Uses the same string as the key above with ViewOnly inserted before Key. The yard model
	 * table's bin name table key and the berth model table's user ranges key follow the same
	 * pairing. A new child table that needs both forms therefore gets two strings and two
	 * constants.
	 */
	public static final MetafieldId BIN_NAME_TABLE_CHILD_BIN_NAMES_TABLE_VIEW_ONLY_KEY = MetafieldIdFactory.valueOf("binNameTableChildBinNamesTableViewOnlyKey");

    // YardModelTable child keys
    public static final MetafieldId YARD_MODEL_TABLE_CHILD_YARD_STACK_BLOCK_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildYardStackBlockTableKey");
	/**
	 * Each yard model table child key is built as yardModelTableChild, then the child name, then
	 * TableKey. For example, the stack block child is yardModelTableChild plus YardStackBlock plus
	 * TableKey. Keeping that shape lets the constant name be read straight off the string by the
	 * rule used throughout this interface.
	 */
	public static final MetafieldId YARD_MODEL_TABLE_CHILD_YARD_NON_STACK_BLOCK_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildYardNonStackBlockTableKey");
	public static final MetafieldId YARD_MODEL_TABLE_CHILD_YARD_BERTH_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildYardBerthTableKey");
	public static final MetafieldId YARD_MODEL_TABLE_CHILD_YARD_BERTH_MARKER_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildYardBerthMarkerTableKey");
	public static final MetafieldId YARD_MODEL_TABLE_CHILD_YARD_RTG_LANE_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildYardRtgLaneTableKey");
	/**
	 * The child name here is BinNameTable, so appending TableKey gives the doubled Table in both
	 * the string and the constant name.
	 */
	public static final MetafieldId YARD_MODEL_TABLE_CHILD_BIN_NAME_TABLE_TABLE_KEY = MetafieldIdFactory.valueOf("yardModelTableChildBinNameTableTableKey");
    /**
     * Unlike its neighbours, this string puts ViewOnly between TableTable and Key. That matches
     * the pairing used for the bin name table keys at the top of the interface.
     */
    public static final MetafieldId YARD_MODEL_TABLE_CHILD_BIN_NAME_TABLE_TABLE_VIEW_ONLY_KEY = MetafieldIdFactory.valueOf("yardModelTableChildBinNameTableTableViewOnlyKey");

    // YardModel child keys
    /**
     * The drop down (LOV) of all bins for the Yard Model.
     */
    public static final MetafieldId YARD_MODEL_CHILD_ABSTRACT_BIN_LOV = MetafieldIdFactory.valueOf("yardModelChildAbstractBinLov");

  // StackBlock child keys
    public static final MetafieldId STACK_BLOCK_CHILD_YARD_SECTIONS_TABLE_KEY = MetafieldIdFactory.valueOf("stackBlockChildYardSectionsTableKey");



    // TPP Spot fields
    public static final MetafieldId TPP_MAX_PLATFORMS_SPOT = MetafieldIdFactory.valueOf("tppMaxPlatformsSpot");
	/**
	 * The string ends in R2L with no break between the letters and the digit. The constant name
	 * therefore splits only before the capital R and the capital L, giving TPP_SUB_SPOTS_R2_L.
	 * Renaming the constant would not change the id, because only the string passed to valueOf
	 * reaches the factory.
	 */
	public static final MetafieldId TPP_SUB_SPOTS_R2_L = MetafieldIdFactory.valueOf("tppSubSpotsR2L");
	public static final MetafieldId TPP_SPOTS_SHOW_R2_L = MetafieldIdFactory.valueOf("tppSpotsShowR2L");
	/**
	 * The three tpp spot ids above and this one each have their own string. Nothing here ties
	 * their values together.
	 */
	public static final MetafieldId TPP_SPOTS_ARE_RELATIVE = MetafieldIdFactory.valueOf("tppSpotsAreRelative");


	// TPT fields
	public static final MetafieldId TPT_S_A_I_C_POCKET_I_D = MetafieldIdFactory.valueOf("tptSAICPocketID");
	public static final MetafieldId TPT_ADJACENT_BLOCK = MetafieldIdFactory.valueOf("tptAdjacentBlock");
	public static final MetafieldId TPT_PRESTAGE_GROUP = MetafieldIdFactory.valueOf("tptPrestageGroup");
	public static final MetafieldId TPT_TRACK_DISPLAY_ORDER = MetafieldIdFactory.valueOf("tptTrackDisplayOrder");


	// AbstractBin fields
	public static final MetafieldId ABN_SUB_TYPE = MetafieldIdFactory.valueOf("abnSubType");
	public static final MetafieldId ABN_NAME = MetafieldIdFactory.valueOf("abnName");
	public static final MetafieldId ABN_LONG_NAME = MetafieldIdFactory.valueOf("abnLongName");
    public static final MetafieldId ABN_PARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin");
	public static final MetafieldId ABN_GEODETIC_ANCHOR_LATITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLatitude");
	public static final MetafieldId ABN_GEODETIC_ANCHOR_LONGITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLongitude");
	public static final MetafieldId ABN_GEODETIC_ANCHOR_ORIENTATION = MetafieldIdFactory.valueOf("abnGeodeticAnchorOrientation");
	/**
	 * The missing space before the equals sign has no effect. The string follows the same
	 * camel-case rule as its neighbours.
	 */
	public static final MetafieldId ABN_BIN_LEVEL= MetafieldIdFactory.valueOf("abnBinLevel");
	/**
	 * The min and max z index ids are two independent keys. Nothing in this interface relates them
	 * or checks their order.
	 */
	public static final MetafieldId ABN_Z_INDEX_MIN = MetafieldIdFactory.valueOf("abnZIndexMin");
	public static final MetafieldId ABN_Z_INDEX_MAX = MetafieldIdFactory.valueOf("abnZIndexMax");
	public static final MetafieldId ABN_POLYGON = MetafieldIdFactory.valueOf("abnPolygon");
	/**
	 * The AsString variant is a separate id with its own string and is not derived from
	 * ABN_POLYGON at run time. Changing one string leaves the other id unchanged.
	 */
	public static final MetafieldId ABN_POLYGON_AS_STRING = MetafieldIdFactory.valueOf("abnPolygonAsString");

    /**
     * Declared among the abn ids but named with the bhm prefix used by the group that starts at
     * the bhmName id. A field's position in this interface only decides where its valueOf call
     * runs in the initialization order, not what key it gets.
     */
    public static final MetafieldId BHM_EGRESS_VERTEX_AS_STRING = MetafieldIdFactory.valueOf("bhmEgressVertexAsString");
    public static final MetafieldId BHM_INGRESS_VERTEX_AS_STRING= MetafieldIdFactory.valueOf("bhmIngressVertexAsString");

	public static final MetafieldId ABN_CENTERLINE = MetafieldIdFactory.valueOf("abnCenterline");
	/**
	 * ABN_LIFE_CYCLE_STATE and BHM_LIFE_CYCLE_STATE further down use different strings. They are
	 * distinct ids even though their names end alike.
	 */
	public static final MetafieldId ABN_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("abnLifeCycleState");

	/**
	 * The yrdmdl ids have no heading comment of their own. They sit between the abn ids and the
	 * abl ids and are grouped only by their shared prefix.
	 */
	public static final MetafieldId YRDMDL_MODEL_NAME = MetafieldIdFactory.valueOf("yrdmdlModelName");
	public static final MetafieldId YRDMDL_OWNING_YARD = MetafieldIdFactory.valueOf("yrdmdlOwningYard");
	public static final MetafieldId YRDMDL_IS_ACTIVE = MetafieldIdFactory.valueOf("yrdmdlIsActive");

	/**
	 * The Std and Alt row ids here relate to the asn row name standard and alternate ids below
	 * only through their names. This interface does not link any of them.
	 */
	public static final MetafieldId ABL_CONV_ID_ROW_STD = MetafieldIdFactory.valueOf("ablConvIdRowStd");
    public static final MetafieldId ABL_CONV_ID_ROW_ALT = MetafieldIdFactory.valueOf("ablConvIdRowAlt");
    public static final MetafieldId ABL_CONV_ID_TIER = MetafieldIdFactory.valueOf("ablConvIdTier");
    

    // YardBlock fields
    public static final MetafieldId AYBLK_BLOCK_TYPE = MetafieldIdFactory.valueOf("ayblkBlockType");
    public static final MetafieldId AYBLK_CODE_CHARS = MetafieldIdFactory.valueOf("ayblkCodeChars");

    /**
     * Runs of capitals in the string are split letter by letter, because an underscore goes before
     * each capital. So ayblkLabelUIRowOnly becomes AYBLK_LABEL_U_I_ROW_ONLY. The tpt pocket id
     * above follows the same rule, giving S_A_I_C and I_D.
     */
    public static final MetafieldId AYBLK_LABEL_U_I_ROW_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUIRowOnly");
    public static final MetafieldId AYBLK_LABEL_U_I_COL_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUIColOnly");
    public static final MetafieldId AYBLK_LABEL_U_I_TIER_ONLY = MetafieldIdFactory.valueOf("ayblkLabelUITierOnly");
    public static final MetafieldId AYBLK_LABEL_U_I_FULL_POSITION = MetafieldIdFactory.valueOf("ayblkLabelUIFullPosition");

    public static final MetafieldId AYBLK_LABEL_SCHEME_HOST = MetafieldIdFactory.valueOf("ayblkLabelSchemeHost");

    public static final MetafieldId AYBLK_BLOCK_GROUP = MetafieldIdFactory.valueOf("ayblkBlockGroup");
    public static final MetafieldId AYBLK_ICON_ID = MetafieldIdFactory.valueOf("ayblkIconId");
    public static final MetafieldId AYBLK_BLOCK_PURPOSE = MetafieldIdFactory.valueOf("ayblkBlockPurpose");
    public static final MetafieldId AYBLK_ANGLE_ROTATION = MetafieldIdFactory.valueOf("ayblkAngleRotation");

    public static final MetafieldId ASN_ROW_INDEX = MetafieldIdFactory.valueOf("asnRowIndex");
    /**
     * PairedInto and PairedFrom are two separate ids. Nothing here requires both to be present
     * together.
     */
    public static final MetafieldId ASN_ROW_PAIRED_INTO = MetafieldIdFactory.valueOf("asnRowPairedInto");
    public static final MetafieldId ASN_ROW_PAIRED_FROM = MetafieldIdFactory.valueOf("asnRowPairedFrom");

    public static final MetafieldId ASN_CONV_ID_COL = MetafieldIdFactory.valueOf("asnConvIdCol");
    public static final MetafieldId ASN_COL_TABLE_OFFSET = MetafieldIdFactory.valueOf("asnColTableOffset");

    public static final MetafieldId ASN_ROW_NAME_STANDARD = MetafieldIdFactory.valueOf("asnRowNameStandard");
    public static final MetafieldId ASN_ROW_NAME_ALTERNATE = MetafieldIdFactory.valueOf("asnRowNameAlternate");

    // YardSection fields
    public static final MetafieldId YRDSCTN_ROADWAY_COLUMN  = MetafieldIdFactory.valueOf("yrdsctnRoadwayColumn");
    public static final MetafieldId YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN = MetafieldIdFactory.valueOf("yrdsctnIsAccessBlockedAtFirstColumn");
    public static final MetafieldId YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN = MetafieldIdFactory.valueOf("yrdsctnIsAccessBlockedAtLastColumn");
    /**
     * Digits get no underscore of their own, so the trailing 40 stays attached to Col and the name
     * is YRDSCTN_CONV_ID_COL40.
     */
    public static final MetafieldId YRDSCTN_CONV_ID_COL40 = MetafieldIdFactory.valueOf("yrdsctnConvIdCol40");

    public static final MetafieldId AST_COL_INDEX  = MetafieldIdFactory.valueOf("astColIndex");

    // BinNameTable fields
    public static final MetafieldId BNT_OWNING_BIN = MetafieldIdFactory.valueOf("bntOwningBin");
    /**
     * bgpName sits under the BinNameTable heading although its prefix is bgp. Headings in this
     * interface are only comments and do not group the ids in any way the code sees.
     */
    public static final MetafieldId BGP_NAME = MetafieldIdFactory.valueOf("bgpName");

    public static final MetafieldId BNT_TABLE_NAME = MetafieldIdFactory.valueOf("bntTableName");
    public static final MetafieldId BNT_TABLE_INDEX = MetafieldIdFactory.valueOf("bntTableIndex");
    public static final MetafieldId BNT_BIN_NAME_SET = MetafieldIdFactory.valueOf("bntBinNameSet");

    // BinNameMap Fields
    public static final MetafieldId BNM_LOGICAL_POSITION = MetafieldIdFactory.valueOf("bnmLogicalPosition");
    public static final MetafieldId BNM_USER_NAME = MetafieldIdFactory.valueOf("bnmUserName");
    /**
     * Like the two ids above, this one keeps the bnm prefix. The table ids above use bnt instead,
     * so a bnm string and a bnt string never coincide.
     */
    public static final MetafieldId BNM_NAME_TABLE = MetafieldIdFactory.valueOf("bnmNameTable");

    // XyShift fields
	public static final MetafieldId XYSHIFT_ID = MetafieldIdFactory.valueOf("xyshiftId");
	public static final MetafieldId XYSHIFT_DESCRIPTION = MetafieldIdFactory.valueOf("xyshiftDescription");
    /**
     * The xyshift spatial ids come as an X and Y pair. Each is a separate key, with no shared
     * object holding both axes.
     */
    public static final MetafieldId XYSHIFT_SPATIAL_X_COORD = MetafieldIdFactory.valueOf("xyshiftSpatialXCoord");
    public static final MetafieldId XYSHIFT_SPATIAL_Y_COORD = MetafieldIdFactory.valueOf("xyshiftSpatialYCoord");
    public static final MetafieldId XYSHIFT_ROTATION_ANGLE_DEG = MetafieldIdFactory.valueOf("xyshiftRotationAngleDeg");

    /**
     * Map and spatial coordinates get four separate ids here, two per axis. Their ymrp prefix
     * keeps them apart from the xyshift spatial ids above.
     */
    public static final MetafieldId YMRP_MAP_X_COORD = MetafieldIdFactory.valueOf("ymrpMapXCoord");
    public static final MetafieldId YMRP_MAP_Y_COORD = MetafieldIdFactory.valueOf("ymrpMapYCoord");
    public static final MetafieldId YMRP_SPATIAL_X_COORD = MetafieldIdFactory.valueOf("ymrpSpatialXCoord");
    public static final MetafieldId YMRP_SPATIAL_Y_COORD = MetafieldIdFactory.valueOf("ymrpSpatialYCoord");

    // YardNonStackBlock fields
    public static final MetafieldId NSBLK_TEU_CAPACITY = MetafieldIdFactory.valueOf("nsblkTeuCapacity");
    public static final MetafieldId NSBLK_CHE_KIND1 = MetafieldIdFactory.valueOf("nsblkCheKind1");
    /**
     * Kind1 and Kind2 are parallel ids whose strings differ only in the final digit. The digit
     * stays on Kind in the constant name.
     */
    public static final MetafieldId NSBLK_CHE_KIND2 = MetafieldIdFactory.valueOf("nsblkCheKind2");
    /**
     * The nsblk, bph and bhm groups each have their own ingress and egress vertex ids. The strings
     * differ by prefix, so the three pairs never share a key.
     */
    public static final MetafieldId NSBLK_INGRESS_VERTEX = MetafieldIdFactory.valueOf("nsblkIngressVertex");
    public static final MetafieldId NSBLK_EGRESS_VERTEX = MetafieldIdFactory.valueOf("nsblkEgressVertex");

    // StackBlock fields
    public static final MetafieldId STKBLK_DEFAULT_ROW_WIDTH_CM = MetafieldIdFactory.valueOf("stkblkDefaultRowWidthCm");
    /**
     * The stkblk default size ids split row and column, and width and spacing, into four separate
     * keys.
     */
    public static final MetafieldId STKBLK_DEFAULT_ROW_SPACING_CM = MetafieldIdFactory.valueOf("stkblkDefaultRowSpacingCm");
    public static final MetafieldId STKBLK_DEFAULT_COL_WIDTH_CM = MetafieldIdFactory.valueOf("stkblkDefaultColWidthCm");
    public static final MetafieldId STKBLK_DEFAULT_COL_SPACING_CM = MetafieldIdFactory.valueOf("stkblkDefaultColSpacingCm");
    public static final MetafieldId STKBLK_RTG_LANE = MetafieldIdFactory.valueOf("stkblkRtgLane");
    public static final MetafieldId STKBLK_COMPRESS_SCAN = MetafieldIdFactory.valueOf("stkblkCompressScan");
    public static final MetafieldId STKBLK_INVERT_X = MetafieldIdFactory.valueOf("stkblkInvertX");
    public static final MetafieldId STKBLK_INVERT_Y = MetafieldIdFactory.valueOf("stkblkInvertY");

    public static final MetafieldId STKBLK_DIRECTION = MetafieldIdFactory.valueOf("stkblkDirection");
    /**
     * stkblkRotate90 keeps its digits on Rotate in the constant, giving STKBLK_ROTATE90.
     */
    public static final MetafieldId STKBLK_ROTATE90 = MetafieldIdFactory.valueOf("stkblkRotate90");
    public static final MetafieldId STKBLK_GRID_EXTENDS_EAST = MetafieldIdFactory.valueOf("stkblkGridExtendsEast");
    public static final MetafieldId STKBLK_GRID_EXTENDS_NORTH = MetafieldIdFactory.valueOf("stkblkGridExtendsNorth");
    /**
     * Grid rotation here and geometry rotation below are different ids with different strings. So
     * are the two ids that follow geometry rotation.
     */
    public static final MetafieldId STKBLK_GRID_ROTATION = MetafieldIdFactory.valueOf("stkblkGridRotation");
    public static final MetafieldId STKBLK_MAX_HEIGHT_CM = MetafieldIdFactory.valueOf("stkblkMaxHeightCm");

    public static final MetafieldId STKBLK_GEOMETRY_ROTATION = MetafieldIdFactory.valueOf("stkblkGeometryRotation");
    public static final MetafieldId STKBLK_GEOMETRY_ROTATION_POINT = MetafieldIdFactory.valueOf("stkblkGeometryRotationPoint");

    public static final MetafieldId STKBLK_SORT_LOGICAL = MetafieldIdFactory.valueOf("stkblkSortLogical");
    /**
     * InvertScanX and InvertScanY are separate from the InvertX and InvertY ids above. Each of the
     * four has its own string.
     */
    public static final MetafieldId STKBLK_INVERT_SCAN_X = MetafieldIdFactory.valueOf("stkblkInvertScanX");
    public static final MetafieldId STKBLK_INVERT_SCAN_Y = MetafieldIdFactory.valueOf("stkblkInvertScanY");
    public static final MetafieldId STKBLK_PIXELS_STACK_LENGTH = MetafieldIdFactory.valueOf("stkblkPixelsStackLength");
    public static final MetafieldId STKBLK_PIXELS_STACK_WIDTH = MetafieldIdFactory.valueOf("stkblkPixelsStackWidth");

    public static final MetafieldId STKBLK_REEFER_COL_SPACING_CM = MetafieldIdFactory.valueOf("stkblkReeferColSpacingCm");
    public static final MetafieldId STKBLK_REEFER_COL = MetafieldIdFactory.valueOf("stkblkReeferCol");
    public static final MetafieldId STKBLK_PIXELS_BETWEEN = MetafieldIdFactory.valueOf("stkblkPixelsBetween");
    /**
     * A digit run right after the prefix stays attached to it. The lower-case s after 40 is
     * upper-cased without a new underscore because it is not a capital in the string, so
     * stkblk40sExtendAscending becomes STKBLK40S_EXTEND_ASCENDING.
     */
    public static final MetafieldId STKBLK40S_EXTEND_ASCENDING = MetafieldIdFactory.valueOf("stkblk40sExtendAscending");

    public static final MetafieldId SECTION_PHYSICAL_LENGTH = MetafieldIdFactory.valueOf("sectionPhysicalLength");

    /**
     * The four form data ids have no short prefix of the kind the other groups use. Their strings
     * begin with formData and cover the first and last row and column, with no tier pair.
     */
    public static final MetafieldId  FORM_DATA_FIRST_ROW = MetafieldIdFactory.valueOf("formDataFirstRow");
    public static final MetafieldId  FORM_DATA_LAST_ROW = MetafieldIdFactory.valueOf("formDataLastRow");
    public static final MetafieldId  FORM_DATA_FIRST_COLUMN = MetafieldIdFactory.valueOf("formDataFirstColumn");
    public static final MetafieldId  FORM_DATA_LAST_COLUMN = MetafieldIdFactory.valueOf("formDataLastColumn");

    // Graph edge fields
    public static final MetafieldId FROM_VERTEX_ID = MetafieldIdFactory.valueOf("fromVertexId");
    /**
     * fromVertexId and toVertexId carry no group prefix, unlike the gre ids under the GraphEdge
     * heading below.
     */
    public static final MetafieldId TO_VERTEX_ID = MetafieldIdFactory.valueOf("toVertexId");

    // Berth fields
    public static final MetafieldId BTH1_D_SEQUENCE = MetafieldIdFactory.valueOf("bth1DSequence");
    /**
     * This is the actual meter mark for this berth (distance into berth, from left end), not the offset that it should add to the berth's parent TPP, which is held in meta-field TPP_METER_MARK_OFFSET.
     */
    public static final MetafieldId BTH_METER_MARK_CM = MetafieldIdFactory.valueOf("bthMeterMarkCm");
    /**
     * This id is separate from BTH_METER_MARK_CM above and differs from it in both prefix and
     * string. Binding one where the other is meant would read a different value.
     */
    public static final MetafieldId TPP_METER_MARK_OFFSET = MetafieldIdFactory.valueOf("tppMeterMarkOffset");
    public static final MetafieldId BTH_SHOW_CONFLICTS = MetafieldIdFactory.valueOf("bthShowConflicts");
    public static final MetafieldId BTH_DYNAMIC_TRAFFIC_MODE = MetafieldIdFactory.valueOf("bthDynamicTrafficMode");

    public static final MetafieldId BTH_FACING_DIRECTION_DEG = MetafieldIdFactory.valueOf("bthFacingDirectionDeg");

    /**
     * The paired berth id is its own key. Nothing here makes the pairing symmetric.
     */
    public static final MetafieldId BTH_PAIRED_BERTH = MetafieldIdFactory.valueOf("bthPairedBerth");

    // GraphEdge fields
    public static final MetafieldId GRE_IS_TWO_WAY_PATH = MetafieldIdFactory.valueOf("greIsTwoWayPath");
    public static final MetafieldId GRE_OTHER_PATH_GKEY = MetafieldIdFactory.valueOf("greOtherPathGkey");
    public static final MetafieldId GRE_FORMATED_PATH = MetafieldIdFactory.valueOf("greFormatedPath");

    // atomic bin fields
    public static final MetafieldId ABN_CONNECTION_POINT = MetafieldIdFactory.valueOf("abnConnectionPoint");
    public static final MetafieldId ABN_VERTICAL_MIN = MetafieldIdFactory.valueOf("abnVerticalMin");
    public static final MetafieldId ABN_VERTICAL_MAX = MetafieldIdFactory.valueOf("abnVerticalMax");
    /**
     * ABN_BIN_TYPE has its own string, distinct from ABN_SUB_TYPE near the top of the abn group.
     */
    public static final MetafieldId ABN_BIN_TYPE = MetafieldIdFactory.valueOf("abnBinType");

    // Path fields
    public static final MetafieldId BPH_OWNER_BIN = MetafieldIdFactory.valueOf("bphOwnerBin");
	public static final MetafieldId BPH_PATH_LABEL = MetafieldIdFactory.valueOf("bphPathLabel");
	/**
	 * The label and index ids of a path are separate keys, and nothing here enforces a range or
	 * uniqueness for the index.
	 */
	public static final MetafieldId BPH_PATH_INDEX = MetafieldIdFactory.valueOf("bphPathIndex");

    public static final MetafieldId BPH_INGRESS_VERTEX = MetafieldIdFactory.valueOf("bphIngressVertex");
	public static final MetafieldId BPH_EGRESS_VERTEX = MetafieldIdFactory.valueOf("bphEgressVertex");
	/**
	 * This id is separate from the ingress and egress vertex ids above. Nothing here derives it
	 * from them.
	 */
	public static final MetafieldId BPH_INGRESS_IS_LOW_END = MetafieldIdFactory.valueOf("bphIngressIsLowEnd");

	public static final MetafieldId BPH_ACCESS_LOCATION = MetafieldIdFactory.valueOf("bphAccessLocation");
	public static final MetafieldId BPH_TRAFFIC_FLOW = MetafieldIdFactory.valueOf("bphTrafficFlow");

	/**
	 * The eight prohibited ids follow one pattern: bph, then an activity, then Prohibited. Each
	 * activity therefore has its own key, and another activity would need another id in the same
	 * form.
	 */
	public static final MetafieldId BPH_RECEIVALS_PROHIBITED = MetafieldIdFactory.valueOf("bphReceivalsProhibited");
	public static final MetafieldId BPH_DELIVERIES_PROHIBITED = MetafieldIdFactory.valueOf("bphDeliveriesProhibited");
	public static final MetafieldId BPH_YARD_SHIFTS_PROHIBITED = MetafieldIdFactory.valueOf("bphYardShiftsProhibited");
	public static final MetafieldId BPH_YARD_MOVES_PROHIBITED = MetafieldIdFactory.valueOf("bphYardMovesProhibited");
	public static final MetafieldId BPH_VESSEL_DISCHS_PROHIBITED = MetafieldIdFactory.valueOf("bphVesselDischsProhibited");
	public static final MetafieldId BPH_VESSEL_LOADS_PROHIBITED = MetafieldIdFactory.valueOf("bphVesselLoadsProhibited");
	public static final MetafieldId BPH_RAIL_DISCHS_PROHIBITED = MetafieldIdFactory.valueOf("bphRailDischsProhibited");
	public static final MetafieldId BPH_RAIL_LOADS_PROHIBITED = MetafieldIdFactory.valueOf("bphRailLoadsProhibited");

	public static final MetafieldId BPH_INGRESS_GEOMETRY = MetafieldIdFactory.valueOf("bphIngressGeometry");
	/**
	 * The ingress and egress geometry ids are separate from the vertex ids of the same group. Each
	 * has its own string.
	 */
	public static final MetafieldId BPH_EGRESS_GEOMETRY = MetafieldIdFactory.valueOf("bphEgressGeometry");

	public static final MetafieldId BPH_VERTEX_PATH_RATIO = MetafieldIdFactory.valueOf("bphVertexPathRatio");

    // RowMapRequest fields
    public static final MetafieldId RMR_ENTRY_ORDER = MetafieldIdFactory.valueOf("rmrEntryOrder");
    public static final MetafieldId RMR_SORT_KEY = MetafieldIdFactory.valueOf("rmrSortKey");
    /**
     * Row, column and tier each get their own order id. Entry order and sort key above are two
     * more independent keys.
     */
    public static final MetafieldId RMR_ROW_ORDER = MetafieldIdFactory.valueOf("rmrRowOrder");
    public static final MetafieldId RMR_COLUMN_ORDER = MetafieldIdFactory.valueOf("rmrColumnOrder");
    public static final MetafieldId RMR_TIER_ORDER = MetafieldIdFactory.valueOf("rmrTierOrder");

    // BayRequest fields
    public static final MetafieldId BR_FIRST_ROW_INDEX = MetafieldIdFactory.valueOf("brFirstRowIndex");
    /**
     * First and last index ids come in pairs for row, column and tier, six in all. Nothing in this
     * interface requires a first index to be no greater than its last.
     */
    public static final MetafieldId BR_LAST_ROW_INDEX = MetafieldIdFactory.valueOf("brLastRowIndex");
    public static final MetafieldId BR_FIRST_COLUMN_INDEX = MetafieldIdFactory.valueOf("brFirstColumnIndex");
    public static final MetafieldId BR_LAST_COLUMN_INDEX = MetafieldIdFactory.valueOf("brLastColumnIndex");
	public static final MetafieldId BR_FIRST_TIER_INDEX = MetafieldIdFactory.valueOf("brFirstTierIndex");
    public static final MetafieldId BR_LAST_TIER_INDEX = MetafieldIdFactory.valueOf("brLastTierIndex");

    /**
     * bnmFileUploadPath shares the bnm prefix with the ids under the BinNameMap heading but is
     * declared after the bay request ids.
     */
    public static final MetafieldId BNM_FILE_UPLOAD_PATH = MetafieldIdFactory.valueOf("bnmFileUploadPath");

    // GPS fields
    public static final MetafieldId GPS_LONGITUDE = MetafieldIdFactory.valueOf("gpsLongitude");
    /**
     * Longitude is declared before latitude here. That order only decides which valueOf call runs
     * first during initialization.
     */
    public static final MetafieldId GPS_LATITUDE = MetafieldIdFactory.valueOf("gpsLatitude");

    // Transfer zone assignment fields
    public static final MetafieldId TZA_GKEY = MetafieldIdFactory.valueOf("tzaGkey");
    /**
     * The tza group has its own gkey id. The start and end location index ids below are separate
     * keys, with no range check between them here.
     */
    public static final MetafieldId TZA_OWNING_YARD_MODEL = MetafieldIdFactory.valueOf("tzaOwningYardModel");
	public static final MetafieldId TZA_STOWAGE_BIN = MetafieldIdFactory.valueOf("tzaStowageBin");
	public static final MetafieldId TZA_TRANSFER_ZONE_BIN = MetafieldIdFactory.valueOf("tzaTransferZoneBin");
	public static final MetafieldId TZA_GROUP_NAME = MetafieldIdFactory.valueOf("tzaGroupName");
	public static final MetafieldId TZA_LOCATION = MetafieldIdFactory.valueOf("tzaLocation");
	public static final MetafieldId TZA_START_LOC_INDEX = MetafieldIdFactory.valueOf("tzaStartLocIndex");
	public static final MetafieldId TZA_END_LOC_INDEX = MetafieldIdFactory.valueOf("tzaEndLocIndex");

	public static final MetafieldId BERTH_MODEL_TABLE_CHILD_BERTH_USER_RANGES_TABLE_KEY = MetafieldIdFactory.valueOf("berthModelTableChildBerthUserRangesTableKey");
	/**
	 * This is the ViewOnly variant of the berth user ranges key above, built by the same pattern
	 * as the bin name table pair at the top of the interface.
	 */
	public static final MetafieldId BERTH_MODEL_TABLE_CHILD_BERTH_USER_RANGES_TABLE_VIEW_ONLY_KEY = MetafieldIdFactory.valueOf("berthModelTableChildBerthUserRangesTableViewOnlyKey");

	public static final MetafieldId BRM_NAME = MetafieldIdFactory.valueOf("brmName");
	public static final MetafieldId BRM_LENGTH_CM = MetafieldIdFactory.valueOf("brmLengthCm");
	public static final MetafieldId BRM_MIN_GAP_CM = MetafieldIdFactory.valueOf("brmMinGapCm");
	public static final MetafieldId BRM_MIN_TIME_SECS = MetafieldIdFactory.valueOf("brmMinTimeSecs");
	public static final MetafieldId BRM_COMPLEX = MetafieldIdFactory.valueOf("brmComplex");
	public static final MetafieldId BRM_LINEAR_ORIGIN = MetafieldIdFactory.valueOf("brmLinearOrigin");

	/**
	 * The bhm name, type and location ids start the main run of that group. The two AsString
	 * vertex ids and the life cycle state id with the same prefix sit elsewhere in the interface.
	 */
	public static final MetafieldId BHM_NAME = MetafieldIdFactory.valueOf("bhmName");
	public static final MetafieldId BHM_TYPE = MetafieldIdFactory.valueOf("bhmType");
	public static final MetafieldId BHM_LOCATION = MetafieldIdFactory.valueOf("bhmLocation");
    public static final MetafieldId BHM_OWNING_BERTH = MetafieldIdFactory.valueOf("bhmOwningBerth");
	public static final MetafieldId BHM_INGRESS_VERTEX = MetafieldIdFactory.valueOf("bhmIngressVertex");
	public static final MetafieldId BHM_EGRESS_VERTEX = MetafieldIdFactory.valueOf("bhmEgressVertex");

	public static final MetafieldId UBR_NAME = MetafieldIdFactory.valueOf("ubrName");
	public static final MetafieldId UBR_BERTH_RANGE_TYPE = MetafieldIdFactory.valueOf("ubrBerthRangeType");
	public static final MetafieldId UBR_CODE = MetafieldIdFactory.valueOf("ubrCode");
	/**
	 * ubr1DSequence becomes UBR1_D_SEQUENCE: the 1 stays on the prefix and the capital D starts a
	 * new word. The bth1DSequence id in the Berth group splits the same way.
	 */
	public static final MetafieldId UBR1_D_SEQUENCE = MetafieldIdFactory.valueOf("ubr1DSequence");
	/**
	 * Start and end location ids are separate keys. Nothing here orders them or checks that start
	 * comes before end.
	 */
	public static final MetafieldId UBR1_D_START_LOC_CM = MetafieldIdFactory.valueOf("ubr1DStartLocCm");
	public static final MetafieldId UBR1_D_END_LOC_CM = MetafieldIdFactory.valueOf("ubr1DEndLocCm");
	public static final MetafieldId UBR_OWNING_BERTH_MODEL = MetafieldIdFactory.valueOf("ubrOwningBerthModel");

	public static final MetafieldId PSG_NAME = MetafieldIdFactory.valueOf("psgName");
	public static final MetafieldId PSL_BLOCK = MetafieldIdFactory.valueOf("pslBlock");

    /**
     * Like the other Lov ids in this interface, its string ends in Lov and is an ordinary
     * metafield id built by the same factory call.
     */
    public static final MetafieldId EXPORT_BERTH_TEXT_FILE_YARD_LOV = MetafieldIdFactory.valueOf("exportBerthTextFileYardLov");

    public static final MetafieldId ACNSN_LENGTHS_ALLOWED = MetafieldIdFactory.valueOf("acnsnLengthsAllowed");
    public static final MetafieldId ACNSN_DEFAULT_DOOR_DIRECTIONS = MetafieldIdFactory.valueOf("acnsnDefaultDoorDirections");

    public static final MetafieldId BHM_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bhmLifeCycleState");

    /**
     * Each acnsk id names one length in its string, from 20s to 53s. The digits stay joined to
     * Allows in the constant, as in ACNSK_ALLOWS20S, and another length would need another id in
     * the same form.
     */
    public static final MetafieldId ACNSK_ALLOWS20S = MetafieldIdFactory.valueOf("acnskAllows20s");
    public static final MetafieldId ACNSK_ALLOWS24S = MetafieldIdFactory.valueOf("acnskAllows24s");
    public static final MetafieldId ACNSK_ALLOWS30S = MetafieldIdFactory.valueOf("acnskAllows30s");
    public static final MetafieldId ACNSK_ALLOWS35S = MetafieldIdFactory.valueOf("acnskAllows35s");
    public static final MetafieldId ACNSK_ALLOWS40S = MetafieldIdFactory.valueOf("acnskAllows40s");
    public static final MetafieldId ACNSK_ALLOWS45S = MetafieldIdFactory.valueOf("acnskAllows45s");
    public static final MetafieldId ACNSK_ALLOWS48S = MetafieldIdFactory.valueOf("acnskAllows48s");
    public static final MetafieldId ACNSK_ALLOWS53S = MetafieldIdFactory.valueOf("acnskAllows53s");

    // yard model treetable
    public static final MetafieldId YARD_MODEL_MESSAGES = MetafieldIdFactory.valueOf("yardModelMessages");

    // RowMap help fields
    public static final MetafieldId STKBLK_TOP_LEFT_STACK_UI_NAME = MetafieldIdFactory.valueOf("stkblkTopLeftStackUiName");
    /**
     * Top-left and bottom-right each get a UI name id and a host name id, four ids in all under
     * the RowMap help heading.
     */
    public static final MetafieldId STKBLK_TOP_LEFT_STACK_HOST_NAME = MetafieldIdFactory.valueOf("stkblkTopLeftStackHostName");
    public static final MetafieldId STKBLK_BOTTOM_RIGHT_STACK_UI_NAME = MetafieldIdFactory.valueOf("stkblkBottomRightStackUiName");
    public static final MetafieldId STKBLK_BOTTOM_RIGHT_STACK_HOST_NAME = MetafieldIdFactory.valueOf("stkblkBottomRightStackHostName");

    public static final MetafieldId BIN_TABLE_YARD_MAP_REFERENCE_POINT_TABLE_KEY = MetafieldIdFactory.valueOf("binTableYardMapReferencePointTableKey");
    /**
     * AYBLK_ICON_ID_AND_NAME has its own string, separate from AYBLK_ICON_ID in the ayblk group
     * above.
     */
    public static final MetafieldId AYBLK_ICON_ID_AND_NAME = MetafieldIdFactory.valueOf("ayblkIconIdAndName");

    // Dwell time widget
    public static final MetafieldId TIMEFRAME_LOV = MetafieldIdFactory.valueOf("timeframeLov");
    // UFV icon format
    public static final MetafieldId UFV_ICON_FORMAT_LOV = MetafieldIdFactory.valueOf("ufvIconFormatLov");
    // Table selection on block selection node
    public static final MetafieldId BLOCK_SELECTION = MetafieldIdFactory.valueOf("blockSelection");


    /**
     * The sh ids, like the ed, yct and cso groups after them, have no heading comment. They are
     * grouped only by their string prefix.
     */
    public static final MetafieldId SH_FORMATTED_SWAP_DETAILS = MetafieldIdFactory.valueOf("shFormattedSwapDetails");
    public static final MetafieldId SH_TIME_STAMP = MetafieldIdFactory.valueOf("shTimeStamp");
    public static final MetafieldId SH_SOURCE_UNIT_ID = MetafieldIdFactory.valueOf("shSourceUnitId");

    /**
     * The ed strategy ids include ED_STRATEGY_YARD as well as separate YardId and YardName ids.
     * Each of the three has its own string.
     */
    public static final MetafieldId ED_STRATEGY_GKEY = MetafieldIdFactory.valueOf("edStrategyGkey");
    public static final MetafieldId ED_STRATEGY_YARD = MetafieldIdFactory.valueOf("edStrategyYard");
    public static final MetafieldId ED_STRATEGY_YARD_ID = MetafieldIdFactory.valueOf("edStrategyYardId");
    public static final MetafieldId ED_STRATEGY_YARD_NAME = MetafieldIdFactory.valueOf("edStrategyYardName");
    public static final MetafieldId ED_STRATEGY_ID = MetafieldIdFactory.valueOf("edStrategyId");
    public static final MetafieldId ED_STRATEGY_DEPART_MODE = MetafieldIdFactory.valueOf("edStrategyDepartMode");
    public static final MetafieldId ED_STRATEGY_NAME = MetafieldIdFactory.valueOf("edStrategyName");
    public static final MetafieldId ED_FORMATTED_STRATEGY_PENALTIES = MetafieldIdFactory.valueOf("edFormattedStrategyPenalties");

    public static final MetafieldId YCT_ORIGIN = MetafieldIdFactory.valueOf("yctOrigin");

    /**
     * The cso group starts with its own gkey id. It also has separate pow, ufv and che gkey ids,
     * each a distinct string.
     */
    public static final MetafieldId CSO_GKEY = MetafieldIdFactory.valueOf("csoGkey");
    public static final MetafieldId CSO_POW_GKEY = MetafieldIdFactory.valueOf("csoPowGkey");
    public static final MetafieldId CSO_OPERATIONAL_POS_ID = MetafieldIdFactory.valueOf("csoOperationalPosId");
    public static final MetafieldId CSO_LINKED_POSITIONS = MetafieldIdFactory.valueOf("csoLinkedPositions");
    public static final MetafieldId CSO_BLOCKED = MetafieldIdFactory.valueOf("csoBlocked");
    public static final MetafieldId CSO_SLOT_TYPE = MetafieldIdFactory.valueOf("csoSlotType");
    public static final MetafieldId CSO_POSITION_BIN = MetafieldIdFactory.valueOf("csoPositionBin");
    /**
     * Position bin and position tier are two separate keys. Nothing here combines them into one
     * position value.
     */
    public static final MetafieldId CSO_POSITION_TIER = MetafieldIdFactory.valueOf("csoPositionTier");
    public static final MetafieldId CSO_UNIT_ID = MetafieldIdFactory.valueOf("csoUnitId");
    /**
     * Unit id and unit reference are two different strings, so they are two different ids.
     */
    public static final MetafieldId CSO_UNIT_REFERENCE= MetafieldIdFactory.valueOf("csoUnitReference");
    public static final MetafieldId CSO_UFV_GKEY = MetafieldIdFactory.valueOf("csoUfvGkey");
    public static final MetafieldId CSO_CHE_GKEY = MetafieldIdFactory.valueOf("csoCheGkey");
    public static final MetafieldId CSO_YARD = MetafieldIdFactory.valueOf("csoYard");

    // Bin Coordinates Table treetable
    public static final MetafieldId BIN_COORDINATES_TABLE = MetafieldIdFactory.valueOf("binCoordinatesTable");

    // Tpp Sub Spot Name Table treetable
    public static final MetafieldId TPP_SUB_SPOT_NAME_TABLE = MetafieldIdFactory.valueOf("tppSubSpotNameTable");

}

/*
 * Holds the string keys, numeric limits and style names that the yard presentation code uses as
 * named constants instead of literals. These cover selector and event-argument keys, component
 * ids, command reference names, map style class names and feature precedence values. The class is
 * final and has a private constructor, so it serves only as a namespace for its static fields.
 * Every field is a compile-time constant, so Java copies its value into each class that reads it,
 * and changing a value means rebuilding those classes. Wherever a key is looked up by string, the
 * value counts, not the field name.
 */
package com.talbero.yard.presentation;

public final class YardPresentationConstants {

	/**
	 * Private and empty so that no instance can be created; every member is static.
	 */
	private YardPresentationConstants() {
	}

	//Selectors
	public static final String STACK_BLOCK_GKEY = "blockGkey";
	/**
	 * Each value here ends in "Gkey" or names a bin or path attribute, and the values are
	 * case-sensitive, so reuse the constant rather than retyping the literal.
	 */
	public static final String YARD_SECTION_GKEY = "sectionGkey";
	public static final String TRACK_PLAN_GKEY = "trackPlanGkey";
	public static final String BERTH_GKEY = "berthGkey";
	public static final String YARD_MODEL_GKEY = "yardModelGkey";
	public static final String YARD_MODEL_BIN_NAME = "yardModelBinName";
	public static final String YARD_BIN_PATH_GKEY = "yardBinPathGkey";
	public static final String YARD_BIN_PATH_OWNER_ID = "yardBinPathOwnerId";
	/**
	 * The unit and work-instruction selector keys end in "Selector" rather than "Gkey", unlike the
	 * keys above them.
	 */
	public static final String UFV_SELECTOR = "ufvSelector";
	public static final String WI_SELECTOR = "wiSelector";

	//Events
	public static final String ON_SELECT_UNIT_EVENT = "onSelectUnit";
	/**
	 * The select and clear event names both start with "on", as does ON_TOOL_SELECT_EVENT below.
	 * SELECTED_TOOL and CURSOR_MANAGER sit among them but their values have no such prefix.
	 */
	public static final String ON_CLEAR_SELECTED_UNIT_EVENT = "onClearSelectedUnit";
	public static final String SELECTED_TOOL = "selectedTool";
    public static final String ON_TOOL_SELECT_EVENT = "onToolSelect";
    public static final String CURSOR_MANAGER = "cursorManager";

	//Components
	public static final String RUBBER_BAND_COMP_ID = "rubberBand";

	//Event Arguments
	public static final String SELECTED_UFVS = "selectedUfvs";
	public static final String EXTEND_SELECTION = "extendSelection";
	/**
	 * X, Y, WIDTH and HEIGHT hold the bare lowercase words "x", "y", "width" and "height", so they
	 * can collide with any other key spelled the same way in the same map.
	 */
	public static final String X = "x";
	public static final String Y = "y";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String SELECT_RECT = "selectRect";
	public static final String SECTIONS_PER_ROW = "sectionsPerRow";
	public static final String SELECT_INFO = "selectInfo";

	public static final String CURSOR = "cursor";
	public static final String DIRECTION = "direction";

	//Canvas component id
	public static final String CANVAS_COMP_ID = "canvas";
    /**
     * These keys follow the canvas id but are camelCase words like the argument keys, not
     * component ids.
     */
    public static final String TARGET_ELEMENT = "targetElement";
	public static final String POSITION = "position";
    public static final String SELECTED_ELEMENTS = "selectedElements";
    public static final String UUID = "uuid";
    public static final String INTERSECTION = "intersection";
    public static final String IS_RIGHT_CLICK = "isRightClick";

	public static final String DIRECTORY_NAME = "directoryName";
	public static final String BIN_TYPE = "binType";

	/**
	 * These three controller keys have matching REFRESH_..._TABLE_COMMAND_REF and
	 * REMOVE_..._CONTROLLER_COMMAND_REF constants further down. Renaming one value does not rename
	 * the others.
	 */
	public static final String NULL_SPATIAL_VERTICES_TABLE_VIEW_CONTROLLER = "nullSpatialVerticesTableViewController";
	public static final String NULL_SPATIAL_BLOCKS_TABLE_VIEW_CONTROLLER = "nullSpatialBlocksTableViewController";
	public static final String NULL_SPATIAL_BERTH_MARKERS_TABLE_VIEW_CONTROLLER = "nullSpatialBerthMarkersTableViewController";

	public static final String IS_TWO_WAY_PATH = "isTwoWayPath";
	public static final String OTHER_PATH_GKEY = "otherPathGkey";
	//Vector Fields
	public static final String VECTOR_GKEY = "gkey";
	/**
	 * VECTOR_GKEY is the plain "gkey", while every other gkey key above carries a prefix such as
	 * "block" or "section".
	 */
	public static final String START_NODE_INTERSECTED_EDGES = "startNodeIntersectedEdges";
	public static final String END_NODE_INTERSECTED_EDGES = "endNodeIntersectedEdges";

	public static final String VIEW_MODE = "viewMode";
	public static final String INVENTORY_MAP = "inventoryMap";

	// Style helper constants
	public static final String STYLE_OLCONTROL_ANCHOR_ORIGIN = "olControlOrigin";
	/**
	 * All style class names start with "olControl". Most then add a single capital letter, while
	 * the anchor, modify, reference point and hover styles add whole words.
	 */
	public static final String STYLE_OLCONTROL_STACK_BLOCK = "olControlS";
	public static final String STYLE_OLCONTROL_NON_STACK_BLOCK = "olControlN";
	public static final String STYLE_OLCONTROL_TRACK_PLAN = "olControlR";
	public static final String STYLE_OLCONTROL_BERTH = "olControlB";
	public static final String STYLE_OLCONTROL_MODIFY = "olControlReshapeFeature";
	public static final String STYLE_OLCONTROL_PERIMETER = "olControlY";
	public static final String STYLE_OLCONTROL_REFERENCE_POINT = "olControlTarget";
	public static final String STYLE_OLCONTROL_HOVER = "olControlHoverFeature";

	/**
	 * A CSS length held as the string "900px" with its unit, not as a number, so it cannot be used
	 * in arithmetic without parsing.
	 */
	public static final String WIDTH_IN_PIXELS = "900px";
	public static final int MAX_MESSAGES_DISPLAY_COUNT = 2500;
    /**
     * Most command reference values are the field name in camelCase ending in "Command"; for
     * example, OPEN_BERTH_COMMAND_REF holds "openBerthCommand". The values that depart from this
     * are noted where they occur.
     */
    public static final String UPLOAD_MAP_IMAGE_COMMAND_REF = "uploadMapImageCommand";
    public static final String IMPORT_COMPILED_YARD_FILE_COMMAND_REF = "importCompiledYardFileCommand";
    public static final String IMPORT_COMPILED_YARD_FILE_WRAPPER_COMMAND_REF = "importCompiledYardFileWrapperCommand";
    public static final String IMPORT_BERTHS_TEXT_FILE_COMMAND_REF = "importBerthsTextFileCommand";
    public static final String VALIDATE_YARD_MODEL_COMMAND_REF = "validateYardModelCommand";
    public static final String EXPORT_COMPILED_YARD_FILE_COMMAND_REF = "exportCompiledYardFileCommand";
    public static final String EXPORT_COMPILED_YARD_FILE_WRAPPER_COMMAND_REF = "exportCompiledYardFileWrapperCommand";
    public static final String DELETE_REFERENCE_POINTS_COMMAND_REF = "deleteReferencePointsCommand";
    public static final String OPEN_REFERENCE_POINT_COMMAND_REF = "openReferencePointCommand";
    public static final String OPEN_YARD_STACK_BLOCK_COMMAND_REF = "openYardStackBlockCommand";
    public static final String OPEN_YARD_NON_STACK_BLOCK_COMMAND_REF = "openYardNonStackBlockCommand";
    public static final String OPEN_TRACK_PLAN_COMMAND_REF = "openTrackPlanCommand";
    public static final String OPEN_BERTH_COMMAND_REF = "openBerthCommand";
    public static final String OPEN_ANCHOR_ORIGIN_COMMAND_REF = "openAnchorOriginCommand";
    public static final String OPEN_YARD_VERTEX_COMMAND_REF = "openYardVertexCommand";
    public static final String EDIT_YARD_VERTEX_COMMAND_REF = "editYardVertexCommand";
    public static final String DELETE_YARD_VERTEX_COMMAND_REF = "deleteYardVertexCommand";
    public static final String OPEN_YARD_NODE_PATH_COMMAND_REF = "openYardNodePathCommand";
    public static final String CONVERT_YARD_PATH_TO_TWO_WAY_PATH_COMMAND_REF ="convertYardPathToTwoWayPathCommand";
    public static final String CONVERT_YARD_TWO_WAY_TO_ONE_WAY_PATH_COMMAND_REF ="convertYardTwoWayToOneWayPathCommand";
    public static final String GENERATE_PATH_SPACES_COMMAND_REF = "generatePathSpacesCommand";
    public static final String VIEW_NULL_SPATIAL_VERTICES_COMMAND_REF = "viewNullSpatialVerticesCommand";
    public static final String DELETE_YARD_PATH_COMMAND_REF ="deleteYardPathCommand";
    public static final String UPDATE_YARD_MODEL_GEOMETRY_COMMAND_REF = "updateYardModelGeometryCommand" ;
    public static final String EDIT_NON_STACK_BLOCK_COMMAND_REF = "editNonStackBlockCommand";
    /**
     * Each CLONE_..._COMMAND_REF value names a "show...CloneFormCommand", not a "clone..."
     * command, so searching by value needs the "show" prefix. The same holds for the stack block,
     * track plan, rail track, berth and berth marker clone constants.
     */
    public static final String CLONE_NON_STACK_BLOCK_COMMAND_REF = "showNonStackBlockCloneFormCommand";
    public static final String EDIT_STACK_BLOCK_COMMAND_REF = "editStackBlockCommand";
    public static final String CLONE_STACK_BLOCK_COMMAND_REF = "showStackBlockCloneFormCommand";
    public static final String DELETE_BIN_COMMAND_REF = "deleteBinCommand";
    public static final String ADD_YARD_SECTIONS_COMMAND_REF = "addYardSectionsCommand";
    public static final String EDIT_YARD_SECTIONS_COMMAND_REF = "editYardSectionsCommand";
    public static final String EDIT_TRACK_PLAN_COMMAND_REF = "editTrackPlanCommand";
    public static final String CLONE_TRACK_PLAN_COMMAND_REF = "showTrackPlanCloneFormCommand";
    public static final String ACTIVATE_MAP_CONTROL_COMMAND_REF = "activateMapControlCommand";
    public static final String ADD_TRACK_COMMAND_REF = "addTrackCommand";
    public static final String ADD_CRANE_TRACK_COMMAND_REF = "addCraneTrackCommand";
    public static final String OPEN_RAIL_TRACK_COMMAND_REF = "openRailTrackCommand";
    public static final String OPEN_CRANE_TRACK_COMMAND_REF = "openCraneTrackCommand";

    public static final String OPEN_ANCHOR_RAIL_TRACK_COMMAND_REF = "openAnchorRailTrackCommand";
    public static final String OPEN_ANCHOR_CRANE_TRACK_COMMAND_REF = "openAnchorCraneTrackCommand";
    public static final String CLONE_RAIL_TRACK_COMMAND_REF = "showRailTrackCloneFormCommand";
    public static final String REGEN_RAIL_TRACK_GEOMETRIES_COMMAND_REF = "regenRailTrackGeometriesCommand";
    public static final String TRANSFER_ZONE_ASSOCIATION_COMMAND_REF = "transferZoneAssociationCommand";
    public static final String EDIT_BERTH_COMMAND_REF = "editBerthCommand";
    public static final String CLONE_BERTH_COMMAND_REF = "showBerthCloneFormCommand";
    public static final String DELETE_BIN_GEOMETRIES_COMMAND_REF = "deleteBinGeometriesCommand";
    public static final String REGEN_STACK_BLOCK_GEOMETRIES_COMMAND_REF = "regenStackBlockGeometriesCommand";
    public static final String REGEN_TRACK_PLAN_DISPLAY_GEOMETRIES_COMMAND_REF = "regenTrackPlanDisplayGeometriesCommand";
    /**
     * The value contains "Caches", which the field name lacks. REGEN_ALL_BIN_NAMES_COMMAND_REF
     * further down holds a different value.
     */
    public static final String REGEN_BINNAMES_COMMAND_REF = "regenBinNameCachesCommand";
    public static final String OPEN_ANCHOR_YARD_BLOCK_COMMAND_REF = "openAnchorYardBlockCommand";
    public static final String OPEN_YARD_BIN_PATH_COMMAND_REF = "openYardBinPathCommand";
    public static final String EDIT_YARD_BIN_PATH_COMMAND_REF = "editYardBinPathCommand";
    public static final String DELETE_YARD_BIN_PATH_COMMAND_REF = "deleteYardBinPathCommand";
    public static final String OPEN_REEFER_MONITOR_RANGE_COMMAND_REF = "openReeferMonitorRangeCommand";
    public static final String CREATE_ROW_VERTICES_AND_PATHS_COMMAND_REF = "createRowVerticesAndPathsCommand";
    public static final String DELETE_ROW_VERTICES_AND_PATHS_COMMAND_REF = "deleteRowVerticesAndPathsCommand";
    /**
     * Unlike its neighbours, this field has no _COMMAND_REF suffix, and its value ends in "Yard"
     * with no "Command".
     */
    public static final String APPLY_YARD_MODEL_CHANGES_TO_CURRENT_YARD = "applyYardModelChangesToYard";
	public static final String SET_GPS_MARKER_COMMAND_REF ="setGpsMarkerCommand" ;
	public static final String CLEAR_GPS_MARKER_COMMAND_REF ="clearGpsMarkerCommand" ;
    public static final String TILE_YARD_MODEL_MAP_IMAGE_COMMAND_REF = "tileYardModelMapImageCommand";
    public static final String OPEN_TZ_ASSOCIATION_COMMAND_REF = "openTZAssociationCommand";
    public static final String EDIT_TZ_ASSOCIATION_COMMAND_REF = "editTZAssociationCommand";
    public static final String DELETE_TZ_ASSOCIATION_COMMAND_REF = "deleteTZAssociationCommand";

    public static final String EDIT_ORIGIN_TRANSFORM_COMMAND_REF = "editOriginTransformCommand";
    public static final String DELETE_ORIGIN_TRANSFORM_COMMAND_REF = "deleteOriginTransformCommand";

    public static final String ADD_BERTH_MARKER_COMMAND_REF = "addBerthMarkerCommand";
    public static final String OPEN_BERTH_MARKER_COMMAND_REF = "openBerthMarkerCommand";
    public static final String CLONE_BERTH_MARKER_COMMAND_REF = "showBerthMarkerCloneFormCommand";
    public static final String DELETE_BERTH_MARKER_COMMAND_REF = "deleteBerthMarkerCommand";
    public static final String OPEN_ANCHOR_BERTH_MARKER_COMMAND_REF = "openAnchorBerthMarkerCommand";
    /**
     * The field name says edit, but the value it holds is "viewLogicalBlocksCommand".
     */
    public static final String EDIT_LOGICAL_BLOCKS_COMMAND_REF = "viewLogicalBlocksCommand";
    public static final String VIEW_NULL_SPATIAL_YARD_BLOCKS_COMMAND_REF = "viewNullSpatialYardBlocksCommand";
    public static final String MERGE_YARD_BIN_MODELS_COMMAND_REF = "mergeYardBinModelsCommand";
    public static final String OPEN_UNIT_ACTIONS_CONTEXT_MENU_COMMAND_REF = "openUnitActionsContextMenuCommand";
    public static final String INITIALIZE_LAYERS_AND_CONTROLS_COMMAND_REF = "initializeLayersAndControlsCommand";
    public static final String REFRESH_YARD_BIN_LAYER_COMMAND_REF = "refreshYardBinLayerCommand";
    public static final String REFRESH_YARD_PATH_NETWORK_COMMAND_REF = "refreshYardPathNetworkCommand";
    public static final String REFRESH_YARD_PATH_NETWORK_NODES_COMMAND_REF = "refreshYardPathNetworkNodesCommand" ;
    public static final String REFRESH_YARD_PATH_NETWORK_EDGES_COMMAND_REF = "refreshYardPathNetworkEdgesCommand" ;
    public static final String REFRESH_XY_AXES_COMMAND_REF = "refreshXYAxesCommand" ;
    public static final String REFRESH_ORIGIN_MARKER_COMMAND_REF = "refreshOriginMarkerCommand" ;
    public static final String REFRESH_NULL_SPATIAL_VERTICES_TABLE_COMMAND_REF = "refreshNullSpatialVerticesTableCommand" ;
    public static final String REFRESH_NULL_SPATIAL_BLOCKS_TABLE_COMMAND_REF = "refreshNullSpatialBlocksTableCommand" ;
    public static final String REFRESH_NULL_SPATIAL_BERTH_MARKERS_TABLE_COMMAND_REF = "refreshNullSpatialBerthMarkersTableCommand" ;
    public static final String ADD_BERTH_MARKER_NODES_TO_YARD_PATH_NETWORK_COMMAND_REF = "addBerthMarkerNodesToYardPathNetworkCommand";
    public static final String DELETE_YARD_BIN_MODEL_COMMAND_REF = "deleteYardBinModelCommand";
    public static final String VIEW_NULL_SPATIAL_BERTH_MARKERS_COMMAND_REF = "viewNullSpatialBerthMarkersCommand";
    public static final String REGEN_ALL_BIN_NAMES_COMMAND_REF = "regenAllBinNamesCommand";
    /**
     * These three values spell "Controler" with one l, so a text search for "Controller" will not
     * find them.
     */
    public static final String REMOVE_NULL_SPATIAL_VERTICES_CONTROLLER_COMMAND_REF = "removeNullSpatialVerticesControlerCommand";
    public static final String REMOVE_NULL_SPATIAL_BLOCKS_CONTROLLER_COMMAND_REF = "removeNullSpatialBlocksControlerCommand";
    public static final String REMOVE_NULL_SPATIAL_BERTH_MARKERS_CONTROLLER_COMMAND_REF = "removeNullSpatialBerthMarkersControlerCommand";
    public static final String OPEN_YARD_SCAN_COMMAND_REF = "openYardScanCommand";
    public static final String OPEN_SECTION_VIEW_COMMAND_REF = "openSectionViewCommand";
    public static final String OPEN_BLOCK_PLAN_COMMAND_REF = "openBlockPlanCommand";
    public static final String HIDE_YARD_BIN_LAYER_COMMAND_REF = "hideYardBinLayerCommand";
    public static final String SHOW_YARD_BIN_LAYER_COMMAND_REF = "showYardBinLayerCommand";
    public static final String SHOW_YARD_PATH_LAYER_COMMAND_REF = "showYardPathLayerCommand";
    public static final String HIDE_YARD_PATH_LAYER_COMMAND_REF = "hideYardPathLayerCommand";
    public static final String SHOW_RTG_PATH_LAYER_COMMAND_REF = "showRtgPathLayerCommand";
    public static final String HIDE_RTG_PATH_LAYER_COMMAND_REF = "hideRtgPathLayerCommand";
    public static final String HIDE_ORIGIN_TRANSFORM_XY_AXES_COMMAND_REF = "hideOriginTransformXYAxesCommand";
    public static final String SHOW_ORIGIN_TRANSFORM_XY_AXES_COMMAND_REF = "showOriginTransformXYAxesCommand";
    public static final String RESET_DISPLAY_BUTTON_COMMAND_REF = "resetDisplayButtonCommand";
    public static final String FILTER_YARD_BIN_PATHS_COMMAND_REF = "filterYardBinPathsCommand";
    public static final String RESTORE_YARD_BIN_PATHS_COMMAND_REF ="restoreYardBinPathsCommand";
    public static final String FILTER_ORIGIN_TRANSFORM_XY_AXES_COMMAND_REF ="filterOriginTransformXYAxesCommand";
    public static final String RESTORE_ORIGIN_TRANSFORM_XY_AXES_COMMAND_REF ="restoreOriginTransformXYAxesCommand";


	// Precedence order for map features
	public static final int YARD_PATH_NODE_PRECEDENCE = 1;
	/**
	 * Precedence values are not unique. Edge, bin path and TZ association all share 2, and track
	 * plan, block, berth and origin transform all share 4, so the numbers alone do not order
	 * features within a tie.
	 */
	public static final int YARD_PATH_EDGE_PRECEDENCE = 2;

	public static final int YARD_PATH_BIN_PATH_PRECEDENCE = 2;

	public static final int YARD_BIN_TZ_ASSOCIATION_PRECEDENCE = 2;
	public static final int YARD_BIN_RAIL_TRACK_PRECEDENCE = 3;
	public static final int YARD_BIN_TRACK_PLAN_PRECEDENCE = 4;
	public static final int YARD_BIN_BLOCK_PRECEDENCE = 4;
	public static final int YARD_BIN_BERTH_PRECEDENCE = 4;
    /**
     * Although it lacks the _PRECEDENCE suffix, this field sits in the precedence group with the
     * value 3, the same as YARD_BIN_RAIL_TRACK_PRECEDENCE.
     */
    public static final int YARD_BIN_BERTH_MARKER = 3;

	public static final int YARD_ORIGIN_TRANSFORM_PRECEDENCE = 4;

	/**
	 * The product 1 * 1000 is an int constant expression that is widened to long, giving 1000.
	 */
	public static final long MAX_VIEW_UPDATE_FREQUENCY = 1 * 1000; // 1000 milliseconds = 1 second

    /**
     * Held as an int, unlike the long update interval above.
     */
    public static final int DELETE_YARD_BIN_BATCH_SIZE = 100;

		public static final String YARD_PAGE = "yard.zul";
	/**
	 * Built from YARD_PAGE at compile time, so its value is "/yard.zul". Changing YARD_PAGE
	 * changes both constants.
	 */
	public static final String YARD_PAGE_URL = "/" + YARD_PAGE;

	/**
	 * An int cap of 20.
	 */
	public static final int MAX_PRESTAGE_LOCATIONS = 20;

	public static final String PROGRESS_BAR_ENABLED = "progressBarEnabled";

	public static final String TIME_FRAME = "timeframe";

	// Yard Bin Slot
	public static final String YARD_SLOT = "YardSlot";
	/**
	 * The slot keys mix styles: YARD_SLOT, POS_SECTION and ABSTRACT_BIN hold capitalised values
	 * such as "YardSlot", while the others are camelCase, such as "ufvGkey".
	 */
	public static final String UFV_GKEY = "ufvGkey";
	public static final String SLOT_ID = "slotId";
	public static final String WI_GKEY = "wiGkey";
	public static final String ISTORE_BIN = "iStoreBin";
	public static final String PREDICATE = "predicate";
	public static final String SOURCE_TYPE = "sourceType";
	public static final String PRIMARY_KEY = "primaryKey";
	public static final String POS_SECTION = "PosSection";
	public static final String ABSTRACT_BIN ="AbstractBin";
    public static final String YARD_VALIDATION_MESSAGES = "yardValidationMessages";
}

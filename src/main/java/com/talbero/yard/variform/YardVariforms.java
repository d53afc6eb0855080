/*
 * Holds string identifiers for yard views, forms, control sets, tables, panels and graphics as
 * public static final fields, with no methods and no other state. Each value is the exact text of
 * its own field name, and since field names in one class must differ, no two values here can
 * collide. The fields are compile-time constants, so each class that reads one gets the literal
 * copied in and sees a changed value only after it is rebuilt. The class-level suppression keeps
 * unused-declaration warnings quiet for any field with no reference. The heading comments and name
 * prefixes are the only grouping; nothing links one constant to another at run time.
 */
package com.talbero.yard.variform;

/**
 * Constants for yard variforms.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class YardVariforms {

  //Views
  public static final String VIEW_YARD_EDITOR = "VIEW_YARD_EDITOR";
  // The VIEW_ prefix, like the FORM_, TABLE_, _PANEL and _GRAPHIC parts below, is only a naming
  // convention that nothing checks, so a new identifier is recognised by its full string alone.
  public static final String VIEW_BLOCK_PLAN = "VIEW_BLOCK_PLAN";
  public static final String VIEW_MULTI_SECTION = "VIEW_MULTI_SECTION";
  public static final String VIEW_YARD_SECTION = "VIEW_YARD_SECTION";


  // YARD MODEL
  public static final String FORM_YARD_MODEL = "FORM_YARD_MODEL";
  // Identifiers from FORM_YARD_MODEL down to FORM_STACK_BLOCK_NAMING_SCHEME carry the FORM_
  // prefix, and the heading comment above is the only thing grouping them.
  public static final String FORM_YARD_BLOCK = "FORM_YARD_BLOCK";

  public static final String FORM_BIN_NAME_TABLE = "FORM_BIN_NAME_TABLE";
  public static final String FORM_BIN_NAME = "FORM_BIN_NAME";

  // A _VIEW_ONLY form name pairs with a base name of the same stem, here FORM_BIN_NAME_TABLE and
  // FORM_BIN_NAME above. The two are distinct strings and neither is derived from the other, so a
  // form that needs both variants needs both fields declared.
  public static final String FORM_BIN_NAME_TABLE_VIEW_ONLY = "FORM_BIN_NAME_TABLE_VIEW_ONLY";
  public static final String FORM_BIN_NAME_VIEW_ONLY = "FORM_BIN_NAME_VIEW_ONLY";

  public static final String FORM_REFERENCE_POINT = "FORM_REFERENCE_POINT";
  public static final String FORM_ORIGIN_TRANSFORM = "FORM_ORIGIN_TRANSFORM";
  // FORM_REFERENCE_POINT_VIEW_ONLY pairs with FORM_REFERENCE_POINT two lines up in the same way,
  // with FORM_ORIGIN_TRANSFORM declared between them.
  public static final String FORM_REFERENCE_POINT_VIEW_ONLY = "FORM_REFERENCE_POINT_VIEW_ONLY";

  public static final String FORM_YARD_NON_STACK_BLOCK = "FORM_YARD_NON_STACK_BLOCK";
  public static final String FORM_YARD_STACK_BLOCK = "FORM_YARD_STACK_BLOCK";
  public static final String FORM_BULK_CREATE_YARD_SECTIONS = "FORM_BULK_CREATE_YARD_SECTIONS";
  public static final String FORM_TRACK_PLAN = "FORM_TRACK_PLAN";
  public static final String FORM_RAIL_TRACK = "FORM_RAIL_TRACK";
  public static final String FORM_BIN_COORDINATE_DETAIL = "FORM_BIN_COORDINATE_DETAIL";
  public static final String FORM_CRANE_TRACK = "FORM_CRANE_TRACK";
  public static final String FORM_YARD_VERTEX = "FORM_YARD_VERTEX";
  public static final String FORM_YARD_NODE_PATH = "FORM_YARD_NODE_PATH";
  public static final String FORM_YARD_SECTION = "FORM_YARD_SECTION";
  public static final String FORM_YARD_STACK = "FORM_YARD_STACK";
  public static final String FORM_BERTH = "FORM_BERTH";
  public static final String FORM_ANCHOR_YARD_BLOCK = "FORM_ANCHOR_YARD_BLOCK";
  public static final String FORM_CONVERT_TWO_WAY_TO_ONE_WAY_PATH = "FORM_CONVERT_TWO_WAY_TO_ONE_WAY_PATH";
  public static final String FORM_YARD_BIN_PATH = "FORM_YARD_BIN_PATH";
  public static final String FORM_BULK_CREATE_SECTION_YARD_BIN_PATHS = "FORM_BULK_CREATE_SECTION_YARD_BIN_PATHS";
  public static final String FORM_REEFER_MONITOR_RANGE = "FORM_REEFER_MONITOR_RANGE";
  // The value repeats the field name letter for letter, so any code comparing against this string
  // must use exactly these letters. Renaming the field without changing the value, or the reverse,
  // breaks the name-equals-value pattern the rest of the class keeps.
  public static final String FORM_LONG_LAT_COORIDNATES = "FORM_LONG_LAT_COORIDNATES";
  public static final String FORM_REGEN_RAIL_TRACK = "FORM_REGEN_RAIL_TRACK";
  public static final String FORM_TZ_ASSOCIATION = "FORM_TZ_ASSOCIATION";
  public static final String FORM_BERTH_MODEL = "FORM_BERTH_MODEL";
  public static final String FORM_BERTH_MARKER = "FORM_BERTH_MARKER";
  public static final String FORM_BERTH_USER_RANGE = "FORM_BERTH_USER_RANGE";
  public static final String FORM_BERTH_USER_RANGE_VIEW_ONLY = "FORM_BERTH_USER_RANGE_VIEW_ONLY";
  public static final String FORM_PRESTAGE_GROUPS = "FORM_PRESTAGE_GROUPS";
  public static final String FORM_PRESTAGE_LOCATION = "FORM_PRESTAGE_LOCATION";
  public static final String FORM_LOGICAL_BLOCK = "FORM_LOGICAL_BLOCK";
  public static final String FORM_ABSTRACT_BIN = "FORM_ABSTRACT_BIN";
  public static final String FORM_EXPORT_BERTH_TEXT_FILE = "FORM_EXPORT_BERTH_TEXT_FILE";
  public static final String FORM_CLONE_RAIL_TRACK = "FORM_CLONE_RAIL_TRACK";
  public static final String FORM_ANCHOR_RAIL_TRACK = "FORM_ANCHOR_RAIL_TRACK";
  public static final String FORM_ANCHOR_CRANE_TRACK = "FORM_ANCHOR_CRANE_TRACK";
  public static final String FORM_ANCHOR_BERTH_MARKER = "FORM_ANCHOR_BERTH_MARKER";
  public static final String FORM_YARD_STACK_BLOCK_DETAIL = "FORM_YARD_STACK_BLOCK_DETAIL";
  // Stack block detail, non-stack block detail and berth detail each come as an editable and a
  // _VIEW_ONLY identifier, while FORM_YARD_BERTH_MARKER_DETAIL and FORM_YARD_STACK_SECTION come in
  // one form only.
  public static final String FORM_YARD_STACK_BLOCK_DETAIL_VIEW_ONLY = "FORM_YARD_STACK_BLOCK_DETAIL_VIEW_ONLY";
  public static final String FORM_YARD_NON_STACK_BLOCK_DETAIL = "FORM_YARD_NON_STACK_BLOCK_DETAIL";
  public static final String FORM_YARD_NON_STACK_BLOCK_DETAIL_VIEW_ONLY = "FORM_YARD_NON_STACK_BLOCK_DETAIL_VIEW_ONLY";
  public static final String FORM_YARD_STACK_SECTION = "FORM_YARD_STACK_SECTION";
  public static final String FORM_YARD_BERTH_DETAIL = "FORM_YARD_BERTH_DETAIL";
  public static final String FORM_YARD_BERTH_DETAIL_VIEW_ONLY = "FORM_YARD_BERTH_DETAIL_VIEW_ONLY";
  public static final String FORM_YARD_BERTH_MARKER_DETAIL = "FORM_YARD_BERTH_MARKER_DETAIL";
  public static final String FORM_UPDATE_STACK_BLOCK_NAME_TABLE = "FORM_UPDATE_STACK_BLOCK_NAME_TABLE";
  public static final String FORM_UPDATE_RTG_LANE_TABLE = "FORM_UPDATE_RTG_LANE_TABLE";
  public static final String FORM_UPDATE_SECTION_NAME_TABLE = "FORM_UPDATE_SECTION_NAME_TABLE";
  public static final String FORM_YARD_MODEL_MESSAGES = "FORM_YARD_MODEL_MESSAGES";
  public static final String FORM_STACK_BLOCK_NAMING_SCHEME = "FORM_STACK_BLOCK_NAMING_SCHEME";

  // These five _CONTROLS names share their stems and order with the five _PANEL names further
  // down, for example YARD_BLOCK_CONTROLS with YARD_BLOCK_PANEL. Any link between a pair rests on
  // the name alone.
  public static final String YARD_BLOCK_CONTROLS = "YARD_BLOCK_CONTROLS";
  public static final String YARD_SECTION_CONTROLS = "YARD_SECTION_CONTROLS";
  public static final String YARD_SECTION_SCAN_CONTROLS = "YARD_SECTION_SCAN_CONTROLS";
  public static final String YARD_BLOCK_UNIT_LIST_CONTROLS = "YARD_BLOCK_UNIT_LIST_CONTROLS";
  public static final String YARD_SECTION_UNIT_LIST_CONTROLS = "YARD_SECTION_UNIT_LIST_CONTROLS";
  // FORM_SWAP_HISTORY and FORM_ED_PENALTIES follow the controls group but keep the FORM_ prefix.
  // Where a field sits in the file has no effect at run time.
  public static final String FORM_SWAP_HISTORY = "FORM_SWAP_HISTORY";
  public static final String FORM_ED_PENALTIES = "FORM_ED_PENALTIES";


  // The TABLE_ identifiers start here. FORM_YARD_MODEL_REPORT at the end of this run is the one
  // FORM_ name among them.
  public static final String TABLE_YARD_MODELS = "TABLE_YARD_MODELS";
  public static final String TABLE_YARD_BLOCKS = "TABLE_YARD_BLOCKS";
  public static final String TABLE_YARD_BLOCKS_YARD_EDITOR = "TABLE_YARD_BLOCKS_YARD_EDITOR";
  public static final String TABLE_CHILD_BIN_NAME_TABLES = "TABLE_CHILD_BIN_NAME_TABLES";
  public static final String TABLE_CHILD_BIN_NAMES = "TABLE_CHILD_BIN_NAMES";
  // View-only table names pair with editable ones for bin name tables, bin names, berth user
  // ranges, stack blocks, non-stack blocks and berths. TABLE_REFERENCE_POINT_VIEW_ONLY is the one
  // view-only table name here without an editable TABLE_ partner.
  public static final String TABLE_CHILD_BIN_NAME_TABLES_VIEW_ONLY = "TABLE_CHILD_BIN_NAME_TABLES_VIEW_ONLY";
  public static final String TABLE_CHILD_BIN_NAMES_VIEW_ONLY = "TABLE_CHILD_BIN_NAMES_VIEW_ONLY";
  public static final String TABLE_REFERENCE_POINT_VIEW_ONLY = "TABLE_REFERENCE_POINT_VIEW_ONLY";
  public static final String TABLE_CHILD_BIN_COORDINATE_DETAILS = "TABLE_CHILD_BIN_COORDINATE_DETAILS";
  public static final String TABLE_YARD_SECTIONS = "TABLE_YARD_SECTIONS";
  public static final String TABLE_YARD_STACKS = "TABLE_YARD_STACKS";
  public static final String TABLE_REEFER_MONITOR_RANGE = "TABLE_REEFER_MONITOR_RANGE";
  public static final String TABLE_BERTH_MODELS = "TABLE_BERTH_MODELS";
  public static final String TABLE_CHILD_BERTH_USER_RANGES = "TABLE_CHILD_BERTH_USER_RANGES";
  public static final String TABLE_CHILD_BERTH_USER_RANGES_VIEW_ONLY = "TABLE_CHILD_BERTH_USER_RANGES_VIEW_ONLY";
  // The TABLE_NULL_SPATIAL_ names come as three: vertices here, then yard blocks and berth markers
  // further down.
  public static final String TABLE_NULL_SPATIAL_VERTICES = "TABLE_NULL_SPATIAL_VERTICES";
  public static final String TABLE_PRESTAGE_GROUPS = "TABLE_PRESTAGE_GROUPS";
  public static final String TABLE_PRESTAGE_LOCATIONS = "TABLE_PRESTAGE_LOCATIONS";
  public static final String TABLE_LOGICAL_BLOCKS = "TABLE_LOGICAL_BLOCKS";
  public static final String TABLE_NULL_SPATIAL_YARD_BLOCKS = "TABLE_NULL_SPATIAL_YARD_BLOCKS";
  public static final String TABLE_NULL_SPATIAL_BERTH_MARKERS = "TABLE_NULL_SPATIAL_BERTH_MARKERS";
  public static final String TABLE_CHILD_YARD_STACK_BLOCKS = "TABLE_CHILD_YARD_STACK_BLOCKS";
  public static final String TABLE_CHILD_YARD_STACK_BLOCKS_VIEW_ONLY = "TABLE_CHILD_YARD_STACK_BLOCKS_VIEW_ONLY";
  public static final String TABLE_CHILD_YARD_NON_STACK_BLOCKS = "TABLE_CHILD_YARD_NON_STACK_BLOCKS";
  public static final String TABLE_CHILD_YARD_NON_STACK_BLOCKS_VIEW_ONLY = "TABLE_CHILD_YARD_NON_STACK_BLOCKS_VIEW_ONLY";
  public static final String TABLE_CHILD_YARD_STACK_BLOCK_SECTION = "TABLE_CHILD_YARD_STACK_BLOCK_SECTION";
  public static final String TABLE_CHILD_YARD_BERTHS = "TABLE_CHILD_YARD_BERTHS";
  public static final String TABLE_CHILD_YARD_BERTHS_VIEW_ONLY = "TABLE_CHILD_YARD_BERTHS_VIEW_ONLY";
  public static final String TABLE_CHILD_YARD_BERTH_MARKERS = "TABLE_CHILD_YARD_BERTH_MARKERS";
  // Stack block name table and section name table identifiers line up with
  // FORM_UPDATE_STACK_BLOCK_NAME_TABLE and FORM_UPDATE_SECTION_NAME_TABLE above, and the RTG lane
  // table with FORM_UPDATE_RTG_LANE_TABLE, by name only.
  public static final String TABLE_STACK_BLOCK_NAME_TABLE = "TABLE_STACK_BLOCK_NAME_TABLE";
  public static final String TABLE_CHILD_RTG_LANES = "TABLE_CHILD_RTG_LANES";
  public static final String TABLE_YARD_SECTION_NAME_TABLE = "TABLE_YARD_SECTION_NAME_TABLE";
  public static final String TABLE_STACK_BLOCK_NAMING_SCHEME = "TABLE_STACK_BLOCK_NAMING_SCHEME";
  public static final String TABLE_TRANSFER_ZONE_ASSOCIATION = "TABLE_TRANSFER_ZONE_ASSOCIATION";
  public static final String TABLE_LIVE_UNITS = "TABLE_LIVE_UNITS";
  // TABLE_LIVE_UNITS_NO_HEADER is a separate string from TABLE_LIVE_UNITS. They share only a stem,
  // so each must be matched on its own full value.
  public static final String TABLE_LIVE_UNITS_NO_HEADER = "TABLE_LIVE_UNITS_NO_HEADER";
  // TABLE_SWAP_HISTORY shares its stem with FORM_SWAP_HISTORY in the controls group, and the two
  // values differ only in the prefix.
  public static final String TABLE_SWAP_HISTORY = "TABLE_SWAP_HISTORY";
  public static final String TABLE_DECKING_PENALTY_EXTENSIONS = "TABLE_DECKING_PENALTY_EXTENSIONS";
  public static final String TABLE_EXPERT_DECKING_STRATEGIES = "TABLE_EXPERT_DECKING_STRATEGIES";
  public static final String TABLE_DECKING_SERVICE_DIST = "TABLE_DECKING_SERVICE_DIST";
  public static final String FORM_YARD_MODEL_REPORT = "FORM_YARD_MODEL_REPORT";

  //Panels
  public static final String YARD_BLOCK_PANEL = "YARD_BLOCK_PANEL";
  // The panel names repeat the control-set stems one for one in the same order, from
  // YARD_BLOCK_PANEL through YARD_SECTION_UNIT_LIST_PANEL.
  public static final String YARD_SECTION_PANEL = "YARD_SECTION_PANEL";
  public static final String YARD_SECTION_SCAN_PANEL = "YARD_SECTION_SCAN_PANEL";
  public static final String YARD_BLOCK_UNIT_LIST_PANEL = "YARD_BLOCK_UNIT_LIST_PANEL";
  public static final String YARD_SECTION_UNIT_LIST_PANEL = "YARD_SECTION_UNIT_LIST_PANEL";


  //Graphics
  public static final String YARD_PLAN_GRAPHIC = "YARD_PLAN_GRAPHIC";
  // YARD_BLOCK_GRAPHIC, YARD_SECTION_GRAPHIC and YARD_SECTION_SCAN_GRAPHIC share stems with three
  // of the panel names. The two unit-list panels have no graphic of the same stem, and
  // YARD_PLAN_GRAPHIC above has no panel of its stem.
  public static final String YARD_BLOCK_GRAPHIC = "YARD_BLOCK_GRAPHIC";
  public static final String YARD_SECTION_GRAPHIC = "YARD_SECTION_GRAPHIC";
  public static final String YARD_SECTION_SCAN_GRAPHIC = "YARD_SECTION_SCAN_GRAPHIC";
}

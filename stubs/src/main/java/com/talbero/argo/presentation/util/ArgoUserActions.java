/* Stand-in for the platform's com.talbero.argo.presentation.util.ArgoUserActions, which is not in this tree. */
package com.talbero.argo.presentation.util;

import com.talbero.framework.presentation.util.UserAction;

/** The user actions of argo's screens (yard editor, berths, block plan). */
public class ArgoUserActions extends UserAction {
    public static final UserAction YARD_ADD_BERTH_MARKER = new ArgoUserActions("YARD_ADD_BERTH_MARKER");
    public static final UserAction YARD_ADD_REEFER_MONITOR_RANGE = new ArgoUserActions("YARD_ADD_REEFER_MONITOR_RANGE");
    public static final UserAction YARD_ADD_YARD_SECTION = new ArgoUserActions("YARD_ADD_YARD_SECTION");
    public static final UserAction YARD_APPLY_YARD_MODEL_CHANGE = new ArgoUserActions("YARD_APPLY_YARD_MODEL_CHANGE");
    public static final UserAction YARD_CLEAR_GPS_MARKER = new ArgoUserActions("YARD_CLEAR_GPS_MARKER");
    public static final UserAction YARD_CLONE_BERTH = new ArgoUserActions("YARD_CLONE_BERTH");
    public static final UserAction YARD_CLONE_BERTH_MARKER = new ArgoUserActions("YARD_CLONE_BERTH_MARKER");
    public static final UserAction YARD_CLONE_NON_STACK_BLOCK = new ArgoUserActions("YARD_CLONE_NON_STACK_BLOCK");
    public static final UserAction YARD_CLONE_RAIL_TRACK = new ArgoUserActions("YARD_CLONE_RAIL_TRACK");
    public static final UserAction YARD_CLONE_STACK_BLOCK = new ArgoUserActions("YARD_CLONE_STACK_BLOCK");
    public static final UserAction YARD_CLONE_TRACK_PLAN = new ArgoUserActions("YARD_CLONE_TRACK_PLAN");
    public static final UserAction YARD_CONVERT_TO_ONE_WAY_PATH = new ArgoUserActions("YARD_CONVERT_TO_ONE_WAY_PATH");
    public static final UserAction YARD_CONVERT_TO_TWO_WAY_PATH = new ArgoUserActions("YARD_CONVERT_TO_TWO_WAY_PATH");
    public static final UserAction YARD_DELETE_BERTH_MARKER = new ArgoUserActions("YARD_DELETE_BERTH_MARKER");
    public static final UserAction YARD_DELETE_BIN_PATH_CONNECTION = new ArgoUserActions("YARD_DELETE_BIN_PATH_CONNECTION");
    public static final UserAction YARD_DELETE_REFERENCE_POINT = new ArgoUserActions("YARD_DELETE_REFERENCE_POINT");
    public static final UserAction YARD_DELETE_ROW_VERTICES_PATHS = new ArgoUserActions("YARD_DELETE_ROW_VERTICES_PATHS");
    public static final UserAction YARD_DELETE_TZ_ASSOCIATION = new ArgoUserActions("YARD_DELETE_TZ_ASSOCIATION");
    public static final UserAction YARD_DELETE_YARD_BLOCK = new ArgoUserActions("YARD_DELETE_YARD_BLOCK");
    public static final UserAction YARD_DELETE_YARD_PATH = new ArgoUserActions("YARD_DELETE_YARD_PATH");
    public static final UserAction YARD_DELETE_YARD_VERTEX = new ArgoUserActions("YARD_DELETE_YARD_VERTEX");
    public static final UserAction YARD_EDIT_BERTH = new ArgoUserActions("YARD_EDIT_BERTH");
    public static final UserAction YARD_EDIT_BERTH_MARKER = new ArgoUserActions("YARD_EDIT_BERTH_MARKER");
    public static final UserAction YARD_EDIT_BIN_PATH_CONNECTION = new ArgoUserActions("YARD_EDIT_BIN_PATH_CONNECTION");
    public static final UserAction YARD_EDIT_LOGICAL_BLOCK = new ArgoUserActions("YARD_EDIT_LOGICAL_BLOCK");
    public static final UserAction YARD_EDIT_NON_STACK_BLOCK = new ArgoUserActions("YARD_EDIT_NON_STACK_BLOCK");
    public static final UserAction YARD_EDIT_STACK_BLOCK = new ArgoUserActions("YARD_EDIT_STACK_BLOCK");
    public static final UserAction YARD_EDIT_TRACK_PLAN = new ArgoUserActions("YARD_EDIT_TRACK_PLAN");
    public static final UserAction YARD_EDIT_TZ_ASSOCIATION = new ArgoUserActions("YARD_EDIT_TZ_ASSOCIATION");
    public static final UserAction YARD_EDIT_YARD_SECTION = new ArgoUserActions("YARD_EDIT_YARD_SECTION");
    public static final UserAction YARD_EDIT_YARD_VERTEX = new ArgoUserActions("YARD_EDIT_YARD_VERTEX");
    public static final UserAction YARD_EXPORT_BERTHS_FILE = new ArgoUserActions("YARD_EXPORT_BERTHS_FILE");
    public static final UserAction YARD_EXPORT_COMPILED_YARD_FILE = new ArgoUserActions("YARD_EXPORT_COMPILED_YARD_FILE");
    public static final UserAction YARD_GENERATE_PATH_SPACES = new ArgoUserActions("YARD_GENERATE_PATH_SPACES");
    public static final UserAction YARD_GENERATE_ROW_VERTICES_PATHS = new ArgoUserActions("YARD_GENERATE_ROW_VERTICES_PATHS");
    public static final UserAction YARD_HIDE_YARD_BLOCKS = new ArgoUserActions("YARD_HIDE_YARD_BLOCKS");
    public static final UserAction YARD_IMPORT_BERTH_TEXT_FILE = new ArgoUserActions("YARD_IMPORT_BERTH_TEXT_FILE");
    public static final UserAction YARD_IMPORT_COMPILED_YARD_FILE = new ArgoUserActions("YARD_IMPORT_COMPILED_YARD_FILE");
    public static final UserAction YARD_IMPORT_MAP = new ArgoUserActions("YARD_IMPORT_MAP");
    public static final UserAction YARD_REGENERATE_GEOMETRIES = new ArgoUserActions("YARD_REGENERATE_GEOMETRIES");
    public static final UserAction YARD_REGENERATE_STACK_BLOCK_BIN_NAMES = new ArgoUserActions("YARD_REGENERATE_STACK_BLOCK_BIN_NAMES");
    public static final UserAction YARD_REGENERATE_YARD_MODEL_BIN_NAMES = new ArgoUserActions("YARD_REGENERATE_YARD_MODEL_BIN_NAMES");
    public static final UserAction YARD_REGEN_TRACK_AND_SPOT = new ArgoUserActions("YARD_REGEN_TRACK_AND_SPOT");
    public static final UserAction YARD_RESET_GEOMETRIES = new ArgoUserActions("YARD_RESET_GEOMETRIES");
    public static final UserAction YARD_SET_GPS_MARKER = new ArgoUserActions("YARD_SET_GPS_MARKER");
    public static final UserAction YARD_SHOW_YARD_BLOCKS = new ArgoUserActions("YARD_SHOW_YARD_BLOCKS");
    public static final UserAction YARD_UNSPECIFIED_BERTH_MARKERS = new ArgoUserActions("YARD_UNSPECIFIED_BERTH_MARKERS");
    public static final UserAction YARD_UNSPECIFIED_YARD_BLOCKS = new ArgoUserActions("YARD_UNSPECIFIED_YARD_BLOCKS");
    public static final UserAction YARD_UNSPECIFIED_YARD_VERTICES = new ArgoUserActions("YARD_UNSPECIFIED_YARD_VERTICES");
    public static final UserAction YARD_VALIDATE_YARD_MODEL = new ArgoUserActions("YARD_VALIDATE_YARD_MODEL");
    public static final UserAction YARD_VIEW_BLOCK_PLAN = new ArgoUserActions("YARD_VIEW_BLOCK_PLAN");

    private ArgoUserActions(String inName) {
        super(inName);
    }
}

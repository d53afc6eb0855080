/*
 * Defines the yard area's localizable message and label keys as constants. Each is built by
 * PropertyKeyFactory.keyWithFormat from a key name spelled exactly like its field and a default
 * English format. Callers pick a key and supply values for its numbered placeholders, which fill
 * {0}, {1} and so on by position; under MessageFormat rules a doubled apostrophe, as in ''{0}'',
 * prints as one apostrophe. The keys cover yard-file and model validation errors, editor menu
 * labels, dialogs and tooltips, stowage rejections, default logical-block host names and RTG path
 * checks. All fields of an interface are static, so they are created together, in the order
 * written, when the interface is first initialized.
 */
package com.talbero.yard;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Declares only constants, so an implementing class can use these names unqualified. The public
 * static final modifiers on each field are already implied for interface fields and change
 * nothing.
 */
public interface YardPropertyKeys {

    /**
     * The single placeholder {0} takes the block name that came back more than once. The text
     * carries no count, so it reads the same whether two or more blocks share the name.
     */
    public static final PropertyKey YARD__STACK_BLOCK_NAME_DUPLICATES_FOUND = PropertyKeyFactory.keyWithFormat("YARD__STACK_BLOCK_NAME_DUPLICATES_FOUND", "Query returned two stack blocks with same name - {0}");
    /**
     * {0} is the rejected block pattern and {1} the character limit. For the arguments "ABCDEFGHI"
     * and 8 it reads: Invalid block pattern 'ABCDEFGHI' -- ... less than or equal to 8. The
     * apostrophes around {0} must stay doubled; a single one would open a literal section, and {0}
     * would then print as written instead of being replaced.
     */
    public static final PropertyKey YARD__MAX_BLOCK_LABEL_CHARS_EXCEEDED = PropertyKeyFactory.keyWithFormat("YARD__MAX_BLOCK_LABEL_CHARS_EXCEEDED", "Invalid block pattern ''{0}'' -- number of charachters in block name should be less than or equal to {1}.");
    /**
     * Same two-argument shape as the block-pattern key: {0} is the column pattern and {1} the
     * allowed maximum. Keeping pattern-then-limit order across all four label-length keys lets
     * callers pass arguments the same way for each.
     */
    public static final PropertyKey YARD__MAX_COL_LABEL_CHARS_EXCEEDED = PropertyKeyFactory.keyWithFormat("YARD__MAX_COL_LABEL_CHARS_EXCEEDED", "Invalid column pattern ''{0}'' -- number of charachters in column name should be less than or equal to {1}.");
    /**
     * Row variant of the label-length message. {0} is the row pattern and {1} the limit; the
     * doubled apostrophes print single quotes around the pattern.
     */
    public static final PropertyKey YARD__MAX_ROW_LABEL_CHARS_EXCEEDED = PropertyKeyFactory.keyWithFormat("YARD__MAX_ROW_LABEL_CHARS_EXCEEDED", "Invalid row pattern ''{0}'' -- number of charachters in row name should be less than or equal to {1}.");
    /**
     * Tier variant of the label-length message, with the same argument order as the block, column
     * and row keys: pattern first, then limit.
     */
    public static final PropertyKey YARD__MAX_TIER_LABEL_CHARS_EXCEEDED = PropertyKeyFactory.keyWithFormat("YARD__MAX_TIER_LABEL_CHARS_EXCEEDED", "Invalid tier pattern ''{0}'' -- number of charachters in tier name should be less than or equal to {1}.");
    /**
     * Takes only the rejected full-position pattern. The allowed letters B, C, R and T are fixed
     * in this default text rather than passed in, so a change to the allowed set also needs this
     * text edited.
     */
    public static final PropertyKey YARD__INVALID_LABEL_PATTERN = PropertyKeyFactory.keyWithFormat("YARD__INVALID_LABEL_PATTERN", "Invalid full position pattern ''{0}'' -- pattern should only contain the letters BCRT.");
    /**
     * {0} is the host pattern and {1} the bound the text places on x+y+z. For example, a pattern
     * B2C2R3 sums to 2+2+3 = 7, which is above a {1} of 6. The literal 'BxCyRz' is wrapped in
     * doubled apostrophes, so it shows in single quotes and is not parsed as a placeholder.
     */
    public static final PropertyKey YARD__INVALID_LABEL_SCHEME_HOST_PATTERN = PropertyKeyFactory.keyWithFormat("YARD__INVALID_LABEL_SCHEME_HOST_PATTERN", "Invalid scheme host pattern ''{0}'' -- pattern should resemble ''BxCyRz'' where x+y+z less than or equal to {1}.");
    /**
     * One argument, the host pattern. The marker is written as ''T'' so that it prints as 'T' in
     * quotes.
     */
    public static final PropertyKey YARD__LABEL_SCHEME_HOST_PATTERN_SHOULD_NOT_CONTAIN_A_TIER = PropertyKeyFactory.keyWithFormat("YARD__LABEL_SCHEME_HOST_PATTERN_SHOULD_NOT_CONTAIN_A_TIER", "Label scheme host pattern ''{0}'' should not contain a tier marker, ''T''.");
    /**
     * Three arguments in this order: the tier value given, the block type, and the allowed
     * ceiling. With 9, a type name and 7, the text reads "Invalid max tier value 9 for block type
     * ... should be less than or equal to 7."
     */
    public static final PropertyKey YARD__MAX_TIER_EXCEEDED = PropertyKeyFactory.keyWithFormat("YARD__MAX_TIER_EXCEEDED", "Invalid max tier value {0} for block type {1} -- max tier should be less than or equal to {2}.");

    //Importer
    public static final PropertyKey DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME", "Duplicate yard block found with name {0}");
    /**
     * {0} is the track plan name found more than once. It is one of the importer keys, together
     * with the yard block and berth duplicate keys.
     */
    public static final PropertyKey DUPLICATE_TRACK_PLAN_WITH_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_TRACK_PLAN_WITH_NAME", "Duplicate track plan found with name {0}");
    /**
     * {0} is only the length limit. The offending track name is not part of the message, so a
     * caller wanting it shown must report it separately.
     */
    public static final PropertyKey TRACK_NAME_TOO_LONG = PropertyKeyFactory.keyWithFormat("TRACK_NAME_TOO_LONG", "Rail track name must not be longer than {0} characters long.");
    /**
     * Same shape as the rail-track length key: only the maximum length is substituted, not the
     * name that exceeded it.
     */
    public static final PropertyKey CRANE_TRACK_NAME_TOO_LONG = PropertyKeyFactory.keyWithFormat("CRANE_TRACK_NAME_TOO_LONG", "Crane track name must not be longer than {0} characters long.");
    /**
     * {0} is the berth name that occurs more than once in the imported data.
     */
    public static final PropertyKey DUPLICATE_BERTH_WITH_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_BERTH_WITH_NAME", "Duplicate berth found with name {0}");
    /**
     * {0} is the line number where reading failed. A number passed without a format type is
     * grouped under MessageFormat, so 1234 shows as 1,234 in an English locale; passing it as a
     * string keeps the plain digits.
     */
    public static final PropertyKey YARD__BERTHS_TXT_FILE_READING_FAILED = PropertyKeyFactory.keyWithFormat("YARD__BERTHS_TXT_FILE_READING_FAILED", "Berths text file reading failed at line number {0}.");


    //*******   ERROR MESSAGES     *************
    public static final PropertyKey YARD_FILE_VERSION = PropertyKeyFactory.keyWithFormat("YARD_FILE_VERSION", "The system only reads SPARCS yard file versions 15+.");
    /**
     * Takes no arguments, so the text names neither the file nor the point at which recognition
     * failed.
     */
    public static final PropertyKey YARD_FILE_INVALID = PropertyKeyFactory.keyWithFormat("YARD_FILE_INVALID", "Yard file format not recognized.");
    /**
     * Fixed instruction with no placeholders; it directs the user to the Yard Editor for
     * configuration.
     */
    public static final PropertyKey YARD_MAP_NOT_CONFIGURED = PropertyKeyFactory.keyWithFormat("YARD_MAP_NOT_CONFIGURED", "The Yard Map has not been configured yet! Please configure the Yard Map in the Yard Editor.");
    /**
     * Refusal text for editing a model in the active state, with no argument naming which model.
     */
    public static final PropertyKey CANNOT_EDIT_ACTIVE_YARD_MODEL = PropertyKeyFactory.keyWithFormat("CANNOT_EDIT_ACTIVE_YARD_MODEL", "Editing an active yard model is not allowed.");
    /**
     * Counterpart of the active-model key for a model in the obsolete state. Neither key takes the
     * model's name.
     */
    public static final PropertyKey CANNOT_EDIT_OBSOLETE_YARD_MODEL = PropertyKeyFactory.keyWithFormat("CANNOT_EDIT_OBSOLETE_YARD_MODEL", "Editing an obsolete yard model is not allowed.");
    /**
     * Deletion counterpart of the active-model edit refusal; it also takes no arguments.
     */
    public static final PropertyKey CANNOT_DELETE_ACTIVE_YARD_MODEL = PropertyKeyFactory.keyWithFormat("CANNOT_DELETE_ACTIVE_YARD_MODEL", "Deleting an active yard model is not allowed.");
    /**
     * Fixed text for opening a block plan view on a block that is not a stack block.
     */
    public static final PropertyKey CANNOT_OPEN_BLOCK_PLAN_FOR_NON_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("CANNOT_OPEN_BLOCK_PLAN_FOR_NON_STACK_BLOCK", "Cannot open block plan view for non-stack block.");
    /**
     * {0} is the yard model gkey. If the gkey is passed as a number, MessageFormat groups its
     * digits, so 12345 prints as 12,345; a string argument prints unchanged.
     */
    public static final PropertyKey CANNOT_FIND_YARD_MODEL = PropertyKeyFactory.keyWithFormat("CANNOT_FIND_YARD_MODEL", "Cannot find yard model with gkey {0}.");
    /**
     * Unlike the neighbouring lookup failures, {0} here is a yard id rather than a gkey.
     */
    public static final PropertyKey CANNOT_FIND_YARD = PropertyKeyFactory.keyWithFormat("CANNOT_FIND_YARD", "Cannot find yard with yard id {0}.");
    /**
     * {0} is the yard section gkey. The same digit-grouping rule as the yard model key applies if
     * it is passed as a number.
     */
    public static final PropertyKey CANNOT_FIND_YARD_SECTION = PropertyKeyFactory.keyWithFormat("CANNOT_FIND_YARD_SECTION", "Cannot find yard section with gkey {0}.");
    /**
     * {0} is the yard block gkey. It is grouped like the other gkey messages when passed as a
     * number.
     */
    public static final PropertyKey CANNOT_FIND_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("CANNOT_FIND_YARD_BLOCK", "Cannot find yard block with gkey {0}.");

      //********     UI LABELS    ***********
    public static final PropertyKey LABEL_YARD_CHOICE = PropertyKeyFactory.keyWithFormat("LABEL_YARD_CHOICE", "Yard to Rebuild:");
    /**
     * From here on, the menu and action labels carry no placeholders, so each format string is the
     * entire label shown.
     */
    public static final PropertyKey LABEL_IMPORT_NEW_MAP = PropertyKeyFactory.keyWithFormat("LABEL_IMPORT_NEW_MAP", "Import New Map");
    /**
     * Label for importing a compiled yard file; it has a matching export label further down.
     */
    public static final PropertyKey LABEL_IMPORT_COMPILED_YARD = PropertyKeyFactory.keyWithFormat("LABEL_IMPORT_COMPILED_YARD", "Import Compiled Yard File");
    /**
     * Label for importing the berths text file. Reading failures for that file use the
     * line-numbered message in the importer group.
     */
    public static final PropertyKey LABEL_IMPORT_BERTHS_TEXT_FILE = PropertyKeyFactory.keyWithFormat("LABEL_IMPORT_BERTHS_TEXT_FILE", "Import Berths Text File");
    /**
     * Export counterpart of the compiled yard file import label.
     */
    public static final PropertyKey LABEL_EXPORT_COMPILED_YARD = PropertyKeyFactory.keyWithFormat("LABEL_EXPORT_COMPILED_YARD", "Export Compiled Yard File");
    /**
     * Export counterpart of the berths text file import label.
     */
    public static final PropertyKey LABEL_EXPORT_BERTHS_TEXT_FILE = PropertyKeyFactory.keyWithFormat("LABEL_EXPORT_BERTHS_TEXT_FILE", "Export Berths Text File");
    /**
     * Progress text ending in an ellipsis. It has no placeholder, so it shows no count of work
     * done.
     */
    public static final PropertyKey LABEL_PROCESS_MAP = PropertyKeyFactory.keyWithFormat("LABEL_PROCESS_MAP", "Processing Map...");

    // Menu item labels
    public static final PropertyKey LABEL_ADD_REFERENCE_POINT = PropertyKeyFactory.keyWithFormat("LABEL_ADD_REFERENCE_POINT", "Add Reference Point...");
    /**
     * Label text includes the trailing three dots. Those dots come from the format string, not
     * from the code that shows the label.
     */
    public static final PropertyKey LABEL_ADD_ORIGIN_TRANSFORM = PropertyKeyFactory.keyWithFormat("LABEL_ADD_ORIGIN_TRANSFORM", "Add Origin Transform...");
    /**
     * Stack-block creation label. Its counterpart for the other block kind is the next key.
     */
    public static final PropertyKey LABEL_ADD_YARD_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_STACK_BLOCK", "Add Yard Stack Block...");
    /**
     * The field name says non-stack, but the displayed text says "Heap Block". Only the format
     * string reaches the screen.
     */
    public static final PropertyKey LABEL_ADD_YARD_NON_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_NON_STACK_BLOCK", "Add Yard Heap Block...");
    /**
     * Edit label for any yard block. It is not split by stack or heap kind the way the add labels
     * are.
     */
    public static final PropertyKey LABEL_EDIT_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_YARD_BLOCK", "Edit Yard Block...");
    public static final PropertyKey LABEL_PREVIEW_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_PREVIEW_YARD_BLOCK", "Preview Yard Block...");
    public static final PropertyKey LABEL_DELETE_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_BLOCK", "Delete Yard Block");
    /**
     * Clone label for yard blocks; track plans, rail tracks, berths and berth markers each have
     * their own clone label.
     */
    public static final PropertyKey LABEL_CLONE_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_CLONE_YARD_BLOCK", "Clone Yard Block...");
    public static final PropertyKey LABEL_ADD_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("LABEL_ADD_TRACK_PLAN", "Add Track Plan...");
    public static final PropertyKey LABEL_EDIT_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_TRACK_PLAN", "Edit Track Plan...");
    public static final PropertyKey LABEL_DELETE_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_TRACK_PLAN", "Delete Track Plan");
    /**
     * Clone label for track plans, following the add, edit, delete and clone pattern used for each
     * editable item.
     */
    public static final PropertyKey LABEL_CLONE_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("LABEL_CLONE_TRACK_PLAN", "Clone Track Plan...");
    public static final PropertyKey LABEL_ADD_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_ADD_RAIL_TRACK", "Add Rail Track");
    public static final PropertyKey LABEL_DELETE_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_RAIL_TRACK", "Delete Rail Track");
    public static final PropertyKey LABEL_EDIT_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_RAIL_TRACK", "Edit Rail Track...");
    public static final PropertyKey LABEL_CLONE_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_CLONE_RAIL_TRACK", "Clone Rail Track...");
    /**
     * The visible text itself contains the abbreviation "Regen." followed by the ellipsis.
     */
    public static final PropertyKey LABEL_REGEN_TRACK_AND_SPOTS = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_TRACK_AND_SPOTS", "Regen. Track and Spots...");
    public static final PropertyKey LABEL_ADD_CRANE_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_ADD_CRANE_TRACK", "Add Crane Track");
    public static final PropertyKey LABEL_DELETE_CRANE_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_CRANE_TRACK", "Delete Crane Track");
    public static final PropertyKey LABEL_EDIT_CRANE_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_CRANE_TRACK", "Edit Crane Track...");
    /**
     * Unlike most crane track labels, this one has no trailing dots.
     */
    public static final PropertyKey LABEL_ANCHOR_CRANE_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_ANCHOR_CRANE_TRACK", "Anchor Crane Track");
    public static final PropertyKey LABEL_ADD_BERTH = PropertyKeyFactory.keyWithFormat("LABEL_ADD_BERTH", "Add Berth...");
    public static final PropertyKey LABEL_EDIT_BERTH = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_BERTH", "Edit Berth...");
    public static final PropertyKey LABEL_DELETE_BERTH = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_BERTH", "Delete Berth");
    /**
     * Last of the berth labels; berth markers have a separate set further down.
     */
    public static final PropertyKey LABEL_CLONE_BERTH = PropertyKeyFactory.keyWithFormat("LABEL_CLONE_BERTH", "Clone Berth...");

    /**
     * Dialog title for the image upload. The prompt text inside it is the next key.
     */
    public static final PropertyKey DIALOG_MAP_IMAGE_UPDATE = PropertyKeyFactory.keyWithFormat("DIALOG_MAP_IMAGE_UPDATE", "Image Upload");
    /**
     * Prompt shown with the image upload title; it has no placeholder for a file name.
     */
    public static final PropertyKey MAP_IMAGE_UPDATE = PropertyKeyFactory.keyWithFormat("MAP_IMAGE_UPDATE", "Specify the image file located in your file system");
    /**
     * Plain title text; the window title with a model name is a separate key that takes {0}.
     */
    public static final PropertyKey DIALOG_YARD_EDITOR = PropertyKeyFactory.keyWithFormat("DIALOG_YARD_EDITOR", "Yard Editor");
    public static final PropertyKey DIALOG_SCAN_YARD_SECTIONS = PropertyKeyFactory.keyWithFormat("DIALOG_SCAN_YARD_SECTIONS", "Scan Yard Sections");
    public static final PropertyKey DIALOG_SCAN_SELECTED_UNITS = PropertyKeyFactory.keyWithFormat("DIALOG_SCAN_SELECTED_UNITS", "Scan Selected Units");
    public static final PropertyKey LABEL_ADD_YARD_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_VERTEX", "Add Yard Vertex");
    public static final PropertyKey LABEL_EDIT_YARD_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_YARD_VERTEX", "Edit Yard Vertex...");
    public static final PropertyKey LABEL_DELETE_YARD_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_VERTEX", "Delete Yard Vertex");
    /**
     * {0} is the yard vertex id. The question also warns that linked paths are deleted with the
     * vertex.
     */
    public static final PropertyKey LABEL_DELETE_YARD_VERTEX_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_VERTEX_YESNO", "Are you sure you want to delete yard vertex {0} and path(s) linked to it?");
    public static final PropertyKey LABEL_ADD_YARD_PATH = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_PATH", "Add Yard Path");
    /**
     * {0} is the start vertex and {1} the end vertex. Order matters because the text names a
     * one-way path from {0} to {1}.
     */
    public static final PropertyKey LABEL_DELETE_ONE_WAY_YARD_PATH_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_ONE_WAY_YARD_PATH_YESNO", "Are you sure you want to delete the path from {0} to {1} ?");
    /**
     * Two-way variant. The text says "between {0} and {1}", so swapping the two arguments does not
     * change its meaning.
     */
    public static final PropertyKey LABEL_DELETE_TWO_WAY_YARD_PATH_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_TWO_WAY_YARD_PATH_YESNO", "Are you sure you want to delete the TWO-WAY path between {0} and {1} ?");
    public static final PropertyKey LABEL_DELETE_YARD_PATH = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_PATH", "Delete Path");
    public static final PropertyKey LABEL_ADD_RTG_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_ADD_RTG_VERTEX", "Add RTG Vertex");
    public static final PropertyKey LABEL_EDIT_RTG_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_RTG_VERTEX", "Edit RTG Vertex...");
    public static final PropertyKey LABEL_DELETE_RTG_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_RTG_VERTEX", "Delete RTG Vertex");
    /**
     * RTG counterpart of the yard vertex delete question; {0} is the RTG vertex id.
     */
    public static final PropertyKey LABEL_DELETE_RTG_VERTEX_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_RTG_VERTEX_YESNO", "Are you sure you want to delete RTG vertex {0} and path(s) linked to it?");
    public static final PropertyKey LABEL_ADD_RTG_PATH = PropertyKeyFactory.keyWithFormat("LABEL_ADD_RTG_PATH", "Add RTG Path");
    /**
     * RTG one-way path question, with {0} as the start and {1} as the end vertex.
     */
    public static final PropertyKey LABEL_DELETE_ONE_WAY_RTG_PATH_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_ONE_WAY_RTG_PATH_YESNO", "Are you sure you want to delete the RTG path from {0} to {1} ?");
    /**
     * RTG two-way path question; the two vertices are interchangeable in this wording.
     */
    public static final PropertyKey LABEL_DELETE_TWO_WAY_RTG_PATH_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_TWO_WAY_RTG_PATH_YESNO", "Are you sure you want to delete the TWO-WAY RTG path between {0} and {1} ?");
    public static final PropertyKey LABEL_DELETE_RTG_PATH = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_RTG_PATH", "Delete RTG Path");
    /**
     * Action label with no arguments; the confirmation question for the reverse conversion is the
     * next key.
     */
    public static final PropertyKey LABEL_CONVERT_TO_ONE_WAY_PATH = PropertyKeyFactory.keyWithFormat("LABEL_CONVERT_TO_ONE_WAY_PATH", "Convert to one-way");
    /**
     * {0} is the start and {1} the end of the existing path that would become two-way.
     */
    public static final PropertyKey LABEL_CONVERT_PATH_TO_TWO_WAY_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_CONVERT_PATH_TO_TWO_WAY_YESNO", "Are you sure you want to convert path from {0} to {1} as TWO-WAY path?");
    public static final PropertyKey LABEL_CONVERT_TO_TWO_WAY_PATH = PropertyKeyFactory.keyWithFormat("LABEL_CONVERT_TO_TWO_WAY_PATH", "Convert to two-way");
    /**
     * Single toggle label for the yard path. Separate hide and show labels exist further down as
     * well.
     */
    public static final PropertyKey LABEL_SHOW_HIDE_YARD_PATH = PropertyKeyFactory.keyWithFormat("LABEL_SHOW_HIDE_YARD_PATH", "Show/Hide Yard Path");
    public static final PropertyKey LABEL_SHOW_HIDE_RTG_PATH = PropertyKeyFactory.keyWithFormat("LABEL_SHOW_HIDE_RTG_PATH", "Show/Hide RTG Path");
    /**
     * Prompt for choosing the compiled yard file; it takes no file name.
     */
    public static final PropertyKey LABEL_SPECIFY_COMPILED_YARD_FILE = PropertyKeyFactory.keyWithFormat("LABEL_SPECIFY_COMPILED_YARD_FILE", "Specify the compiled yard file located in your file system");
    public static final PropertyKey LABEL_SPECIFY_BERTHS_TEXT_FILE = PropertyKeyFactory.keyWithFormat("LABEL_SPECIFY_BERTHS_TEXT_FILE", "Specify the berths text file located on your file system");
    /**
     * Progress text for the import, with no placeholder for file name or progress.
     */
    public static final PropertyKey LABEL_IMPORTING_YARD_FILE = PropertyKeyFactory.keyWithFormat("LABEL_IMPORTING_YARD_FILE", "Importing Yard File...");
    public static final PropertyKey LABEL_EXPORTING_COMPILED_YARD_FILE = PropertyKeyFactory.keyWithFormat("LABEL_EXPORTING_COMPILED_YARD_FILE", "Exporting Compiled Yard File...");
    public static final PropertyKey LABEL_EXPORTING_BERTHS_TEXT_FILE = PropertyKeyFactory.keyWithFormat("LABEL_EXPORTING_BERTHS_TEXT_FILE", "Exporting Berths Text File...");
    public static final PropertyKey LABEL_DELETE_REFERENCE_POINTS = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_REFERENCE_POINTS", "Delete Reference Points");
    /**
     * Fixed confirmation that refers to "this yard model" without naming it, so no argument is
     * needed.
     */
    public static final PropertyKey LABEL_DELETE_REFERENCE_POINTS_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_REFERENCE_POINTS_YESNO", "Are you sure you want to delete the reference points for this yard model?");
    public static final PropertyKey LABEL_DRAW_YARD_PERIMETER = PropertyKeyFactory.keyWithFormat("LABEL_DRAW_YARD_PERIMETER", "Draw Yard Perimeter");
    /**
     * {0} is whatever description of the item the caller supplies, inserted as given.
     */
    public static final PropertyKey LABEL_DELETE_BIN_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_BIN_YESNO", "Are you sure you want to delete {0}?");
    public static final PropertyKey LABEL_ADD_YARD_SECTIONS = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_SECTIONS", "Add Yard Sections...");
    public static final PropertyKey LABEL_EDIT_YARD_SECTIONS = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_YARD_SECTIONS", "Edit Yard Sections...");
    public static final PropertyKey LABEL_ADD_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_ADD_TRACK", "Add Track...");
    public static final PropertyKey LABEL_EDIT_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_TRACK", "Edit Track...");
    /**
     * A lowercase fragment starting with "the" and without a placeholder, so it reads as part of a
     * sentence rather than a whole one.
     */
    public static final PropertyKey LABEL_IMPORTED_YARD_MODEL = PropertyKeyFactory.keyWithFormat("LABEL_IMPORTED_YARD_MODEL", "the imported yard model");
    public static final PropertyKey LABEL_RESET_GEOMETRIES = PropertyKeyFactory.keyWithFormat("LABEL_RESET_GEOMETRIES", "Reset Geometries");
    /**
     * {0} appears twice in the text. Both occurrences are filled from the same first argument, so
     * a single value names the item in the question and again in the "No" explanation.
     */
    public static final PropertyKey LABEL_RESET_GEOMETRIES_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_RESET_GEOMETRIES_YESNO", "Do you want to reset the geometries for {0}? Choose Yes if you are going to define new spatial geometries. Choose No if you are going to use {0}'s existing geometries.");
    public static final PropertyKey LABEL_REGEN_GEOMETRIES = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_GEOMETRIES", "Regenerate Geometries");
    /**
     * {0} names the item whose geometries are to be regenerated.
     */
    public static final PropertyKey LABEL_REGEN_GEOMETRIES_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_GEOMETRIES_YESNO", "Are you sure you want to regenerate the geometries for {0}?");
    public static final PropertyKey LABEL_REGEN_XPS_DISPLAY_GEOMETRIES = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_XPS_DISPLAY_GEOMETRIES", "Regen XPS Display Geometries");
    /**
     * {0} is the track plan name; this question is specific to track plans, unlike the general
     * regenerate-geometries question above.
     */
    public static final PropertyKey LABEL_REGEN_XPS_DISPLAY_GEOMETRIES_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_XPS_DISPLAY_GEOMETRIES_YESNO", "Are you sure you want to regenerate the XPS display geometries for the Track Plan {0}?");
    public static final PropertyKey LABEL_REGEN_BINNAMES = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_BINNAMES", "Regenerate Names");
    /**
     * {0} is the item whose name and its children's names are regenerated.
     */
    public static final PropertyKey LABEL_REGEN_BINNAMES_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_BINNAMES_YESNO", "Are you sure you want to regenerate the names for {0} and it's children?");
    /**
     * Short nouns with no placeholders begin here: track plan, stack block, non-stack block and
     * berth.
     */
    public static final PropertyKey LABEL_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("LABEL_TRACK_PLAN", "Track Plan");
    public static final PropertyKey LABEL_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_STACK_BLOCK", "Stack Block");
    public static final PropertyKey LABEL_NON_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_NON_STACK_BLOCK", "Non-Stack Block");
    public static final PropertyKey LABEL_BERTH = PropertyKeyFactory.keyWithFormat("LABEL_BERTH", "Berth");
    /**
     * Anchor label for yard blocks; it has dots, unlike the crane track anchor label.
     */
    public static final PropertyKey LABEL_ANCHOR_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("LABEL_ANCHOR_YARD_BLOCK", "Anchor Yard Block...");
    /**
     * {0} names the kind of item. With "Berth" the text reads "Add new or existing Berth?".
     */
    public static final PropertyKey LABEL_ADD_NEW_EXISTING = PropertyKeyFactory.keyWithFormat("LABEL_ADD_NEW_EXISTING", "Add new or existing {0}?");
    /**
     * The three one-word labels here, Add, New and Existing, have no placeholders.
     */
    public static final PropertyKey LABEL_ADD = PropertyKeyFactory.keyWithFormat("LABEL_ADD", "Add");
    public static final PropertyKey LABEL_NEW = PropertyKeyFactory.keyWithFormat("LABEL_NEW", "New");
    public static final PropertyKey LABEL_EXISTING = PropertyKeyFactory.keyWithFormat("LABEL_EXISTING", "Existing");
    /**
     * Add, update and delete labels for yard path connections follow as a set of three.
     */
    public static final PropertyKey LABEL_ADD_YARD_PATH_CONNECTION = PropertyKeyFactory.keyWithFormat("LABEL_ADD_YARD_PATH_CONNECTION", "Add Yard Path Connection");
    public static final PropertyKey LABEL_UPDATE_YARD_PATH_CONNECTION = PropertyKeyFactory.keyWithFormat("LABEL_UPDATE_YARD_PATH_CONNECTION", "Update Yard Path Connection");
    public static final PropertyKey LABEL_DELETE_YARD_PATH_CONNECTION = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_PATH_CONNECTION", "Delete Yard Path Connection");
    /**
     * The two words in this question match the labels of the next two keys, Ingress and Egress.
     */
    public static final PropertyKey LABEL_ADD_INGRESS_OR_EGRESS_CONNECTION = PropertyKeyFactory.keyWithFormat("LABEL_ADD_INGRESS_OR_EGRESS_CONNECTION", "Add ingress or egress connection?");
    public static final PropertyKey LABEL_INGRESS = PropertyKeyFactory.keyWithFormat("LABEL_INGRESS", "Ingress");
    public static final PropertyKey LABEL_EGRESS = PropertyKeyFactory.keyWithFormat("LABEL_EGRESS", "Egress");
    /**
     * {0} is the connection kind and {1} the item it belongs to. For example, "ingress" and a
     * block name give "...delete the ingress path connection for ...?".
     */
    public static final PropertyKey LABEL_DELETE_YARD_PATH_CONNECTION_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_PATH_CONNECTION_YESNO", "Are you sure you want to delete the {0} path connection for {1}?");
    public static final PropertyKey LABEL_CREATE_ROW_VERTICES_AND_PATHS = PropertyKeyFactory.keyWithFormat("LABEL_CREATE_ROW_VERTICES_AND_PATHS", "Create Row Vertices and Paths");
    public static final PropertyKey LABEL_DELETE_ROW_VERTICES_AND_PATHS = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_ROW_VERTICES_AND_PATHS", "Delete Row Vertices and Paths");
    /**
     * Fixed label with no placeholder for any range value.
     */
    public static final PropertyKey LABEL_ADD_REEFER_MONITOR_RANGE = PropertyKeyFactory.keyWithFormat("LABEL_ADD_REEFER_MONITOR_RANGE", "Add Reefer Monitor Range");
    /**
     * Prompt for choosing a CSV file of bin names; it takes no file name.
     */
    public static final PropertyKey LABEL_SPECIFY_BIN_NAME_CSV_FILE = PropertyKeyFactory.keyWithFormat("LABEL_SPECIFY_BIN_NAME_CSV_FILE", "Specify the CSV file containing the bin names located in your file system");
    /**
     * No arguments; the text gives the reason the view is not shown but not the URL.
     */
    public static final PropertyKey LABEL_VIEW_CANNOT_BE_DISPLAYED_APPLICATION_URL = PropertyKeyFactory.keyWithFormat("LABEL_VIEW_CANNOT_BE_DISPLAYED_APPLICATION_URL", "View cannot be displayed because the application URL cannot be determined.");
    public static final PropertyKey LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD = PropertyKeyFactory.keyWithFormat("LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD", "Apply Yard Model Changes To Yard");
    /**
     * {0} is the target yard. Under MessageFormat, a numeric id passed here would be grouped like
     * any other number.
     */
    public static final PropertyKey LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD_YES_NO = PropertyKeyFactory.keyWithFormat("LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD_YES_NO", "Are you sure you want to apply this Yard Model to Yard {0}?");
    /**
     * Progress text shown while model changes are applied; no placeholder.
     */
    public static final PropertyKey LABEL_APPLYING_YARD_MODEL_CHANGES = PropertyKeyFactory.keyWithFormat("LABEL_APPLYING_YARD_MODEL_CHANGES", "Applying Yard Model Changes To Yard...");
    public static final PropertyKey LABEL_DELETING_YARD_BIN_MODEL = PropertyKeyFactory.keyWithFormat("LABEL_DELETING_YARD_BIN_MODEL", "Deleting Yard Bin Model...");
    /**
     * Progress text for cloning. Cloning failures have their own keys in the block model cloning
     * group.
     */
    public static final PropertyKey LABEL_CLONING_YARD_BIN_MODEL = PropertyKeyFactory.keyWithFormat("LABEL_CLONING_YARD_BIN_MODEL", "Cloning Yard Bin Model...");
    public static final PropertyKey LABEL_SET_GPS_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_SET_GPS_MARKER", "Set GPS Marker");
    public static final PropertyKey LABEL_CLEAR_GPS_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_CLEAR_GPS_MARKER", "Clear GPS Markers");
    /**
     * The format keeps a space before the question mark; it takes no arguments.
     */
    public static final PropertyKey LABEL_CLEAR_GPS_MARKERS_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_CLEAR_GPS_MARKERS_YESNO", "Do you want to clear the GPS markers ?");
    public static final PropertyKey LABEL_ADD_TZ_ASSOCIATION = PropertyKeyFactory.keyWithFormat("LABEL_ADD_TZ_ASSOCIATION", "Add Transfer Zone Association");
    public static final PropertyKey LABEL_UPDATE_TZ_ASSOCIATION = PropertyKeyFactory.keyWithFormat("LABEL_UPDATE_TZ_ASSOCIATION", "Update Transfer Zone Association");
    public static final PropertyKey LABEL_DELETE_TZ_ASSOCIATION = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_TZ_ASSOCIATION", "Delete Transfer Zone Association");
    /**
     * {0} and {1} are the two sides of the transfer zone association being deleted.
     */
    public static final PropertyKey LABEL_DELETE_TZ_ASSOCIATION_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_TZ_ASSOCIATION_YESNO", "Are you sure you want to delete the transfer zone association between {0} and {1}?");
    public static final PropertyKey LABEL_EDIT_ORIGIN_TRANSFORM = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_ORIGIN_TRANSFORM", "Edit Origin Transform");
    public static final PropertyKey LABEL_DELETE_ORIGIN_TRANSFORM = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_ORIGIN_TRANSFORM", "Delete Origin Transform");
    /**
     * {0} is the id of the origin transform to be deleted.
     */
    public static final PropertyKey LABEL_DELETE_ORIGIN_TRANSFORM_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_ORIGIN_TRANSFORM_YESNO", "Are you sure you want to delete the origin transform {0}?");
    /**
     * {0} is the origin transform id that is already in use.
     */
    public static final PropertyKey LABEL_DUPLICATE_ORIGIN_TRANSFORM = PropertyKeyFactory.keyWithFormat("LABEL_DUPLICATE_ORIGIN_TRANSFORM", "Duplicate Origin Transform with id {0}");
    public static final PropertyKey LABEL_GENERATE_PATH_SPACES = PropertyKeyFactory.keyWithFormat("LABEL_GENERATE_PATH_SPACES", "Generate Path Spaces");
    public static final PropertyKey DUPLICATE_BERTH_MODEL_FOR_COMPLEX = PropertyKeyFactory.keyWithFormat("DUPLICATE_BERTH_MODEL_FOR_COMPLEX", "Berth Model {1} already exists for Complex {2}.");
    public static final PropertyKey LABEL_ADD_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_ADD_BERTH_MARKER", "Add Berth Marker");
    public static final PropertyKey LABEL_CLONE_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_CLONE_BERTH_MARKER", "Clone Berth Marker...");
    public static final PropertyKey LABEL_EDIT_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_BERTH_MARKER", "Edit Berth Marker...");
    public static final PropertyKey LABEL_DELETE_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_BERTH_MARKER", "Delete Berth Marker");
    /**
     * {0} is the berth marker name.
     */
    public static final PropertyKey LABEL_DELETE_BERTH_MARKER_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_BERTH_MARKER_YESNO", "Are you sure you want to delete the berth marker {0}?");
    /**
     * List labels for vertices, yard blocks and berth markers begin here. The matching window
     * titles further down add " - {0}".
     */
    public static final PropertyKey LABEL_LIST_NULL_SPATIAL_VERTICES = PropertyKeyFactory.keyWithFormat("LABEL_LIST_NULL_SPATIAL_VERTICES", "Unspecified Vertices");
    public static final PropertyKey LABEL_LIST_NULL_SPATIAL_YARD_BLOCKS = PropertyKeyFactory.keyWithFormat("LABEL_LIST_NULL_SPATIAL_YARD_BLOCKS", "Unspecified Yard Blocks");
    public static final PropertyKey LABEL_LIST_NULL_SPATIAL_BERTH_MARKERS = PropertyKeyFactory.keyWithFormat("LABEL_LIST_NULL_SPATIAL_BERTH_MARKERS", "Unspecified Berth Markers");

    // Rich client messages
    public static final PropertyKey CANNOT_DELETE_ASSIGNED_PRESTAGE_GROUP = PropertyKeyFactory.keyWithFormat("CANNOT_DELETE_ASSIGNED_PRESTAGE_GROUP", "Cannot delete prestage group {0}, it has been assigned at least one rail track.");
    /**
     * {0} is the prestage group and {1} the track plan it already belongs to.
     */
    public static final PropertyKey DUPLICATE_PRESTAGE_GROUP = PropertyKeyFactory.keyWithFormat("DUPLICATE_PRESTAGE_GROUP", "Prestage group {0} already exists for the Track plan {1}.");
    /**
     * {0} is the maximum number of prestage locations. A count above 999 would print grouped, for
     * example 1,000, under MessageFormat.
     */
    public static final PropertyKey CANNOT_ADD_MORE_THAN_MAX_ALLOWED_PRESTAGE_LOCATIONS = PropertyKeyFactory.keyWithFormat("CANNOT_ADD_MORE_THAN_MAX_ALLOWED_PRESTAGE_LOCATIONS", "You cannot create more than {0} Prestage Locations.");
    /**
     * Label ending in dots; no placeholder.
     */
    public static final PropertyKey LABEL_EDIT_LOGICAL_BLOCKS = PropertyKeyFactory.keyWithFormat("LABEL_EDIT_LOGICAL_BLOCKS", "Edit Logical Blocks...");
    /**
     * {0} is the block and {1} the section. With "A1" and "03" it reads "Block A1, Section 03";
     * passing strings keeps leading zeros that a number would lose.
     */
    public static final PropertyKey LABEL_BLOCK_SECTION = PropertyKeyFactory.keyWithFormat("LABEL_BLOCK_SECTION", "Block {0}, Section {1}");
    /**
     * Same as the block-section label plus {2} in parentheses. With "A1", "03" and "X" it reads
     * "Block A1, Section 03 (X)".
     */
    public static final PropertyKey LABEL_BLOCK_SECTION_ALT = PropertyKeyFactory.keyWithFormat("LABEL_BLOCK_SECTION_ALT", "Block {0}, Section {1} ({2})");

    // Window titles
    public static final PropertyKey YARD_EDITOR_TITLE = PropertyKeyFactory.keyWithFormat("YARD_EDITOR_TITLE", "Yard Editor - {0}");

    // Labels
    public static final PropertyKey LABEL_YARD_PATH_ID_WITH_GKEY = PropertyKeyFactory.keyWithFormat("LABEL_YARD_PATH_ID_WITH_GKEY", "Path from {0} to {1}, gkey {2}");

    // Various messages
    public static final PropertyKey PATH_SPACE_GENERATION_DONE = PropertyKeyFactory.keyWithFormat("PATH_SPACE_GENERATION_DONE", "Yard path space generation completed.");
    /**
     * {0} follows a dash, producing a title such as "Unspecified Vertices - <model>". It matches
     * the list label without a placeholder above.
     */
    public static final PropertyKey LABEL_NULL_SPATIAL_VERTICES_LIST_TITLE = PropertyKeyFactory.keyWithFormat("LABEL_NULL_SPATIAL_VERTICES_LIST_TITLE", "Unspecified Vertices - {0}");
    /**
     * Title form of the yard block list label, with {0} placed after " - ".
     */
    public static final PropertyKey LABEL_NULL_SPATIAL_BLOCKS_LIST_TITLE = PropertyKeyFactory.keyWithFormat("LABEL_NULL_SPATIAL_BLOCKS_LIST_TITLE", "Unspecified Yard Blocks - {0}");
    /**
     * Title form of the berth marker list label; {0} follows the dash.
     */
    public static final PropertyKey LABEL_NULL_SPATIAL_BERTH_MARKERS_LIST_TITLE = PropertyKeyFactory.keyWithFormat("LABEL_NULL_SPATIAL_BERTH_MARKERS_LIST_TITLE", "Unspecified Berth Markers - {0}");
    /**
     * Short heading with no placeholder; the detailed question is the next key.
     */
    public static final PropertyKey LABEL_DUPLICATE_VERTEX = PropertyKeyFactory.keyWithFormat("LABEL_DUPLICATE_VERTEX", "Duplicate vertex");
    /**
     * {0} is the vertex id and {1} the yard model. The embedded \n line break puts the Ok/Cancel
     * instruction on its own line.
     */
    public static final PropertyKey LABEL_MOVE_EXISTING_NODE = PropertyKeyFactory.keyWithFormat("LABEL_MOVE_EXISTING_NODE", "Vertex {0} already exists for the yard model {1}, do you want to move the existing vertex and related paths to specified location?\nPress 'Ok' to continue, 'Cancel' to change vertex id.");

    // Tooltips
    public static final PropertyKey TOOLTIP_SET_REFERENCE_POINT = PropertyKeyFactory.keyWithFormat("TOOLTIP_SET_REFERENCE_POINT", "Set reference point");
    /**
     * Tooltip texts from here are short sentence-case phrases with no placeholders.
     */
    public static final PropertyKey TOOLTIP_SET_ANCHOR_ORIGIN = PropertyKeyFactory.keyWithFormat("TOOLTIP_SET_ANCHOR_ORIGIN", "Set origin");
    public static final PropertyKey TOOLTIP_DRAW_YARD_PERIMETER = PropertyKeyFactory.keyWithFormat("TOOLTIP_DRAW_YARD_PERIMETER", "Draw yard perimeter");
    public static final PropertyKey TOOLTIP_CREATE_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("TOOLTIP_CREATE_STACK_BLOCK", "Create stack block");
    public static final PropertyKey TOOLTIP_CREATE_NON_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("TOOLTIP_CREATE_NON_STACK_BLOCK", "Create non-stack block");
    public static final PropertyKey TOOLTIP_CREATE_TRACK_PLAN = PropertyKeyFactory.keyWithFormat("TOOLTIP_CREATE_TRACK_PLAN", "Create track plan");
    public static final PropertyKey TOOLTIP_CREATE_BERTH = PropertyKeyFactory.keyWithFormat("TOOLTIP_CREATE_BERTH", "Create berth");
    public static final PropertyKey TOOLTIP_MODIFY_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("TOOLTIP_MODIFY_YARD_BLOCK", "Modify yard block");
    /**
     * General hover tooltip, not tied to one feature type.
     */
    public static final PropertyKey TOOLTIP_HOVER = PropertyKeyFactory.keyWithFormat("TOOLTIP_HOVER", "Hover over a feature");
    public static final PropertyKey TOOLTIP_DRAW_YARD_PATH = PropertyKeyFactory.keyWithFormat("TOOLTIP_DRAW_YARD_PATH", "Draw path");
    public static final PropertyKey TOOLTIP_DRAW_YARD_VERTEX = PropertyKeyFactory.keyWithFormat("TOOLTIP_DRAW_YARD_VERTEX", "Draw vertex");
    /**
     * Last of the tooltips; no placeholder for which vertex.
     */
    public static final PropertyKey TOOLTIP_MOVE_YARD_VERTEX = PropertyKeyFactory.keyWithFormat("TOOLTIP_MOVE_YARD_VERTEX", "Move vertex");

    // Error messages
    public static final PropertyKey CANNOT_CREATE_ROW_VERTICES_PATHS_FOR_SAME_BLOCK_VERTEX = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_ROW_VERTICES_PATHS_FOR_SAME_BLOCK_VERTEX", "Cannot create row vertices or paths for a block with the same ingress/egress vertex. Please define separate ingress and egress vertices for the block.");
    /**
     * Fixed text stating that the block's ingress and egress vertices must be joined by a path
     * before row vertices or paths can be created.
     */
    public static final PropertyKey CANNOT_CREATE_ROW_VERTICES_PATHS_BLOCK_VERTICES_NOT_CONNECTED = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_ROW_VERTICES_PATHS_BLOCK_VERTICES_NOT_CONNECTED", "Cannot create row vertices or paths when the block's ingress and egress vertices aren't connected by a path. Please define a path between the block ingress and egress vertices.");
    /**
     * Fixed text for a block without an ingress vertex. The egress case is the next key.
     */
    public static final PropertyKey CANNOT_CREATE_ROW_VERTICES_PATHS_INGRESS_VERTEX_UNDEFINED = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_ROW_VERTICES_PATHS_INGRESS_VERTEX_UNDEFINED", "Cannot create row vertices or paths. Please define ingress vertex for the block.");
    /**
     * Egress counterpart of the previous key; it also takes no arguments.
     */
    public static final PropertyKey CANNOT_CREATE_ROW_VERTICES_PATHS_EGRESS_VERTEX_UNDEFINED = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_ROW_VERTICES_PATHS_EGRESS_VERTEX_UNDEFINED", "Cannot create row vertices or paths. Please define egress vertex for the block.");
    /**
     * {0} is the stack block and {1} the prestage group that already holds a location for it.
     */
    public static final PropertyKey DUPLICATE_PRESTAGE_LOCATION = PropertyKeyFactory.keyWithFormat("DUPLICATE_PRESTAGE_LOCATION", "Prestage location with stack block {0} already exists for the Prestage group {1}.");
    /**
     * {0} is the class with no defined copy order. The text begins with "Programming Error:",
     * which distinguishes it from user-facing validation messages.
     */
    public static final PropertyKey CLASS_NOT_DEFINED_IN_COPY_HIERARCHY = PropertyKeyFactory.keyWithFormat("CLASS_NOT_DEFINED_IN_COPY_HIERARCHY", "Programming Error: Copy order for Class {0} not defined.");
    /**
     * {0} and {1} are the two distinct classes and {2} the position value they share. For example,
     * 5 as {2} reads "...both had a position value of 5".
     */
    public static final PropertyKey UNIDENTICAL_CLASSES_HAVE_EQUAL_POSITION_VALUE = PropertyKeyFactory.keyWithFormat("UNIDENTICAL_CLASSES_HAVE_EQUAL_POSITION_VALUE", "Programming Error: Classes {0} and {1} are not equal but both had a position value of {2}");
    /**
     * {0} is the berth marker name and {1} its type. A duplicate here means the same name and type
     * together.
     */
    public static final PropertyKey DUPLICATE_BERTH_MARKER_NAME_TYPE = PropertyKeyFactory.keyWithFormat("DUPLICATE_BERTH_MARKER_NAME_TYPE", "Duplicate berth marker found with name {0} and type {1}.");
    /**
     * {0} is the rail track name and {1} the track plan; duplicates are judged per plan.
     */
    public static final PropertyKey DUPLICATE_TRACK_WITH_NAME_AND_PLAN = PropertyKeyFactory.keyWithFormat("DUPLICATE_TRACK_WITH_NAME_AND_PLAN", "Duplicate track found with name {0} and track plan {1}.");
    /**
     * Crane track counterpart of the rail track duplicate key, with the same name-then-plan
     * argument order.
     */
    public static final PropertyKey DUPLICATE_CRANE_TRACK_WITH_NAME_AND_PLAN = PropertyKeyFactory.keyWithFormat("DUPLICATE_CRANE_TRACK_WITH_NAME_AND_PLAN", "Duplicate crane track found with name {0} and track plan {1}.");
    /**
     * {0} is the yard whose reference points are missing; the text directs the user to the Yard
     * Editor.
     */
    public static final PropertyKey CANNOT_FIND_YARD_REFERENCE_POINTS = PropertyKeyFactory.keyWithFormat("CANNOT_FIND_YARD_REFERENCE_POINTS", "The reference points for the yard {0} are not defined. Please use the Yard Editor to define reference points for the yard.        ");

    // Other labels
    public static final PropertyKey LABEL_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_RAIL_TRACK", "Rail Track");
    /**
     * Noun label for crane tracks, paired with the rail track label above it.
     */
    public static final PropertyKey LABEL_CRANE_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_CRANE_TRACK", "Crane Track");
    public static final PropertyKey LABEL_VERTEX_ID_GENERATION = PropertyKeyFactory.keyWithFormat("LABEL_VERTEX_ID_GENERATION", "Vertex ID generation");
    /**
     * No placeholder; the text ends with a colon and does not itself describe the failure.
     */
    public static final PropertyKey LABEL_VERTEX_ID_GENERATION_FAILED = PropertyKeyFactory.keyWithFormat("LABEL_VERTEX_ID_GENERATION_FAILED", "Vertex ID generation failed:");
    public static final PropertyKey LABEL_CASCADE_NAME_TABLE_TO_BINS_YES_NO = PropertyKeyFactory.keyWithFormat("LABEL_CASCADE_NAME_TABLE_TO_BINS_YES_NO", "Are you sure you want to cascade change in bin name table names to owning bin names?");
    public static final PropertyKey LABEL_REGEN_SLOT_NAMES = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_SLOT_NAMES", "Regenerate Slot Names");
    /**
     * Model-wide counterpart of the per-item regenerate names question; it takes no argument.
     */
    public static final PropertyKey LABEL_REGEN_ALL_BINNAMES_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_REGEN_ALL_BINNAMES_YESNO", "Are you sure you want to regenerate name of all bins in the yard model?");
    public static final PropertyKey LABEL_BIN_NAME_GENERATION_DONE = PropertyKeyFactory.keyWithFormat("LABEL_BIN_NAME_GENERATION_DONE", "Bin name generation is completed successfully");
    /**
     * Failure text with no placeholder for the cause.
     */
    public static final PropertyKey LABEL_BIN_NAME_GENERATION_FAILED = PropertyKeyFactory.keyWithFormat("LABEL_BIN_NAME_GENERATION_FAILED", "Bin name generation failed");

    public static final PropertyKey LABEL_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_BERTH_MARKER", "Berth Marker");
    /**
     * Fixed text with no argument naming the model concerned.
     */
    public static final PropertyKey YARD__NO_POLYGON_FOR_MODEL = PropertyKeyFactory.keyWithFormat("YARD__NO_POLYGON_FOR_MODEL", "Yard model does not have yard perimeter and is unusable by XPS. Please define yard perimeter.");

    public static final PropertyKey YARD__INVALID_YARD_MODEL = PropertyKeyFactory.keyWithFormat("YARD__INVALID_YARD_MODEL", "Invalid Yard Model");
    public static final PropertyKey YARD__NOT_READY_FOR_USE_BY_XPS = PropertyKeyFactory.keyWithFormat("YARD__NOT_READY_FOR_USE_BY_XPS", "This Yard Model is not ready for use by XPS. Please use the yard editor to complete the model.");
    /**
     * Takes no arguments; the text describes a model whose owning yard is null.
     */
    public static final PropertyKey YARD__YBM_OWNING_YARD_NULL = PropertyKeyFactory.keyWithFormat("YARD__YBM_OWNING_YARD_NULL", "Illegal Operation: Owning yard of this yard model is null.");
    /**
     * {0} is the owning yard id and {1} the yard model name, in that order. Swapping them would
     * make the message name the wrong value.
     */
    public static final PropertyKey YARD__YBM_NAME_YRD_ID_MISMATCH = PropertyKeyFactory.keyWithFormat("YARD__YBM_NAME_YRD_ID_MISMATCH", "The Owning Yard Id {0} does not match the Yard Model Name {1}. You will have problems starting XPS with this yard model.");


    public static final PropertyKey LABEL_PLACE_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("LABEL_PLACE_RAIL_TRACK", "Place Rail Track");
    /**
     * Placement action label with no arguments, like the rail track one before it.
     */
    public static final PropertyKey LABEL_PLACE_BERTH_MARKER = PropertyKeyFactory.keyWithFormat("LABEL_PLACE_BERTH_MARKER", "Place Berth Marker");

    /**
     * No placeholder, so the text does not list which stack blocks lack a section.
     */
    public static final PropertyKey YARD__MODEL_HAS_EMPTY_STACK_BLOCK = PropertyKeyFactory.keyWithFormat("YARD__MODEL_HAS_EMPTY_STACK_BLOCK", "This Yard Model has Stack Block(s) with no Section. Please add Section to those blocks or delete it.");
    /**
     * Five arguments: the conflicting name, then row index and block for the first section, then
     * row index and block for the second. With "S1", 2, "A", 5, "B" it reads "Name S1 of Yard
     * section with row index 2 of block A conflicts with Yard section with row index 5 of block
     * B."
     */
    public static final PropertyKey DUPLICATE_YARD_SECTION_WITH_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_YARD_SECTION_WITH_NAME", "Name {0} of Yard section with row index {1} of block {2} conflicts with Yard section with row index {3} of block {4}.");
    /**
     * {0} is the row index and {1} the block of the section that has no name.
     */
    public static final PropertyKey YARD_SECTION_NAME_NULL = PropertyKeyFactory.keyWithFormat("YARD_SECTION_NAME_NULL", "Yard section with row index {0} of block {1} has no name.");
    /**
     * {0} is the block, {1} the row index and {2} the column index of the stack without a name.
     */
    public static final PropertyKey YARD_STACK_HAS_NO_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_HAS_NO_NAME", "In block {0}, yard stack with (row, column) index ({1}, {2}) has no Name.");
    /**
     * Same three arguments as the missing-name key, for a missing alternate name.
     */
    public static final PropertyKey YARD_STACK_HAS_NO_ALTERNATE_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_HAS_NO_ALTERNATE_NAME", "In block {0}, yard stack with (row, column) index ({1}, {2}) has no Alternate Name.");
    /**
     * Seven arguments: the name, then row, column and block of the first stack, then row, column
     * and block of the second. With "A0102", 1, 2, "A", 3, 4, "B" it reads "...(row, column) index
     * (1, 2) of block A conflicts with ... (3, 4) of block B."
     */
    public static final PropertyKey DUPLICATE_YARD_STACK_WITH_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_YARD_STACK_WITH_NAME", "Name {0} of Yard stack with (row, column) index ({1}, {2}) of block {3} conflicts with Name of Yard stack with (row, column) index ({4}, {5}) of block {6}.");

    //Block Model Cloning Progress
    public static final PropertyKey BIN_CLONING_COMPLETED_WITH_ERRORS = PropertyKeyFactory.keyWithFormat("BIN_CLONING_COMPLETED_WITH_ERRORS", "Bin cloning completed with some errors, please fix it.");
    /**
     * Short failure heading with no placeholder for the cause.
     */
    public static final PropertyKey YARD_MODEL_CLONING_FAILED = PropertyKeyFactory.keyWithFormat("YARD_MODEL_CLONING_FAILED", "Yard Model Cloning Failed");

    // Import & Yard File Validation
    public static final PropertyKey IMPORT_YARD_FILE_FAILED = PropertyKeyFactory.keyWithFormat("IMPORT_YARD_FILE_FAILED", "*** Import process failed with following errors, please resolve them. After fixing all errors, create a new yard model and try again ***");
    /**
     * No arguments.
     */
    public static final PropertyKey LABEL_PREVIEW_MODE = PropertyKeyFactory.keyWithFormat("LABEL_PREVIEW_MODE", "Preview Mode");
    public static final PropertyKey LABEL_VALIDATE_YARD_MODEL = PropertyKeyFactory.keyWithFormat("LABEL_VALIDATE_YARD_MODEL", "Validate Yard Model");
    /**
     * The completion text for validation reports only that no duplicates were found.
     */
    public static final PropertyKey VALIDATE_YARD_MODEL_DONE = PropertyKeyFactory.keyWithFormat("VALIDATE_YARD_MODEL_DONE", "No duplicates found.");
    /**
     * Has no trailing punctuation and no placeholder for which yard.
     */
    public static final PropertyKey LABEL_DELETE_YARD_BIN_MODEL_DESCENDANTS_YESNO = PropertyKeyFactory.keyWithFormat("LABEL_DELETE_YARD_BIN_MODEL_DESCENDANTS_YESNO", "Compiled yard already exists. Are you sure you want to replace the existing compiled yard");
    /**
     * Fixed text naming both forbidden leading characters; nothing is substituted.
     */
    public static final PropertyKey VERTEX_ID_CAN_NOT_START_WITH_PLUS_OR_MINUS = PropertyKeyFactory.keyWithFormat("VERTEX_ID_CAN_NOT_START_WITH_PLUS_OR_MINUS", "Vertex Id cannot start with + or -");

    /**
     * {0} receives the affected blocks as one argument. A caller listing several blocks joins them
     * into a single string first.
     */
    public static final PropertyKey COMPILED_YARD_FILE_HAS_BLOCKS_WITH_TYPE_BNAMES3 = PropertyKeyFactory.keyWithFormat("COMPILED_YARD_FILE_HAS_BLOCKS_WITH_TYPE_BNAMES3", "This yard file was not processed because it uses an unsupported feature (#BNAMES 3). Please reload after fixing the following blocks: {0}");
    /**
     * Four arguments: block, row index, column index and the invalid name at {3}.
     */
    public static final PropertyKey YARD_STACK_HAS_INVALID_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_HAS_INVALID_NAME", "In block {0}, stack with (row, column) index ({1}, {2}) has invalid Name {3}; verify respective bin name table.");
    /**
     * Same four-argument layout as the invalid-name key, with {3} holding the invalid alternate
     * name.
     */
    public static final PropertyKey YARD_STACK_HAS_INVALID_ALTERNATE_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_HAS_INVALID_ALTERNATE_NAME", "In block {0}, stack with (row, column) index ({1}, {2}) has invalid Alternate Name {3}; verify respective bin name table.");
    /**
     * Same seven-argument layout as the duplicate-name key, but both sides compare alternate
     * names.
     */
    public static final PropertyKey DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME = PropertyKeyFactory.keyWithFormat("DUPLICATE_YARD_STACK_WITH_ALTERNATE_NAME", "Alternate Name {0} of Yard stack with (row, column) index ({1}, {2}) of block {3} conflicts with Alternate Name of Yard stack with (row, column) index ({4}, {5}) of block {6}.");
    /**
     * Seven arguments: the alternate name of the first stack collides with the plain name of the
     * second.
     */
    public static final PropertyKey YARD_STACK_ALTERNATE_NAME_CONFLICTS_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_ALTERNATE_NAME_CONFLICTS_NAME", "Alternate Name {0} of Yard stack with (row, column) index ({1}, {2}) of block {3} conflicts with Name of Yard stack with (row, column) index ({4}, {5}) of block {6}.");
    /**
     * Mirror of the previous key: the plain name of the first stack collides with the alternate
     * name of the second.
     */
    public static final PropertyKey YARD_STACK_NAME_CONFLICTS_ALTERNATE_NAME = PropertyKeyFactory.keyWithFormat("YARD_STACK_NAME_CONFLICTS_ALTERNATE_NAME", "Name {0} of Yard stack with (row, column) index ({1}, {2}) of block {3} conflicts with Alternate Name of Yard stack with (row, column) index ({4}, {5}) of block {6}.");

    /**
     * Hide and show labels come in pairs from here: blocks, yard path, RTG path and XY axis.
     */
    public static final PropertyKey HIDE_YARD_BLOCKS = PropertyKeyFactory.keyWithFormat("HIDE_YARD_BLOCKS", "Hide Yard Blocks");
    public static final PropertyKey SHOW_YARD_BLOCKS = PropertyKeyFactory.keyWithFormat("SHOW_YARD_BLOCKS", "Show Yard Blocks");
    public static final PropertyKey HIDE_YARD_PATH = PropertyKeyFactory.keyWithFormat("HIDE_YARD_PATH", "Hide Yard Path");
    public static final PropertyKey SHOW_YARD_PATH = PropertyKeyFactory.keyWithFormat("SHOW_YARD_PATH", "Show Yard Path");
    public static final PropertyKey HIDE_RTG_PATH = PropertyKeyFactory.keyWithFormat("HIDE_RTG_PATH", "Hide RTG Path");
    public static final PropertyKey SHOW_RTG_PATH = PropertyKeyFactory.keyWithFormat("SHOW_RTG_PATH", "Show RTG Path");
    public static final PropertyKey HIDE_XY_AXIS = PropertyKeyFactory.keyWithFormat("HIDE_XY_AXIS", "Hide XY Axis");
    public static final PropertyKey SHOW_XY_AXIS = PropertyKeyFactory.keyWithFormat("SHOW_XY_AXIS", "Show XY Axis");
    /**
     * No placeholder for the point that failed to convert.
     */
    public static final PropertyKey ERROR_CALCULATING_XY_FROM_LAT_LONG_POINT = PropertyKeyFactory.keyWithFormat("ERROR_CALCULATING_XY_FROM_LAT_LONG_POINT", "Error calculating XY point from Lat Long Point.");


    /**
     * Confirmation wording for a bin name table that is still in use by stack blocks or sections.
     */
    public static final PropertyKey BIN_NAME_TABLE_HAS_REFERENCES = PropertyKeyFactory.keyWithFormat("BIN_NAME_TABLE_HAS_REFERENCES", "Are you sure you want delete the Bin Name Table? It is being used by Stack Blocks or Sections.");
    /**
     * Same idea as the table question, for a single bin name whose owning table is still
     * referenced.
     */
    public static final PropertyKey BIN_NAME_HAS_REFERENCES = PropertyKeyFactory.keyWithFormat("BIN_NAME_HAS_REFERENCES", "Are you sure you want delete the Bin Name? Its owning Bin Name Table is being used by Stack Blocks or Sections.");


    public static final PropertyKey YARD_MODEL_HAS_NO_PROBLEMS = PropertyKeyFactory.keyWithFormat("YARD_MODEL_HAS_NO_PROBLEMS", "Yard model has no errors.");
    /**
     * Summary line with no detail; any specific problems come from other keys.
     */
    public static final PropertyKey YARD_MODEL_HAS_ERRORS = PropertyKeyFactory.keyWithFormat("YARD_MODEL_HAS_ERRORS", "Yard model has errors.");
    /**
     * Each of the three problem texts here points the user to a named tab where the fix is made.
     */
    public static final PropertyKey STACK_BLOCKS_REFERRING_TO_OBSOLETE_BIN_NAMES = PropertyKeyFactory.keyWithFormat("STACK_BLOCKS_REFERRING_TO_OBSOLETE_BIN_NAMES", "There are stack blocks referring to obsolete Bin Names. Please correct under the Stack Blocks tab.");
    public static final PropertyKey YARD_SECTIONS_REFERRING_TO_OBSOLETE_BIN_NAMES = PropertyKeyFactory.keyWithFormat("YARD_SECTIONS_REFERRING_TO_OBSOLETE_BIN_NAMES", "There are yard sections referring to obsolete Bin Names. Please correct under the Yard Sections tab.");
    public static final PropertyKey BLOCK_NAME_SCHEMES_MISMATCH = PropertyKeyFactory.keyWithFormat("BLOCK_NAME_SCHEMES_MISMATCH", "There are blocks that do not have matching user and internal naming schemes. Please correct under the Block Name Scheme tab.");
    /**
     * A newline, a row of asterisks and a newline, with no placeholders; it is kept as a key so
     * the separator text is looked up like the messages around it.
     */
    public static final PropertyKey MESSAGE_SEPARATOR = PropertyKeyFactory.keyWithFormat("MESSAGE_SEPARATOR", "\n**********************************************************\n");

    /**
     * Argument order here is position first, then yard, unlike the many stowage messages that put
     * the container at {0}.
     */
    public static final PropertyKey YARD_STOW_INVALID_POSITION_IN_YARD = PropertyKeyFactory.keyWithFormat("YARD_STOW_INVALID_POSITION_IN_YARD", "{0} is not a valid position in yard {1}.");
    /**
     * {0} is the container and {1} the position. Most messages that begin "Placement prohibited
     * for container" keep this order.
     */
    public static final PropertyKey YARD_STOW_CONTAINER_FLOATS_NONE_BELOW = PropertyKeyFactory.keyWithFormat("YARD_STOW_CONTAINER_FLOATS_NONE_BELOW", "Placement prohibited for container {0} at {1}, container is floating.");
    public static final PropertyKey YARD_STOW_CTR_FLOATS_ABOVE_ANOTHER_CTR = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_FLOATS_ABOVE_ANOTHER_CTR", "Placement prohibited for container {0} at {1}, container is floating above another container.");
    /**
     * {2} is the container length that the slot does not allow.
     */
    public static final PropertyKey YARD_STOW_CTR_LENGTH_NOT_ALLOWED = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_LENGTH_NOT_ALLOWED", "Placement prohibited for container {0} at {1}, slot does not allow containers of length {2}.");
    /**
     * Same three arguments as the length-not-allowed key, with an added reason about the missing
     * overhangee row.
     */
    public static final PropertyKey YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_LENGTH_NOT_ALLOWED_NO_OVERHANGEE", "Placement prohibited for container {0} at {1}, slot does not allow containers of length {2} since no overhangee row.");

    /**
     * The order is reversed: {0} is the stack position and {1} the container. The paired key below
     * puts the container first.
     */
    public static final PropertyKey YARD_STOW_MEN_WORKING = PropertyKeyFactory.keyWithFormat("YARD_STOW_MEN_WORKING", "Men working at stack position {0}, container {1} cannot be stowed.");
    /**
     * {0} is the container and {1} the position, as in the other "extends to adjacent stack" keys.
     */
    public static final PropertyKey YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_MEN_WORKING_AT_EXTENDS_TO_STACK", "Placement prohibited for container {0} at {1}, it extends to adjacent stack where men are working.");

    /**
     * Position at {0} and container at {1}, like the men-working key; its adjacent-stack partner
     * follows with the order swapped.
     */
    public static final PropertyKey YARD_STOW_BLOCKED_BY_BUILDING = PropertyKeyFactory.keyWithFormat("YARD_STOW_BLOCKED_BY_BUILDING", "There is a building at stack position {0}, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_BUILDING_AT_EXTENDS_TO_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_BUILDING_AT_EXTENDS_TO_STACK", "Placement prohibited for container {0} at {1}, it extends to adjacent stack blocked by a building.");

    /**
     * Roadway pair: this key takes position then container, and the next takes container then
     * position.
     */
    public static final PropertyKey YARD_STOW_BLOCKED_BY_ROADWAY = PropertyKeyFactory.keyWithFormat("YARD_STOW_BLOCKED_BY_ROADWAY", "There is a roadway at stack position {0}, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_ROADWAY_AT_EXTENDS_TO_STACK", "Placement prohibited for container {0} at {1}, it extends to adjacent stack blocked by a roadway.");

    /**
     * Container then position; the reason is that the slot itself is designated an aisle.
     */
    public static final PropertyKey YARD_STOW_STACK_IS_AISLE = PropertyKeyFactory.keyWithFormat("YARD_STOW_STACK_IS_AISLE", "Placement prohibited for container {0} at {1}, it is designated to be an aisle.");
    public static final PropertyKey YARD_STOW_EXTENDS_TO_STACK_AISLE = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXTENDS_TO_STACK_AISLE", "Placement prohibited for container {0} at {1}, it extends to adjacent stack that is designated to be an aisle.");

    /**
     * Light pole pair: position then container here, container then position in the next key.
     */
    public static final PropertyKey YARD_STOW_LIGHT_POLE_AT_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_LIGHT_POLE_AT_STACK", "There is a light pole at position {0}, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_LIGHT_POLE_AT_EXTENDS_TO_STACK", "Placement prohibited for container {0} at {1}, it extends to adjacent stack blocked by a light pole.");

    /**
     * Temporary-block pair with the same swap: position first here, container first in the next
     * key.
     */
    public static final PropertyKey YARD_STOW_STACK_TEMP_BLOCKED = PropertyKeyFactory.keyWithFormat("YARD_STOW_STACK_TEMP_BLOCKED", "The stack position {0} is temporarily blocked, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXTENDS_TO_STACK_TEMP_BLOCKED", "Placement prohibited for container {0} at {1}, it extends to adjacent stack which is temporarily blocked.");

    /**
     * Extended TP pair, following the same position-first then container-first pattern.
     */
    public static final PropertyKey YARD_STOW_STACK_EXTENDED_TP = PropertyKeyFactory.keyWithFormat("YARD_STOW_STACK_EXTENDED_TP", "The stack position {0} is an extended TP, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_EXTENDS_TO_STACK_EXTENDED_TP = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXTENDS_TO_STACK_EXTENDED_TP", "Placement prohibited for container {0} at {1}, it extends to adjacent stack which is an extended TP.");

    /**
     * Fire hydrant pair; this key puts the position at {0}.
     */
    public static final PropertyKey YARD_STOW_FIRE_HYDRANT_AT_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_FIRE_HYDRANT_AT_STACK", "There is a fire hydrant at position {0}, container {1} cannot be stowed.");
    public static final PropertyKey YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_FIRE_HYDRANT_AT_EXTENDS_TO_STACK", "Placement prohibited for container {0} at {1}, it extends to adjacent stack blocked by a fire hydrant.");

    /**
     * Three arguments: stack, container and length. The doubled apostrophe prints 20' once, so the
     * text reads "... is reserved for 20' containers ...".
     */
    public static final PropertyKey YARD_STOW_20_ONLY_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_20_ONLY_STACK", "{0} is reserved for 20'' containers, container {1} of length {2} cannot be stowed.");
    /**
     * Two arguments, container then position, reporting a stack reserved for 20' containers.
     */
    public static final PropertyKey YARD_STOW_CTR_EXTENDS_TO_20_ONLY_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_EXTENDS_TO_20_ONLY_STACK", "Placement prohibited for container {0} at {1}, it extends to a stack reserved for 20' containers.");
    public static final PropertyKey YARD_STOW_CTR_EXTENDS_TO_45_ONLY_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_EXTENDS_TO_45_ONLY_STACK", "Placement prohibited for container {0} at {1}, it extends to a stack reserved for 45' containers.");
    /**
     * Same three arguments as the 20-only key: stack, container and length.
     */
    public static final PropertyKey YARD_STOW_45_ONLY_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_45_ONLY_STACK", "{0} is reserved for 45'' containers, container {1} of length {2} cannot be stowed.");

    /**
     * {0} is the stack, {1} its height limit and {2} the requested tier. With "A01", 4 and 5 it
     * reads "A01 is restricted to 4 high, container placement is prohibited in tier 5."
     */
    public static final PropertyKey YARD_STOW_EXCEEDS_TIER_LIMIT = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXCEEDS_TIER_LIMIT", "{0} is restricted to {1} high, container placement is prohibited in tier {2}.");
    /**
     * Four arguments: the item with the limit, the limit, the container and the requested tier, in
     * that order.
     */
    public static final PropertyKey YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXCEEDS_BIN_MODEL_TIER_LIMIT", "{0} has a tier limit {1} high, {2} cannot be stored in tier {3}.");
    /**
     * Three arguments: container, position and the tier limit of the adjacent stack.
     */
    public static final PropertyKey YARD_STOW_EXCEEDS_ADJACENT_STACK_TIER_LIMIT = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXCEEDS_ADJACENT_STACK_TIER_LIMIT", "Placement prohibited for container {0} at {1}, it extends to a stack restricted to {2} tier high.");

    public static final PropertyKey YARD_STOW_HIGH_CUBE_PROHIBITED = PropertyKeyFactory.keyWithFormat("YARD_STOW_HIGH_CUBE_PROHIBITED", "Placement prohibited for container {0} at {1}, high cube is not allowed.");
    /**
     * Adjacent-stack version of the high-cube prohibition; it takes container then position.
     */
    public static final PropertyKey YARD_STOW_HANGER_STACK_RESTRICTS_HIGH_CUBE = PropertyKeyFactory.keyWithFormat("YARD_STOW_HANGER_STACK_RESTRICTS_HIGH_CUBE", "Placement prohibited for container {0} at {1}, it extends to stack prohibited for high cube.");

    /**
     * Each of the three hazardous cargo messages here names what is missing and the editor step
     * that supplies it. All take container then position.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_NO_POLYGON = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_NO_POLYGON", "Cannot place container {0} at {1} due to missing Yard Stack polygons. Reset Geometries in Yard Editor to properly segregate hazardous cargo in this slot's yard area.");
    public static final PropertyKey YARD_STOW_HAZMAT_NO_BLOCK_DIR = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_NO_BLOCK_DIR", "Cannot place container {0} at {1} due to missing stack block direction. Update the Direction field in the Stack Block form of Yard Editor to properly segregate hazardous cargo for this slot's block.");
    public static final PropertyKey YARD_STOW_HAZMAT_NO_YARD_ORIENTATION = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_NO_YARD_ORIENTATION", "Cannot place container {0} at {1} due to missing yard geodetic orientation. Set the latitude and longitude for Reference Points in Yard Editor to properly segregate hazardous cargo for this yard.");
    /**
     * {0} is the container, {1} the cargo it must be kept away from and {2} where the check
     * applied.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_AWAY_FROM = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_AWAY_FROM", "Placement prohibited for container {0}. It is not away from {1} in {2}.");
    /**
     * Same three arguments as the "away from" key, for the "separated from" level.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_SEPARATED_FROM = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_SEPARATED_FROM", "Placement prohibited for container {0}. It is not separated from {1} in {2}.");
    /**
     * Same three arguments, for separation by a complete compartment.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_COMPARTMENT_FROM = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_COMPARTMENT_FROM", "Placement prohibited for container {0}. It is not separated by a complete compartment from {1} in {2}.");
    /**
     * Same three arguments, for longitudinal separation by a complete compartment.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_LONGITUDINALLY_FROM = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_LONGITUDINALLY_FROM", "Placement prohibited for container {0}. It is not separated longitudinally by a complete compartment from {1} in {2}.");
    /**
     * Takes only the container at {0}. The wording "may be prohibited" leaves the outcome to a
     * manual check.
     */
    public static final PropertyKey YARD_STOW_HAZMAT_HAND_CHECK = PropertyKeyFactory.keyWithFormat("YARD_STOW_HAZMAT_HAND_CHECK", "Placement may be prohibited for container {0}. Please check segregation manually.");
    /**
     * {0} is the URL. Passing it as a string keeps it verbatim in the message.
     */
    public static final PropertyKey SHOW_YARD_EDITOR_URL = PropertyKeyFactory.keyWithFormat("SHOW_YARD_EDITOR_URL", "Go to URL {0} to edit your yard model in the Yard Editor");
    public static final PropertyKey YARD_EDITOR_URL = PropertyKeyFactory.keyWithFormat("YARD_EDITOR_URL", "Yard Editor URL");
    /**
     * No placeholder for which section or which delete failed.
     */
    public static final PropertyKey CANNOT_CREATE_YARD_SECTION_FOUND_ERRORS = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_YARD_SECTION_FOUND_ERRORS", "Cannot create create yard section because delete operation failed");

    /**
     * Container then position, for a container that would float in a hanger stack.
     */
    public static final PropertyKey YARD_STOW_CTR_FLOATS_IN_HANGER_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_FLOATS_IN_HANGER_STACK", "Placement prohibited for container {0} at {1}, it floats in hanger stack.");

    public static final PropertyKey YARD_STOW_INVALID_TIER = PropertyKeyFactory.keyWithFormat("YARD_STOW_INVALID_TIER", "Invalid tier, placement prohibited for container {0} at {1}.");
    /**
     * {2} is the container already occupying the slot; {0} and {1} are the incoming container and
     * its position.
     */
    public static final PropertyKey YARD_STOW_SLOT_OCCUPIED = PropertyKeyFactory.keyWithFormat("YARD_STOW_SLOT_OCCUPIED", "Placement prohibited for container {0} at {1}, slot is occupied by an another container {2}.");
    public static final PropertyKey YARD_STOW_HANGER_STACK_OCCUPIED = PropertyKeyFactory.keyWithFormat("YARD_STOW_HANGER_STACK_OCCUPIED", "Placement prohibited for container {0} at {1}, it extends to adjacent stack which is already occupied.");

    /**
     * Four arguments: container, position, and two length descriptions for the incoming container
     * and the one above or below it.
     */
    public static final PropertyKey YARD_STOW_PROHIBIT_MIXED_LENGTH = PropertyKeyFactory.keyWithFormat("YARD_STOW_PROHIBIT_MIXED_LENGTH", "Placement prohibited for container {0} at {1}, {2} container cannot be stacked on top/below a {3} container.");
    public static final PropertyKey YARD_STOW_CTR_OFFSET_EACH_OTHER = PropertyKeyFactory.keyWithFormat("YARD_STOW_CTR_OFFSET_EACH_OTHER", "Placement prohibited for container {0} at {1}, it offsets an another container in a slot top/below.");

    /**
     * Three arguments: container, slot, and the slot reference without reefer stack status at {2}.
     */
    public static final PropertyKey YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT = PropertyKeyFactory.keyWithFormat("YARD_STOW_REEFER_CTR_IN_NON_REEFER_SLOT", "Reefer container {0} cannot be placed in non-reefer slot {1}, slot {2} has no reefer stack status configured.");
    /**
     * {0} is the container, {1} its door direction and {2} the slot it cannot be placed in.
     */
    public static final PropertyKey YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN = PropertyKeyFactory.keyWithFormat("YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN", "Cannot resolve reefer container orientation, container {0} with door direction {1} cannot be placed in slot {2}.");
    /**
     * Container then slot; the text adds that the container extends into a non-reefer slot.
     */
    public static final PropertyKey YARD_STOW_REEFER_CTR_EXTENDS_TO_NON_REEFER_SLOT = PropertyKeyFactory.keyWithFormat("YARD_STOW_REEFER_CTR_EXTENDS_TO_NON_REEFER_SLOT", "Reefer container {0} cannot be placed in slot {1}, it extends to non-reefer slot.");
    public static final PropertyKey YARD_STOW_ON_OPEN_TOP_CTR = PropertyKeyFactory.keyWithFormat("YARD_STOW_ON_OPEN_TOP_CTR", "Placement prohibited for container {0} at {1}, there is open-top container below it.");
    public static final PropertyKey YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL = PropertyKeyFactory.keyWithFormat("YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL", "Placement prohibited for container {0} at {1}, cannot placed on top of a tank container with no top rails.");
    /**
     * Hanger-stack version of the no-top-rail tank rule. It still takes container then position.
     */
    public static final PropertyKey YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_ON_TANK_WITH_NO_TOP_RAIL_IN_HANGER_STACK", "Placement prohibited for container {0} at {1}, adjacent slot has a tank container with no top rails underneath candidate tier.");
    /**
     * Container then position; the restriction applies to the container's own missing bottom
     * rails.
     */
    public static final PropertyKey YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL = PropertyKeyFactory.keyWithFormat("YARD_STOW_TANK_CONTAINER_WITH_NO_BOTTOM_RAIL", "Placement prohibited for container {0} at {1}, container with no bottom rails cannot be stowed on top of another container.");

    /**
     * Container then slot for the preferred-slot rule on 45' containers; the next key is its
     * adjacent-stack form.
     */
    public static final PropertyKey YARD_STOW_45_IN_NON_45_PREFERRED_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_45_IN_NON_45_PREFERRED_STACK", "Container {0} cannot be placed in slot {1}, it is not a preferred slot for 45' containers.");
    public static final PropertyKey YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_45_EXTENDS_TO_NON_45_PREFERRED_STACK", "Container {0} cannot be placed in slot {1}, it extends to a non preferred slot for 45' containers.");

    /**
     * Two arguments: the text puts {0} after "Container" and {1} after "in yard".
     */
    public static final PropertyKey YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_ASC_DISPATCHED_TO_MOVE_IN_THIS_OR_OVERHANGING_STACK", "Container {0} is not a valid position in yard {1}. ASC is dispatched to move to/from this or neighboring stack");
    /**
     * The container is last here: {0} is the stow position, {1} the desired range and {2} the
     * container.
     */
    public static final PropertyKey YARD_STOW_EXTENDS_OUTSIDE_RANGE = PropertyKeyFactory.keyWithFormat("YARD_STOW_EXTENDS_OUTSIDE_RANGE", "Stow position {0} would extend beyond the desired range {1} for container {2}");

    /**
     * {0} is the extension id that has no active extension.
     */
    public static final PropertyKey NO_ACTIVE_EXTENSION = PropertyKeyFactory.keyWithFormat("NO_ACTIVE_EXTENSION", "No active extension found for id {0}.");
    /**
     * {0} is the stowage block and {1} the extra detail appended after the comma.
     */
    public static final PropertyKey TZWI_STOWAGE_BLOCK_WO_ASSOC = PropertyKeyFactory.keyWithFormat("TZWI_STOWAGE_BLOCK_WO_ASSOC", "No associations for stowage block {0} while finding/creating TZ WI, {1}");
    /**
     * {0} is the block code that matched no blocks.
     */
    public static final PropertyKey NO_BLOCK_FOUND_FOR_BLOCK_CODE = PropertyKeyFactory.keyWithFormat("NO_BLOCK_FOUND_FOR_BLOCK_CODE", "No Blocks found with code {0}");

    /**
     * {0} is the slot and {1} the container, the reverse of the "Placement prohibited" order.
     */
    public static final PropertyKey YARD_STOW_NOT_AT_MIN_TIER = PropertyKeyFactory.keyWithFormat("YARD_STOW_NOT_AT_MIN_TIER", "{0} is not a possible slot for container {1}. It is below the minimum tier (Likely a reefer tunnel).");
    /**
     * Three arguments: slot, container, and the minimum allowed tier of the adjacent stack.
     */
    public static final PropertyKey YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK = PropertyKeyFactory.keyWithFormat("YARD_STOW_TIER_NOT_VALID_AT_ADJACENT_STACK", "{0} is not a possible slot for container {1}, it extends adjacent stack where Min allowed tier is {2}.");
    /**
     * {0} is the logical block name. The forbidden dot and space are fixed in the text, not passed
     * in.
     */
    public static final PropertyKey LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS = PropertyKeyFactory.keyWithFormat("LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS", "Characters '.'(dot) and ' '(space) are not allowed in Logical Block name {0}");
    /**
     * {0} is the track plan with one or more prestage locations that have no rail track.
     */
    public static final PropertyKey TRACK_PLAN_HAS_EMPTY_RAIL_TRACK = PropertyKeyFactory.keyWithFormat("TRACK_PLAN_HAS_EMPTY_RAIL_TRACK", "Track Plan {0} has Prestage Location(s) with no Rail track.");
    /**
     * Fixed text; it covers both the zero and the null case in one message.
     */
    public static final PropertyKey YARD_STACK_VERTICAL_MIN_NOT_VALID = PropertyKeyFactory.keyWithFormat("YARD_STACK_VERTICAL_MIN_NOT_VALID", "Min. Vertical height cannot be zero/null for elevated stack");

    /**
     * No placeholder; the text states the minimum of one vertex.
     */
    public static final PropertyKey NO_VERTEX_DEFINED = PropertyKeyFactory.keyWithFormat("NO_VERTEX_DEFINED", "This Yard Model has no vertex defined. Yard Model should have at least one vertex defined.");


    /**
     * Host-name keys from here hold the default name itself as the format, with no placeholders,
     * so looking up a key yields the short name directly.
     */
    public static final PropertyKey LOGICAL_BLOCK_APRN_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_APRN_DEFAULT_HOST_NAME", "BR");
    public static final PropertyKey LOGICAL_BLOCK_EQPC_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_EQPC_DEFAULT_HOST_NAME", "EC");
    public static final PropertyKey LOGICAL_BLOCK_COMM_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_COMM_DEFAULT_HOST_NAME", "COM");
    public static final PropertyKey LOGICAL_BLOCK_FDEC_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_FDEC_DEFAULT_HOST_NAME", "FLD");
    public static final PropertyKey LOGICAL_BLOCK_TIPC_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_TIPC_DEFAULT_HOST_NAME", "TIP");
    public static final PropertyKey LOGICAL_BLOCK_TQCD_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_TQCD_DEFAULT_HOST_NAME", "TQ");
    public static final PropertyKey LOGICAL_BLOCK_GOUT_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_GOUT_DEFAULT_HOST_NAME", "OUT");

    /**
     * Three more default host names follow the same pattern, where the format string is the name.
     */
    public static final PropertyKey LOGICAL_BLOCK_RAMP_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_RAMP_DEFAULT_HOST_NAME", "RAMP");
    public static final PropertyKey LOGICAL_BLOCK_DVRC_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_DVRC_DEFAULT_HOST_NAME", "DVRC");
    public static final PropertyKey LOGICAL_BLOCK_CITC_DEFAULT_HOST_NAME = PropertyKeyFactory.keyWithFormat("LOGICAL_BLOCK_CITC_DEFAULT_HOST_NAME", "CITC");


    /**
     * Title paired with the message in the next key; neither takes an argument.
     */
    public static final PropertyKey OVERWRITE_YARD_STACK_TITLE = PropertyKeyFactory.keyWithFormat("OVERWRITE_YARD_STACK_TITLE", "Overwrite Yard Stack");
    /**
     * Warns that related yard stacks also receive the same lengths-allowed value.
     */
    public static final PropertyKey OVERWRITE_YARD_STACK_MSG = PropertyKeyFactory.keyWithFormat("OVERWRITE_YARD_STACK_MSG", "All related Yard stacks will also be updated with same Lengths allowed value.");
    public static final PropertyKey OVERWRITE_YARD_STACK_LENGTHS_ALLOWED_TITLE = PropertyKeyFactory.keyWithFormat("OVERWRITE_YARD_STACK_LENGTHS_ALLOWED_TITLE", "Lengths Allowed Flags");
    /**
     * The field name does not match its text; what is shown is "Show Parameters".
     */
    public static final PropertyKey INSPECT_ED_PENALTIES = PropertyKeyFactory.keyWithFormat("INSPECT_ED_PENALTIES", "Show Parameters");
    /**
     * Fixed text stating that length flags are reset from the owning section.
     */
    public static final PropertyKey OVERWRITE_YARD_STACK_LENGTHS_ALLOWED = PropertyKeyFactory.keyWithFormat("OVERWRITE_YARD_STACK_LENGTHS_ALLOWED", "Length allowed flags will be reset as per owning section lengths allowed.");

    // Exception messages
    public static final PropertyKey MISSING_PROPERTY_IN_WI_VO = PropertyKeyFactory.keyWithFormat("MISSING_PROPERTY_IN_WI_VO", "Missing property in WI Value Object in TZ Decking");
    /**
     * No placeholder; it states only that the queueing model is unavailable.
     */
    public static final PropertyKey QUEUING_MODEL_NOT_AVAILABLE_IN_TZ_DECKING = PropertyKeyFactory.keyWithFormat("QUEUING_MODEL_NOT_AVAILABLE_IN_TZ_DECKING", "Queueing model is not available in TZ Decking");

    /**
     * Fixed text naming both blocks that must be set in the form.
     */
    public static final PropertyKey CANNOT_CREATE_TRANSFER_ZONE_ASSOCIATION_BAD_BLOCKS = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_TRANSFER_ZONE_ASSOCIATION_BAD_BLOCKS", "Cannot create Transfer Zone Association. Stowage block and Transfer Zone block are not defined in form.");

    /**
     * {0} is the transfer zone block. The text lists the three kinds of partner it may be
     * associated with.
     */
    public static final PropertyKey CANNOT_CREATE_TRANSTAINER_TZ_ASSOCIATION = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_TRANSTAINER_TZ_ASSOCIATION", "Transtainer Transfer Zone block {0} can be associated only with an ASC block, a Transtainer block, or a Rail Track Plan.");

    /**
     * {0} is the block. {1} and {2} fill the two words that end the sentence after "in".
     */
    public static final PropertyKey BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE = PropertyKeyFactory.keyWithFormat("BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE", "Block {0} has more work instructions than can be performed by the WS crane in {1} {2}.");

    /**
     * {0} is the yard block gkey. Like the other gkey messages, a numeric argument is
     * digit-grouped.
     */
    public static final PropertyKey CANNOT_CREATE_POLYGON_FOR_YARD_BLOCK = PropertyKeyFactory.keyWithFormat("CANNOT_CREATE_POLYGON_FOR_YARD_BLOCK", "Cannot create polygon for yard block with gkey {0}.");

    /**
     * The default text is on the following line as a single string literal, so the key works
     * exactly like the one-line declarations.
     */
    public static final PropertyKey PURGE_DESCRIPTION_SWAP_HISTORY = PropertyKeyFactory.keyWithFormat("PURGE_DESCRIPTION_SWAP_HISTORY",
            "Purges records detailing swaps of containers in the yard. At the time of writing, the only creator of these records is the Block Impact Minimizer optimization solution.");

    /**
     * {0} is the bollard the vertex refers to. The text has no punctuation between the name and
     * "Delete".
     */
    public static final PropertyKey CANNOT_DELETE_VERTEX_REFERENCING_BOLLARD = PropertyKeyFactory.keyWithFormat("CANNOT_DELETE_VERTEX_REFERENCING_BOLLARD", "Cannot delete vertex as it is referencing bollard {0} Delete referencing entity first");

    /**
     * Confirmation wording with no placeholder for the lane or the stack blocks involved.
     */
    public static final PropertyKey RTG_LANE_HAS_REFERENCES = PropertyKeyFactory.keyWithFormat("RTG_LANE_HAS_REFERENCES", "This RTG Lane is currently referenced by one or more Stack Blocks. Continue deleting the RTG Lane and remove the reference(s)?.");

    /**
     * {0} receives all affected blocks as one argument, so callers join the names into a single
     * string.
     */
    public static final PropertyKey BAD_GEOMETRY = PropertyKeyFactory.keyWithFormat("BAD_GEOMETRY", "The following yard model blocks have corrupt geometries: {0}. Please regenerate geometries for these blocks specifically or for the whole yard model if more convenient.");

    /**
     * {0} is the section. The text states the minimum of one yard stack.
     */
    public static final PropertyKey SECTION_HAS_NO_STACK = PropertyKeyFactory.keyWithFormat("SECTION_HAS_NO_STACK", "{0} does not have a Yard stack. A Yard section should have at least one Yard stack.");
    /**
     * The limit of 400 rows is literal text, not a placeholder, so no argument can change the
     * number shown.
     */
    public static final PropertyKey BIN_NAME_TABLE_OUT_OF_RANGE = PropertyKeyFactory.keyWithFormat("BIN_NAME_TABLE_OUT_OF_RANGE", "Bin name table exceeds the limit of 400 rows");


    /**
     * {0} is the logical block. The "# " before it is literal text.
     */
    public static final PropertyKey CANNOT_ASSIGN_CHE_RANGE_FOR_LOGICAL_BLOCK = PropertyKeyFactory.keyWithFormat("CANNOT_ASSIGN_CHE_RANGE_FOR_LOGICAL_BLOCK", "Cannot assign CHE range for the logical block # {0}.");
    /**
     * {0} is the rejected CHE kind and {1} the allowed kinds, passed as one string.
     */
    public static final PropertyKey CANNOT_ASSIGN_CHE_RANGE_FOR_CHE_KIND = PropertyKeyFactory.keyWithFormat("CANNOT_ASSIGN_CHE_RANGE_FOR_CHE_KIND", "Cannot assign CHE range for the CHE Kind # {0}. Allowed CHE Kinds are {1}.");
    /**
     * {0} is the id that has no corresponding yard block.
     */
    public static final PropertyKey NO_BLOCK_FOUND = PropertyKeyFactory.keyWithFormat("NO_BLOCK_FOUND", "No corresponding yard block with id {0}");


    /**
     * ASC block counterpart of the logical block CHE range message; {0} is the block.
     */
    public static final PropertyKey CANNOT_ASSIGN_CHE_RANGE_FOR_ASC_BLOCK = PropertyKeyFactory.keyWithFormat("CANNOT_ASSIGN_CHE_RANGE_FOR_ASC_BLOCK", "Cannot assign CHE range for the ASC block # {0}.");

    /**
     * Title for the message in the next key; both are fixed texts.
     */
    public static final PropertyKey PSL_REQUIRES_RAIL_TRACK_TITLE = PropertyKeyFactory.keyWithFormat("PSL_REQUIRES_RAIL_TRACK_TITLE", "Add Prestage Location");
    /**
     * States that rail tracks must be defined before prestage locations can be added to prestage
     * groups.
     */
    public static final PropertyKey PSL_REQUIRES_RAIL_TRACK_MESSAGE = PropertyKeyFactory.keyWithFormat("PSL_REQUIRES_RAIL_TRACK_MESSAGE", "Rail tracks must be defined before adding prestage locations to prestage groups.");



    // RTG YardBinPath Validation related keys
    public static final PropertyKey RTG_BIN_PATH_INVALID_COUNT_FOR_CENTER_NODE = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_INVALID_COUNT_FOR_CENTER_NODE", "RTG YardBinPath count for the Center Node of Block {0} should be 1");
    /**
     * {0} is the item and {1} its level number. The legend 1 to 4 is in the text, so 3 reads "...
     * has 3 level YardBinPath (1: Model, 2: Block, 3: Section, 4: Stack)".
     */
    public static final PropertyKey RTG_BIN_PATH_INVALID_FOR_NON_BLOCK_LEVEL = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_INVALID_FOR_NON_BLOCK_LEVEL", "RTG YardBinPath should be Block Level, {0} has {1} level YardBinPath (1: Model, 2: Block, 3: Section, 4: Stack)");
    /**
     * {0} is the node kind and {1} the block. The argument order is the reverse of the center-node
     * key, which takes only the block.
     */
    public static final PropertyKey RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE", "RTG YardBinPath count for the {0} Node of Block {1} should not be more than 1");
    /**
     * {0} is the block. At least one LOW or HIGH node path is required.
     */
    public static final PropertyKey RTG_BIN_PATH_LOW_HIGH_NODE_REQUIRED = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_LOW_HIGH_NODE_REQUIRED", "RTG YardBinPaths for Block {0} should contain at least 1 LOW or HIGH node");
    /**
     * {0} is the block whose centroid path has a distant vertex. No distance value is substituted.
     */
    public static final PropertyKey RTG_BIN_PATH_VERTEX_FAR_FROM_BLOCK_CENTROID = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_VERTEX_FAR_FROM_BLOCK_CENTROID", "Rtg YardBinPath to the Centroid of Block {0} has Vertex far from the centroid");
    /**
     * {0} is the block and {1} the node kind whose vertex is not joined to the centroid vertex by
     * an RTG path.
     */
    public static final PropertyKey RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED = PropertyKeyFactory.keyWithFormat("RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED", "Rtg YardBinPath Vertices for block {0} Centroid and {1} node Vertices are not connected with an RTG Path");


}

/*
 * Builds the record layouts of a yard file. Each static create method returns a new Schema that
 * lists the fields of one record kind in a fixed sequence, under the tag strings declared further
 * down. String widths come from the IO_CHARS constants and array lengths from the ARRAY_SIZE
 * constants. The methods share no state and need no call order, and every call builds a fresh
 * Schema; the nested element schemas for label schemes, rail plan names and prestage blocks are
 * built inside the method that uses them. The rest of the class is package-visible constants:
 * field tags, field widths, and the code values, bit masks and limits carried in these records.
 */
package com.talbero.yard.business.model;

import com.talbero.xpscache.sparcsio.Schema;

public class YardModelSchemaFactory {

    /**
     * The only constructor is private and empty, so callers use the static methods and constants
     * directly and never create an instance.
     */
    private YardModelSchemaFactory() {
    }

    // -------------------------------------------------------------------------
    //
    //                      .YRD File Schema Creation Methods
    //
    // -------------------------------------------------------------------------


    /**
     * Creates the schema of the yard info record.
     *
     * @return   	<code>Schema</code> instance that represents YARD Tag structure.
     */
    public static Schema createYardInfoSchema() {
        // Yard header layout: four strings, then a real, an integer, two booleans and an integer,
        // in that order. The string widths resolve to 255 for the yard name, 10 for the yard code,
        // 6 for the port code and 255 for the operator name. Every create method in the class
        // passes the same argument, 10, to the Schema constructor.
        Schema schema = new Schema(10);
        schema.addSimpleString(YARDTAG_YARD_NAME, IO_CHARS_YARD_NAME);
        // The tag string here, "ioYardCode", is also used by the block, section and superblock
        // schemas, but each of those is a separate Schema object.
        schema.addSimpleString(YARDTAG_YARD_CODE, IO_CHARS_YARD_CODE);
        schema.addSimpleString(YARDTAG_YARD_PORT_CODE, IO_CHARS_PORT_CODE);
        schema.addSimpleString(YARDTAG_OPERATOR_NAME, IO_CHARS_OPERATOR_NAME);
        // This is the only real-valued field in any schema built by this class; the other numeric
        // fields are integers, long integers or signed bytes.
        schema.addSimpleReal(YARDTAG_MIN_TITLE_SCALE);
        schema.addSimpleInteger(YARDTAG_PATH_VERTEX_COUNT);
        schema.addSimpleBoolean(YARDTAG_PATH_ROW_ENABLED_FLAG);
        schema.addSimpleBoolean(YARDTAG_C_PATH_ENABLED_FLAG);
        schema.addSimpleInteger(YARDTAG_RTG_LANE_COUNT);
        return schema;
    }

    /**
     * Creates the schema of the block records, including the nested label schemes.
     */
    public static Schema createYardBlocksSchema() {
        // Block record layout, the longest in the class. It starts with yard code (10) and block
        // code (6) strings, followed by geometry, row limits, weight and tier limits, and
        // conversion-table indexes as integers. Next come orientation flags, the five nested
        // label-scheme arrays, scan and display settings, and then traffic, ingress/egress, heap,
        // buffer, path and group fields. The key widths come from the same constants the section
        // and superblock schemas use.
        Schema schema = new Schema(10);
        schema.addSimpleString(BLOCKTAG_YARD_CODE, IO_CHARS_YARD_CODE);
        schema.addSimpleString(BLOCKTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        // Block type is a single char. BLOCK_TYPE_LOGICAL_QUAL, 'L', is the char constant declared
        // below to select the logical block type.
        schema.addSimpleChar(BLOCKTAG_BLOCK_TYPE);
        schema.addSimpleInteger(BLOCKTAG_ANCHOR_POINT_VERTICAL);
        schema.addSimpleInteger(BLOCKTAG_ANCHOR_POINT_HORIZONTAL);
        schema.addSimpleInteger(BLOCKTAG_MAX_POINTS);
        schema.addSimpleInteger(BLOCKTAG_ANGLE);
        schema.addSimpleInteger(BLOCKTAG_FIRST_ROW);
        schema.addSimpleInteger(BLOCKTAG_LAST_ROW);
        schema.addSimpleInteger(BLOCKTAG_MAX_HEIGHT);
        schema.addSimpleInteger(BLOCKTAG_MAX_WEIGHT);
        schema.addSimpleInteger(BLOCKTAG_TIER_COUNT);
        // Three separate conversion-table indexes are stored here: a row table for 20s, a row
        // table for 40s, and one tier table.
        schema.addSimpleInteger(BLOCKTAG_ROW_CONV_ID20);
        schema.addSimpleInteger(BLOCKTAG_ROW_CONV_ID40);
        schema.addSimpleInteger(BLOCKTAG_TIER_CONV_ID);
        // Direction is a single char, not one of the one-character strings used for traffic flow
        // further on.
        schema.addSimpleChar(BLOCKTAG_DIRECTION);
        schema.addSimpleBoolean(BLOCKTAG_INVERT_X);
        schema.addSimpleBoolean(BLOCKTAG_INVERT_Y);
        schema.addSimpleBoolean(BLOCKTAG_ROTATE_90);
        schema.addSimpleInteger(BLOCKTAG_TEU_CAPACITY);
        // one entry of a slot/host/row/column/tier label scheme
        Schema labelSchema = new Schema(10);
        // One label entry is a type byte, a character-count byte and a one-character delimiter.
        // Both bytes are signed, so each must lie between -128 and 127.
        labelSchema.addSimpleSignedByte(LABELTAG_LABEL_TYPE);
        labelSchema.addSimpleSignedByte(LABELTAG_NCHARS);
        labelSchema.addSimpleString(LABELTAG_DELIMITER, IO_CHARS_LABEL_DELIMITER);
        // The same labelSchema instance is passed to all five arrays, so every scheme has the same
        // element layout. Each scheme array has IO_BLOCK_LABEL_ARRAY_SIZE (5) entries, so five
        // schemes give 25 label entries of three fields each per block record.
        schema.addSimpleArray(BLOCKTAG_SLOT_NAME_SCHEME, IO_BLOCK_LABEL_ARRAY_SIZE, labelSchema);
        schema.addSimpleArray(BLOCKTAG_HOST_NAME_SCHEME, IO_BLOCK_LABEL_ARRAY_SIZE, labelSchema);
        schema.addSimpleArray(BLOCKTAG_ROW_NAME_SCHEME, IO_BLOCK_LABEL_ARRAY_SIZE, labelSchema);
        schema.addSimpleArray(BLOCKTAG_COLUMN_NAME_SCHEME, IO_BLOCK_LABEL_ARRAY_SIZE, labelSchema);
        schema.addSimpleArray(BLOCKTAG_TIER_NAME_SCHEME, IO_BLOCK_LABEL_ARRAY_SIZE, labelSchema);
        schema.addSimpleBoolean(BLOCKTAG_IS_SUPER);
        schema.addSimpleInteger(BLOCKTAG_X_INCREMENT);
        schema.addSimpleInteger(BLOCKTAG_Y_INCREMENT);
        schema.addSimpleBoolean(BLOCKTAG_MTCS_INVERT_X);
        schema.addSimpleBoolean(BLOCKTAG_MTCS_INVERT_Y);
        schema.addSimpleBoolean(BLOCKTAG_SCAN_INVERT_X);
        schema.addSimpleBoolean(BLOCKTAG_SCAN_INVERT_Y);
        schema.addSimpleBoolean(BLOCKTAG_COMPRESSED_SCAN);
        // The pixel sizes are signed bytes, so each must fit in -128..127.
        schema.addSimpleSignedByte(BLOCKTAG_STACK_LENGTH_PIXELS);
        schema.addSimpleSignedByte(BLOCKTAG_STACK_WIDTH_PIXELS);
        schema.addSimpleSignedByte(BLOCKTAG_STACK_SPACE_PIXELS);
        schema.addSimpleBoolean(BLOCKTAG_SORT_LOGICAL);
        // Code chars go through addSimpleTagPackedChars with width 4. The logical block schema
        // stores its code chars with addSimpleString at the same width. UNDEFINED_BLOCK_CODE_CHARS
        // is four spaces, matching that width.
        schema.addSimpleTagPackedChars(BLOCKTAG_CODE_CHARS, IO_CHARS_CODE_CHARS);
        // Traffic flow is a one-character string. The "A", "D" and "B" constants and
        // UNDEFINED_TRAFFIC_FLOW (" ") below are all exactly one character.
        schema.addSimpleString(BLOCKTAG_TRAFFIC_FLOW, IO_CHARS_TRAFFIC_FLOW);
        schema.addSimpleInteger(BLOCKTAG_INGRESS);
        schema.addSimpleInteger(BLOCKTAG_EGRESS);
        schema.addSimpleString(BLOCKTAG_SUBYARD, IO_CHARS_SUB_YARD);
        // Default extends is read and written as a single char, placed after the sub-yard string.
        schema.addSimpleChar(BLOCKTAG_DEFAULT_EXTENDS);
        schema.addSimpleBoolean(BLOCKTAG_INGRESS_IS_LOW_END);
        // The two heap CHE kind fields are 3 characters wide each. UNDEFINED_HEAP_CHE_KIND is a
        // single space, shorter than that width.
        schema.addSimpleString(BLOCKTAG_HEAP_CHE_TYPE_1, IO_CHARS_HEAP_CHE_TYPE);
        schema.addSimpleString(BLOCKTAG_HEAP_CHE_TYPE_2, IO_CHARS_HEAP_CHE_TYPE);
        // The RTG lane name reuses the block code width, 6, rather than having a width constant of
        // its own.
        schema.addSimpleString(BLOCKTAG_RTG_LANE_NAME, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(BLOCKTAG_ITT_BUFFER_TYPE, IO_CHARS_ITT_BUFFER_TYPE);
        schema.addSimpleString(BLOCKTAG_ITT_BUFFER_STATUS, IO_CHARS_ITT_BUFFER_STATUS);
        schema.addSimpleString(BLOCKTAG_TRAFFIC_FLOW_2, IO_CHARS_TRAFFIC_FLOW);
        schema.addSimpleInteger(BLOCKTAG_INGRESS_VERTEX_2);
        schema.addSimpleInteger(BLOCKTAG_EGRESS_VERTEX_2);
        // Path location is 1 character and the two path labels are 5 characters each. The two
        // prohibited-move-kind fields that follow are 25 characters each.
        schema.addSimpleString(BLOCKTAG_PATH_1_LOCATION, IO_CHARS_PATH_LOCATION);
        schema.addSimpleString(BLOCKTAG_PATH_1_LABEL, IO_CHARS_PATH_LABEL_TYPE);
        schema.addSimpleString(BLOCKTAG_PATH_2_LABEL, IO_CHARS_PATH_LABEL_TYPE);
        schema.addSimpleString(BLOCKTAG_PATH_1_MOVE_KIND_PROHIBITED, IO_CHARS_PATH_MOVE_KIND_PROHIBITED_TYPE);
        schema.addSimpleString(BLOCKTAG_PATH_2_MOVE_KIND_PROHIBITED, IO_CHARS_PATH_MOVE_KIND_PROHIBITED_TYPE);
        // Block group is the last block field, 16 characters wide.
        schema.addSimpleString(BLOCKTAG_BLOCK_GROUP, IO_CHARS_BLOCK_GROUP);
        return schema;
    }

    /**
     * Creates the schema of the section records.
     */
    public static Schema createYardSectionsSchema() {
        // Section record layout, keyed by yard code, block code and row number. It holds the row's
        // first and last column, a column conversion index, overlap rows, a length mask, two bit
        // sets, three signed-byte fields, a table offset, ingress/egress vertices, row length and
        // row traffic settings.
        Schema schema = new Schema(10);
        schema.addSimpleString(SECTAG_YARD_CODE, IO_CHARS_YARD_CODE);
        schema.addSimpleString(SECTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(SECTAG_ROW);
        schema.addSimpleInteger(SECTAG_FIRST_COLUMN);
        schema.addSimpleInteger(SECTAG_LAST_COLUMN);
        schema.addSimpleInteger(SECTAG_COLUMN_CONV_ID);
        schema.addSimpleInteger(SECTAG_OVERLAPPED_ROW);
        schema.addSimpleInteger(SECTAG_OVERLAPPING_ROW);
        schema.addSimpleInteger(SECTAG_LENGTH_MASK);
        // Section bits use an 8-bit set, while the extends bits added below use a 16-bit set.
        schema.addSimpleBitSet8(SECTAG_SECTION_BITS);
        schema.addSimpleSignedByte(SECTAG_ROADWAY_COLUMN);
        schema.addSimpleSignedByte(SECTAG_OTHER_COLUMN_CONV_ID);
        // Door direction is a signed byte. The DOOR_DIRECTION constants below run from -4 to 2 and
        // fit that range.
        schema.addSimpleSignedByte(SECTAG_DOOR_DIRECTION);
        schema.addSimpleInteger(SECTAG_TABLE_OFFSET);
        schema.addSimpleInteger(SECTAG_INGRESS_VERTEX);
        schema.addSimpleInteger(SECTAG_EGRESS_VERTEX);
        schema.addSimpleInteger(SECTAG_ROW_LENGTH_INCHES);
        // Built with SECTAG_EXTENDS_BITS. SECTAG_EXTENDED_BITS holds the same string,
        // "ioExtendsBits".
        schema.addSimpleBitSet16(SECTAG_EXTENDS_BITS);
        // Row traffic flow is an integer here, unlike the one-character traffic-flow string in the
        // block record. The TRAFFIC_DIRECTION_*_INT constants below (0 to 3) are its
        // integer-valued counterparts by name.
        schema.addSimpleInteger(SECTAG_ROW_TRAFFIC_FLOW);
        schema.addSimpleBoolean(SECTAG_ROW_INGRESS_IS_LOW_END);
        return schema;
    }

    /**
     * Creates the schema of the superblock column records.
     */
    public static Schema createSuperblocksSchema() {
        // Superblock column layout. Each record is keyed by yard code, block code and logical
        // column. It names the block the column comes from and gives a 4-character column name,
        // two row conversion indexes, long-integer X/Y offsets and a roadway flag.
        Schema schema = new Schema(10);
        schema.addSimpleString(COLTAG_YARD_CODE, IO_CHARS_YARD_CODE);
        schema.addSimpleString(COLTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(COLTAG_LOGICAL_COLUMN);
        schema.addSimpleString(COLTAG_COLUMN_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(COLTAG_COLUMN_NAME, IO_CHARS_COORD_NAME);
        schema.addSimpleInteger(COLTAG_COL_ROW_CONV_ID20);
        schema.addSimpleInteger(COLTAG_COL_ROW_CONF_ID40);
        // Offsets are long integers, as are path length, net distance and the adjacent-block
        // relative X/Y.
        schema.addSimpleLongInt(COLTAG_COLUMN_X_OFFSET);
        schema.addSimpleLongInt(COLTAG_COLUMN_Y_OFFSET);
        schema.addSimpleBoolean(COLTAG_THIS_COLUMN_ROADWAY);
        return schema;
    }

    /**
     * Creates the schema of the disabled area records.
     */
    public static Schema createDisabledSchema() {
        // Disabled area layout: a block code, a from/to row pair and a from/to column pair
        // bounding the area, and a one-char status.
        Schema schema = new Schema(10);
        schema.addSimpleString(DISABLEDTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(DISABLEDTAG_FROM_ROW);
        schema.addSimpleInteger(DISABLEDTAG_TO_ROW);
        schema.addSimpleInteger(DISABLEDTAG_FROM_COL);
        schema.addSimpleInteger(DISABLEDTAG_TO_COL);
        schema.addSimpleChar(DISABLEDTAG_DISABLED_STATUS);
        return schema;
    }

    /**
     * Creates the schema of the block outline point records.
     */
    public static Schema createPointsSchema() {
        // Outline point layout: a block code, a sequence number that tells a block's points apart,
        // and integer vertical and horizontal coordinates.
        Schema schema = new Schema(10);
        schema.addSimpleString(POINTTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(POINTTAG_SEQUENCE);
        schema.addSimpleInteger(POINTTAG_VERTICAL);
        schema.addSimpleInteger(POINTTAG_HORIZONTAL);
        return schema;
    }

    /**
     * Creates the schema of the conversion table records.
     */
    public static Schema createConversionsSchema() {
        // Conversion table layout, one record per table entry. Each holds a table number and a
        // 6-character table name, then a sequence number and a 4-character value. That width,
        // IO_CHARS_COORD_NAME, is also used for superblock column names.
        Schema schema = new Schema(10);
        schema.addSimpleInteger(CONVTAG_TABLE_NUM);
        schema.addSimpleString(CONVTAG_TABLE_NAME, IO_CHARS_TABLE_NAME);
        schema.addSimpleInteger(CONVTAG_SEQUENCE);
        schema.addSimpleString(CONVTAG_CONV_VALUE, IO_CHARS_COORD_NAME);
        return schema;
    }

    /**
     * Creates the schema of the rail track plan records.
     */
    public static Schema createTrackPlansSchema() {
        // Rail track plan layout. It has a block code and a 50-character plan name, then three
        // fixed-size arrays, then the track, slot and platform counts, three booleans, a prestage
        // count and a meter-mark offset.
        Schema schema = new Schema(10);
        schema.addSimpleString(RAILPLANTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(RAILPLANTAG_PLAN_NAME, IO_CHARS_TRACK_PLAN_NAME);
        // A one-field element schema wrapping a single 3-character string, so the array call below
        // receives a schema for its elements. The array holds 6 sub-slot names.
        Schema subSlotNamesSchema = new Schema(10);
        subSlotNamesSchema.addSimpleString(RAILPLANTAG_SUBSLOT_NAME_ELEM, IO_CHARS_SUB_SLOT_NAME);
        schema.addSimpleArray(RAILPLANTAG_SUBSLOT_NAME, IO_RAIL_PLAN_SUB_SLOT_NAME_ARRAY_SIZE, subSlotNamesSchema);
        // The label-name element is one 20-character string, and the array holds 10 of them.
        Schema labelNamesSchema = new Schema(10);
        labelNamesSchema.addSimpleString(RAILPLANTAG_LABEL_NAMES_ELEM, IO_CHARS_LABEL_NAME);
        schema.addSimpleArray(RAILPLANTAG_LABEL_NAMES, IO_RAIL_PLAN_LABEL_NAME_ARRAY_SIZE, labelNamesSchema);
        // The label type chars are packed with IO_RAIL_PLAN_LABEL_TYPE_ARRAY_SIZE, 10, the same
        // count as the label-name array above.
        schema.addSimpleTagPackedChars(RAILPLANTAG_LABEL_TYPE_CHAR, IO_RAIL_PLAN_LABEL_TYPE_ARRAY_SIZE);
        schema.addSimpleInteger(RAILPLANTAG_NUMBER_OF_TRACKS);
        schema.addSimpleInteger(RAILPLANTAG_NUMBER_OF_SLOTS);
        schema.addSimpleInteger(RAILPLANTAG_MAX_PLATFORMS_PER_SLOT);
        schema.addSimpleBoolean(RAILPLANTAG_SLOT_1_LEFTMOST);
        schema.addSimpleBoolean(RAILPLANTAG_SUBSLOT_1_LEFTMOST);
        schema.addSimpleBoolean(RAILPLANTAG_SLOTS_ARE_STRIPED_ON_GROUND);
        schema.addSimpleInteger(RAILPLANTAG_NUMBER_OF_PRESTAGES);
        schema.addSimpleInteger(RAILPLANTAG_PLAN_METER_MARK_OFFSET);
        return schema;
    }

    /**
     * Creates the schema of the rail track records.
     */
    public static Schema createTrackSchema() {
        // Rail track layout: block code, 3-character track name, slot count and vertical top. The
        // 3-character prestage name comes before the vertical bottom, followed by pocket ID,
        // adjacent block code and order in block. The add order, not grouping by meaning, sets the
        // sequence.
        Schema schema = new Schema(10);
        schema.addSimpleString(RAILTRACKTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(RAILTRACKTAG_TRACK_NAME, IO_CHARS_RAIL_TRACK_NAME);
        schema.addSimpleInteger(RAILTRACKTAG_NUM_SLOTS_ON_TRACK);
        schema.addSimpleInteger(RAILTRACKTAG_VERTICAL_TOP);
        schema.addSimpleString(RAILTRACKTAG_PRESTAGE_NAME, IO_CHARS_RAIL_PRESTAGE_NAME);
        schema.addSimpleInteger(RAILTRACKTAG_VERTICAL_BOTTOM);
        schema.addSimpleInteger(RAILTRACKTAG_POCKET_ID);
        schema.addSimpleString(RAILTRACKTAG_ADJACENT_BLOCK, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(RAILTRACKTAG_ORDER_IN_BLOCK);
        return schema;
    }

    /**
     * Creates the schema of the rail track slot (spot) records.
     */
    public static Schema createSpotSchema() {
        // Rail spot layout, keyed by block code (6), track name (3) and slot name (3), followed by
        // integer left and right offsets.
        Schema schema = new Schema(10);
        schema.addSimpleString(RAILTRACKSLOTTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(RAILTRACKSLOTTAG_TRACK_NAME, IO_CHARS_RAIL_TRACK_NAME);
        schema.addSimpleString(RAILTRACKSLOTTAG_SLOT_NAME, IO_CHARS_RAIL_SLOT_NAME);
        schema.addSimpleInteger(RAILTRACKSLOTTAG_LEFT_OFFSET);
        schema.addSimpleInteger(RAILTRACKSLOTTAG_RIGHT_OFFSET);
        return schema;
    }

    /**
     * Creates the schema of the rail prestage records, including the nested prestage blocks.
     */
    public static Schema createRailPrestageSchema() {
        // Prestage layout: block code, 3-character prestage name and a prestage record count, then
        // a fixed array of IO_PRESTAGE_BLOCK_ARRAY_SIZE (20) block entries. Each entry is a
        // 6-character block code and four integer offsets, so the array alone holds 20 × 5 = 100
        // values.
        Schema schema = new Schema(10);
        schema.addSimpleString(RAILPRESTAGETAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(RAILPRESTAGETAG_PRESTAGE_NAME, IO_CHARS_PRESTAGE_NAME);
        schema.addSimpleInteger(RAILPRESTAGETAG_NUMPRESTAGE_RECORDS);
        Schema blockSchema = new Schema(10);
        blockSchema.addSimpleString(RAILPRESTAGEBLOCKTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        blockSchema.addSimpleInteger(RAILPRESTAGEBLOCKTAG_TOP_OFFSET);
        blockSchema.addSimpleInteger(RAILPRESTAGEBLOCKTAG_BOTTOM_OFFSET);
        blockSchema.addSimpleInteger(RAILPRESTAGEBLOCKTAG_LEFT_OFFSET);
        blockSchema.addSimpleInteger(RAILPRESTAGEBLOCKTAG_RIGHT_OFFSET);
        schema.addSimpleArray(RAILPRESTAGETAG_PRESTAGE_BLOCKS, IO_PRESTAGE_BLOCK_ARRAY_SIZE, blockSchema);
        return schema;
    }

    /**
     * Creates the schema of the vertex name records.
     */
    public static Schema createVertexSchema() {
        // Vertex name layout. PATHTAG_FROM_VERTEX ("ioFromVertex") serves as the vertex number
        // field and is paired with a 5-character name.
        Schema schema = new Schema(10);
        schema.addSimpleInteger(PATHTAG_FROM_VERTEX);
        schema.addSimpleString(PATHTAG_VERTEX_NAME, IO_CHARS_VERTEX_NAME);
        return schema;
    }

    /**
     * Creates the schema of the path records.
     */
    public static Schema createPathSchema() {
        // Path layout: from-vertex and to-vertex integers, then path length and net distance as
        // long integers.
        Schema schema = new Schema(10);
        schema.addSimpleInteger(PATHTAG_FROM_VERTEX);
        schema.addSimpleInteger(PATHTAG_TO_VERTEX);
        schema.addSimpleLongInt(PATHTAG_PATH_LENGTH);
        schema.addSimpleLongInt(PATHTAG_NET_DISTANCE);
        return schema;
    }

    /**
     * Creates the schema of the adjacent block records.
     */
    public static Schema createAdjacentBlockSchema() {
        // Adjacent block layout: block code, sequence number, adjacent block code, long-integer
        // relative X and Y, and an integer relative angle.
        Schema schema = new Schema(10);
        schema.addSimpleString(ADJBLKTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(ADJBLKTAG_SEQUENCE);
        schema.addSimpleString(ADJBLKTAG_ADJACENT_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleLongInt(ADJBLKTAG_REL_X);
        schema.addSimpleLongInt(ADJBLKTAG_REL_Y);
        schema.addSimpleInteger(ADJBLKTAG_REL_ANGLE);
        return schema;
    }

    /**
     * Creates the schema of the reefer monitor order records.
     */
    public static Schema createMonitorOrderSchema() {
        // Reefer monitor order layout. It holds a block code, a from/to row and column range and
        // an integer entry order, then four single chars for sort, row, column and tier order. The
        // REEFER_MON constants below are one-character strings rather than chars.
        Schema schema = new Schema(10);
        schema.addSimpleString(MONITORTAG_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleInteger(MONITORTAG_FROM_ROW);
        schema.addSimpleInteger(MONITORTAG_TO_ROW);
        schema.addSimpleInteger(MONITORTAG_FROM_COL);
        schema.addSimpleInteger(MONITORTAG_TO_COL);
        schema.addSimpleInteger(MONITORTAG_ENTRY_ORDER);
        schema.addSimpleChar(MONITORTAG_SORT_ORDER);
        schema.addSimpleChar(MONITORTAG_ROW_ORDER);
        schema.addSimpleChar(MONITORTAG_COL_ORDER);
        schema.addSimpleChar(MONITORTAG_TIER_ORDER);
        return schema;
    }

    /**
     * Creates the schema of the transfer zone association records.
     */
    public static Schema createTransferZoneAssociationSchema() {
        // Transfer zone association layout. All nine fields are strings, including the start and
        // end indexes (4 characters each, so at most "9999") and the group and logical-block flags
        // (2 and 1 characters). The berth name is the widest at 128.
        Schema schema = new Schema(10);
        schema.addSimpleString(TZTAG_STACK_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(TZTAG_TRANSFER_ZONE_BLOCK_CODE, IO_CHARS_BLOCK_CODE);
        // The TZ_BLOCK_END values "HIGH" (4), "LOW" and "ALL" (3) fit within this 5-character
        // width.
        schema.addSimpleString(TZTAG_TZ_AT_LOW_HIGH_END, IO_CHARS_TZ_AT_LOW_HIGH_END);
        // The TZ_ROWCOL values "ROW" (3) and "COLUMN" (6) fit within this 7-character width.
        schema.addSimpleString(TZTAG_TZ_AT_ROW_OR_COLUMN, IO_CHARS_TZ_AT_ROW_OR_COLUMN);
        schema.addSimpleString(TZTAG_TZ_START_INDEX, IO_CHARS_TZ_START_INDEX);
        schema.addSimpleString(TZTAG_TZ_END_INDEX, IO_CHARS_TZ_END_INDEX);
        schema.addSimpleString(TZTAG_TZ_IS_GROUP, IO_CHARS_TZ_IS_GROUP);
        schema.addSimpleString(TZTAG_BERTH_NAME, IO_CHARS_TZ_BERTH_NAME);
        schema.addSimpleString(TZTAG_TZ_IS_LOGICAL_BLOCK, IO_CHARS_TZ_IS_LOGICAL_BLOCK);
        return schema;
    }

    /**
     * Creates the schema of the logical block records.
     */
    public static Schema createLogicalBlockSchema() {
        // Logical block layout. It has a 4-character class, a 6-character code, a 20-character
        // name, an icon ID, integer X/Y, 4-character code chars and three grid integers. These are
        // followed by 5-character ingress and egress vertex names, a two-way flag, a grid access
        // delay and a 7-character sub-yard code.
        Schema schema = new Schema(10);
        // Every BLOCK_PURPOSE constant below is exactly four characters, matching the class width
        // IO_CHARS_BLOCK_CLASS.
        schema.addSimpleString(LOGICALBLOCKTAG_CLASS, IO_CHARS_BLOCK_CLASS);
        schema.addSimpleString(LOGICALBLOCKTAG_CODE, IO_CHARS_BLOCK_CODE);
        schema.addSimpleString(LOGICALBLOCKTAG_NAME, IO_CHARS_BLOCK_NAME);
        // The LOGICALBLOCK_*_ICON_ID constants further down are integers of the same kind as this
        // field.
        schema.addSimpleInteger(LOGICALBLOCKTAG_ICON_ID);
        schema.addSimpleInteger(LOGICALBLOCKTAG_X_COORD);
        schema.addSimpleInteger(LOGICALBLOCKTAG_Y_COORD);
        schema.addSimpleString(LOGICALBLOCKTAG_CODE_CHARS, IO_CHARS_CODE_CHARS);
        schema.addSimpleInteger(LOGICALBLOCKTAG_GRID_INGRESS);
        schema.addSimpleInteger(LOGICALBLOCKTAG_GRID_EGRESS);
        schema.addSimpleInteger(LOGICALBLOCKTAG_GRID_WIDTH);
        schema.addSimpleString(LOGICALBLOCKTAG_INGRESS_NAME, IO_CHARS_VERTEX_NAME);
        schema.addSimpleString(LOGICALBLOCKTAG_EGRESS_NAME, IO_CHARS_VERTEX_NAME);
        schema.addSimpleBoolean(LOGICALBLOCKTAG_2_WAY_TRAVEL_OK);
        schema.addSimpleInteger(LOGICALBLOCKTAG_GRID_ACCESS_DELAY);
        schema.addSimpleString(LOGICALBLOCKTAG_SUB_YARD_CODE, IO_CHARS_SUB_YARD);
        return schema;
    }

    /**
     * Creates the schema of the elevated stack records.
     */
    public static Schema createElevatedStackSchema() {
        // Elevated stack layout: a 255-character name, integer base height and base tier, and a
        // one-char container length constraint.
        Schema schema = new Schema(10);
        schema.addSimpleString(ELEVATEDSTACKSTAG_STACK_NAME, IO_CHARS_ELEVATED_STACK_NAME);
        schema.addSimpleInteger(ELEVATEDSTACKSTAG_BASE_HEIGHT);
        schema.addSimpleInteger(ELEVATEDSTACKSTAG_BASE_TIER);
        schema.addSimpleChar(ELEVATEDSTACKSTAG_CNTR_LENGTH_CONSTRAINT);
        return schema;
    }

    /**
     * These tag strings are what the schema methods above receive for each field. Where a trailing
     * comment names an IO_CHARS constant, that is the width the string field is built with.
     */
    static final String YARDTAG_YARD_NAME = "ioYardName";           // IO_CHARS_YARD_NAME
    static final String YARDTAG_YARD_CODE = "ioYardCode";           // IO_CHARS_YARD_CODE
    static final String YARDTAG_YARD_PORT_CODE = "ioYardPortCode"; // IO_CHARS_PORT_CODE
    static final String YARDTAG_OPERATOR_NAME = "ioOperatorName";    // IO_CHARS_OPERATOR_NAME
    static final String YARDTAG_MIN_TITLE_SCALE = "ioMinTitleScale";
    static final String YARDTAG_PATH_VERTEX_COUNT = "ioPathVertexCount";
    static final String YARDTAG_PATH_ROW_ENABLED_FLAG = "ioPathRowEnabledFlag";
    static final String YARDTAG_C_PATH_ENABLED_FLAG = "ioCPathEnabledFlag";
    static final String YARDTAG_RTG_LANE_COUNT = "ioYardTagRTGLaneCount";

    /**
     * The block record's yard and block code tags carry the same strings as the section and
     * superblock tags, "ioYardCode" and "ioBlockCode".
     */
    static final String BLOCKTAG_YARD_CODE = "ioYardCode";

    static final String BLOCKTAG_BLOCK_CODE = "ioBlockCode"; // IO_CHARS_BLOCK_CODE

    static final String BLOCKTAG_BLOCK_TYPE = "ioBlockType";

    static final String BLOCKTAG_ANCHOR_POINT_VERTICAL = "ioAnchorPointVertical";
    static final String BLOCKTAG_ANCHOR_POINT_HORIZONTAL = "ioAnchorPointHorizontal";
    static final String BLOCKTAG_MAX_POINTS = "ioMaxPoints";
    static final String BLOCKTAG_ANGLE = "ioAngle";
    static final String BLOCKTAG_FIRST_ROW = "ioFirstRow";
    static final String BLOCKTAG_LAST_ROW = "ioLastRow";
    static final String BLOCKTAG_MAX_HEIGHT = "ioMaxHeight";
    static final String BLOCKTAG_MAX_WEIGHT = "ioMaxWeight";
    /**
     * The ITT buffer tags are declared here but added near the end of the block schema. Only the
     * add order inside createYardBlocksSchema sets where a field sits.
     */
    static final String BLOCKTAG_ITT_BUFFER_TYPE = "ioITTBufferType";  // IO_CHARS_ITT_BUFFER_TYPE
    static final String BLOCKTAG_ITT_BUFFER_STATUS = "ioITTBufferStatus";  // IO_CHARS_ITT_BUFFER_STATUS
    static final String BLOCKTAG_TIER_COUNT = "ioTierCount";
    /**
     * row conversion table idx for 20's
     */
    static final String BLOCKTAG_ROW_CONV_ID20 = "ioRowConvID20";
    /**
     * row conversion table idx for 40's
     */
    static final String BLOCKTAG_ROW_CONV_ID40 = "ioRowConvID40";
    /**
     * tier conversion table idx
     */
    static final String BLOCKTAG_TIER_CONV_ID = "ioTierConvID";
    /**
     * Both direction and default extends are added as single chars.
     */
    static final String BLOCKTAG_DIRECTION = "ioDirection";
    static final String BLOCKTAG_DEFAULT_EXTENDS = "ioBlockExtends";
    static final String BLOCKTAG_INVERT_X = "ioInvertX";
    static final String BLOCKTAG_INVERT_Y = "ioInvertY";
    static final String BLOCKTAG_ROTATE_90 = "ioRotate90";
    static final String BLOCKTAG_TEU_CAPACITY = "ioTEUCapacity";
    /**
     * Each of these five tags is given a five-entry array built from the shared label element
     * schema.
     */
    static final String BLOCKTAG_SLOT_NAME_SCHEME = "ioSlotNameScheme";
    static final String BLOCKTAG_HOST_NAME_SCHEME = "ioHostNameScheme";
    static final String BLOCKTAG_ROW_NAME_SCHEME = "ioRowNameScheme";
    static final String BLOCKTAG_COLUMN_NAME_SCHEME = "ioColumnNameScheme";
    static final String BLOCKTAG_TIER_NAME_SCHEME = "ioTierNameScheme";
    static final String BLOCKTAG_IS_SUPER = "ioIsSuper";
    /**
     * RTG increments
     */
    static final String BLOCKTAG_X_INCREMENT = "ioXincrement";
    static final String BLOCKTAG_Y_INCREMENT = "ioYincrement";
    /**
     * The MTCS and scan invert flags are booleans added as a block of four after the two
     * increments.
     */
    static final String BLOCKTAG_MTCS_INVERT_X = "ioMTCSinvertX";
    static final String BLOCKTAG_MTCS_INVERT_Y = "ioMTCSinvertY";
    static final String BLOCKTAG_SCAN_INVERT_X = "ioScanInvertX";
    static final String BLOCKTAG_SCAN_INVERT_Y = "ioScanInvertY";
    static final String BLOCKTAG_COMPRESSED_SCAN = "ioCompressedScan";
    /**
     * These three tags are signed-byte fields, so their values must lie within -128..127.
     */
    static final String BLOCKTAG_STACK_LENGTH_PIXELS = "ioStackLengthPixels";
    static final String BLOCKTAG_STACK_WIDTH_PIXELS = "ioStackWidthPixels";
    static final String BLOCKTAG_STACK_SPACE_PIXELS = "ioSpaceBetweenPixels";
    static final String BLOCKTAG_SORT_LOGICAL = "ioSortLogical";

    /**
     * Code chars are added as packed chars, not as a plain string.
     */
    static final String BLOCKTAG_CODE_CHARS = "ioCodeChars"; // IO_CHARS_CODE_CHARS
    static final String BLOCKTAG_TRAFFIC_FLOW = "ioTrafficFlow"; // IO_CHARS_TRAFFIC_FLOW
    static final String BLOCKTAG_INGRESS = "ioIngress";
    static final String BLOCKTAG_EGRESS = "ioEgress";
    static final String BLOCKTAG_SUBYARD = "ioSubYard"; // IO_CHARS_SUB_YARD

    /**
     * Added as a boolean directly after the default extends char.
     */
    static final String BLOCKTAG_INGRESS_IS_LOW_END = "ioIngressIsLowEnd";
    static final String BLOCKTAG_HEAP_CHE_TYPE_1 = "ioHeapCheType1"; // IO_CHARS_HEAP_CHE_TYPE
    static final String BLOCKTAG_HEAP_CHE_TYPE_2 = "ioHeapCheType2"; // IO_CHARS_HEAP_CHE_TYPE
    static final String BLOCKTAG_RTG_LANE_NAME = "ioRTGLaneName"; // IO_CHARS_BLOCK_CODE
    /**
     * Second traffic flow and its ingress/egress tags, added after the ITT buffer fields.
     */
    static final String BLOCKTAG_TRAFFIC_FLOW_2 = "ioTrafficFlow2";
    static final String BLOCKTAG_INGRESS_VERTEX_2 = "ioIngress2";
    static final String BLOCKTAG_EGRESS_VERTEX_2 = "ioEgress2";
    static final String BLOCKTAG_PATH_1_LOCATION = "ioPath1Location"; // IO_CHARS_PATH_LOCATION
    static final String BLOCKTAG_PATH_1_LABEL = "ioPath1Label"; // IO_CHARS_PATH_LABEL_TYPE
    static final String BLOCKTAG_PATH_2_LABEL = "ioPath2Label"; // IO_CHARS_PATH_LABEL_TYPE
    static final String BLOCKTAG_PATH_1_MOVE_KIND_PROHIBITED = "ioPath1MoveKindProhibited";
    static final String BLOCKTAG_PATH_2_MOVE_KIND_PROHIBITED = "ioPath2MoveKindProhibited";
    static final String BLOCKTAG_BLOCK_GROUP = "ioBlockGroup"; // IO_CHARS_BLOCK_GROUP


    /**
     * Column tags for the superblock schema. The yard and block code strings repeat those of the
     * block and section tags.
     */
    static final String COLTAG_YARD_CODE = "ioYardCode";
    static final String COLTAG_BLOCK_CODE = "ioBlockCode";
    static final String COLTAG_LOGICAL_COLUMN = "ioLogicalColumn";
    static final String COLTAG_COLUMN_BLOCK_CODE = "ioColumnBlockCode";
    static final String COLTAG_COLUMN_NAME = "ioColumnName"; // IO_CHARS_COORD_NAME
    /**
     * row conversion table idx for 20's
     */
    static final String COLTAG_COL_ROW_CONV_ID20 = "ioColumnRowConvID20";
    /**
     * row conversion table idx for 40's
     */
    static final String COLTAG_COL_ROW_CONF_ID40 = "ioColumnRowConvID40";
    /**
     * Both offsets are added as long integers.
     */
    static final String COLTAG_COLUMN_X_OFFSET = "ioColumnXOffSet";
    static final String COLTAG_COLUMN_Y_OFFSET = "ioColumnYOffSet";
    static final String COLTAG_THIS_COLUMN_ROADWAY = "ioThisColumnRoadway";


    /**
     * Section tags. Yard and block codes use the shared 10- and 6-character widths.
     */
    static final String SECTAG_YARD_CODE = "ioYardCode";
    static final String SECTAG_BLOCK_CODE = "ioBlockCode"; // IO_CHARS_BLOCK_CODE
    static final String SECTAG_ROW = "ioRow";
    static final String SECTAG_FIRST_COLUMN = "ioFirstColumn";
    static final String SECTAG_LAST_COLUMN = "ioLastColumn";
    static final String SECTAG_COLUMN_CONV_ID = "ioColumnConvID";
    static final String SECTAG_OVERLAPPED_ROW = "ioOverLappedRow";
    static final String SECTAG_OVERLAPPING_ROW = "ioOverLappingRow";
    static final String SECTAG_LENGTH_MASK = "ioLengthMask";
    static final String SECTAG_SECTION_BITS = "ioSectionBits";
    static final String SECTAG_ROADWAY_COLUMN = "ioRoadWayColumn";
    static final String SECTAG_OTHER_COLUMN_CONV_ID = "ioOtherColConvID";
    static final String SECTAG_DOOR_DIRECTION = "ioDoorDirection";
    static final String SECTAG_TABLE_OFFSET = "ioTableOffset";
    static final String SECTAG_EXTENDED_BITS = "ioExtendsBits";

    /**
     * Row ingress and egress vertices are integers, added after the table offset.
     */
    static final String SECTAG_INGRESS_VERTEX = "ioRowIngress";
    static final String SECTAG_EGRESS_VERTEX = "ioRowEgress";

    /**
     * Row traffic flow is added as an integer and its low-end flag as a boolean.
     */
    static final String SECTAG_ROW_TRAFFIC_FLOW = "ioRowTrafficFlow";
    static final String SECTAG_ROW_INGRESS_IS_LOW_END = "ioRowIngressIsLowEnd";
    /**
     * Added as an integer between the egress vertex and the 16-bit extends set.
     */
    static final String SECTAG_ROW_LENGTH_INCHES = "ioRowLength";
    static final String SECTAG_EXTENDS_BITS = "ioExtendsBits";



    /** Disabled Area record */


    static final String DISABLEDTAG_BLOCK_CODE = "ioBlockCode"; // IO_CHARS_BLOCK_CODE
    /**
     * Row and column bounds of a disabled area, all integers.
     */
    static final String DISABLEDTAG_FROM_ROW = "ioFromRow";
    static final String DISABLEDTAG_TO_ROW = "ioToRow";
    static final String DISABLEDTAG_FROM_COL = "ioFromCol";
    static final String DISABLEDTAG_TO_COL = "ioToCol";
    /**
     * Added with addSimpleChar, so the status is a single char.
     */
    static final String DISABLEDTAG_DISABLED_STATUS = "ioDisabledStatus"; // char


    /** Address label schemes for Slot/Host/Row/Col/Tier names */

    static final String LABELTAG_LABEL_TYPE = "labelType";
    /**
     * nChars is written as a signed byte, so a count above 127 does not fit. The MAX_*_LABEL_CHARS
     * limits below are 4 or 5.
     */
    static final String LABELTAG_NCHARS = "nChars";
    /**
     * The delimiter is built with IO_CHARS_LABEL_DELIMITER, which is 1.
     */
    static final String LABELTAG_DELIMITER = "delimAfter";  // 1 char



    /**
     * Block outline points
     */

    static final String POINTTAG_BLOCK_CODE = "ioBlockCode";
    /**
     * POINTTAG_SEQUENCE and CONVTAG_SEQUENCE hold the same string, "ioSequence", in separate
     * schemas.
     */
    static final String POINTTAG_SEQUENCE = "ioSequence";
    static final String POINTTAG_VERTICAL = "thePointVertical";
    static final String POINTTAG_HORIZONTAL = "thePointHorizantal";

    /** Conversions Tag Schema */

    static final String CONVTAG_TABLE_NUM = "ioTableNumber";
    /**
     * Table name is 6 characters and conversion value 4.
     */
    static final String CONVTAG_TABLE_NAME = "ioTableName"; // IO_CHARS_TABLE_NAME
    static final String CONVTAG_SEQUENCE = "ioSequence";
    static final String CONVTAG_CONV_VALUE = "ioConversionValue"; // IO_CHARS_COORD_NAME

    /**
     * Adjacent Blocks Schema
     */
    static final String ADJBLKTAG_BLOCK_CODE = "kAdjacentBlockTagBlockCode"; // IO_CHARS_BLOCK_CODE
    /**
     * Both block code tags here are 6-character strings, the owning block and its neighbour.
     */
    static final String ADJBLKTAG_ADJACENT_BLOCK_CODE = "kAdjacentBlockTagAdjBlockCode"; // IO_CHARS_BLOCK_CODE
    static final String ADJBLKTAG_SEQUENCE = "ioAdjacentBlockSequence";
    /**
     * Relative X and Y are long integers, while the angle is a plain integer.
     */
    static final String ADJBLKTAG_REL_X = "ioAdjacentBlockTagRelX";
    static final String ADJBLKTAG_REL_Y = "ioAdjacentBlockTagRelY";
    static final String ADJBLKTAG_REL_ANGLE = "ioAdjacentBlockTagRelAngle";



    /**
     * Rail Plan Schema
     */
    static final String RAILPLANTAG_SUBSLOT_NAME_ELEM = "ioRPSubSlotName_elem";  // IO_CHARS_SUB_SLOT_NAME
    /**
     * Element tags name the single string inside each rail plan array element. The array tags
     * themselves are RAILPLANTAG_SUBSLOT_NAME and RAILPLANTAG_LABEL_NAMES.
     */
    static final String RAILPLANTAG_LABEL_NAMES_ELEM = "ioRPLabelNames_elem";  // IO_CHARS_LABEL_NAME

    static final String RAILPLANTAG_BLOCK_CODE = "ioRPBlockCode";    //  IO_CHARS_BLOCK_CODE
    static final String RAILPLANTAG_PLAN_NAME = "ioRPPlanName";  // IO_CHARS_TRACK_PLAN_NAME

    static final String RAILPLANTAG_SUBSLOT_NAME = "ioRPSubSlotName";  // IO_CHARS_SUB_SLOT_NAME


    static final String RAILPLANTAG_LABEL_NAMES = "ioRPLabelNames";  // IO_CHARS_LABEL_NAME

    /**
     * Label type chars are packed, ten of them.
     */
    static final String RAILPLANTAG_LABEL_TYPE_CHAR = "ioRPLabelTypeChar";

    /**
     * Three integer counts in the plan record.
     */
    static final String RAILPLANTAG_NUMBER_OF_TRACKS = "ioRPNumberOfTracks";   // int
    static final String RAILPLANTAG_NUMBER_OF_SLOTS = "ioRPNumberOfSlots";  // int
    static final String RAILPLANTAG_MAX_PLATFORMS_PER_SLOT = "ioRPMaxPlatformsPerSlot"; // int
    /**
     * Both leftmost flags and the striped flag are booleans. In the schema the slot flag is added
     * before the sub-slot flag.
     */
    static final String RAILPLANTAG_SUBSLOT_1_LEFTMOST = "ioRPSubSlot1Leftmost";  // Boolean
    static final String RAILPLANTAG_SLOT_1_LEFTMOST = "ioRPSlot1ShowsLeftmost";   // Boolean

    static final String RAILPLANTAG_SLOTS_ARE_STRIPED_ON_GROUND = "ioRPSlotsAreStripedOnGround";   // Boolean

    /**
     * The prestage count and the meter-mark offset are the last two plan fields.
     */
    static final String RAILPLANTAG_NUMBER_OF_PRESTAGES = "ioRPNumberOfPreStages";  // int

    static final String RAILPLANTAG_PLAN_METER_MARK_OFFSET = "ioRPMeterMarkOffset"; // int


    /**
     * Rail Plan Track Schema
     */

    static final String RAILTRACKTAG_BLOCK_CODE = "ioRTBlockCode"; // IO_CHARS_BLOCK_CODE
    /**
     * Track name width is 3, the same as the rail slot and prestage name widths.
     */
    static final String RAILTRACKTAG_TRACK_NAME = "ioRTTrackName"; // IO_CHARS_RAIL_TRACK_NAME

    /**
     * The slot count and the vertical top/bottom values are integers, and the prestage name sits
     * between the two verticals.
     */
    static final String RAILTRACKTAG_NUM_SLOTS_ON_TRACK = "ioRTNumSlotsOnTrack";
    static final String RAILTRACKTAG_VERTICAL_TOP = "ioRTVerticalTop";
    static final String RAILTRACKTAG_PRESTAGE_NAME = "ioRTPrestageName";  // IO_CHARS_RAIL_PRESTAGE_NAME
    static final String RAILTRACKTAG_VERTICAL_BOTTOM = "ioRTVerticalBottom";

    /**
     * The pocket ID is an integer, and the adjacent block is a 6-character block code.
     */
    static final String RAILTRACKTAG_POCKET_ID = "ioRTPocketID";
    static final String RAILTRACKTAG_ADJACENT_BLOCK = "ioRTAdjacentBlock"; // IO_CHARS_BLOCK_CODE

    static final String RAILTRACKTAG_ORDER_IN_BLOCK = "ioRTOrderInBlock";


    /**
     * Rail Track Slot AKA Spot
     */


    static final String RAILTRACKSLOTTAG_BLOCK_CODE = "ioRTSBlockCode";  // IO_CHARS_BLOCK_CODE
    /**
     * Spot tags: block code, track name and slot name are strings. The left and right offsets are
     * integers.
     */
    static final String RAILTRACKSLOTTAG_TRACK_NAME = "ioRTSTrackName";  // IO_CHARS_RAIL_TRACK_NAME
    static final String RAILTRACKSLOTTAG_SLOT_NAME = "ioRTSSlotName";  // IO_CHARS_RAIL_SLOT_NAME

    static final String RAILTRACKSLOTTAG_LEFT_OFFSET = "ioRTSLeftOFfSet";
    static final String RAILTRACKSLOTTAG_RIGHT_OFFSET = "ioRTSRightOffSet";

    /**
     * Rail Prestage Schema
     */

    static final String RAILPRESTAGETAG_BLOCK_CODE = "ioRPSBlockCode";  // IO_CHARS_BLOCK_CODE

    /**
     * Prestage name is 3 characters. The record count is an integer placed before the blocks
     * array.
     */
    static final String RAILPRESTAGETAG_PRESTAGE_NAME = "ioRPSPreStageName";  // IO_CHARS_PRESTAGE_NAME
    static final String RAILPRESTAGETAG_NUMPRESTAGE_RECORDS = "ioRPSNumPreStageRecords";  // int
    static final String RAILPRESTAGETAG_PRESTAGE_BLOCKS = "ioRPSPreStageBlocks";
    /**
     * Fields of one entry of the prestage blocks array
     */
    static final String RAILPRESTAGEBLOCKTAG_BLOCK_CODE = "ioRPSBBlockCode";
    /**
     * Four integer offsets per prestage block entry, added after that entry's block code.
     */
    static final String RAILPRESTAGEBLOCKTAG_TOP_OFFSET = "ioRPSBTopOffSet";
    static final String RAILPRESTAGEBLOCKTAG_BOTTOM_OFFSET = "ioRPSBBottomOffSet";
    static final String RAILPRESTAGEBLOCKTAG_LEFT_OFFSET = "ioRPSBLeftOffSet";
    static final String RAILPRESTAGEBLOCKTAG_RIGHT_OFFSET = "ioRPSBRightOffSet";



    /**
     * Path Schema
     */

    static final String PATHTAG_TO_VERTEX = "ioToVertex";
    /**
     * PATHTAG_FROM_VERTEX is used by both the vertex name schema and the path schema.
     */
    static final String PATHTAG_FROM_VERTEX = "ioFromVertex";
    /**
     * Path length and net distance are long integers, and the vertex name is 5 characters.
     */
    static final String PATHTAG_PATH_LENGTH = "ioPathLength";
    static final String PATHTAG_VERTEX_NAME = "ioVertexName"; // IO_CHARS_VERTEX_NAME
    static final String PATHTAG_NET_DISTANCE = "ioNetDistance";


    /*
     * Monitor order schema
     */

    static final String MONITORTAG_BLOCK_CODE = "ioRMOBlockCode";  // IO_CHARS_BLOCK_CODE
    /**
     * Row and column bounds for a monitor order entry, all integers.
     */
    static final String MONITORTAG_FROM_ROW = "ioRMOFromRow";
    static final String MONITORTAG_TO_ROW = "ioRMOToRow";
    static final String MONITORTAG_FROM_COL = "ioRMOFromCol";
    static final String MONITORTAG_TO_COL = "ioRMOToCol";
    static final String MONITORTAG_ENTRY_ORDER = "ioRMOEntryOrder";
    /**
     * The four order tags are chars in the schema, and the entry order is an integer.
     */
    static final String MONITORTAG_SORT_ORDER = "ioRMOSortOrder";
    static final String MONITORTAG_ROW_ORDER = "ioRMORowOrder";
    static final String MONITORTAG_COL_ORDER = "ioRMOColOrder";
    static final String MONITORTAG_TIER_ORDER = "ioRMOTierOrder";

    /** TZ association schema */
    static final String TZTAG_STACK_BLOCK_CODE = "ioStackBlockCode"; // IO_CHARS_BLOCK_CODE
    /**
     * Stack and transfer-zone block codes both use the 6-character block code width.
     */
    static final String TZTAG_TRANSFER_ZONE_BLOCK_CODE = "ioTransferZoneBlockCode"; // IO_CHARS_BLOCK_CODE
    static final String TZTAG_TZ_AT_LOW_HIGH_END = "ioTZatLowHighEnd"; // IO_CHARS_TZ_AT_LOW_HIGH_END
    static final String TZTAG_TZ_AT_ROW_OR_COLUMN = "ioTZatRowOrColumn"; // IO_CHARS_TZ_AT_ROW_OR_COLUMN
    /**
     * Start and end indexes are stored as 4-character strings, not integers.
     */
    static final String TZTAG_TZ_START_INDEX = "ioTZstartIndex"; // IO_CHARS_TZ_START_INDEX
    static final String TZTAG_TZ_END_INDEX = "ioTZendIndex"; // IO_CHARS_TZ_END_INDEX
    static final String TZTAG_TZ_IS_GROUP = "ioTZisGroup"; // IO_CHARS_TZ_IS_GROUP
    static final String TZTAG_TZ_IS_LOGICAL_BLOCK = "ioTZIsLogicalBlock"; // IO_CHARS_TZ_IS_LOGICAL_BLOCK
    /**
     * The berth name is 128 characters, the widest field in the transfer zone record.
     */
    static final String TZTAG_BERTH_NAME = "ioBerthName"; // IO_CHARS_TZ_BERTH_NAME


    /**
     * yard Logical Blocks Schema
     */

    static final String LOGICALBLOCKTAG_CLASS = "ioYardLogBlockClass"; // IO_CHARS_BLOCK_CLASS
    /**
     * The widths in these trailing comments match the constants below: block code 6, block name
     * 20, code chars 4, sub-yard 7.
     */
    static final String LOGICALBLOCKTAG_CODE = "ioYardLogBlockCode"; // IO_CHARS_BLOCK_CODE, 6
    static final String LOGICALBLOCKTAG_NAME = "ioYardLogBlockName"; // IO_CHARS_BLOCK_NAME, 20
    static final String LOGICALBLOCKTAG_ICON_ID = "ioYardLogBlockIconID";
    static final String LOGICALBLOCKTAG_X_COORD = "ioYardLogBlockXCoord";
    static final String LOGICALBLOCKTAG_Y_COORD = "ioYardLogBlockYCoord";

    static final String LOGICALBLOCKTAG_CODE_CHARS = "ioYardLogBlockCodeChars"; // IO_CHARS_CODE_CHARS, 4
    static final String LOGICALBLOCKTAG_GRID_INGRESS = "ioYardLogBlockGridIngress";
    static final String LOGICALBLOCKTAG_GRID_EGRESS = "ioYardLogBlockGridEgress";
    static final String LOGICALBLOCKTAG_GRID_WIDTH = "ioYardLogBlockGridWidth";
    static final String LOGICALBLOCKTAG_INGRESS_NAME = "ioYardLogBlockIngressName"; // IO_CHARS_VERTEX_NAME
    static final String LOGICALBLOCKTAG_EGRESS_NAME = "ioYardLogBlockEgressName"; // IO_CHARS_VERTEX_NAME
    static final String LOGICALBLOCKTAG_2_WAY_TRAVEL_OK = "ioYardLogBlock2WayTravelOK"; // Boolean
    static final String LOGICALBLOCKTAG_GRID_ACCESS_DELAY = "ioYardLogBlockGridAccessDelay";
    static final String LOGICALBLOCKTAG_SUB_YARD_CODE = "ioYardLogBlockSubYardCode"; // IO_CHARS_SUB_YARD , 7

    //	Logical Block icon IDs
    static final int LOGICALBLOCK_APRN_ICON_ID = 33;
    /**
     * Each icon ID constant shares its four-letter code with a BLOCK_PURPOSE constant below, and
     * the default icon is 0. The numbers follow no order and are not computed anywhere in this
     * class.
     */
    static final int LOGICALBLOCK_COMM_ICON_ID = 2;
    static final int LOGICALBLOCK_EQPC_ICON_ID = 1;
    static final int LOGICALBLOCK_FDEC_ICON_ID = 31;
    static final int LOGICALBLOCK_TIPC_ICON_ID = 28;
    static final int LOGICALBLOCK_GOUT_ICON_ID = 6;
    static final int LOGICALBLOCK_CITC_ICON_ID = 4;
    static final int LOGICALBLOCK_DEFAULT_ICON_ID = 0;
    static final int LOGICALBLOCK_RAMP_ICON_ID = 14;
    static final int LOGICALBLOCK_TQCD_ICON_ID = 29;


    /**
     * elevated Stacks Schema
     */

    static final String ELEVATEDSTACKSTAG_STACK_NAME = "ioElevatedStackName"; // IO_CHARS_ELEVATED_STACK_NAME
    /**
     * Base height and base tier are integers. The length constraint is a single char.
     */
    static final String ELEVATEDSTACKSTAG_BASE_HEIGHT = "ioElevatedStackBaseHgt";
    static final String ELEVATEDSTACKSTAG_BASE_TIER = "ioElevatedStackBaseTier";
    static final String ELEVATEDSTACKSTAG_CNTR_LENGTH_CONSTRAINT = "ioElevStkCntrLngthConstraint";



    /**
     * Basic field lengths
     */

    static final int IO_CHARS_YARD_NAME = 255;
    /**
     * Widths used across several schemas: yard code 10, port code 6, block code 6. Changing one
     * changes every record that uses it.
     */
    static final int IO_CHARS_YARD_CODE = 10;
    static final int IO_CHARS_PORT_CODE = 6;
    static final int IO_CHARS_OPERATOR_NAME = 255;
    /**
     * Block code width 6 is used for block codes in every record kind and for the RTG lane name.
     */
    static final int IO_CHARS_BLOCK_CODE = 6;
    /**
     * Width 4 is shared by superblock column names and conversion values.
     */
    static final int IO_CHARS_COORD_NAME = 4;
    /**
     * Width 5 covers vertex names in the vertex schema and the logical block ingress/egress names.
     */
    static final int IO_CHARS_VERTEX_NAME = 5;
    static final int IO_CHARS_SUB_YARD = 7;
    static final int IO_CHARS_HEAP_CHE_TYPE = 3;
    static final int IO_CHARS_TABLE_NAME = 6;


    /**
     * ITT buffer type is 3 characters and ITT buffer status 1.
     */
    static final int IO_CHARS_ITT_BUFFER_TYPE = 3;
    static final int IO_CHARS_ITT_BUFFER_STATUS = 1;
    static final int IO_CHARS_TRAFFIC_FLOW = 1;
    static final int IO_CHARS_PATH_LOCATION = 1;
    /**
     * Path labels are 5 characters and the prohibited move kinds 25.
     */
    static final int IO_CHARS_PATH_LABEL_TYPE = 5;
    static final int IO_CHARS_PATH_MOVE_KIND_PROHIBITED_TYPE = 25;
    static final int IO_CHARS_CODE_CHARS = 4;
    static final int IO_CHARS_LABEL_DELIMITER = 1;

    static final int IO_CHARS_TRACK_PLAN_NAME = 50;
    /**
     * Sub-slot, rail track, rail slot and rail prestage names are all 3 characters.
     */
    static final int IO_CHARS_SUB_SLOT_NAME = 3;
    static final int IO_CHARS_LABEL_NAME = 20;
    static final int IO_CHARS_RAIL_TRACK_NAME = 3;
    static final int IO_CHARS_CRANE_TRACK_NAME = 10;
    static final int IO_CHARS_RAIL_SLOT_NAME = 3;
    static final int IO_CHARS_RAIL_PRESTAGE_NAME = 3;
    static final int IO_CHARS_TZ_AT_LOW_HIGH_END = 5;
    static final int IO_CHARS_TZ_AT_ROW_OR_COLUMN = 7;
    /**
     * TZ start/end index
     */
    static final int IO_CHARS_TZ_START_INDEX = 4;
    /**
     * The end index has the same 4-character width as the start index.
     */
    static final int IO_CHARS_TZ_END_INDEX = 4;
    /**
     * The group flag is 2 characters and the logical-block flag 1.
     */
    static final int IO_CHARS_TZ_IS_GROUP = 2;
    static final int IO_CHARS_TZ_IS_LOGICAL_BLOCK = 1;
    /**
     * Berth names get 128 characters.
     */
    static final int IO_CHARS_TZ_BERTH_NAME = 128;

    /**
     * The block group is 16 characters and the prestage name 3.
     */
    static final int IO_CHARS_BLOCK_GROUP = 16;
    static final int IO_CHARS_PRESTAGE_NAME = 3;

    static final int IO_CHARS_BLOCK_CLASS = 4;

    /**
     * The block name is 20 characters and the elevated stack name 255.
     */
    static final int IO_CHARS_BLOCK_NAME = 20;
    static final int IO_CHARS_ELEVATED_STACK_NAME = 255;


    /**
     * Fixed array lengths: 5 entries per block label scheme, 6 sub-slot names, 10 label names, 10
     * label type chars and 20 prestage blocks.
     */
    static final int IO_BLOCK_LABEL_ARRAY_SIZE = 5;
    static final int IO_RAIL_PLAN_SUB_SLOT_NAME_ARRAY_SIZE = 6;
    static final int IO_RAIL_PLAN_LABEL_NAME_ARRAY_SIZE = 10;
    static final int IO_RAIL_PLAN_LABEL_TYPE_ARRAY_SIZE = 10;
    static final int IO_PRESTAGE_BLOCK_ARRAY_SIZE = 20;


    /**
     * Scaling factor for point coordinates
     */
    protected static final long POINT_SCALING_FACTOR = 100;

  // -------------------------------------------------------------------------
  //                 Sparcs specific Values
  // -------------------------------------------------------------------------


    /**
     * Character to select logical block type
     */
    static final char BLOCK_TYPE_LOGICAL_QUAL = 'L';


    /**
     * Undefined traffic flow value
     */
    static final String UNDEFINED_TRAFFIC_FLOW = " ";

    /**
     * Undefined Heap CHE kind value
     */
    static final String UNDEFINED_HEAP_CHE_KIND = " ";

    /**
     * Undefined block access value
     */
    static final String UNDEFINED_BLOCK_ACCESS = "L";

    /**
     * Undefined block code chars string
     */
    static final String UNDEFINED_BLOCK_CODE_CHARS = "    ";


    /**
     * Move kinds are two-letter strings. The prohibited-move-kind fields in the block record are
     * 25 characters wide.
     */
    static final String MOVE_KIND_RECEIVAL = "RC";
    static final String MOVE_KIND_DELIVERY = "DL";
    static final String MOVE_KIND_YARD_SHIFT = "YS";
    static final String MOVE_KIND_YARD_MOVE = "YM";
    static final String MOVE_KIND_VESSEL_DISCH = "VD";
    static final String MOVE_KIND_VESSEL_LOAD = "VL";
    static final String MOVE_KIND_RAIL_DISCH = "RD";
    static final String MOVE_KIND_RAIL_LOAD = "RL";


    /**
     * nom length allowed mask
     */
    static final short NOM_20S_ALLOWED_MASK = 0x01;
    /**
     * Each nominal-length mask is a distinct single bit: 20s bit 0, 40s bit 1, 45s bit 2, 48s bit
     * 3, 53s bit 4, 24s bit 5, 35s bit 6, 30s bit 9. The bits do not follow length order. Because
     * no two overlap they can be ORed, for example 20s and 40s together give 0x03.
     */
    static final short NOM_24S_ALLOWED_MASK = 0x20;
    static final short NOM_30S_ALLOWED_MASK = 0x200;
    static final short NOM_35S_ALLOWED_MASK = 0x40;
    static final short NOM_40S_ALLOWED_MASK = 0x02;
    static final short NOM_45S_ALLOWED_MASK = 0x04;
    static final short NOM_48S_ALLOWED_MASK = 0x08;
    static final short NOM_53S_ALLOWED_MASK = 0x10;


    /**
     * Allowed length values
     */
    static final int LENGTHS_ALLOWED_EVEN = -2;
    /**
     * Allowed-length values run from -2 to 3. LENGTHS_ALLOWED_ANY and LENGTHS_ALLOWED_ALL are both
     * 3, so comparing against either gives the same result.
     */
    static final int LENGTHS_ALLOWED_ODD = -1;
    static final int LENGTHS_ALLOWED_NONE = 0;
    static final int LENGTHS_ALLOWED_20 = 1;
    static final int LENGTHS_ALLOWED_40 = 2;
    static final int LENGTHS_ALLOWED_ANY = 3;
    static final int LENGTHS_ALLOWED_ALL = 3;

    /*
     * Door direction values
     */
    static final int DOOR_DIRECTION_OPPOSITE = 2;
    /**
     * Door direction values run from -4 to 2 and fit the signed-byte door direction field of the
     * section record.
     */
    static final int DOOR_DIRECTION_SAME = 1;
    static final int DOOR_DIRECTION_ANY = 0;
    static final int DOOR_DIRECTION_ODD = -1;
    static final int DOOR_DIRECTION_EVEN = -2;
    static final int DOOR_DIRECTION_ALT2 = -3;
    static final int DOOR_DIRECTION_ALT1 = -4;


    /**
     * Track display values
     */
    static final int TRACK_DISPLAY_NULL = 0;
    /**
     * Track display values come in pairs that differ only in sign, 1/-1 and 2/-2, with the
     * negative one named descending. 0 is the null value.
     */
    static final int TRACK_DISPLAY_FIRST_ASC = 1;
    static final int TRACK_DISPLAY_FIRST_DESC = -1;
    static final int TRACK_DISPLAY_SECOND_ASC = 2;
    static final int TRACK_DISPLAY_SECOND_DESC = -2;

    /**
     * Bit values for blocked access.
     */
    static final short ACCESS_BLOCKED_FIRST_BIT = 0x01;
    /**
     * The two access-blocked bits are distinct, so both set together give 0x03.
     */
    static final short ACCESS_BLOCKED_LAST_BIT = 0x02;

    /**
     * Extends bit for following block
     */
    static final short EXTEND_FOLLOWS_BLOCK_DEFAULT = 0x01;

    /**
     * Extends bit for opposite block
     */
    static final short EXTEND_OPPOSES_BLOCK_ALL = 0x02;
    /**
     * The opposing-block extend values are consecutive codes from 0x02 to 0x0A, not single bits.
     * For example, 0x03 has the same bits as EXTEND_FOLLOWS_BLOCK_DEFAULT |
     * EXTEND_OPPOSES_BLOCK_ALL, so these values read as distinct codes rather than as flags to
     * combine.
     */
    static final short EXTEND_OPPOSES_BLOCK_20S = 0x03;
    static final short EXTEND_OPPOSES_BLOCK_40S = 0x04;
    static final short EXTEND_OPPOSES_BLOCK_45S = 0x05;
    static final short EXTEND_OPPOSES_BLOCK_24S = 0x06;
    static final short EXTEND_OPPOSES_BLOCK_48S = 0x07;
    static final short EXTEND_OPPOSES_BLOCK_53S = 0x08;
    static final short EXTEND_OPPOSES_BLOCK_30S = 0x09;
    static final short EXTEND_OPPOSES_BLOCK_35S = 0x0A;

    /**
     * Traffic Flow Direction Strings
     */
    static final String TRAFFIC_DIRECTION_ASCENDING_STR = "A";
    /**
     * Each traffic direction string is one character, which fits the 1-character traffic-flow
     * width.
     */
    static final String TRAFFIC_DIRECTION_DESCENDING_STR = "D";
    static final String TRAFFIC_DIRECTION_BOTH_STR = "B";

    /**
     * Extend Values Strings
     */
    static final String BLOCK_40S_EXTEND_ASCENDING = "A";
    /**
     * The 40s extend strings use the same letters, "A" and "D", as the ascending and descending
     * traffic strings.
     */
    static final String BLOCK_40S_EXTEND_DESCENDING = "D";


    /**
     * Constants for Reefer Monitor Order
     */

    static final String REEFER_MON_SORT_KEY_ROW = "R";
    /**
     * The sort keys select row or column, and each is one character.
     */
    static final String REEFER_MON_SORT_KEY_COL = "C";

    static final String REEFER_MON_SORT_ORDER_ASC = "A";
    /**
     * The ascending and descending sort-order letters match the traffic direction letters.
     */
    static final String REEFER_MON_SORT_ORDER_DESC = "D";

    /**
     * Transfer Zone Block args.
     */

    static final String TZ_BLOCK_END_HIGH = "HIGH";
    /**
     * The low/high end values are at most 4 characters and fit the 5-character transfer zone end
     * field.
     */
    static final String TZ_BLOCK_END_LOW = "LOW";
    static final String TZ_BLOCK_END_ALL = "ALL";


    //  Block purposes
    static final String BLOCK_PURPOSE_APRN = "APRN";
    /**
     * Block purpose codes are four characters each, the same as IO_CHARS_BLOCK_CLASS.
     */
    static final String BLOCK_PURPOSE_BLCK = "BLCK";
    static final String BLOCK_PURPOSE_CHSS = "CHSS";
    static final String BLOCK_PURPOSE_CHSW = "CHSW";
    static final String BLOCK_PURPOSE_COMM = "COMM";
    static final String BLOCK_PURPOSE_CUST = "CUST";
    static final String BLOCK_PURPOSE_DVRC = "DVRC";
    static final String BLOCK_PURPOSE_CITC = "CITC";
    static final String BLOCK_PURPOSE_EQPC = "EQPC";

    static final String BLOCK_PURPOSE_FDEC = "FDEC";
    static final String BLOCK_PURPOSE_FLIP = "FLIP";
    static final String BLOCK_PURPOSE_FRME = "FRME";

    static final String BLOCK_PURPOSE_GOUT = "GOUT";
    static final String BLOCK_PURPOSE_GQCD = "GQCD";
    static final String BLOCK_PURPOSE_GRND = "GRND";
    static final String BLOCK_PURPOSE_ITRM = "ITRM";

    static final String BLOCK_PURPOSE_LANE = "LANE";
    static final String BLOCK_PURPOSE_MNTC = "MNTC";

    static final String BLOCK_PURPOSE_NLND = "NLND";

    static final String BLOCK_PURPOSE_RAIL = "RAIL";
    static final String BLOCK_PURPOSE_RAMP = "RAMP";
    static final String BLOCK_PURPOSE_RETR = "RETR";

    static final String BLOCK_PURPOSE_TIPC = "TIPC";
    static final String BLOCK_PURPOSE_TQCD = "TQCD";
    static final String BLOCK_PURPOSE_TRCK = "TRCK";


    /**
     * "ROW" is 3 characters and "COLUMN" 6, both within the 7-character row-or-column field.
     */
    static final String TZ_ROWCOL_ROW = "ROW";
    static final String TZ_ROWCOL_COLUMN = "COLUMN";

    /**
     * "VSSL" is padded with two trailing spaces to six characters, the block code width.
     */
    static final String TZ_BERTH_BLOCK_FLAG = "VSSL  ";


    static final int MAX_YARD_DISTANCE = 100000;

    /**
     * Traffic Flow Direction Int values
     */
    static final int TRAFFIC_DIRECTION_UNDEFINED_INT = 0;
    /**
     * Integer traffic directions: 0 undefined, 1 ascending, 2 descending, 3 both. The string forms
     * above use "A", "D", "B" and a space for undefined.
     */
    static final int TRAFFIC_DIRECTION_ASCENDING_INT = 1;
    static final int TRAFFIC_DIRECTION_DESCENDING_INT = 2;
    static final int TRAFFIC_DIRECTION_BOTH_INT = 3;

    static final int MAX_LABEL_SCHEME_HOST_SUM = 7;


    // maximum label lengths
    static final int MAX_BLOCK_LABEL_CHARS = 5;
    /**
     * Label length limits: 5 characters for block labels and 4 each for column, row and tier
     * labels.
     */
    static final int MAX_COL_LABEL_CHARS = 4;
    static final int MAX_ROW_LABEL_CHARS = 4;
    static final int MAX_TIER_LABEL_CHARS = 4;

    /**
     * Section lengths in cm
     */

    static final Double SECTION_LENGTH_40_FEET_IN_CM = YardBinModel.SECTION_LENGTH_40_FEET_IN_CM;
    /**
     * Both section lengths are read from YardBinModel's constants, so they always equal that
     * class's values. They are boxed Double objects.
     */
    static final Double SECTION_LENGTH_20_FEET_IN_CM = YardBinModel.SECTION_LENGTH_20_FEET_IN_CM;

}

/*
 * Declares the twenty-three block kinds as singleton constants, each carrying a legend colour, and
 * wraps the AtomizedEnum lookups bound to this class. Unlike DynamicTrafficModeEnum,
 * HeapCheKindEnum, IconIdLogicalBlockEnum, YardBinAccessEnum and YardBlockPurposeEnum, which pass
 * empty colours, every constant here passes a non-empty background colour. Foreground and icon
 * path stay empty. For each constant the name, the key and the middle part of both resource keys
 * "atom.YardBlockTypeEnum.<KEY>..." are the same string, and getEnum takes that name.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The kind of a yard block: how it is laid out and which equipment works it. The background colour
 * is the block's fill colour in the yard editor legend.
 */
@SuppressWarnings("serial")
public class YardBlockTypeEnum extends AtomizedEnum {

    /**
     * The fourth argument is the background colour. It is a named colour such as "steelblue"
     * rather than a hex code, so whatever draws the legend must accept colour names.
     */
    public static final YardBlockTypeEnum TRANSTAINER = new YardBlockTypeEnum("TRANSTAINER", "atom.YardBlockTypeEnum.TRANSTAINER.description",
            "atom.YardBlockTypeEnum.TRANSTAINER.code", "steelblue", "", "");
    public static final YardBlockTypeEnum STRADDLE = new YardBlockTypeEnum("STRADDLE", "atom.YardBlockTypeEnum.STRADDLE.description",
            "atom.YardBlockTypeEnum.STRADDLE.code", "seagreen", "", "");
    public static final YardBlockTypeEnum GRID = new YardBlockTypeEnum("GRID", "atom.YardBlockTypeEnum.GRID.description",
            "atom.YardBlockTypeEnum.GRID.code", "goldenrod", "", "");
    public static final YardBlockTypeEnum ASC = new YardBlockTypeEnum("ASC", "atom.YardBlockTypeEnum.ASC.description",
            "atom.YardBlockTypeEnum.ASC.code", "mediumpurple", "", "");
    public static final YardBlockTypeEnum CHASSIS = new YardBlockTypeEnum("CHASSIS", "atom.YardBlockTypeEnum.CHASSIS.description",
            "atom.YardBlockTypeEnum.CHASSIS.code", "peru", "", "");
    /**
     * FORKLIFT here is a block type and a different object from HeapCheKindEnum.FORKLIFT, which
     * names equipment. They are instances of separate atom classes even though the key strings
     * match.
     */
    public static final YardBlockTypeEnum FORKLIFT = new YardBlockTypeEnum("FORKLIFT", "atom.YardBlockTypeEnum.FORKLIFT.description",
            "atom.YardBlockTypeEnum.FORKLIFT.code", "darkkhaki", "", "");
    public static final YardBlockTypeEnum HEAP = new YardBlockTypeEnum("HEAP", "atom.YardBlockTypeEnum.HEAP.description",
            "atom.YardBlockTypeEnum.HEAP.code", "sandybrown", "", "");
    public static final YardBlockTypeEnum LIST = new YardBlockTypeEnum("LIST", "atom.YardBlockTypeEnum.LIST.description",
            "atom.YardBlockTypeEnum.LIST.code", "lightsteelblue", "", "");
    public static final YardBlockTypeEnum WHEELED_HEAP = new YardBlockTypeEnum("WHEELED_HEAP", "atom.YardBlockTypeEnum.WHEELED_HEAP.description",
            "atom.YardBlockTypeEnum.WHEELED_HEAP.code", "tan", "", "");
    public static final YardBlockTypeEnum BUFFER_HEAP = new YardBlockTypeEnum("BUFFER_HEAP", "atom.YardBlockTypeEnum.BUFFER_HEAP.description",
            "atom.YardBlockTypeEnum.BUFFER_HEAP.code", "khaki", "", "");
    public static final YardBlockTypeEnum BUFFER_PARALLEL = new YardBlockTypeEnum("BUFFER_PARALLEL", "atom.YardBlockTypeEnum.BUFFER_PARALLEL.description",
            "atom.YardBlockTypeEnum.BUFFER_PARALLEL.code", "lightsalmon", "", "");
    public static final YardBlockTypeEnum BUFFER_SERIAL = new YardBlockTypeEnum("BUFFER_SERIAL", "atom.YardBlockTypeEnum.BUFFER_SERIAL.description",
            "atom.YardBlockTypeEnum.BUFFER_SERIAL.code", "salmon", "", "");
    public static final YardBlockTypeEnum BUILDING = new YardBlockTypeEnum("BUILDING", "atom.YardBlockTypeEnum.BUILDING.description",
            "atom.YardBlockTypeEnum.BUILDING.code", "dimgray", "", "");
    /**
     * RAIL likewise shares its key with YardBlockPurposeEnum.RAIL. The two are separate atoms, one
     * a layout kind and one a purpose, each looked up only through its own class.
     */
    public static final YardBlockTypeEnum RAIL = new YardBlockTypeEnum("RAIL", "atom.YardBlockTypeEnum.RAIL.description",
            "atom.YardBlockTypeEnum.RAIL.code", "sienna", "", "");
    public static final YardBlockTypeEnum LOGICAL = new YardBlockTypeEnum("LOGICAL", "atom.YardBlockTypeEnum.LOGICAL.description",
            "atom.YardBlockTypeEnum.LOGICAL.code", "lightgray", "", "");
    /**
     * The three TRANSFER_ZONE_ types echo TRANSTAINER, STRADDLE and WHEELED_HEAP by name and take
     * a related shade (cornflowerblue, mediumseagreen, burlywood), but nothing in the code links
     * them to those types.
     */
    public static final YardBlockTypeEnum TRANSFER_ZONE_TRANSTAINER = new YardBlockTypeEnum("TRANSFER_ZONE_TRANSTAINER", "atom.YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.description",
            "atom.YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.code", "cornflowerblue", "", "");
    public static final YardBlockTypeEnum TRANSFER_ZONE_STRADDLE = new YardBlockTypeEnum("TRANSFER_ZONE_STRADDLE", "atom.YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.description",
            "atom.YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.code", "mediumseagreen", "", "");
    public static final YardBlockTypeEnum TRANSFER_ZONE_WHEELED = new YardBlockTypeEnum("TRANSFER_ZONE_WHEELED", "atom.YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.description",
            "atom.YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.code", "burlywood", "", "");
    /**
     * The four WAREHOUSE_ keys combine heap or stacked with inside or outside. Each combination is
     * its own constant with its own colour.
     */
    public static final YardBlockTypeEnum WAREHOUSE_HEAP_INSIDE = new YardBlockTypeEnum("WAREHOUSE_HEAP_INSIDE", "atom.YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE.description",
            "atom.YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE.code", "rosybrown", "", "");
    public static final YardBlockTypeEnum WAREHOUSE_HEAP_OUTSIDE = new YardBlockTypeEnum("WAREHOUSE_HEAP_OUTSIDE", "atom.YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE.description",
            "atom.YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE.code", "thistle", "", "");
    public static final YardBlockTypeEnum WAREHOUSE_STACKED_INSIDE = new YardBlockTypeEnum("WAREHOUSE_STACKED_INSIDE", "atom.YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE.description",
            "atom.YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE.code", "indianred", "", "");
    public static final YardBlockTypeEnum WAREHOUSE_STACKED_OUTSIDE = new YardBlockTypeEnum("WAREHOUSE_STACKED_OUTSIDE", "atom.YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE.description",
            "atom.YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE.code", "plum", "", "");
    /**
     * Across all twenty-three constants no colour name repeats, so each legend entry can be told
     * apart. A new type should pick a name not already used here; UNKNOWN takes lightslategray.
     */
    public static final YardBlockTypeEnum UNKNOWN = new YardBlockTypeEnum("UNKNOWN", "atom.YardBlockTypeEnum.UNKNOWN.description",
            "atom.YardBlockTypeEnum.UNKNOWN.code", "lightslategray", "", "");

    /**
     * Searches only YardBlockTypeEnum values, so a purpose or equipment key that happens to match,
     * such as "RAIL" or "FORKLIFT", resolves to the block type here, and the match is cast back.
     */
    public static YardBlockTypeEnum getEnum(String inName) {
        return (YardBlockTypeEnum) getEnum(YardBlockTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(YardBlockTypeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(YardBlockTypeEnum.class);
    }

    /**
     * Returns the same as getEnumList under the Collection type.
     */
    public static Collection getList() {
        return getEnumList(YardBlockTypeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(YardBlockTypeEnum.class);
    }

    protected YardBlockTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence type by string, so the compiler does not check that the class exists
     * under this name.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeYardBlockTypeEnum";
    }
}

package com.talbero.yard.business.model;

/**
 * Interface containing static attributes and constants for import and export of prestage location XML snx.
 */
public interface SnxPrestageLocationBase extends SnxYardBinModelAttribute {

    /**
     * Element name shared by the prestage location exporter and importer.
     */
    public static final String E_PRESTAGE_LOCATION = "prestage-location";

    /**
     * Attribute names written by the exporter and read back by the importer.
     */
    public static final String A_DISPLAY_RECTANGLE = "display-rectangle";
    public static final String A_BLOCK = "block";
    public static final String A_PRESTAGE_GROUP_NAME = "prestage-group-name";
    /**
     * Together with the group name and block, this identifies a location on import.
     */
    public static final String A_TRACK_PLAN_NAME = "track-plan-name";

}

package com.talbero.yard.business.model;

/**
 * Interface containing static attributes and constants for import and export of prestage group XML snx.
 */
public interface SnxPrestageGroupBase extends SnxYardBinModelAttribute {

    /**
     * Element name shared by the prestage group exporter and importer.
     */
    public static final String E_PRESTAGE_GROUP = "prestage-group";

    /**
     * The group name doubles as the identifier recorded on import.
     */
    public static final String A_NAME = "name";
    public static final String A_TRACK_PLAN_NAME = "track-plan-name";

}

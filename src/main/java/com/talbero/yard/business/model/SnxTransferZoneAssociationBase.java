/*
 * Holds the SNX element and attribute names for transfer zone associations, shared by the exporter
 * and the importer so that both write and read the same XML.
 */
package com.talbero.yard.business.model;

public interface SnxTransferZoneAssociationBase extends SnxYardBinModelAttribute {
    public static final String E_TRANSFER_ZONE_ASSOCIATION = "transfer-zone-association";

    public final static String A_GROUP_NAME = "group-name";

    public final static String A_START_LOC_INDEX = "start-loc-index";
    public final static String A_END_LOC_INDEX = "end-loc-index";
    public final static String A_LOCATION = "location";
    public final static String A_STOWAGE_BIN = "stowage-bin";
    public final static String A_TRANSFER_ZONE_BIN = "transfer-zone-bin";
}

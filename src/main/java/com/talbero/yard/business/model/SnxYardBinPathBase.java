/*
 * Holds the XML element and attribute names for a yard bin path, which the path exporter and
 * importer both use, so the two sides always spell them the same way.
 */
package com.talbero.yard.business.model;

public interface SnxYardBinPathBase extends SnxYardBinModelAttribute {

    String E_YARD_BIN_PATH = "yard-bin-path";

    String A_PATH_INDEX = "path-index";
    String A_PATH_LABEL = "path-label";
    String A_INGRESS_IS_LOW_END = "ingress-is-low-end";
    String A_ACCESS_LOCATION = "access-location";
    String A_TRAFFIC_FLOW = "traffic-flow";
    String A_RECEIVALS_PROHIBITED = "receivals-prohibited";
    String A_DELIVERIES_PROHIBITED = "deliveries-prohibited";
    String A_YARD_SHIFTS_PROHIBITED = "yard-shifts-prohibited";
    String A_YARD_MOVES_PROHIBITED = "yard-moves-prohibited";
    String A_VESSEL_DISCHS_PROHIBITED = "vessel-dischs-prohibited";
    String A_VESSEL_LOADS_PROHIBITED = "vessel-loads-prohibited";
    String A_RAIL_DISCHS_PROHIBITED = "rail-dischs-prohibited";
    String A_RAIL_LOADS_PROHIBITED = "rail-loads-prohibited";

    /**
     * These attributes tie a path to its owning bin and to the graph vertices at its ends. Block
     * and row-index are written and read only when the owner is a yard section.
     */
    String A_OWNER_BIN_NAME = "owner-bin-name";
    String A_OWNER_SUB_TYPE = "owner-bin-sub-type";
    String A_INGRESS_VERTEX = "ingress-vertex";
    String A_EGRESS_VERTEX = "egress-vertex";
    String A_INGRESS_GRAPH = "ingress-graph";
    String A_EGRESS_GRAPH = "egress-graph";
    String A_BLOCK = "block";
    String A_ROW_INDEX = "row-index";
}

package com.talbero.yard.business.model;

/**
 * Base interface for the SNX entity and attributes for the "berth-marker" SNX element.
 */
public interface SnxBerthMarkerBase extends SnxYardBinModelAttribute
{
    /**
     * Element and attribute names used in SNX XML for berth markers.
     */
    String E_BERTH_MARKER = "berth-marker";

    String A_BHM_NAME = "name";
    String A_BHM_TYPE = "type";
    String A_BHM_LOCATION = "location";
    String A_BHM_OWNING_BERH = "owning-berth";
    String A_BHM_INGRESS_VERTEX = "ingress-vertex";
    String A_BHM_EGRESS_VERTEX = "egress-vertex";
    String A_BHM_INGRESS_GRAPH = "ingress-graph";
    String A_BHM_EGRESS_GRAPH = "egress-graph";
}

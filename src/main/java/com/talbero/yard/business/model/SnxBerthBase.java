package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

/**
 * Base interface for the SNX entity and attributes for the "berth" SNX element.
 */
public interface SnxBerthBase extends SnxBinBase
{
    String E_BERTH = "berth";

    /**
     * Attribute names in SNX XML; changing one breaks files already exported.
     */
    String A_BTH_1D_SEQUENCE = "bth-1d-sequence";
    String A_BTH_METER_MARK_CM = "meter-mark-cm";
    String A_BTH_SHOW_CONFLICTS = "show-conflicts";
    String A_BTH_DYNAMIC_TRAFFIC_MODE = "dynamic-traffic-mode";
    String A_BTH_FACING_DIRECTION_DEG = "facing-direction-deg";
    String A_BTH_PAIRED_BERTH = "paired-berth";

}

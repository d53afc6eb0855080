/* Stand-in for the platform's com.talbero.xpscache.constants.XpsTableId, which is not in this tree. */
package com.talbero.xpscache.constants;

/**
 * XPS table ids of the cached inventory tables.
 */
public class XpsTableId {

    public static final Integer WORKINSTRUCTION = 32;
    public static final Integer UNITFACILITYVISIT = 100;
    public static final Integer UNITYARDVISIT = 101;

    private XpsTableId() {
    }

    /** The name of the table with that id. */
    public static String toString(Integer inTableId) {
        if (WORKINSTRUCTION.equals(inTableId)) {
            return "WORKINSTRUCTION";
        }
        if (UNITFACILITYVISIT.equals(inTableId)) {
            return "UNITFACILITYVISIT";
        }
        if (UNITYARDVISIT.equals(inTableId)) {
            return "UNITYARDVISIT";
        }
        return String.valueOf(inTableId);
    }
}

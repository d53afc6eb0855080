/* Stand-in for the platform's com.talbero.inventory.business.api.InventoryControlUtils, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.CheUnitHandlingTypeEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * Checks on what equipment can handle.
 */
public class InventoryControlUtils {

    /** The safe working load (kg) of a twin spreader lifting or carrying two containers together. */
    private static final double TWIN_SAFE_WORKING_LOAD_KG = 65000d;

    private InventoryControlUtils() {
    }

    /**
     * Whether the CHE kind can handle (lift or carry) the two units together: their gross weights (goods and
     * container) must not exceed the safe working load of a twin spreader. A unit of unknown weight counts as empty.
     */
    public static boolean isWeightWithinLimitForHandling(CheKindEnum inCheKind, CheUnitHandlingTypeEnum inHandlingType,
                                                         UnitFacilityVisit inUfv, UnitFacilityVisit inTwinUfv) {
        return weightOf(inUfv) + weightOf(inTwinUfv) <= TWIN_SAFE_WORKING_LOAD_KG;
    }

    private static double weightOf(UnitFacilityVisit inUfv) {
        Double weight = inUfv == null || inUfv.getUfvUnit() == null ? null : inUfv.getUfvUnit().getUnitGoodsAndCtrWtKg();
        return weight == null ? 0d : weight;
    }
}

/* Stand-in for the platform's com.talbero.argo.business.util.InventoryHelper, which is not in this tree. */
package com.talbero.argo.business.util;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;

/** Inventory helpers on equipment attributes (bean "inventoryHelper"). */
public class InventoryHelper {

    /** Tanks: the ISO groups TN (non-dangerous liquids), TD (dangerous liquids) and TG (gases). */
    public boolean isEquipTypeTank(EquipIsoGroupEnum inIsoGroup) {
        return EquipIsoGroupEnum.TN.equals(inIsoGroup) || EquipIsoGroupEnum.TD.equals(inIsoGroup) || EquipIsoGroupEnum.TG.equals(inIsoGroup);
    }
}

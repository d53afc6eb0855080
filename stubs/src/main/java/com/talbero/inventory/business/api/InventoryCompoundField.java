/* Stand-in for the platform's com.talbero.inventory.business.api.InventoryCompoundField, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Inventory fields reached through related entities (dotted getter paths). */
public interface InventoryCompoundField {
    MetafieldId TBDU_POS_TIER = MetafieldIdFactory.valueOf("tbduYardPosition.posTier");
    MetafieldId UFV_UNIT_IS_BUNDLE = MetafieldIdFactory.valueOf("ufvUnit.unitIsBundle");
    MetafieldId UFV_UNIT_UNIT_ID = MetafieldIdFactory.valueOf("ufvUnit.unitId");
    MetafieldId WI_UYV_UFV_SECTION_FACTOR = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvSectionFactor");
}

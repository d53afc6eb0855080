/* Stand-in for the platform's com.talbero.inventory.business.api.IHousekeepingManager, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.util.List;

/**
 * Lists the units worth a housekeeping move (bean "housekeepingManager").
 */
public interface IHousekeepingManager {

    List<UnitFacilityVisit> getHousekeepingListForBlock(AbstractBlock inBlock);
}
